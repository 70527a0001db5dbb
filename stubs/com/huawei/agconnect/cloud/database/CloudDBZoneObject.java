/*
 * Stand-in for the Cloud DB SDK object base class (the SDK is not served here): every model extends it; it writes
 * an object into a native record (ObjectData) by its field mappings and reads one back.
 */
package com.huawei.agconnect.cloud.database;

import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;

/**
 * Converts model objects to and from native records using the cached schema of their class.
 * generateDataMap writes each mapped field in schema order, puts a default in place of a null
 * required field, and records the byte size of the values written. If a write fails midway, the
 * record is destroyed before the exception leaves. fromObjectData builds a new instance through
 * the no-argument constructor and sets each field whose name the record holds, skipping names the
 * schema lacks.
 */
public abstract class CloudDBZoneObject {
    private final transient Class<? extends CloudDBZoneObject> objectType;

    /** Bytes of the values written by the last generateDataMap. */
    private long objectSize;

    protected CloudDBZoneObject(Class<? extends CloudDBZoneObject> objectType) {
        this.objectType = objectType;
    }

    public String getObjectTypeName() {
        return AnnotationUtils.getObjectTypeName(objectType);
    }

    long getObjectSize() {
        return objectSize;
    }

    /**
     * Writes the object's stored fields into a new record and returns the record's handle. A null in a primary key
     * or NotNull field takes the field's default value; without one it is refused.
     */
    long generateDataMap(CloudDBZoneObject object) {
        Map<String, Field> fields = CloudDBZoneObjectSchema.build(object.objectType).getFields();
        ObjectData data = new ObjectData(fields.size());
        boolean isWritten = false;
        try {
            data.setNameTable(fields.keySet().toArray(new String[0]), fields.size());
            long size = 0;
            int index = 0;
            for (Map.Entry<String, Field> entry : fields.entrySet()) {
                Field field = entry.getValue();
                Object value = field.get(object);
                if (value == null && AnnotationUtils.isRequiredField(object.objectType, field)) {
                    DataValue defaultValue = AnnotationUtils.getDefaultValue(field);
                    if (defaultValue == null) {
                        throw new IllegalArgumentException("The field " + entry.getKey() + " must not be null.");
                    }
                    value = defaultValue.getValue();
                }
                size += putValue(data, index++, CloudDBZoneObjectSchema.getFieldType(field), value);
            }
            object.objectSize = size;
            isWritten = true;
            return data.getObjectDataPtr();
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Get object field value failed.");
        } finally {
            if (!isWritten) {
                data.destroy();
            }
        }
    }

    /** Frees a record made by generateDataMap that was not handed to the engine. */
    static void releaseNativeObject(long handle) {
        try {
            Method destroy = ObjectData.class.getDeclaredMethod("nativeDestroy", long.class);
            destroy.setAccessible(true);
            destroy.invoke(null, handle);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Release native object failed.", e);
        }
    }

    /** Reads an object of the given type from a record, field by field by the record's names. */
    static <T extends CloudDBZoneObject> T fromObjectData(Class<T> objectType, ObjectData data)
        throws AGConnectCloudDBException {
        Map<String, Field> fields = CloudDBZoneObjectSchema.build(objectType).getFields();
        try {
            T object = objectType.getDeclaredConstructor().newInstance();
            for (int i = 0; i < data.getValuesCount(); i++) {
                Field field = fields.get(data.getName(i));
                if (field != null) {
                    field.set(object, data.isNull(i) ? null
                        : getValue(data, i, CloudDBZoneObjectSchema.getFieldType(field)));
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new AGConnectCloudDBException("Create object of " + objectType.getName() + " failed: " + e,
                ErrorCode.INVALID_ARGUMENT.getCode());
        }
    }

    /** String fields must be at most 200 characters and hold no NUL character. */
    void checkStringFieldValid(CloudDBZoneObject object) {
        for (Field field : CloudDBZoneObjectSchema.build(object.objectType).getFields().values()) {
            try {
                Object value = field.get(object);
                if (value instanceof String) {
                    Utils.checkStringLength((String) value);
                    Utils.checkNoNullChar((String) value);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException("Get object field value failed.");
            }
        }
    }

    /** Puts one value at index; returns its size in bytes. */
    private static long putValue(ObjectData data, int index, FieldType fieldType, Object value) {
        if (value == null) {
            data.putNull(index, fieldType.getCode());
            return 0;
        }
        switch (fieldType) {
            case OBJECT_FIELD_TYPE_BOOLEAN:
                data.putBoolean(index, (Boolean) value);
                return 1;
            case OBJECT_FIELD_TYPE_BYTE:
                data.putInt8(index, (Byte) value);
                return 1;
            case OBJECT_FIELD_TYPE_SHORT:
                data.putInt16(index, (Short) value);
                return 2;
            case OBJECT_FIELD_TYPE_INT:
                data.putInt32(index, (Integer) value);
                return 4;
            case OBJECT_FIELD_TYPE_LONG:
                data.putInt64(index, (Long) value);
                return 8;
            case OBJECT_FIELD_TYPE_FLOAT:
                data.putFloat(index, (Float) value);
                return 4;
            case OBJECT_FIELD_TYPE_DOUBLE:
                data.putDouble(index, (Double) value);
                return 8;
            case OBJECT_FIELD_TYPE_DATE:
                data.putDatetime(index, (Date) value);
                return 8;
            case OBJECT_FIELD_TYPE_BYTE_ARRAY:
                byte[] bytes = (byte[]) value;
                data.putBlob(index, bytes, bytes.length);
                return bytes.length;
            case OBJECT_FIELD_TYPE_STRING:
                data.putString(index, (String) value);
                return ((String) value).getBytes(StandardCharsets.UTF_8).length;
            case OBJECT_FIELD_TYPE_TEXT:
                // A Text default value comes as a String.
                String text = value.toString();
                data.putText(index, text);
                return text.getBytes(StandardCharsets.UTF_8).length;
            default:
                throw new IllegalArgumentException("The field type " + fieldType + " is not supported.");
        }
    }

    private static Object getValue(ObjectData data, int index, FieldType fieldType) {
        switch (fieldType) {
            case OBJECT_FIELD_TYPE_BOOLEAN:
                return data.getBoolean(index);
            case OBJECT_FIELD_TYPE_BYTE:
                return data.getInt8(index);
            case OBJECT_FIELD_TYPE_SHORT:
                return data.getInt16(index);
            case OBJECT_FIELD_TYPE_INT:
                return data.getInt32(index);
            case OBJECT_FIELD_TYPE_LONG:
                return data.getInt64(index);
            case OBJECT_FIELD_TYPE_FLOAT:
                return (float) data.getDouble(index);
            case OBJECT_FIELD_TYPE_DOUBLE:
                return data.getDouble(index);
            case OBJECT_FIELD_TYPE_DATE:
                return data.getDatetime(index);
            case OBJECT_FIELD_TYPE_BYTE_ARRAY:
                char[] chars = data.getBlob(index);
                byte[] bytes = new byte[chars.length];
                for (int i = 0; i < chars.length; i++) {
                    bytes[i] = (byte) chars[i];
                }
                return bytes;
            case OBJECT_FIELD_TYPE_STRING:
                return data.getString(index);
            case OBJECT_FIELD_TYPE_TEXT:
                return new Text(data.getString(index));
            default:
                throw new IllegalArgumentException("The field type " + fieldType + " is not supported.");
        }
    }
}
