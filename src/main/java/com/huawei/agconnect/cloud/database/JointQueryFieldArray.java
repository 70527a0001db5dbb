/*
 * IN condition over a list of values. The constructor builds one single-value child condition per
 * element, and preparation, argument binding and JSON value production are delegated to those
 * children in list order. The SQL gets one "?" per element, so placeholders and bound arguments
 * line up by position.
 */
package com.huawei.agconnect.cloud.database;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

class JointQueryFieldArray<T, E extends CloudDBZoneObject> extends JointQueryFieldValue<List<T>, E> {
    private final List<JointQueryField> fieldQueries;
    private final FieldType fieldType;
    /**
     * IN is the only supported type.
     */
    private final HashSet<QueryType> supportedQueryTypes = new HashSet<QueryType>() {
        {
            add(PredicateQueryType.IN);
        }
    };

    public JointQueryFieldArray(CloudDBZoneQuery<E> query, String fieldName, List<T> values, PredicateQueryType queryType, FieldType fieldType) {
        super(query, fieldName, values, queryType);
        this.fieldType = fieldType;
        // One child per element, in list order, each given the array's query type.
        fieldQueries = new ArrayList<>(getQueryValue().size());
        for (T value : getQueryValue()) {
            fieldQueries.add(JointQueryUtils.createFieldCondition(query, fieldName, value, queryType));
        }
    }

    @Override
    public void bindArgs(FetchRequest req) {
        for (JointQueryField fieldQuery : fieldQueries) {
            fieldQuery.bindArgs(req);
        }
    }

    @Override
    public void prepareField() {
        // Checks the array's own field, then each child, so the same field name is resolved once
        // per element as well.
        super.prepareField();
        for (JointQuery query : fieldQueries) {
            query.prepareField();
        }
    }

    /**
     * Example: three values give the quoted name, " IN ", " ( ", then "? ,? ,? )". An empty list
     * gives " (  )" with no placeholders and nothing bound.
     */
    @Override
    public void appendFieldName(StringBuilder request) {
        request.append(JointQueryUtils.quote(getFieldName())).append(" IN ").append(" ( ");
        int size = fieldQueries.size();
        if (size == 0) {
            request.append(" )");
            return;
        }
        for (int i = 0; i < size; i++) {
            request.append(i < size - 1 ? "? ," : "? )");
        }
    }

    @Override
    public FieldType getFieldType() {
        return fieldType;
    }

    @Override
    public Set<QueryType> getSupportedQueryTypes() {
        return supportedQueryTypes;
    }

    @Override
    public JSONArray getValue() {
        // Collects each child's value in order into one JSON array, e.g. [1,2,3] for three
        // integers.
        List<Object> fieldValues = new ArrayList<>(getQueryValue().size());
        for (JointQueryField query : fieldQueries) {
            fieldValues.add(query.getValue());
        }
        return new JSONArray(fieldValues);
    }
}
