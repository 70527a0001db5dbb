package com.huawei.agconnect.cloud.database;

import android.util.Log;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The CloudDBZoneQuery provides various query method for {@link CloudDBZoneObject}.
 * <p>
 * CloudDBZoneQuery.where and many other abstraction query functions like grouping, sorting or/and be encapsulated into
 * fetchRequest which is a format of database request.
 */
public class CloudDBZoneQuery<T extends CloudDBZoneObject> {

    /**
     * Marks a limit without an offset. Offsets passed in by callers are never negative.
     */
    private static final int INVALID_OFFSET = -1;

    private static final String TAG = "CloudDBZoneQuery";

    /**
     * The maximum number of query condition is 30.
     */
    private static final int MAX_QUERY_TYPE_COUNT = 30;

    /**
     * Guards the building of the native request on mFetchRequest.
     */
    private final Object lock = new Object();

    /**
     * {@link 存储用于本地查询查询所有的字段值说明}
     *
     */
    private final List<String> allOrderBys = new ArrayList<>();
    /**
     * {@link 云端查询条件}
     *
     */
    private JSONArray queryConditions;
    /**
     * {@link 云端临时条件}
     *
     */
    private JSONArray tempConditions;
    /**
     * {@link 云端聚合查询条件}
     *
     */
    private JSONArray aggregateQueryConditions;
    /**
     * {@link 是否已经设置排序}
     *
     */
    private boolean isSorted = false;
    /**
     * {@link 是否是分页}
     *
     */
    private boolean isPaginate = false;
    /**
     * {@link 是否设置需要查找的步长}
     *
     */
    private boolean hasLimit = false;
    /**
     * {@link 对应主键}
     *
     */
    private List<String> primaryKeys = new ArrayList<>();
    /**
     * {@link 分页的查询对象}
     *
     */
    private T paginateObject = null;
    /**
     * {@link 分页的查询类型}
     *
     */
    private PaginateQueryType paginateType;

    /**
     * Starts as DEFAULT_TYPE, so a relation placed first is rejected by checkBaseQueryTypeBefore.
     */
    private QueryType lastQueryType = PredicateQueryType.DEFAULT_TYPE;

    private String paginateOrderByType = null;
    /**
     * {@link 最终的查询请求}
     *
     */
    private FetchRequest mFetchRequest;
    /**
     * {@link 对应的类信息}
     *
     */
    private Class<T> mClazz;

    private final StringBuilder allGroupStr = new StringBuilder();

    private int beginGroupCount = 0;

    private int allQueryTypeCount = 0;

    private boolean shouldAppendAnd = true;

    private CloudDBZoneQuery() {
    }

    /**
     * define the query policy
     */
    /**
     * {@link 查询的源说明}
     *
     */
    public enum CloudDBZoneQueryPolicy {
        /**
         * Query data from local database only
         */
        /**
         * {@link 仅从本地查询}
         *
         */
        POLICY_QUERY_FROM_LOCAL_ONLY(1),

        /**
         * Query data from cloud database only
         */
        /**
         * {@link 仅从云端查询}
         *
         */
        POLICY_QUERY_FROM_CLOUD_ONLY(2),

        /**
         * {@link 默认查询方式}
         *
         */
        POLICY_QUERY_DEFAULT(3);

        /**
         * Indexes are fixed at 1, 2 and 3 by the constants below.
         */
        private final int sourceIndex;

        CloudDBZoneQueryPolicy(int index) {
            this.sourceIndex = index;
        }

        public int getIndex() {
            return sourceIndex;
        }
    }

    /**
     * AggregateQueryResult class defines the query result of aggregation query.
     */
    public static class AggregateQueryResult<E extends Number> {
        private E result;

        /**
         * The query result based on aggregation query type.
         */
        public Number getNumberResult() {
            return result;
        }
    }

    /**
     * Append an order-by field to AllOrderBys.
     *
     * @param field the field used by orderBy
     */
    /**
     * {@link 查询中排序的字段值}
     *
     */
    public void addAllOrderBys(String field) {
        allOrderBys.add(field);
    }

    /**
     * join the query conditions with relation "And".
     */
    public CloudDBZoneQuery<T> and() {
        return jointQuery(JointQueryUtils.createRelation(this, RelationType.AND));
    }

    /**
     * append group parenthesis to the group string.
     */
    /**
     * {@link 负责检查查分组查询是否合法}
     *
     */
    public void appendAllGroupStr(RelationType relationType) {
        // Only '(' and ')' are ever appended. That keeps the string in the form
        // checkGroupDirectionValidity expects. beginGroupCount tracks how many groups are open
        // right now.
        if (relationType == RelationType.BEGIN_GROUP) {
            allGroupStr.append('(');
            beginGroupCount += 1;
        } else if (relationType == RelationType.END_GROUP) {
            allGroupStr.append(')');
            beginGroupCount -= 1;
        } else {
            Log.w(TAG, "append group failed.");
        }
    }

    /**
     * Manually set the relation of conditions.
     */
    /**
     * {@link 附加连接条件值，该值用于与上一条件或者组条件查询的连接}
     *
     */
    public void appendRelationType(StringBuilder sqlRequest, RelationType relationType) {
        // A false flag suppresses the keyword once. The flag is then reset to true, so only the
        // next relation is affected.
        if (shouldAppendAnd) {
            sqlRequest.append(relationType.getSqlKeyword());
        }
        shouldAppendAnd = true;
    }

    /**
     * define a left parentheses and relation to a conditional expression.
     *
     * @return query expression to define the next query conditions.
     */
    /**
     * {@link 查询条件的开始值，后续查询的条件被括号括住，可以加上连接条件进行查询，不使用相当于直接设置查询条件}
     * {@link 加入该进行检验是否合法}
     */
    public CloudDBZoneQuery<T> beginGroup() {
        return jointQuery(JointQueryUtils.createRelation(this, RelationType.BEGIN_GROUP));
    }

    /**
     * the number of query conditions can not be more than 30.
     */
    public void checkAllQueryTypeCount() {
        // The counter is never reset or decreased, so the 31st counted call throws.
        allQueryTypeCount += 1;
        if (allQueryTypeCount > MAX_QUERY_TYPE_COUNT) {
            throw new IllegalArgumentException("Query type exceeds the limit.");
        }
    }

    /**
     * validity check before basic query type.
     */
    /**
     * {@link 核实查询字符串是否合法}
     *
     * @param relationType
     */
    public void checkBaseQueryTypeBefore(RelationType relationType) {
        // A relation is valid only after a base predicate or an endGroup. It is rejected as the
        // first item of the query, where lastQueryType is still DEFAULT_TYPE, and after another
        // relation or a beginGroup.
        boolean isBaseQueryType = Precondition.BASE_QUERY_TYPES.contains(lastQueryType.getName());
        if (lastQueryType == PredicateQueryType.DEFAULT_TYPE || (!isBaseQueryType
                && lastQueryType != RelationType.END_GROUP)) {
            throw new IllegalArgumentException(
                    "near \"" + relationType.getName() + "\": syntax error.");
        }
    }

    /**
     * check whether the last query type and the direction of all group expressions are right.
     */
    /**
     * {@link 检查最后的查询是否合法}
     *
     */
    public void checkQueryConditionValidity() {
        // A query may not end on and/or. Groups must balance with each '(' before its ')'.
        if (lastQueryType == RelationType.OR || lastQueryType == RelationType.AND) {
            throw new IllegalArgumentException(
                    "near \"" + lastQueryType.getName() + "\": syntax error.");
        }
        if (!checkGroupDirectionValidity(allGroupStr.toString())) {
            throw new IllegalArgumentException(
                    "The query beginGroup and endGroup should come in pairs with right direction.");
        }
    }

    /**
     * return the object theField is in the endAt.
     */
    public CloudDBZoneQuery<T> endAt(T object) {
        return jointQuery(JointQueryUtils.createPagination(this, PaginateQueryType.END_AT, object));
    }

    /**
     * return the object theFied is in the endBefore.
     */
    public CloudDBZoneQuery<T> endBefore(T object) {
        return jointQuery(
                JointQueryUtils.createPagination(this, PaginateQueryType.END_BEFORE, object));
    }

    /**
     * Closes open groups and parentheses of a group clause.
     *
     * @return query expression to define the next query conditions.
     */
    /**
     * {@link 查询条件的结束值，后续查询的条件被括号括住}
     * {@link 加入该进行检验是否合法}
     */
    public CloudDBZoneQuery<T> endGroup() {
        return jointQuery(JointQueryUtils.createRelation(this, RelationType.END_GROUP));
    }

    /**
     * {@link 产生在云端进行查询的条件}
     *
     * @param key
     * @param keyId
     * @param needEncrypt
     */
    public void generateQueryCondition(String key, long keyId, boolean needEncrypt) {
        try {
            // The order matters here. tempConditions is rebuilt from queryConditions on every
            // call. Encryption then rewrites only the copy, so queryConditions keeps the plain
            // values and a second call starts from them again. Pagination runs after encryption,
            // so the conditions it adds are not touched by the loop in encryptionQueryCondition.
            // The cloud pagination values are encrypted separately in
            // supplementsCloudPaginateQuery. The validity check runs last, on the finished list.
            generateTempQueryConditions();
            encryptionQueryCondition(key, keyId, needEncrypt);
            generatePaginationCondition(key, keyId, needEncrypt);
            checkQueryConditionValidity();
            JSONObject conditionJSON = new JSONObject();
            conditionJSON.put("queryConditions", tempConditions);
            String queryConditionStr = conditionJSON.toString();
            mFetchRequest.setQueryCondition(queryConditionStr);
        } catch (JSONException e) {
            // Any JSON failure while building the condition surfaces as an
            // IllegalArgumentException with no message.
            throw new IllegalArgumentException();
        }
    }

    /**
     * {@link 获取聚合查询的查询请求}
     *
     * @param aggregateField 需要聚合查询的字段值
     * @param queryType 聚合查询方式
     * @param key key信息
     * @param keyId 密钥编号
     * @param needEncrypt 是否加密
     * @return
     */
    public FetchRequest getAggregateFetchRequest(
            @NonNull String aggregateField, AggregateQueryType queryType, String key, long keyId, boolean needEncrypt) {
        // The aggregate expression is appended to the current target fields only for this one
        // request. For a field named price, the text added is the aggregate type name followed by
        // ("price"). The stash and revert under the lock restore the plain target fields
        // afterwards.
        JointQueryAggregation<T> aggregateQuery =
                new JointQueryAggregation<>(this, aggregateField, queryType);
        aggregateQuery.appendToRequest(mFetchRequest);
        // The lock covers the temporary change of target fields and the native request build. A
        // getFetchRequest call that also takes the lock cannot build with the aggregate fields in
        // place.
        synchronized (lock) {
            mFetchRequest.stashTargetFields();
            String oldTargetFields = mFetchRequest.getTargetFields();
            String field = aggregateQuery.getFieldName();
            mFetchRequest.setTargetFields(oldTargetFields + queryType.getName() + "(\"" + field + "\")");
            generateAggregateQueryCondition(key, keyId, needEncrypt);
            mFetchRequest.generateNativeFetchRequest();
            mFetchRequest.revertTargetFields();
        }
        return mFetchRequest;
    }

    public Class<T> getClazz() {
        return mClazz;
    }

    public FetchRequest getFetchRequest() {
        // Shares the lock with getAggregateFetchRequest, so the request is never built while
        // aggregate target fields are stashed.
        synchronized (lock) {
            mFetchRequest.generateNativeFetchRequest();
        }
        return mFetchRequest;
    }

    /**
     * Reads tempConditions, so the result reflects the most recent generate call. Each order-by
     * field name has any '#' suffix cut off. For example, "price#ope" and "id" give "[price, id]".
     */
    public String getIndexByQueryCondition() {
        List<String> index = new ArrayList<>();
        try {
            for (int position = 0; position < tempConditions.length(); position++) {
                Object conditionType = tempConditions.getJSONObject(position).get("conditionType");
                if (PredicateQueryType.ORDER_BY.getName().equals(conditionType)) {
                    Object fieldNameObj = tempConditions.getJSONObject(position).get("fieldName");
                    if (fieldNameObj instanceof String) {
                        String fieldName = (String) fieldNameObj;
                        String columnName = fieldName.split("#")[0];
                        index.add(columnName);
                    }
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException();
        }
        return index.toString();
    }

    /**
     * Return the latest expression type of fetching query.
     *
     * @return QueryType.
     */
    public QueryType getLastQueryType() {
        return lastQueryType;
    }

    public boolean getPaginateFlag() {
        return isPaginate;
    }

    public T getPaginateObject() {
        return paginateObject;
    }

    public boolean isHasLimit() {
        return hasLimit;
    }

    /**
     * is need Append 'and' relation type.
     */
    public void isNeedAppendAnd(boolean flag) {
        shouldAppendAnd = flag;
    }

    /**
     * Queries the field which is not null in a specified collection.
     *
     * @param field
     * @return queryExpression use for the next query.
     */
    public CloudDBZoneQuery<T> isNotNull(@NonNull String field) {
        return jointQuery(JointQueryUtils.createFieldQuery(this, field, PredicateQueryType.IS_NOT_NULL));
    }

    /**
     * Queries the value which is null in a specified collection.
     *
     * @param field
     * @return queryExpression use for the next query.
     */
    public CloudDBZoneQuery<T> isNull(@NonNull String field) {
        return jointQuery(JointQueryUtils.createFieldQuery(this, field, PredicateQueryType.IS_NULL));
    }

    public boolean isPaginate() {
        return isPaginate;
    }

    public boolean isSorted() {
        return isSorted;
    }

    /**
     * join the query conditions with relation "Or".
     */
    public CloudDBZoneQuery<T> or() {
        return jointQuery(JointQueryUtils.createRelation(this, RelationType.OR));
    }

    /**
     * Orders Ascending the fields.
     *
     * @param field
     * @return QueryExpression used to queried with other conditions orderByDesc Ascending.
     */
    public CloudDBZoneQuery<T> orderByAsc(@NonNull String field) {
        return jointQuery(JointQueryUtils.createFieldQuery(this, field, PredicateQueryType.ORDER_BY_ASC));
    }

    /**
     * Orders Descending the field.
     *
     * @param field
     * @return QueryExpression used to queried with other conditions orderByAsc Descending.
     */
    public CloudDBZoneQuery<T> orderByDesc(@NonNull String field) {
        return jointQuery(
                JointQueryUtils.createFieldQuery(this, field, PredicateQueryType.ORDER_BY_DESC));
    }

    /**
     * {@link 专用于聚合查询的查询条件的设置方法，如果设置了筛选条件，则需要将对应的条件加入}
     *
     * @param queryCondition
     */
    public void putAggregateQueryConditions(JSONObject queryCondition) {
        // Replaces rather than appends, so at most one aggregate condition is ever held.
        aggregateQueryConditions = new JSONArray();
        aggregateQueryConditions.put(queryCondition);
    }

    /**
     * {@link 专用于普通查询的查询条件的设置方法}
     *
     * @param queryCondition
     */
    public void putQueryConditions(JSONObject queryCondition) {
        queryConditions.put(queryCondition);
    }

    public void setLastQueryType(QueryType queryType) {
        lastQueryType = queryType;
    }

    /**
     * {@link 设置是否为分页查询}
     *
     *
     * @param flag
     */
    public void setPaginate(boolean flag) {
        isPaginate = flag;
    }

    /**
     * {@link 设置本地分页查询的查询对象}
     *
     */
    public void setPaginateObject(T paginateObject) {
        this.paginateObject = paginateObject;
    }

    /**
     * {@link 分页查询只能对第一个添加查询对象的排序方式值进行设置}
     *
     */
    public void setPaginateOrderByType(String orderByType) {
        paginateOrderByType = orderByType;
    }

    /**
     * {@link 分页查询的类型设置}
     *
     */
    public void setPaginateType(PaginateQueryType paginateType) {
        this.paginateType = paginateType;
    }

    /**
     * {@link 表示查询的时候已经是有序的，不需要进行自动填充了}
     *
     */
    public void setSorted(boolean flag) {
        isSorted = flag;
    }

    public CloudDBZoneQuery<T> startAfter(T object) {
        return jointQuery(JointQueryUtils.createPagination(this, PaginateQueryType.START_AFTER, object));
    }

    /**
     * paginate query starting at the given object.
     */
    public CloudDBZoneQuery<T> startAt(T object) {
        return jointQuery(JointQueryUtils.createPagination(this, PaginateQueryType.START_AT, object));
    }

    /**
     * check whether the next QueryType has left group.
     *
     * @param queryType the string of next QueryType.
     */
    public void verifyQueryConditionTypeShouldNotAppearInGroup(String queryType) {
        // Called for condition types that must stay outside every group, such as limit. Any open
        // group makes them a syntax error.
        if (beginGroupCount != 0) {
            throw new IllegalArgumentException("near \"" + queryType + "\": syntax error.");
        }
    }

    /**
     * check whether the next QueryType is after or or and.
     *
     * @param queryType the string of next QueryType.
     */
    public void verifyQueryConditionTypeShouldNotNearByOrAnd(String queryType) {
        if (lastQueryType == RelationType.OR || lastQueryType == RelationType.AND) {
            throw new IllegalArgumentException("near \"" + queryType + "\": syntax error.");
        }
    }

    /**
     * query the field value is beginsWith the value.
     */
    /**
     * {@link 将对应的参数加入最终的请求说}
     *
     */
    public CloudDBZoneQuery<T> beginsWith(@NonNull String field, @NonNull String value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.BEGINS_WITH));
    }

    /**
     * query the field value is contains the value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> contains(@NonNull String field, @NonNull String value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.CONTAINS));
    }

    /**
     * query the field value is endsWith the value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> endsWith(@NonNull String field, @NonNull String value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.ENDS_WITH));
    }

    /**
     * query the field value is equalTo to the object.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> equalTo(@NonNull String field, boolean value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.EQUAL_TO));
    }

    /**
     * query the field value is GreaterThan the target value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> greaterThan(@NonNull String field, byte value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.GREATER_THAN));
    }

    /**
     * query the field value is GreaterThanOrEqualTo the target value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(@NonNull String field, byte value) {
        return jointQuery(
                JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO));
    }

    /**
     * query the field value is in the target value collection.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> in(@NonNull String field, @NonNull Byte[] value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.IN));
    }

    /**
     * query the field value is lessThan to the target value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> lessThan(@NonNull String field, byte value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.LESS_THAN));
    }

    /**
     * query the field value is LessThanOrEqualTo to the target value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(@NonNull String field, byte value) {
        return jointQuery(
                JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.LESS_THAN_OR_EQUAL_TO));
    }

    /**
     * return the objects which are in the limit.
     */
    /**
     * {@link 设置查询的条件为需要查询个数对应的长度}
     *
     */
    public CloudDBZoneQuery<T> limit(int limit) {
        // Zero is accepted. Only negative values are rejected.
        if (limit < 0) {
            throw new IllegalArgumentException("Input Limit can not less than 0.");
        }
        // Clears any offset left by an earlier limit(limit, offset) call. The SQL then carries
        // only the new limit, for example " limit 10".
        hasLimit = true;
        mFetchRequest.setLimit(" limit " + limit);
        mFetchRequest.setOffset("");
        addLimitCondition(limit, INVALID_OFFSET);
        return this;
    }

    /**
     * query the field value is not equalTo to target value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> notEqualTo(@NonNull String field, boolean value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.NOT_EQUAL_TO));
    }

    /**
     * query the field value is beginsWith the value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> beginsWith(@NonNull String field, @NonNull Text value) {
        return jointQuery(
                JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.BEGINS_WITH));
    }

    /**
     * query the field value is contains the value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> contains(@NonNull String field, @NonNull Text value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.CONTAINS));
    }

    /**
     * query the field value is endsWith the value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> endsWith(@NonNull String field, @NonNull Text value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.ENDS_WITH));
    }

    /**
     * query the field value is equalTo to the object.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> equalTo(@NonNull String field, byte value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.EQUAL_TO));
    }

    /**
     * query the field value is GreaterThan the target value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> greaterThan(@NonNull String field, short value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.GREATER_THAN));
    }

    /**
     * query the field value is GreaterThanOrEqualTo the target value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(@NonNull String field, short value) {
        return jointQuery(
                JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO));
    }

    /**
     * query the field value is in the target value collection.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> in(@NonNull String field, @NonNull Short[] value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.IN));
    }

    /**
     * query the field value is lessThan to the target value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> lessThan(@NonNull String field, short value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.LESS_THAN));
    }

    /**
     * query the field value is LessThanOrEqualTo to the target value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(@NonNull String field, short value) {
        return jointQuery(
                JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.LESS_THAN_OR_EQUAL_TO));
    }

    /**
     * query the field value is not equalTo to target value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> notEqualTo(@NonNull String field, byte value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.NOT_EQUAL_TO));
    }

    /**
     * query the field value is equalTo to the object.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> equalTo(@NonNull String field, short value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.EQUAL_TO));
    }

    /**
     * query the field value is GreaterThan the target value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> greaterThan(@NonNull String field, int value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.GREATER_THAN));
    }

    /**
     * query the field value is GreaterThanOrEqualTo the target value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(@NonNull String field, int value) {
        return jointQuery(
                JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO));
    }

    /**
     * query the field value is in the target value collection.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> in(@NonNull String field, @NonNull Integer[] value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.IN));
    }

    /**
     * query the field value is lessThan to the target value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> lessThan(@NonNull String field, int value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.LESS_THAN));
    }

    /**
     * query the field value is LessThanOrEqualTo to the target value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(@NonNull String field, int value) {
        return jointQuery(
                JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.LESS_THAN_OR_EQUAL_TO));
    }

    /**
     * query the field value is not equalTo to target value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> notEqualTo(@NonNull String field, short value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.NOT_EQUAL_TO));
    }

    /**
     * query the field value is equalTo to the object.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> equalTo(@NonNull String field, int value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.EQUAL_TO));
    }

    /**
     * query the field value is GreaterThan the target value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> greaterThan(@NonNull String field, long value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.GREATER_THAN));
    }

    /**
     * query the field value is GreaterThanOrEqualTo the target value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(@NonNull String field, long value) {
        return jointQuery(
                JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO));
    }

    /**
     * query the field value is in the target value collection.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> in(@NonNull String field, @NonNull Long[] value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.IN));
    }

    /**
     * query the field value is lessThan to the target value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> lessThan(@NonNull String field, long value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.LESS_THAN));
    }

    /**
     * query the field value is LessThanOrEqualTo to the target value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(@NonNull String field, long value) {
        return jointQuery(
                JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.LESS_THAN_OR_EQUAL_TO));
    }

    /**
     * query the field value is not equalTo to target value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> notEqualTo(@NonNull String field, int value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.NOT_EQUAL_TO));
    }

    /**
     * query the field value is equalTo to the object.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> equalTo(@NonNull String field, long value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.EQUAL_TO));
    }

    /**
     * query the field value is GreaterThan the target value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> greaterThan(@NonNull String field, double value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.GREATER_THAN));
    }

    /**
     * query the field value is GreaterThanOrEqualTo the target value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(@NonNull String field, double value) {
        return jointQuery(
                JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO));
    }

    /**
     * query the field value is in the target value collection.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> in(@NonNull String field, @NonNull Double[] value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.IN));
    }

    /**
     * query the field value is lessThan to the target value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> lessThan(@NonNull String field, double value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.LESS_THAN));
    }

    /**
     * query the field value is LessThanOrEqualTo to the target value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(@NonNull String field, double value) {
        return jointQuery(
                JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.LESS_THAN_OR_EQUAL_TO));
    }

    /**
     * query the field value is not equalTo to target value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> notEqualTo(@NonNull String field, long value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.NOT_EQUAL_TO));
    }

    /**
     * query the field value is equalTo to the object.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> equalTo(@NonNull String field, double value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.EQUAL_TO));
    }

    /**
     * query the field value is GreaterThan the target value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> greaterThan(@NonNull String field, float value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.GREATER_THAN));
    }

    /**
     * query the field value is GreaterThanOrEqualTo the target value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(@NonNull String field, float value) {
        return jointQuery(
                JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO));
    }

    /**
     * query the field value is in the target value collection.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> in(@NonNull String field, @NonNull Float[] value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.IN));
    }

    /**
     * query the field value is lessThan to the target value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> lessThan(@NonNull String field, float value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.LESS_THAN));
    }

    /**
     * query the field value is LessThanOrEqualTo to the target value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(@NonNull String field, float value) {
        return jointQuery(
                JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.LESS_THAN_OR_EQUAL_TO));
    }

    /**
     * return the objects which are in the limit.
     *
     * @param limit  limit count.
     * @param offset offset count.
     * @return QueryExpression used to queried with other conditions.
     */
    /**
     * {@link 设置查询的条件为需要查询个数对应的长度}
     *
     */
    public CloudDBZoneQuery<T> limit(int limit, int offset) {
        if (limit < 0 || offset < 0) {
            throw new IllegalArgumentException("Input Limit and Offset can not less than 0.");
        }
        hasLimit = true;
        // For limit(10, 20), the SQL suffixes are " limit 10" and " offset 20". The condition
        // value is {"offset":20,"number":10}.
        mFetchRequest.setLimit(" limit " + limit);
        mFetchRequest.setOffset(" offset " + offset);
        addLimitCondition(limit, offset);
        return this;
    }

    /**
     * query the field value is not equalTo to target value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> notEqualTo(@NonNull String field, double value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.NOT_EQUAL_TO));
    }

    /**
     * query the field value is equalTo to the value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> equalTo(@NonNull String field, float value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.EQUAL_TO));
    }

    /**
     * query the field value is GreaterThan the object.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> greaterThan(@NonNull String field, @NonNull String value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.GREATER_THAN));
    }

    /**
     * query the field value is greaterThanOrEqualTo the object.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(@NonNull String field, @NonNull String value) {
        return jointQuery(
                JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO));
    }

    /**
     * query the field value is in the string array.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> in(@NonNull String field, @NonNull String[] value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.IN));
    }

    /**
     * query the field value less than the string value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> lessThan(@NonNull String field, @NonNull String value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.LESS_THAN));
    }

    /**
     * query the field value is lessThanOrEqualTo the object.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(@NonNull String field, @NonNull String value) {
        return jointQuery(
                JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.LESS_THAN_OR_EQUAL_TO));
    }

    /**
     * query the field value is not equalTo to target value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> notEqualTo(@NonNull String field, float value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.NOT_EQUAL_TO));
    }

    /**
     * query the field is equalTo to value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> equalTo(@NonNull String field, @NonNull String value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.EQUAL_TO));
    }

    /**
     * query the field value is greaterThan the target date.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> greaterThan(@NonNull String field, @NonNull Date value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.GREATER_THAN));
    }

    /**
     * query the field value is greaterThanOrEqualTo the target date.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(@NonNull String field, @NonNull Date value) {
        return jointQuery(
                JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO));
    }

    /**
     * query the field value in the text array.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> in(@NonNull String field, @NonNull Text[] value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.IN));
    }

    /**
     * query the field value is lessThan the object.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> lessThan(@NonNull String field, @NonNull Date value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.LESS_THAN));
    }

    /**
     * query the field value is lessThanOrEqualTo the object.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(@NonNull String field, @NonNull Date value) {
        return jointQuery(
                JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.LESS_THAN_OR_EQUAL_TO));
    }

    /**
     * query the field is not equalTo to value.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> notEqualTo(@NonNull String field, @NonNull String value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.NOT_EQUAL_TO));
    }

    /**
     * query the field value is equalTo to the target date.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> equalTo(@NonNull String field, @NonNull Date value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.EQUAL_TO));
    }

    /**
     * query the field value is greaterThan the text.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> greaterThan(@NonNull String field, @NonNull Text value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.GREATER_THAN));
    }

    /**
     * query the field value is greaterThanOrEqualTo the text.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(@NonNull String field, @NonNull Text value) {
        return jointQuery(
                JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO));
    }

    /**
     * query the field value is in the date array.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> in(@NonNull String field, @NonNull Date[] value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.IN));
    }

    /**
     * query the field value lessThan the text.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> lessThan(@NonNull String field, @NonNull Text value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.LESS_THAN));
    }

    /**
     * query the field value is lessThanOrEqualTo the text.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(@NonNull String field, @NonNull Text value) {
        return jointQuery(
                JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.LESS_THAN_OR_EQUAL_TO));
    }

    /**
     * query the field value is not equalTo to target date.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> notEqualTo(@NonNull String field, @NonNull Date value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.NOT_EQUAL_TO));
    }

    /**
     * query the field value is equalTo to the text.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> equalTo(@NonNull String field, @NonNull Text value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.EQUAL_TO));
    }

    /**
     * query the field value is not equalTo to the text.
     */
    /**
     * {@link 将对应的参数加入对应的查询条件}
     *
     */
    public CloudDBZoneQuery<T> notEqualTo(@NonNull String field, @NonNull Text value) {
        return jointQuery(JointQueryUtils.createPredicate(this, field, value, PredicateQueryType.NOT_EQUAL_TO));
    }

    /**
     * tempConditions stays null until a generate method runs, and the primary keys come from the
     * entity's annotations.
     */
    private CloudDBZoneQuery(FetchRequest fetchRequest, Class<T> clazz) {
        this.mFetchRequest = fetchRequest;
        this.mClazz = clazz;
        this.queryConditions = new JSONArray();
        this.aggregateQueryConditions = new JSONArray();
        this.primaryKeys = AnnotationUtils.getPrimaryKeys(clazz);
    }

    /**
     * {@link 添加或替换limit查询条件}
     *
     */
    private void addLimitCondition(int limit, int offset) {
        // A limit may not sit inside an open group or directly after and/or.
        verifyQueryConditionTypeShouldNotAppearInGroup(PredicateQueryType.LIMIT_CONDITION.getName());
        verifyQueryConditionTypeShouldNotNearByOrAnd(PredicateQueryType.LIMIT_CONDITION.getName());
        try {
            JSONObject limitObject = new JSONObject();
            // INVALID_OFFSET (-1) means no offset key is written at all. The two-argument limit
            // rejects negative offsets, so a real offset can never equal it.
            if (offset != INVALID_OFFSET) {
                limitObject.put("offset", offset);
            }
            limitObject.put("number", limit);
            // Only one limit condition is kept. A later call overwrites the value of the existing
            // entry in place, so the last limit wins and keeps its original position.
            for (int position = 0; position < queryConditions.length(); position++) {
                JSONObject conditionObject = queryConditions.getJSONObject(position);
                if (PredicateQueryType.LIMIT_CONDITION.getName()
                        .equals(conditionObject.getString("conditionType"))) {
                    conditionObject.put("value", limitObject);
                    return;
                }
            }
            JSONObject condition = new JSONObject();
            condition.put("conditionType", PredicateQueryType.LIMIT_CONDITION.getName());
            condition.put("value", limitObject);
            queryConditions.put(condition);
        } catch (JSONException e) {
            Log.w(TAG, "addLimitCondition: add limit condition failed.");
            throw new IllegalArgumentException();
        }
    }

    /**
     * {@link 为分页查询中的本地查询添加一般性的查询条件}
     *
     */
    private void addLocalPaginateQueryArgs() {
        // Reads each order-by field from the paginate object, in allOrderBys order, and adds it as
        // a selection argument. This fills the placeholders written by
        // supplementsLocalPaginateQuery. A null value throws, because every key must be set to
        // form the bound.
        for (String field : allOrderBys) {
            Field fieldTemp = CloudDBZoneObjectSchema.getFieldByName(field, mClazz);
            Utils.makeAccessible(fieldTemp);
            try {
                Object value = fieldTemp.get(paginateObject);
                if (value == null) {
                    throw new IllegalArgumentException(
                            "The query object primary or OrderBy key values must be set.");
                }
                FieldType fieldType = Utils.getFieldType(fieldTemp.getGenericType().toString());
                // Numeric values are parsed back from their string form into the exact boxed type
                // of the field. For example, an int field holding 42 is added as Integer 42.
                String valueString = value.toString();
                switch (fieldType) {
                    case OBJECT_FIELD_TYPE_BYTE: {
                        mFetchRequest.addSelectionArgs(Byte.valueOf(valueString));
                        break;
                    }
                    case OBJECT_FIELD_TYPE_SHORT: {
                        mFetchRequest.addSelectionArgs(Short.valueOf(valueString));
                        break;
                    }
                    case OBJECT_FIELD_TYPE_INT: {
                        mFetchRequest.addSelectionArgs(Integer.valueOf(valueString));
                        break;
                    }
                    case OBJECT_FIELD_TYPE_LONG: {
                        mFetchRequest.addSelectionArgs(Long.valueOf(valueString));
                        break;
                    }
                    case OBJECT_FIELD_TYPE_FLOAT: {
                        mFetchRequest.addSelectionArgs(Float.valueOf(valueString));
                        break;
                    }
                    case OBJECT_FIELD_TYPE_DOUBLE: {
                        mFetchRequest.addSelectionArgs(Double.valueOf(valueString));
                        break;
                    }
                    case OBJECT_FIELD_TYPE_STRING: {
                        mFetchRequest.addSelectionArgs(String.valueOf(value));
                        break;
                    }
                    case OBJECT_FIELD_TYPE_DATE: {
                        addSelectionArgsDate(fieldTemp);
                        break;
                    }
                    // Any other type, including Boolean, Text and byte array, throws. That matches
                    // the order-by types that verifyConditionOrderBy rejects.
                    default: throw new IllegalArgumentException("The query object has illegal type field.");
                }
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException("Get input query object field value failed.");
            }
        }
    }

    /**
     * {@link 为分页查询中的主键排序添加对应的排序条件}
     *
     */
    private void addPrimaryKeyToOrderByCondition(String field, String orderType) {
        try {
            CloudDBZoneObjectSchema.getFieldByName(field, mClazz);
            JSONObject oderByCondition = new JSONObject();
            oderByCondition.put("fieldName", field);
            oderByCondition.put("conditionType", PredicateQueryType.ORDER_BY.getName());
            oderByCondition.put("value", orderType);
            tempConditions.put(oderByCondition);
        } catch (JSONException e) {
            Log.w(TAG, "addPaginateOrderByCondition: add direction condition failed.");
            throw new IllegalArgumentException();
        }
    }

    /**
     * Dates are passed as epoch milliseconds. A non-Date value adds no argument.
     */
    private void addSelectionArgsDate(Field field) throws IllegalAccessException {
        Object valueObject = field.get(paginateObject);
        if (valueObject instanceof Date) {
            mFetchRequest.addSelectionArgs(((Date) valueObject).getTime());
        }
    }

    /**
     * {@link 检查所有的分组查询是否合法 只能出现左括号和右括号}
     */
    private boolean checkGroupDirectionValidity(String allGroupStr) {
        // Stack check over a string of '(' and ')' only. Each '(' pushes its expected closer, and
        // each other character must match the top. An empty string, such as when no groups were
        // used, is valid. Examples: "(())" and "()()" pass, while ")(" fails on its first
        // character and "(()" fails because one closer is left.
        LinkedList<Character> linkedList = new LinkedList<>();
        for (int index = 0; index < allGroupStr.length(); index++) {
            char ch = allGroupStr.charAt(index);
            if (ch == '(') {
                linkedList.push(')');
            } else {
                if (linkedList.isEmpty() || linkedList.peek() != ch) {
                    return false;
                } else {
                    linkedList.pop();
                }
            }
        }
        return linkedList.isEmpty();
    }

    /**
     * pre-process of query condition,
     * need to encrypted conditionMap value, if the needEncrypt is true.
     */
    private void encryptionQueryCondition(String skString, long keyId, boolean needEncrypt) throws JSONException {
        if (!needEncrypt) {
            Log.d(TAG, "no need to encrypt");
            return;
        }

        // Only condition types listed in Precondition.ENCRYPTION_SUPPORTED on fully encrypted
        // fields are rewritten. All other conditions pass through unchanged.
        for (int index = 0; index < tempConditions.length(); index++) {
            JSONObject conditionObject = tempConditions.getJSONObject(index);
            String conditionType = conditionObject.getString("conditionType");
            if (!Precondition.ENCRYPTION_SUPPORTED.contains(conditionType)) {
                continue;
            }
            FieldType fieldType = FieldType.fromCode(conditionObject.getInt("fieldType"));
            Object value = conditionObject.get("value");
            DataValue dataValue = new DataValue(fieldType, value);
            String taFiledName = conditionObject.getString("fieldName");
            Field rawField = CloudDBZoneObjectSchema.getFieldByName(taFiledName, mClazz);
            if (AnnotationUtils.isEntireEncrypted(rawField)) {
                // The field is renamed with a "#ope" suffix and its type is switched to the string
                // code, because the condition value becomes the encrypted object. Code that reads
                // fieldName back, such as getIndexByQueryCondition and verifyConditionEqualTo,
                // splits on '#' to recover the column name.
                conditionObject.put("fieldName", taFiledName + "#ope");
                conditionObject.put("fieldType", FieldType.OBJECT_FIELD_TYPE_STRING.getCode());
                Object encryptValue = dataValue.encryptedObject(skString, keyId, AnnotationUtils.getObjectTypeName(mClazz),
                        taFiledName);
                conditionObject.put("value", encryptValue);
            }
        }
    }

    /**
     * {@link 产生在云端进行查询的条件}
     *
     * @param key
     * @param keyId
     * @param needEncrypt
     */
    private void generateAggregateQueryCondition(String key, long keyId, boolean needEncrypt) {
        // Unlike generateQueryCondition, this path adds no pagination conditions. It only verifies
        // them, and only when a paginate object was set. It also runs the validity check before
        // encryption.
        try {
            if (paginateObject != null) {
                verifyPaginationQuery(queryConditions);
                verifyPaginationQuery(aggregateQueryConditions);
            }
            generateTempQueryConditions();
            checkQueryConditionValidity();
            encryptionQueryCondition(key, keyId, needEncrypt);
            JSONObject conditionJSON = new JSONObject();
            conditionJSON.put("queryConditions", tempConditions);
            String queryConditionStr = conditionJSON.toString();
            mFetchRequest.setQueryCondition(queryConditionStr);
        } catch (JSONException e) {
            Log.w(TAG, "generate query condition failed.");
            throw new IllegalArgumentException();
        }
    }

    /**
     * {@link 产生分页的查询条件}
     *
     * @param key
     * @param keyId
     * @param needEncrypt
     * @throws JSONException
     */
    private void generatePaginationCondition(String key, long keyId, boolean needEncrypt) throws JSONException {
        // The order of these steps matters. supplementsOrderByFields can append primary keys to
        // allOrderBys, and the three steps after it walk that list. They build the cloud values,
        // the local SQL columns and the local selection arguments, so all three see the same
        // fields in the same order.
        if (paginateObject == null) {
            return;
        }
        // Both plain and aggregate conditions are checked. A pagination query is rejected if
        // either set holds an unsupported condition type.
        verifyPaginationQuery(queryConditions);
        verifyPaginationQuery(aggregateQueryConditions);
        supplementsOrderByFields();
        supplementsCloudPaginateQuery(key, keyId, needEncrypt);
        supplementsLocalPaginateQuery();
        addLocalPaginateQueryArgs();
    }

    /**
     * copy the query condition object to temp condition.
     */
    private void generateTempQueryConditions() {
        tempConditions = new JSONArray();
        try {
            for (int index = 0; index < queryConditions.length(); index ++) {
                JSONObject queryCondition = queryConditions.getJSONObject(index);
                JSONObject conditionObject = new JSONObject();
                if (queryCondition.has("conditionType")) {
                    conditionObject.put("conditionType", queryCondition.getString("conditionType"));
                }
                if (queryCondition.has("fieldName")) {
                    conditionObject.put("fieldName", queryCondition.getString("fieldName"));
                }
                if (queryCondition.has("fieldType")) {
                    conditionObject.put("fieldType", queryCondition.getInt("fieldType"));
                }
                if (queryCondition.has("value")) {
                    conditionObject.put("value", queryCondition.get("value"));
                }
                // Only the four known keys are copied. Any other key on a stored condition is left
                // out of the request.
                tempConditions.put(index, conditionObject);
            }
            for (int index = 0; index < aggregateQueryConditions.length(); index++) {
                JSONObject queryCondition = aggregateQueryConditions.getJSONObject(index);
                JSONObject conditionObject = new JSONObject();
                if (queryCondition.has("conditionType")) {
                    conditionObject.put("conditionType", queryCondition.getString("conditionType"));
                }
                if (queryCondition.has("fieldName")) {
                    conditionObject.put("fieldName", queryCondition.getString("fieldName"));
                }
                // Aggregate conditions are placed after all normal conditions, and only their type
                // and field name are copied. Field type and value are not carried over.
                tempConditions.put(queryConditions.length() + index, conditionObject);
            }
        } catch (JSONException e) {
            Log.w(TAG, "generate temp query conditions failed.");
            throw new IllegalArgumentException();
        }
    }

    /**
     * check whether primary key is in queryCondition.
     */
    private boolean isPrimaryKeyInCondition(String primaryKey) {
        try {
            for (int position = 0; position < tempConditions.length(); position++) {
                JSONObject conditionObject = tempConditions.getJSONObject(position);
                if (PredicateQueryType.ORDER_BY.getName().equals(conditionObject.getString("conditionType"))
                        && primaryKey.equals(conditionObject.getString("fieldName"))) {
                    return true;
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, "check primary key in condition failed.");
            throw new IllegalArgumentException();
        }
        return false;
    }

    /**
     * Every builder method mutates this same instance and returns it, so calls chain onto one
     * request.
     */
    private CloudDBZoneQuery<T> jointQuery(JointQuery jointQuery) {
        jointQuery.appendToRequest(mFetchRequest);
        return this;
    }

    /**
     * {@link 去除尾部的一个无意义字符}
     *
     */
    private void removeLastInvalidCharacter(StringBuilder sb) {
        // Removes at most one trailing comma or space. An empty builder is left as is.
        int length = sb.length();
        if (length == 0) {
            return;
        }
        char ch = sb.charAt(length - 1);
        if (ch == ',' || ch == ' ') {
            sb.deleteCharAt(length - 1);
        }
    }

    /**
     * {@link 针对云端数据库分页查询进行补充查询条件}
     *
     * @param key
     * @param keyId
     * @param needEncrypt
     * @throws JSONException
     */
    private void supplementsCloudPaginateQuery(String key, long keyId, boolean needEncrypt) throws JSONException {
        // Collects one value per order-by field, in allOrderBys order, as the value of the
        // pagination condition sent to the cloud.
        JSONArray requestArray = new JSONArray();
        for (String field : allOrderBys) {
            Field fieldTemp = CloudDBZoneObjectSchema.getFieldByName(field, mClazz);
            Utils.makeAccessible(fieldTemp);
            Object value;
            try {
                value = fieldTemp.get(paginateObject);
                if (value == null) {
                    throw new IllegalArgumentException(
                            "The query object primary or OrderBy key values must be set.");
                }
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException("Get input query object field value failed.");
            }
            // Fully encrypted fields send their encrypted value, so the bound compares like with
            // like against encrypted columns.
            if (needEncrypt && AnnotationUtils.isEntireEncrypted(fieldTemp)) {
                FieldType fieldType = Utils.getFieldType(fieldTemp.getGenericType().toString());
                DataValue dataValue = new DataValue(fieldType, value);
                Object encryptValue = dataValue.encryptedObject(key, keyId,
                        AnnotationUtils.getObjectTypeName(mClazz), field);
                value = encryptValue;
            }
            // Dates go as epoch milliseconds and Text as its contained value. The JSON array
            // therefore holds only JSON-friendly values.
            if (value instanceof Date) {
                requestArray.put(((Date) value).getTime());
            } else if (value instanceof Text) {
                requestArray.put(((Text) value).get());
            } else {
                requestArray.put(value);
            }
        }
        JSONObject paginationCondition = new JSONObject();
        paginationCondition.put("conditionType", paginateType.getName());
        paginationCondition.put("value", requestArray);
        tempConditions.put(paginationCondition);
    }

    /**
     * {@link 出于本地查询存心分页查询对应的条件}
     *
     */
    private void supplementsLocalPaginateQuery() {
        // Builds the local row-value bound appended to the SQL, such as AND ("a","b") > (?,?) for
        // order-by fields a and b. It has one quoted column and one placeholder per entry of
        // allOrderBys, in list order. addLocalPaginateQueryArgs must supply the arguments in that
        // same order.
        StringBuilder sqlRequest = mFetchRequest.getSqlRequest();
        appendRelationType(sqlRequest, RelationType.AND);
        sqlRequest.append('(');
        for (String field : allOrderBys) {
            sqlRequest.append('"').append(field).append('"').append(',');
        }
        int position = sqlRequest.length();
        // Overwrites the trailing comma left by the loop with the closing parenthesis, so the
        // column list ends as ("a","b") rather than ("a","b",.
        sqlRequest.replace(position - 1, position, ")");
        // The comparison flips with the sort direction. With ascending order, START_AT gives >=
        // and END_BEFORE gives <. With any other order type they become <= and >. A paginateType
        // outside these four cases appends no operator.
        switch (paginateType) {
            case START_AT: {
                if (PredicateQueryType.ORDER_BY_ASC.getName().equals(paginateOrderByType)) {
                    sqlRequest.append(" >= ");
                } else {
                    sqlRequest.append(" <= ");
                }
            }
            break;
            case START_AFTER: {
                if (PredicateQueryType.ORDER_BY_ASC.getName().equals(paginateOrderByType)) {
                    sqlRequest.append(" > ");
                } else {
                    sqlRequest.append(" < ");
                }
            }
            break;
            case END_AT: {
                if (PredicateQueryType.ORDER_BY_ASC.getName().equals(paginateOrderByType)) {
                    sqlRequest.append(" <= ");
                } else {
                    sqlRequest.append(" >= ");
                }
            }
            break;
            case END_BEFORE: {
                if (PredicateQueryType.ORDER_BY_ASC.getName().equals(paginateOrderByType)) {
                    sqlRequest.append(" < ");
                } else {
                    sqlRequest.append(" > ");
                }
            }
            break;
            default:
                break;
        }
        sqlRequest.append('(');
        for (int index = 0; index < allOrderBys.size(); index++) {
            sqlRequest.append('?').append(',');
        }
        position = sqlRequest.length();
        // Same trailing-comma replacement as for the column list, giving (?,?) for two fields.
        sqlRequest.replace(position - 1, position, ")");
        mFetchRequest.setSqlRequest(sqlRequest);
    }

    /**
     * {@link 在主键和给出的排序方式都没有的情况下为其排序，且保守的认为排序方式都为升序}
     *
     */
    private void supplementsOrderByFields() {
        // When no sort was given, this opens " order by " and adds every primary key in ascending
        // order. Each key is written as "pk" <type>, with a trailing comma that
        // removeLastInvalidCharacter strips at the end. After the first key sets isSorted, the
        // remaining keys take the sorted branch with that same order type.
        StringBuilder order = mFetchRequest.getOrder();
        if (!isSorted) {
            order.append(" order by ");
        }
        for (String primaryKey : primaryKeys) {
            if (isSorted) {
                // When a sort exists, each primary key is added to the cloud order-by conditions
                // and to the SQL order clause only if it is not already there. It uses the
                // direction already chosen for pagination, so every order-by shares one direction.
                if (!isPrimaryKeyInCondition(primaryKey)) {
                    addPrimaryKeyToOrderByCondition(primaryKey, paginateOrderByType);
                }
                if (!allOrderBys.contains(primaryKey)) {
                    // Drops the one trailing space or comma left by the previous entry before
                    // adding a comma. Without this, the clause could end up with ", ," between
                    // entries.
                    removeLastInvalidCharacter(order);
                    order.append(',');
                    order.append(JointQueryUtils.quote(primaryKey)).append(' ').append(paginateOrderByType).append(' ');
                    allOrderBys.add(primaryKey);
                }
            } else {
                PredicateQueryType orderType = PredicateQueryType.ORDER_BY_ASC;
                addPrimaryKeyToOrderByCondition(primaryKey, orderType.getName());
                order.append(JointQueryUtils.quote(primaryKey)).append(' ').append(orderType.getName()).append(',');
                allOrderBys.add(primaryKey);
                paginateOrderByType = orderType.getName();
                isSorted = true;
            }
        }
        // Removes the final comma or space, so the clause ends with the last order type.
        removeLastInvalidCharacter(order);
    }

    private void verifyConditionEqualTo(@NonNull JSONObject condition) throws JSONException {
        String fieldName = condition.getString("fieldName").split("#")[0];
        Field field = CloudDBZoneObjectSchema.getFieldByName(fieldName, mClazz);
        FieldType fieldType = Utils.getFieldType(field.getGenericType().toString());
        if (fieldType == FieldType.OBJECT_FIELD_TYPE_TEXT) {
            throw new IllegalArgumentException("The query of pagination EqualTo field does not support Text.");
        }
    }

    private void verifyConditionOrderBy(@NonNull JSONObject condition) throws JSONException {
        String fieldName = condition.getString("fieldName").split("#")[0];
        Field field = CloudDBZoneObjectSchema.getFieldByName(fieldName, mClazz);
        if (!paginateOrderByType.equals(condition.getString("value"))) {
            throw new IllegalArgumentException("The query of pagination OrderBy support only one type.");
        }
        FieldType fieldType = Utils.getFieldType(field.getGenericType().toString());
        if (fieldType == FieldType.OBJECT_FIELD_TYPE_BYTE_ARRAY
                || fieldType == FieldType.OBJECT_FIELD_TYPE_TEXT
                || fieldType == FieldType.OBJECT_FIELD_TYPE_BOOLEAN) {
            throw new IllegalArgumentException("The query of pagination OrderBy field does not support ByteArray, Boolean, Text.");
        }
    }

    /**
     * {@link 分页查询检查}
     *
     * @param conditions
     * @throws JSONException
     */
    private void verifyPaginationQuery(JSONArray conditions) throws JSONException {
        // Duplicate order-by fields would repeat a column in the row-value bound, so they are
        // rejected up front.
        HashSet<String> set = new HashSet<>(allOrderBys);
        if (allOrderBys.size() != set.size()) {
            throw new IllegalArgumentException("The query of pagination OrderBy has duplicate field.");
        }
        boolean isSetOrderBy = false;
        for (int index = 0; index < conditions.length(); index++) {
            JSONObject condition = conditions.getJSONObject(index);
            String conditionType = condition.getString("conditionType");
            if (AggregateQueryType.isValidName(conditionType)) {
                throw new IllegalArgumentException("The query condition of pagination does not support aggregate query.");
            } else if (!Precondition.PAGINATION_SUPPORTED.contains(conditionType)) {
                throw new IllegalArgumentException("The query condition of pagination only support EqualTo," +
                        " OrderBy, Limit, LessThan, LessThanOrEqualTo, GreaterThan, GreaterThanOrEqualTo.");
            }
            // Filter conditions in Precondition.PAGINATION_FILTER must all come before the first
            // OrderBy. Each one is also checked for a Text field.
            if (Precondition.PAGINATION_FILTER.contains(conditionType)) {
                if (isSetOrderBy) {
                    throw new IllegalArgumentException("The " + conditionType + " must be before OrderBy in the query of pagination.");
                }
                verifyConditionEqualTo(condition);
            }
            if (PredicateQueryType.ORDER_BY.getName().equals(conditionType)) {
                // Every OrderBy must use the same direction as paginateOrderByType. Byte-array,
                // Text and Boolean fields cannot be order keys for pagination.
                verifyConditionOrderBy(condition);
                isSetOrderBy = true;
            }
        }
    }

    /**
     *  where function
     *
     */
    public static <T extends CloudDBZoneObject> CloudDBZoneQuery<T> where(@NonNull Class<T> clazz) {
        // Entry point for building a query. A null class is rejected before any request is
        // created.
        Utils.checkNotNull(clazz, "Entity class must not be null.");
        FetchRequest fetchRequest = new FetchRequest(AnnotationUtils.getObjectTypeName(clazz), clazz);
        return new CloudDBZoneQuery<>(fetchRequest, clazz);
    }
}
