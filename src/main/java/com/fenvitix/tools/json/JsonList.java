package com.fenvitix.tools.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The element class of a list field, by its simple name in the package of the declaring class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonList {
    /**
     * E.g. "Item" resolves to Item in the declaring class's own package.
     */
    String value();
}
