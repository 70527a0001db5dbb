/*
 * String condition on one field, supporting equality, the range comparisons, IN and three pattern
 * types. Pattern types bind the value wrapped in SQL % wildcards; all other types bind it
 * unchanged.
 */
package com.huawei.agconnect.cloud.database;

import java.util.HashSet;
import java.util.Set;

class JointQueryFieldString<T extends CloudDBZoneObject> extends JointQueryFieldValue<String, T> {
    private final HashSet<QueryType> supportedQueryTypes = new HashSet<QueryType>() {
        {
            add(PredicateQueryType.BEGINS_WITH);
            add(PredicateQueryType.CONTAINS);
            add(PredicateQueryType.ENDS_WITH);
            add(PredicateQueryType.EQUAL_TO);
            add(PredicateQueryType.GREATER_THAN);
            add(PredicateQueryType.GREATER_THAN_OR_EQUAL_TO);
            add(PredicateQueryType.LESS_THAN);
            add(PredicateQueryType.LESS_THAN_OR_EQUAL_TO);
            add(PredicateQueryType.NOT_EQUAL_TO);
            add(PredicateQueryType.IN);
        }
    };

    public JointQueryFieldString(CloudDBZoneQuery<T> query, String fieldName, String value, PredicateQueryType queryType) {
        super(query, fieldName, value, queryType);
    }

    @Override
    public void bindArgs(FetchRequest req) {
        // Example: value "ab" binds "ab%" for BEGINS_WITH, "%ab" for ENDS_WITH and "%ab%" for
        // CONTAINS.
        if (getQueryType() == PredicateQueryType.BEGINS_WITH) {
            req.addSelectionArgs(getQueryValue() + "%");
        } else if (getQueryType() == PredicateQueryType.ENDS_WITH) {
            req.addSelectionArgs("%" + getQueryValue());
        } else if (getQueryType() == PredicateQueryType.CONTAINS) {
            req.addSelectionArgs("%" + getQueryValue() + "%");
        } else {
            req.addSelectionArgs(getQueryValue());
        }
    }

    @Override
    public void prepareField() {
        super.prepareField();
        // The length check runs only when the reported type is STRING, so the TEXT subclass skips
        // it; the null-character check applies to both.
        if (getFieldType() == FieldType.OBJECT_FIELD_TYPE_STRING) {
            Utils.checkStringLength(getQueryValue());
        }
        Utils.checkNoNullChar(getQueryValue());
    }

    @Override
    public FieldType getFieldType() {
        return FieldType.OBJECT_FIELD_TYPE_STRING;
    }

    @Override
    public Set<QueryType> getSupportedQueryTypes() {
        return supportedQueryTypes;
    }
}
