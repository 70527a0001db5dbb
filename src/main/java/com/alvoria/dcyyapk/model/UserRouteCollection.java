/*
 * Cloud DB record saying a user collected a shared route. collectionId is the key and userId is
 * indexed for per-user lookups, while routeshareUuid and collectDate name the route and the time.
 * Nothing here prevents two rows with different collectionIds for the same user and route.
 */
package com.alvoria.dcyyapk.model;

import com.huawei.agconnect.cloud.database.CloudDBZoneObject;
import com.huawei.agconnect.cloud.database.annotations.Indexes;
import com.huawei.agconnect.cloud.database.annotations.PrimaryKeys;

import java.util.Date;

@Indexes({"userId:userId",})
@PrimaryKeys({"collectionId",})
public final class UserRouteCollection extends CloudDBZoneObject {

    public UserRouteCollection() {
        super(UserRouteCollection.class);
    }

    // getters
    public Date getCollectDate() {
        return collectDate;
    }
    public String getCollectionId() {
        return collectionId;
    }
    public String getRouteshareUuid() {
        return routeshareUuid;
    }
    public String getUserId() {
        return userId;
    }

    // setters
    public void setCollectDate(Date collectDate) {
        this.collectDate = collectDate;
    }
    // collectionId must be set by the caller, and writing an existing collectionId replaces that
    // row.
    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }
    public void setRouteshareUuid(String routeshareUuid) {
        this.routeshareUuid = routeshareUuid;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }

    private Date collectDate;
    private String collectionId;
    private String routeshareUuid;
    private String userId;
}
