/*
 * Applies a logical connector to a query under construction. apply validates, then for OR and the
 * group markers records a JSON condition on the query, writes SQL to the request and adds a
 * snapshot condition that carries only the name. AND writes nothing here, since field predicates
 * emit their own AND connector in apply. Every accepted branch ends by storing the relation type
 * as the query's last type, which later steps read.
 */
package com.huawei.agconnect.cloud.database;

import org.json.JSONException;
import org.json.JSONObject;

class JointQueryRelation<T extends CloudDBZoneObject> implements JointQuery {
    private final CloudDBZoneQuery<T> query;

    private final RelationType relationType;

    public JointQueryRelation(CloudDBZoneQuery<T> query,
        RelationType relationType) {
        this.query = query;
        this.relationType = relationType;
    }

    @Override
    public void apply(FetchRequest request) {
        validate();
        switch (relationType) {
            case AND:
                break;
            case OR:
                appendOr(request);
                break;
            case BEGIN_GROUP:
                appendBeginGroup(request);
                break;
            case END_GROUP:
                appendEndGroup(request);
                break;
            default:
                throw new IllegalArgumentException(
                    "The relation type '" + relationType.getName() + "' is not support.");
        }
        query.setLastQueryType(relationType);
    }

    @Override
    public void validate() {
        query.checkAllQueryTypeCount();
        // Only non-group relation types go through checkBaseQueryTypeBefore.
        if (RelationType.BEGIN_GROUP != relationType && RelationType.END_GROUP != relationType) {
            query.checkBaseQueryTypeBefore(relationType);
        }
    }

    private void appendOr(FetchRequest request) {
        recordConditionType();
        StringBuilder sqlBuilder = request.getSqlRequest();
        query.appendRelationType(sqlBuilder, RelationType.OR);
        request.setSqlRequest(sqlBuilder);
        addTypeCondition(this.relationType, request);
        // OR and BEGIN_GROUP both pass false here once their symbol is written; END_GROUP does
        // not.
        query.isNeedAppendAnd(false);
    }

    private void appendBeginGroup(FetchRequest request) {
        recordConditionType();
        StringBuilder sqlBuilder = request.getSqlRequest();
        // A group start is joined to what precedes it with AND before its opening symbol is
        // appended, and the query's group string records it.
        query.appendRelationType(sqlBuilder, RelationType.AND);
        sqlBuilder.append(RelationType.BEGIN_GROUP.getSymbol());
        query.appendAllGroupStr(RelationType.BEGIN_GROUP);
        addTypeCondition(RelationType.BEGIN_GROUP, request);
        query.isNeedAppendAnd(false);
    }

    private void appendEndGroup(FetchRequest request) {
        recordConditionType();
        // An end marker directly after a begin marker would close an empty group, so it is
        // rejected as a syntax error.
        if (query.getLastQueryType() == RelationType.BEGIN_GROUP) {
            throw new IllegalArgumentException(
                "near \"" + RelationType.END_GROUP.getName() + "\": syntax error.");
        }

        query.verifyQueryConditionTypeShouldNotNearByOrAnd(RelationType.END_GROUP.getName());

        StringBuilder sqlBuilder = request.getSqlRequest();
        sqlBuilder.append(RelationType.END_GROUP.getSymbol());
        query.appendAllGroupStr(RelationType.END_GROUP);
        addTypeCondition(RelationType.END_GROUP, request);
    }

    private void addTypeCondition(QueryType queryType, FetchRequest request) {
        request.addSubscriptionCondition(new FetchRequest.SnapshotCondition(queryType.getName()));
    }

    /**
     * The JSON condition holds only the relation name, with no field or value. A JSONException
     * surfaces as an IllegalArgumentException with no message.
     */
    private void recordConditionType() {
        try {
            JSONObject condition = new JSONObject();
            condition.put("conditionType", relationType.getName());
            query.putQueryConditions(condition);
        } catch (JSONException e) {
            throw new IllegalArgumentException();
        }
    }
}
