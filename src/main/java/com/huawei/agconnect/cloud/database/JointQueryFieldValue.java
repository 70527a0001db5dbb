/*
 * Turns one comparison between a named field and a value into state on both the owning query and a
 * FetchRequest. validate rejects four kinds of input: an unsupported query type, a field whose
 * declared type does not match the subclass's getFieldType, a null value and an empty IN array.
 * appendCondition runs validate, then stores a JSON condition on the query and a snapshot
 * condition on the request. apply adds the SQL side on top of that: the AND connector, the field
 * name and the bound value. Subclasses supply only the field type and the set of allowed query
 * types.
 */
package com.huawei.agconnect.cloud.database;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class JointQueryFieldValue<T, E extends CloudDBZoneObject>
    extends JointQueryAbstractField<E>
    implements JointQueryField {
    private final T value;

    public JointQueryFieldValue(CloudDBZoneQuery<E> query, String fieldName, T value,
        PredicateQueryType queryType) {
        super(query, fieldName, queryType);
        this.value = value;
    }

    public void appendCondition(FetchRequest request) {
        validate();
        try {
            getQuery().checkAllQueryTypeCount();
            JSONObject condition = new JSONObject();
            condition.put("conditionType", getQueryType().getName());
            condition.put("fieldName", getFieldName());
            condition.put("fieldType", getFieldType().getCode());
            // If building the JSON fails, the JSONException becomes an IllegalArgumentException
            // with no message. Nothing has been added to the request or to the query's condition
            // list at that point.
            condition.put("value", getValue());

            DataValue dataValue = new DataValue(getFieldType(), getValue());
            request.addSubscriptionCondition(new FetchRequest.SnapshotCondition(getFieldName(), getFieldType(),
                getQueryType().getName(), dataValue));

            getQuery().putQueryConditions(condition);
            // This runs last so that later steps see this predicate as the previous query type; an
            // end of group, for example, checks whether the previous step was a group start.
            getQuery().setLastQueryType(getQueryType());
        } catch (JSONException e) {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void apply(FetchRequest request) {
        appendCondition(request);
        StringBuilder sqlBuilder = request.getSqlRequest();
        getQuery().appendRelationType(sqlBuilder, RelationType.AND);
        appendFieldName(sqlBuilder);
        // Binds the raw value as a selection argument after the AND connector and field name have
        // been written to the SQL builder.
        bindArgs(request);
    }

    @Override
    public void bindArgs(FetchRequest request) {
        request.addSelectionArgs(this.getQueryValue());
    }

    @Override
    public void validate() {
        super.validate();
        checkQueryTypeSupported();
        checkFieldType(getFieldType());
        Utils.checkNotNull(this.value, "Value(s) must not be null.");
        checkInValueNotEmpty();
    }

    public abstract FieldType getFieldType();

    public T getQueryValue() {
        return this.value;
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    public abstract Set<QueryType> getSupportedQueryTypes();

    private void checkFieldType(FieldType fieldType) {
        // The declared type comes from the string form of the resolved field's generic type. A
        // value whose FieldType code differs from that declaration's code is rejected.
        FieldType resolvedFieldType = Utils.getFieldType(this.resolveField().getGenericType().toString());
        if (resolvedFieldType.getCode() != fieldType.getCode()) {
            throw new IllegalArgumentException("The field type mismatches the value type.");
        }
    }

    public void checkQueryTypeSupported() {
        if (!getSupportedQueryTypes().contains(getQueryType())) {
            throw new IllegalArgumentException("The predicate query type is not support the field type");
        }
    }

    private void checkInValueNotEmpty() {
        // Only IN clause checks.
        if (getQueryType() == PredicateQueryType.IN
            && getValue() instanceof JSONArray
            && ((JSONArray) getValue()).length() <= 0) {
            throw new IllegalArgumentException("Query value condition is empty.");
        }
    }
}
