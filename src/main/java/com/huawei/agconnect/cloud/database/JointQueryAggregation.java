/*
 * Aggregate on one field: COUNT accepts any field, while other aggregate types need a boxed
 * numeric field whose encryption setting permits the type. Only a JSON aggregate condition is
 * recorded; no SQL text is written.
 */
package com.huawei.agconnect.cloud.database;

import java.lang.reflect.Field;

class JointQueryAggregation<T extends CloudDBZoneObject> extends JointQueryFieldName<T> {
    public JointQueryAggregation(CloudDBZoneQuery<T> query, String fieldName, AggregateQueryType queryType) {
        super(query, fieldName, queryType);
    }

    @Override
    public void prepareField() {
        Field field = resolveField();
        setField(field);
        if (getQueryType() != AggregateQueryType.COUNT) {
            checkNumericField(field);
            checkEncryptedSupport(AnnotationUtils.isEntireEncrypted(field));
        }
    }

    @Override
    public void appendToRequest(FetchRequest req) {
        // Unlike the parent, appends no relation keyword or field text to the SQL.
        putQueryCondition();
    }
}
