/*
 * Sort clause on one field. It checks placement: not inside a group, not beside an OR or AND, and
 * not after pagination. It then records the field in the query's order-by list and as a JSON
 * ORDER_BY condition, and appends to the request's order builder rather than the SQL text. The
 * first sort field opens with " order by " and marks the query sorted; later ones are joined with
 * commas.
 */
package com.huawei.agconnect.cloud.database;

import android.util.Log;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

class JointQueryFieldOrderBy<T extends CloudDBZoneObject> extends JointQueryFieldName<T> {

    public JointQueryFieldOrderBy(CloudDBZoneQuery<T> query, String fieldName, QueryType queryType) {
        super(query, fieldName, queryType);
    }

    @Override
    public void prepareField() {
        super.prepareField();
        getQuery().verifyQueryConditionTypeShouldNotAppearInGroup(getQueryType().getName());
        getQuery().verifyQueryConditionTypeShouldNotNearByOrAnd(getQueryType().getName());
        // Throws once pagination has been recorded, so every OrderBy must come before it.
        if (getQuery().isPaginate()) {
            throw new IllegalArgumentException(
                "The query condition of pagination must follow OrderBy.");
        }
    }

    @Override
    public void appendToRequest(FetchRequest req) {
        putQueryCondition();
        appendFieldName(req.getOrder());
    }

    @Override
    public void appendFieldName(StringBuilder request) {
        // Example: sorting on a then b writes " order by " + quote(a) + " " + typeName + " ", then
        // "," + quote(b) + " " + typeName + " ".
        if (getQuery().isSorted()) {
            request.append(',');
        } else {
            request.append(" order by ");
            getQuery().setSorted(true);
        }
        request.append(JointQueryUtils.quote(getFieldName())).append(' ')
            .append(getQueryType().getName()).append(' ');
    }

    @Override
    public void putQueryCondition() {
        // Runs the placement checks above plus the base field checks before anything is recorded.
        prepareField();
        getQuery().addAllOrderBys(getFieldName());
        getQuery().setLastQueryType(getQueryType());
        getQuery().setPaginateOrderByType(getQueryType().getName());
        getQuery().checkAllQueryTypeCount();

        try {
            // Resolves the field again instead of using the one cached by prepareField.
            Field field = resolveField();
            boolean isEncrypted = AnnotationUtils.isEntireEncrypted(field);
            JSONObject direction = new JSONObject();
            // An encrypted field is sorted under its mapped name with "#ope" appended; otherwise
            // the mapped name is used as is.
            if (isEncrypted) {
                direction.put("fieldName", getFieldName() + "#ope");
            } else {
                direction.put("fieldName", getFieldName());
            }
            // The condition type is always ORDER_BY, and the direction name goes in "value".
            direction.put("conditionType", PredicateQueryType.ORDER_BY.getName());
            direction.put("value", getQueryType().getName());
            getQuery().putQueryConditions(direction);
        } catch (JSONException exp) {
            Log.w("CloudDBZoneQuery",
                "addOrderByCondition: add direction condition failed.");
            throw new IllegalArgumentException();
        }
    }
}
