/*
 * Stand-in for the Cloud DB SDK pagination types (the SDK is not served here): the names the pagination
 * condition carries.
 */
package com.huawei.agconnect.cloud.database;

enum PaginateQueryType implements QueryType {
    START_AT("StartAt"),
    START_AFTER("StartAfter"),
    END_AT("EndAt"),
    END_BEFORE("EndBefore");

    private final String name;

    PaginateQueryType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
