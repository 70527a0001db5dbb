/*
 * Lists field data types, each with an integer code that getCode and fromCode exchange with native
 * code. Two static tables classify Java classes by the name Class.getName() returns: one for
 * single boxed numeric classes, one for arrays of boxed numbers, String, Date and Text. Lookups
 * that miss return OBJECT_FIELD_TYPE_INVALID rather than null.
 */
package com.huawei.agconnect.cloud.database;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * This enumeration class provides field data types.
 */
enum FieldType {
    /**
     * Code -1; marks relation conditions, for which FetchRequest.SnapshotCondition skips the data
     * value.
     */
    OBJECT_FIELD_TYPE_RELATE(-1),

    /**
     * Code 0; returned by every lookup method when nothing matches.
     */
    OBJECT_FIELD_TYPE_INVALID(0),

    /**
     * Bool field data type
     */
    OBJECT_FIELD_TYPE_BOOLEAN(1),
    /**
     * Byte field data type
     */
    OBJECT_FIELD_TYPE_BYTE(2),
    /**
     * Short field data type
     */
    OBJECT_FIELD_TYPE_SHORT(3),
    /**
     * Integer field data type
     */
    OBJECT_FIELD_TYPE_INT(4),
    /**
     * Long field data type
     */
    OBJECT_FIELD_TYPE_LONG(5),
    /**
     * Float field data type
     */
    OBJECT_FIELD_TYPE_FLOAT(6),
    /**
     * Double field data type
     */
    OBJECT_FIELD_TYPE_DOUBLE(7),
    /**
     * Byte array field data type
     */
    OBJECT_FIELD_TYPE_BYTE_ARRAY(8),
    /**
     * String field data type
     */
    OBJECT_FIELD_TYPE_STRING(9),
    /**
     * Date field data type
     */
    OBJECT_FIELD_TYPE_DATE(10),
    /**
     * Text field data type
     */
    OBJECT_FIELD_TYPE_TEXT(11);

    /**
     * Each constant has a distinct code, so fromCode matches at most one.
     */
    private final int code;
    /**
     * Keys come from Class.getName(), e.g. "java.lang.Integer". Primitive names such as "int" are
     * not keys, and Boolean, String and Date are absent, so only the six numeric wrappers count as
     * boxed.
     */
    private static final Map<String, FieldType> boxedTypeMap;
    /**
     * Keys use the JVM array form, e.g. Integer[] gives "[Ljava.lang.Integer;", so a plain element
     * class name never matches here.
     */
    private static final Map<String, FieldType> arrayTypeMap;

    static {
        boxedTypeMap = new HashMap<>();
        boxedTypeMap.put(Integer.class.getName(), FieldType.OBJECT_FIELD_TYPE_INT);
        boxedTypeMap.put(Long.class.getName(), FieldType.OBJECT_FIELD_TYPE_LONG);
        boxedTypeMap.put(Float.class.getName(), FieldType.OBJECT_FIELD_TYPE_FLOAT);
        boxedTypeMap.put(Double.class.getName(), FieldType.OBJECT_FIELD_TYPE_DOUBLE);
        boxedTypeMap.put(Short.class.getName(), FieldType.OBJECT_FIELD_TYPE_SHORT);
        boxedTypeMap.put(Byte.class.getName(), FieldType.OBJECT_FIELD_TYPE_BYTE);

        arrayTypeMap = new HashMap<>();
        arrayTypeMap.put(Integer[].class.getName(), FieldType.OBJECT_FIELD_TYPE_INT);
        arrayTypeMap.put(Long[].class.getName(), FieldType.OBJECT_FIELD_TYPE_LONG);
        arrayTypeMap.put(Float[].class.getName(), FieldType.OBJECT_FIELD_TYPE_FLOAT);
        arrayTypeMap.put(Double[].class.getName(), FieldType.OBJECT_FIELD_TYPE_DOUBLE);
        arrayTypeMap.put(Short[].class.getName(), FieldType.OBJECT_FIELD_TYPE_SHORT);
        arrayTypeMap.put(Byte[].class.getName(), FieldType.OBJECT_FIELD_TYPE_BYTE);
        arrayTypeMap.put(String[].class.getName(), FieldType.OBJECT_FIELD_TYPE_STRING);
        arrayTypeMap.put(Date[].class.getName(), FieldType.OBJECT_FIELD_TYPE_DATE);
        arrayTypeMap.put(Text[].class.getName(), FieldType.OBJECT_FIELD_TYPE_TEXT);
    }

    /**
     * Linear scan over all constants; an unknown code such as 12 yields OBJECT_FIELD_TYPE_INVALID.
     */
    public static FieldType fromCode(int code) {
        for (FieldType fieldType : FieldType.values()) {
            if (fieldType.code == code) {
                return fieldType;
            }
        }
        return FieldType.OBJECT_FIELD_TYPE_INVALID;
    }

    public static FieldType fromBoxedClassName(String clazz) {
        // Checking membership first turns a miss, including a null name, into INVALID instead of
        // the null a plain HashMap.get would give.
        if (isBoxedClassName(clazz)) {
            return boxedTypeMap.get(clazz);
        }
        return FieldType.OBJECT_FIELD_TYPE_INVALID;
    }

    public static FieldType fromArrayClassName(String clazz) {
        if (isArrayClassName(clazz)) {
            return arrayTypeMap.get(clazz);
        }
        return FieldType.OBJECT_FIELD_TYPE_INVALID;
    }

    public static boolean isBoxedClassName(String clazz) {
        return boxedTypeMap.containsKey(clazz);
    }

    public static boolean isArrayClassName(String clazz) {
        return arrayTypeMap.containsKey(clazz);
    }

    public int getCode() {
        return code;
    }

    FieldType(int code) {
        this.code = code;
    }
}
