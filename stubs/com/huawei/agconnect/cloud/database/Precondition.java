/*
 * Stand-in for the Cloud DB SDK query preconditions (the SDK is not served here): the sets of condition type names
 * the query builder checks against.
 */
package com.huawei.agconnect.cloud.database;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

final class Precondition {
    /** Types that compare a field with one value. */
    static final Set<String> EQUALITY = names(PredicateQueryType.EQUAL_TO, PredicateQueryType.NOT_EQUAL_TO,
        PredicateQueryType.IN);

    static final Set<String> COMPARISON = names(PredicateQueryType.GREATER_THAN,
        PredicateQueryType.GREATER_THAN_OR_EQUAL_TO, PredicateQueryType.LESS_THAN,
        PredicateQueryType.LESS_THAN_OR_EQUAL_TO);

    static final Set<String> ORDERING = names(PredicateQueryType.ORDER_BY, PredicateQueryType.ORDER_BY_ASC,
        PredicateQueryType.ORDER_BY_DESC);

    /** Every predicate on a field: a relation may follow any of them. */
    static final Set<String> BASE_QUERY_TYPES = union(EQUALITY, COMPARISON, names(PredicateQueryType.IS_NULL,
        PredicateQueryType.IS_NOT_NULL, PredicateQueryType.BEGINS_WITH, PredicateQueryType.ENDS_WITH,
        PredicateQueryType.CONTAINS));

    /** Conditions whose value is encrypted for an encrypted field; each carries fieldName, fieldType and value. */
    static final Set<String> ENCRYPTION_SUPPORTED = union(EQUALITY, COMPARISON);

    /** The filters a paginated query may use before its first OrderBy. */
    static final Set<String> PAGINATION_FILTER = union(names(PredicateQueryType.EQUAL_TO), COMPARISON);

    static final Set<String> PAGINATION_SUPPORTED = union(PAGINATION_FILTER, names(PredicateQueryType.ORDER_BY,
        PredicateQueryType.LIMIT_CONDITION));

    private Precondition() {
    }

    private static Set<String> names(QueryType... types) {
        Set<String> set = new HashSet<>();
        for (QueryType type : types) {
            set.add(type.getName());
        }
        return Collections.unmodifiableSet(set);
    }

    @SafeVarargs
    private static Set<String> union(Set<String>... sets) {
        Set<String> set = new HashSet<>();
        for (Set<String> part : sets) {
            set.addAll(part);
        }
        return Collections.unmodifiableSet(set);
    }

    /** Conditions a snapshot subscription passes over before it counts its EqualTo conditions. */
    static final class ConditionTypeFilter {
        private static final Set<String> IGNORED = new HashSet<>(Arrays.asList(RelationType.AND.getName(),
            PredicateQueryType.ORDER_BY.getName(), PredicateQueryType.LIMIT_CONDITION.getName()));

        private ConditionTypeFilter() {
        }

        static boolean isIgnored(String conditionType) {
            return IGNORED.contains(conditionType);
        }
    }
}
