/*
 * Stand-in for the Cloud DB SDK query type interface (the SDK is not served here): the members the query builder
 * calls on predicates, relations, pagination and aggregates.
 */
package com.huawei.agconnect.cloud.database;

/** One step of a query; getName() is the conditionType written into the JSON condition list. */
interface QueryType {
    String getName();

    default String getTypeName() {
        return getName();
    }

    /** SQL written after the quoted field name, with its placeholder; empty for steps that write none. */
    default String getSqlOperator() {
        return "";
    }
}
