/*
 * Numeric condition on one field. It holds a Number value together with a FieldType chosen by the
 * caller, e.g. INT, DOUBLE, or DATE from JointQueryFieldDate, and allows equality, the four range
 * comparisons and IN.
 */
package com.huawei.agconnect.cloud.database;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

class JointQueryFieldNumber<T extends Number, E extends CloudDBZoneObject> extends JointQueryFieldValue<T, E> {
    /**
     * Set by the caller and reported by getFieldType; not checked against the value's class here.
     */
    private final FieldType fieldType;
    /**
     * Wrapped unmodifiable, so callers of getSupportedQueryTypes cannot change it; each instance
     * builds its own.
     */
    private final Set<QueryType> supportedQueryTypes = Collections.unmodifiableSet(new HashSet<QueryType>() {
        {
            add(PredicateQueryType.EQUAL_TO);
            add(PredicateQueryType.NOT_EQUAL_TO);
            add(PredicateQueryType.GREATER_THAN);
            add(PredicateQueryType.GREATER_THAN_OR_EQUAL_TO);
            add(PredicateQueryType.LESS_THAN);
            add(PredicateQueryType.LESS_THAN_OR_EQUAL_TO);
            add(PredicateQueryType.IN);
        }
    });

    public JointQueryFieldNumber(CloudDBZoneQuery<E> query,
                                 String fieldName,
                                 T value,
                                 PredicateQueryType queryType,
                                 FieldType fieldType) {
        super(query, fieldName, value, queryType);
        this.fieldType = fieldType;
    }

    @Override
    public FieldType getFieldType() {
        return fieldType;
    }

    @Override
    public Set<QueryType> getSupportedQueryTypes() {
        return supportedQueryTypes;
    }
}
