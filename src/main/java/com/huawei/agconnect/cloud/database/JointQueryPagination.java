/*
 * Adds a pagination anchor to a query. apply validates, then stores the anchor object and
 * pagination type on the query and marks the query as paginated. It writes no SQL to the request.
 */
package com.huawei.agconnect.cloud.database;

class JointQueryPagination<T extends CloudDBZoneObject> implements JointQuery {
    private final CloudDBZoneQuery<T> query;

    private final PaginateQueryType paginateType;

    private final T paginateObject;

    public JointQueryPagination(CloudDBZoneQuery<T> query,
        PaginateQueryType paginateType, T paginateObject) {
        this.query = query;
        this.paginateType = paginateType;
        this.paginateObject = paginateObject;
    }

    /**
     * Checks run in order: the anchor is non-null with valid string fields, the query has no
     * earlier pagination, the query has no Limit yet, and the query's placement and count checks
     * pass. Pagination can therefore be added only once, and only before Limit.
     */
    @Override
    public void validate() {
        if (this.paginateObject == null) {
            throw new IllegalArgumentException("The object to be queried in pagination mode cannot be empty.");
        }
        this.paginateObject.checkStringFieldValid(paginateObject);
        if (query.getPaginateObject() != null) {
            throw new IllegalArgumentException("Only one pagination query is supported.");
        }
        if (query.isHasLimit()) {
            throw new IllegalArgumentException("The query condition of pagination must be before Limit.");
        }
        query.verifyQueryConditionTypeShouldNotAppearInGroup(this.paginateType.getName());
        query.verifyQueryConditionTypeShouldNotNearByOrAnd(this.paginateType.getName());
        query.checkAllQueryTypeCount();
    }

    @Override
    public void apply(FetchRequest request) {
        validate();
        query.setLastQueryType(this.paginateType);
        query.setPaginateObject(this.paginateObject);
        query.setPaginateType(this.paginateType);
        query.setPaginate(true);
    }
}
