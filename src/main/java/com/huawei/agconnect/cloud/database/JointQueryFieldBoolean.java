/*
 * Boolean condition on one field: EQUAL_TO and NOT_EQUAL_TO are the only supported types, and the
 * value is reported as BOOLEAN.
 */
package com.huawei.agconnect.cloud.database;

import java.util.HashSet;
import java.util.Set;

class JointQueryFieldBoolean<T extends CloudDBZoneObject> extends JointQueryFieldValue<Boolean, T> {
    /**
     * Returned as-is by getSupportedQueryTypes and not wrapped unmodifiable, unlike the set in
     * JointQueryFieldNumber.
     */
    private final HashSet<QueryType> supportedQueryTypes = new HashSet<QueryType>() {
        {
            add(PredicateQueryType.EQUAL_TO);
            add(PredicateQueryType.NOT_EQUAL_TO);
        }
    };

    public JointQueryFieldBoolean(CloudDBZoneQuery<T> query, String fieldName, boolean value, PredicateQueryType queryType) {
        super(query, fieldName, value, queryType);
    }

    @Override
    public FieldType getFieldType() {
        return FieldType.OBJECT_FIELD_TYPE_BOOLEAN;
    }

    @Override
    public Set<QueryType> getSupportedQueryTypes() {
        return supportedQueryTypes;
    }
}
