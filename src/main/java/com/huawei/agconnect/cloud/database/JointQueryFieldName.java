/*
 * Condition that names a field without binding a value. It prepares the field, records a JSON
 * condition with fieldName and conditionType on the query, then writes the AND connector, quoted
 * name and operator into the SQL text.
 */
package com.huawei.agconnect.cloud.database;

import org.json.JSONException;
import org.json.JSONObject;

class JointQueryFieldName<T extends CloudDBZoneObject> extends JointQueryAbstractField<T> {
    public JointQueryFieldName(CloudDBZoneQuery<T> query,
                               String fieldName,
                               QueryType queryType) {
        super(query, fieldName, queryType);
    }

    @Override
    public void appendToRequest(FetchRequest req) {
        // Runs first so validation and recording finish before any SQL text is appended.
        putQueryCondition();
        StringBuilder sqlRequest = req.getSqlRequest();
        getQuery().appendRelationType(sqlRequest, RelationType.AND);
        appendFieldName(sqlRequest);
    }

    public void putQueryCondition() {
        prepareField();
        try {
            getQuery().checkAllQueryTypeCount();
            JSONObject condition = new JSONObject();
            condition.put("fieldName", getFieldName());
            condition.put("conditionType", getQueryType().getName());
            // Aggregate types go to the aggregate list and leave the last query type unchanged;
            // predicate types also update it.
            if (getQueryType() instanceof AggregateQueryType) {
                getQuery().putAggregateQueryConditions(condition);
            } else {
                getQuery().putQueryConditions(condition);
                getQuery().setLastQueryType(getQueryType());
            }
        } catch (JSONException exp) {
            // Any JSON failure surfaces as an IllegalArgumentException with no message.
            throw new IllegalArgumentException();
        }
    }
}
