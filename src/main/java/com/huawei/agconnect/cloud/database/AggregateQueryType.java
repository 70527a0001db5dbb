package com.huawei.agconnect.cloud.database;

/**
 * Defines aggregation query operations, used for calculating query statistics.
 */
enum AggregateQueryType implements QueryType {
    /**
     * Average a query statistic.
     */
    AVG("AVG", 0),

    /**
     * Sum a query statistic.
     */
    SUM("SUM", 1),

    /**
     * Maximum value in a query statistic.
     */
    MAX("MAX", 2),

    /**
     * Smallest value in a query statistic.
     */
    MIN("MIN", 3),

    /**
     * Count a query statistic.
     */
    COUNT("COUNT", 4);

    /**
     * Matches the constant's own name; getTypeName and getName both return it.
     */
    private final String name;

    /**
     * 0 to 4 in declaration order. The values are explicit, so reordering the constants does not
     * change them.
     */
    private final int value;

    AggregateQueryType(String name, int value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getTypeName() {
        return this.name;
    }

    /**
     * Get Integer value
     *
     * @return the Integer value of type
     */
    public int getValue() {
        return value;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Check whether the passed name is a valid AggregateQueryType
     *
     * @param name type name
     *
     * @return whether the name passed is a valid AggregateQueryType
     */
    public static boolean isValidName(String name) {
        // The match is exact and case-sensitive, so "avg" is rejected. A null name throws
        // NullPointerException.
        for (AggregateQueryType type : AggregateQueryType.values()) {
            if (name.equals(type.getName())) {
                return true;
            }
        }
        return false;
    }
}
