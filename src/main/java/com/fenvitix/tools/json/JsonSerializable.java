/*
 * Reflection-based JSON binding: the String and JSONObject constructors fill marked fields through
 * fromJSONObject, and toJSONObject writes them back out. Both directions gather fields with
 * jsonFields, which walks from the runtime class up through its superclasses, so inherited marked
 * fields count too. List elements are rebuilt by calling each element class's public JSONObject
 * constructor, so nested objects pass through this same path.
 */
package com.fenvitix.tools.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps the fields marked with JsonProp to and from JSON: String, int, long, boolean, and lists of
 * JsonSerializable named by JsonList. Keys missing from the JSON leave their fields as they are.
 */
public class JsonSerializable {

    public JsonSerializable() {
    }

    public JsonSerializable(JSONObject jsonObject) throws JSONException {
        fromJSONObject(jsonObject);
    }

    public JsonSerializable(String json) throws JSONException {
        // Invalid text makes the JSONObject constructor throw JSONException before any field is
        // touched.
        this(new JSONObject(json));
    }

    private static List<Field> jsonFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Static fields are skipped even when marked, and setAccessible lets private
                // fields be read and set.
                if (!Modifier.isStatic(field.getModifiers()) && field.isAnnotationPresent(JsonProp.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private void fromJSONObject(JSONObject json) throws JSONException {
        for (Field field : jsonFields(getClass())) {
            String key = field.getAnnotation(JsonProp.class).value();
            // A JSON null is treated like a missing key, so {"name":null} leaves a String field at
            // its initial value.
            if (!json.has(key) || json.isNull(key)) {
                continue;
            }
            Class<?> type = field.getType();
            try {
                // Fields of any other type are passed over without notice. The getters coerce
                // where they can, so {"n":"12"} sets an int field to 12, while {"n":"x"} throws
                // JSONException.
                if (type == int.class) {
                    field.setInt(this, json.getInt(key));
                } else if (type == long.class) {
                    field.setLong(this, json.getLong(key));
                } else if (type == boolean.class) {
                    field.setBoolean(this, json.getBoolean(key));
                } else if (type == String.class) {
                    field.set(this, json.getString(key));
                } else if (List.class.isAssignableFrom(type) && field.isAnnotationPresent(JsonList.class)) {
                    field.set(this, readList(field, json.getJSONArray(key)));
                }
            } catch (ReflectiveOperationException e) {
                throw new JSONException("can't set " + key + ": " + e);
            }
        }
    }

    private static ArrayList<Object> readList(Field field, JSONArray array) throws ReflectiveOperationException, JSONException {
        // The JsonList value is resolved in the declaring class's package, so "Item" on a field of
        // com.a.Outer loads com.a.Item.
        String name = field.getDeclaringClass().getPackage().getName() + "." + field.getAnnotation(JsonList.class).value();
        Class<?> elementClass = Class.forName(name, true, field.getDeclaringClass().getClassLoader());
        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Every array entry must be a JSON object, and getConstructor finds only a public
            // (JSONObject) constructor.
            list.add(elementClass.getConstructor(JSONObject.class).newInstance(array.getJSONObject(i)));
        }
        return list;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        for (Field field : jsonFields(getClass())) {
            Object value;
            try {
                value = field.get(this);
            } catch (IllegalAccessException e) {
                throw new JSONException("can't read " + field.getName());
            }
            // Lists become arrays, with JsonSerializable items written as nested objects and other
            // items as they are.
            if (value instanceof List) {
                JSONArray array = new JSONArray();
                for (Object item : (List<?>) value) {
                    array.put(item instanceof JsonSerializable ? ((JsonSerializable) item).toJSONObject() : item);
                }
                value = array;
            }
            // A null field leaves its key out, because put with a null value removes the mapping.
            json.put(field.getAnnotation(JsonProp.class).value(), value);
        }
        return json;
    }

    /**
     * The JSON text of the marked fields; "{}" if a field can't be written.
     */
    public String toJSONString() {
        try {
            return toJSONObject().toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
