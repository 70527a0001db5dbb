/*
 * Stand-in for the Cloud DB SDK relation types (the SDK is not served here): names as the JSON condition list
 * carries them, the SQL keyword and the group symbol.
 */
package com.huawei.agconnect.cloud.database;

enum RelationType implements QueryType {
    AND("And", " AND ", ""),
    OR("Or", " OR ", ""),
    BEGIN_GROUP("BeginGroup", "", "("),
    END_GROUP("EndGroup", "", ")");

    private final String name;

    private final String sqlKeyword;

    private final String symbol;

    RelationType(String name, String sqlKeyword, String symbol) {
        this.name = name;
        this.sqlKeyword = sqlKeyword;
        this.symbol = symbol;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getSqlKeyword() {
        return sqlKeyword;
    }

    public String getSymbol() {
        return symbol;
    }
}
