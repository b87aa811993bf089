package com.fenvitix.tools.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The JSON key of a field of a JsonSerializable.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonProp {
    /**
     * Static fields are ignored even when marked; inherited fields count.
     */
    String value();
}
