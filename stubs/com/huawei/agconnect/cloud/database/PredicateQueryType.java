/*
 * Stand-in for the Cloud DB SDK predicate types (the SDK is not served here): names as the JSON condition list
 * carries them, SQL operators as JointQueryAbstractField appends them after the field name.
 */
package com.huawei.agconnect.cloud.database;

enum PredicateQueryType implements QueryType {
    /** No step yet; its name is in no Precondition set. */
    DEFAULT_TYPE("Default", ""),
    EQUAL_TO("EqualTo", " = ?"),
    NOT_EQUAL_TO("NotEqualTo", " != ?"),
    GREATER_THAN("GreaterThan", " > ?"),
    GREATER_THAN_OR_EQUAL_TO("GreaterThanOrEqualTo", " >= ?"),
    LESS_THAN("LessThan", " < ?"),
    LESS_THAN_OR_EQUAL_TO("LessThanOrEqualTo", " <= ?"),
    /** JointQueryFieldArray writes its own "IN ( ?, … )". */
    IN("In", " IN "),
    IS_NULL("IsNull", " IS NULL"),
    IS_NOT_NULL("IsNotNull", " IS NOT NULL"),
    BEGINS_WITH("BeginsWith", " LIKE ?"),
    ENDS_WITH("EndsWith", " LIKE ?"),
    CONTAINS("Contains", " LIKE ?"),
    ORDER_BY("OrderBy", ""),
    /** The names of the two directions are written into the SQL order clause and the OrderBy value. */
    ORDER_BY_ASC("ASC", ""),
    ORDER_BY_DESC("DESC", ""),
    LIMIT_CONDITION("Limit", "");

    private final String name;

    private final String sqlOperator;

    PredicateQueryType(String name, String sqlOperator) {
        this.name = name;
        this.sqlOperator = sqlOperator;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getSqlOperator() {
        return sqlOperator;
    }
}
