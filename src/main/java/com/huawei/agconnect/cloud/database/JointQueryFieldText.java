/*
 * Text condition: the Text is unwrapped to its string and handled as a string condition, but
 * reports TEXT, so the string length check is skipped.
 */
package com.huawei.agconnect.cloud.database;

class JointQueryFieldText<T extends CloudDBZoneObject> extends JointQueryFieldString<T> {
    public JointQueryFieldText(CloudDBZoneQuery<T> query, String fieldName, Text value, PredicateQueryType queryType) {
        super(query, fieldName, value.get(), queryType);
    }

    @Override
    public FieldType getFieldType() {
        return FieldType.OBJECT_FIELD_TYPE_TEXT;
    }
}
