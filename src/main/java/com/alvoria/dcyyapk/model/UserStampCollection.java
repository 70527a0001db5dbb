/*
 * Cloud DB record linking a userId to a collected stampUuid with a collectDate. It is keyed by
 * collectionId and indexed on userId, so one user's collected stamps can be looked up. Uniqueness
 * holds only for collectionId, so the same user and stamp can appear in several rows.
 */
package com.alvoria.dcyyapk.model;

import com.huawei.agconnect.cloud.database.CloudDBZoneObject;
import com.huawei.agconnect.cloud.database.annotations.Indexes;
import com.huawei.agconnect.cloud.database.annotations.PrimaryKeys;

import java.util.Date;

@Indexes({"userId:userId",})
@PrimaryKeys({"collectionId",})
public final class UserStampCollection extends CloudDBZoneObject {

    public UserStampCollection() {
        super(UserStampCollection.class);
    }

    // getters
    public Date getCollectDate() {
        return collectDate;
    }
    public String getCollectionId() {
        return collectionId;
    }
    public String getStampUuid() {
        return stampUuid;
    }
    public String getUserId() {
        return userId;
    }

    // setters
    public void setCollectDate(Date collectDate) {
        this.collectDate = collectDate;
    }
    // The caller supplies collectionId, and reusing one overwrites the earlier collection row.
    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }
    public void setStampUuid(String stampUuid) {
        this.stampUuid = stampUuid;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }

    private Date collectDate;
    private String collectionId;
    private String stampUuid;
    private String userId;
}
