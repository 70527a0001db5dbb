/*
 * Static helpers for the database classes: checks that throw on null, over-long or NUL-containing
 * strings, reflective field access, signed long comparison, and mapping a field's declared-type
 * string to a FieldType.
 */
package com.huawei.agconnect.cloud.database;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Base utils.
 */
final class Utils {
    /**
     * Returns its argument unchanged so the check can wrap an expression; a null throws
     * NullPointerException carrying msg.
     */
    public static <T> T checkNotNull(T content, String msg) {
        if (content == null) {
            throw new NullPointerException(msg);
        }
        return content;
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return (s == null) || (s.length() == 0);
    }

    public static void checkStringLength(String string) {
        // The limit counts UTF-16 chars, so 200 passes and 201 throws; a null string fails with
        // NullPointerException from length().
        if (string.length() > 200) {
            throw new IllegalArgumentException("String type length cannot be greater than 200.");
        }
    }

    public static void makeAccessible(Field f) {
        // Calls setAccessible(true) through AccessController.doPrivileged, which lets callers such
        // as Transaction.getComparisonResult read private fields.
        AccessController.doPrivileged(new FieldPrivilegedAction(f));
    }

    public static class FieldPrivilegedAction implements PrivilegedAction<Field> {
        private final Field target;

        public FieldPrivilegedAction(Field f) {
            this.target = f;
        }

        @Override
        public Field run() {
            this.target.setAccessible(true);
            return this.target;
        }
    }

    public static void checkNoNullChar(String sql) {
        if (sql.contains("\0")) {
            throw new IllegalArgumentException("The string contains illegal character, "
                + "use the ByteArray type if you intend to send raw bytes.");
        }
    }

    public static int compareLongs(long x, long y) {
        // BigInteger.compareTo returns only -1, 0 or 1; for example, compareLongs(5, 3) is 1.
        BigInteger biX = BigInteger.valueOf(x);
        BigInteger biY = BigInteger.valueOf(y);
        return biX.compareTo(biY);
    }

    public static FieldType getFieldType(String typeName) {
        FieldType fieldType;
        // The keys match Type.toString() output, which is "class " plus the binary name, so byte[]
        // appears as "class [B". Primitive fields print as "int" or similar and fall to INVALID,
        // as do generic types.
        switch (typeName) {
            case "class java.lang.Integer":
                fieldType = FieldType.OBJECT_FIELD_TYPE_INT;
                break;
            case "class java.lang.Long":
                fieldType = FieldType.OBJECT_FIELD_TYPE_LONG;
                break;
            case "class java.lang.Short":
                fieldType = FieldType.OBJECT_FIELD_TYPE_SHORT;
                break;
            case "class java.lang.Boolean":
                fieldType = FieldType.OBJECT_FIELD_TYPE_BOOLEAN;
                break;
            case "class java.lang.String":
                fieldType = FieldType.OBJECT_FIELD_TYPE_STRING;
                break;
            case "class java.lang.Float":
                fieldType = FieldType.OBJECT_FIELD_TYPE_FLOAT;
                break;
            case "class java.lang.Double":
                fieldType = FieldType.OBJECT_FIELD_TYPE_DOUBLE;
                break;
            case "class java.util.Date":
                fieldType = FieldType.OBJECT_FIELD_TYPE_DATE;
                break;
            case "class [B":
                fieldType = FieldType.OBJECT_FIELD_TYPE_BYTE_ARRAY;
                break;
            case "class java.lang.Byte":
                fieldType = FieldType.OBJECT_FIELD_TYPE_BYTE;
                break;
            case "class com.huawei.agconnect.cloud.database.Text":
                fieldType = FieldType.OBJECT_FIELD_TYPE_TEXT;
                break;
            default:
                fieldType = FieldType.OBJECT_FIELD_TYPE_INVALID;
                break;
        }
        return fieldType;
    }
}
