/*
 * Factory that picks the joint-query class for each kind of query step. Predicates that carry a
 * value are dispatched on the value's runtime type, and steps that name only a field are
 * dispatched on the query type. Relations and pagination map directly to their classes. Every
 * object returned shares the passed query, so their apply calls accumulate state on it.
 */
package com.huawei.agconnect.cloud.database;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

class JointQueryUtils {
    public static <T, E extends CloudDBZoneObject>
        JointQuery createPredicate(CloudDBZoneQuery<E> query,
            String fieldName, T value, PredicateQueryType queryType) {
        return createFieldCondition(query, fieldName, value, queryType);
    }

    /**
     * Accepts only ascending or descending order, IS_NULL, IS_NOT_NULL and any AggregateQueryType;
     * any other query type throws.
     */
    public static <T extends CloudDBZoneObject>
        JointQuery createFieldQuery(CloudDBZoneQuery<T> query,
            String fieldName, QueryType queryType) {
        if (queryType == PredicateQueryType.ORDER_BY_ASC || queryType == PredicateQueryType.ORDER_BY_DESC) {
            return new JointQueryFieldOrderBy<T>(query, fieldName, queryType);
        }
        if (queryType == PredicateQueryType.IS_NULL || queryType == PredicateQueryType.IS_NOT_NULL) {
            return new JointQueryFieldName<T>(query, fieldName, queryType);
        }
        if (queryType instanceof AggregateQueryType) {
            return new JointQueryAggregation<>(query, fieldName, (AggregateQueryType) queryType);
        }
        throw new IllegalArgumentException("The query type '" + queryType.getName() + "' is not support.");
    }

    public static <T extends CloudDBZoneObject>
        JointQuery createRelation(CloudDBZoneQuery<T> query,
            RelationType relationType) {
        return new JointQueryRelation<>(query, relationType);
    }

    public static <T extends CloudDBZoneObject>
        JointQuery createPagination(CloudDBZoneQuery<T> query,
            PaginateQueryType paginateType, T paginateObject) {
        return new JointQueryPagination<>(query, paginateType, paginateObject);
    }

    // Wraps a value in double quotes. A null or empty value yields an empty string.
    public static String quote(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        return "\"" + value  + "\"";
    }

    /**
     * Branches are tried in a fixed order: boxed numbers, object arrays, Boolean, Date, String,
     * then Text. The first match decides the field class, and a value matching none of them
     * throws.
     */
    public static <T, E extends CloudDBZoneObject> JointQueryField createFieldCondition(CloudDBZoneQuery<E> query,
        String fieldName, T value, PredicateQueryType queryType) {
        // The null check comes first because value.getClass() below needs a non-null value. The
        // message wording differs only for IN.
        Utils.checkNotNull(value, PredicateQueryType.IN == queryType ? "Values must not be null." : "Value must not be null.");
        String className = value.getClass().getName();
        if (value instanceof Number && FieldType.isBoxedClassName(className)) {
            FieldType fieldType = FieldType.fromBoxedClassName(className);
            return new JointQueryFieldNumber<>(query, fieldName, (Number) value, queryType, fieldType);
        } else if (value instanceof Object[] && FieldType.isArrayClassName(className)) {
            // Arrays.asList wraps the array, so the list is a fixed-size view backed by it.
            List<?> valueList = Arrays.asList((Object[]) value);
            FieldType fieldType = FieldType.fromArrayClassName(className);
            return new JointQueryFieldArray<>(query, fieldName, valueList, queryType, fieldType);
        } else if (value instanceof Boolean) {
            return new JointQueryFieldBoolean<>(query, fieldName, (Boolean) value, queryType);
        } else if (value instanceof Date) {
            return new JointQueryFieldDate<>(query, fieldName, (Date) value, queryType);
        } else if (value instanceof String) {
            return new JointQueryFieldString<>(query, fieldName, (String) value, queryType);
        } else if (value instanceof Text) {
            return new JointQueryFieldText<>(query, fieldName, (Text) value, queryType);
        }
        throw new IllegalArgumentException(
            "The type of field name '" + fieldName + "' is not support for joint query.");
    }
}
