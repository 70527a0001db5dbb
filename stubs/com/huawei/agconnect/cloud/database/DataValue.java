/*
 * Stand-in for the Cloud DB SDK typed value (the SDK is not served here): a value with its field type, as query
 * conditions and default values carry it.
 */
package com.huawei.agconnect.cloud.database;

class DataValue {
    private final FieldType fieldType;

    private final Object value;

    DataValue(FieldType fieldType, Object value) {
        this.fieldType = fieldType;
        this.value = value;
    }

    FieldType getFieldType() {
        return fieldType;
    }

    Object getValue() {
        return value;
    }

    /** Native handle of the value, for snapshot subscriptions. */
    long getHandle() {
        throw new UnsupportedOperationException(
            "Snapshot subscriptions are not supported by the local Cloud DB stand-in");
    }

    /** The value encrypted with the user key, for fields marked EntireEncrypted. */
    Object encryptedObject(String key, long keyId, String typeName, String fieldName) {
        throw new UnsupportedOperationException(
            "Encrypted fields are not supported by the local Cloud DB stand-in");
    }
}
