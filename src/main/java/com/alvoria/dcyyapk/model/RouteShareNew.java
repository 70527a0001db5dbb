/*
 * Cloud DB record for a shared route, keyed by routeShareUuid. It holds a title, description,
 * image path, document path, creation and update dates, a like count and a visibility flag.
 * Besides the key there is an index on lastUpdatedBy, which supports lookups by that field. Four
 * fields are @NotNull with defaults: three empty strings and visible true. The Java initializers
 * repeat those defaults, so a new object is valid for those columns before any setter runs.
 * likedCount defaults to 0 but is nullable.
 */
package com.alvoria.dcyyapk.model;

import com.huawei.agconnect.cloud.database.CloudDBZoneObject;
import com.huawei.agconnect.cloud.database.annotations.DefaultValue;
import com.huawei.agconnect.cloud.database.annotations.Indexes;
import com.huawei.agconnect.cloud.database.annotations.NotNull;
import com.huawei.agconnect.cloud.database.annotations.PrimaryKeys;

import java.util.Date;

/**
 * Index entries take the form indexName:fieldName, and here both parts are lastUpdatedBy.
 */
@Indexes({"lastUpdatedBy:lastUpdatedBy",})
@PrimaryKeys({"routeShareUuid",})
public final class RouteShareNew extends CloudDBZoneObject {

    public RouteShareNew() {
        super(RouteShareNew.class);
    }

    // getters
    public String getLastUpdatedBy() {
        return lastUpdatedBy;
    }
    public String getLeadingImagePath() {
        return leadingImagePath;
    }
    public Integer getLikedCount() {
        return likedCount;
    }
    public String getRouteDescription() {
        return routeDescription;
    }
    public String getRouteDocPath() {
        return routeDocPath;
    }
    public Date getRouteGenerateDate() {
        return routeGenerateDate;
    }
    public String getRouteShareUuid() {
        return routeShareUuid;
    }
    public String getRouteTitle() {
        return routeTitle;
    }
    public Date getRouteUpdateDate() {
        return routeUpdateDate;
    }
    public String getUserId() {
        return userId;
    }
    public Boolean getVisible() {
        return visible;
    }

    // setters
    public void setLastUpdatedBy(String lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }
    public void setLeadingImagePath(String leadingImagePath) {
        this.leadingImagePath = leadingImagePath;
    }
    // likedCount has no @NotNull, so null is accepted, and code reading it should not unbox it
    // without a check.
    public void setLikedCount(Integer likedCount) {
        this.likedCount = likedCount;
    }
    public void setRouteDescription(String routeDescription) {
        this.routeDescription = routeDescription;
    }
    public void setRouteDocPath(String routeDocPath) {
        this.routeDocPath = routeDocPath;
    }
    public void setRouteGenerateDate(Date routeGenerateDate) {
        this.routeGenerateDate = routeGenerateDate;
    }
    public void setRouteShareUuid(String routeShareUuid) {
        this.routeShareUuid = routeShareUuid;
    }
    public void setRouteTitle(String routeTitle) {
        this.routeTitle = routeTitle;
    }
    public void setRouteUpdateDate(Date routeUpdateDate) {
        this.routeUpdateDate = routeUpdateDate;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    // visible is a boxed Boolean defaulting to true, so new shares start visible unless a caller
    // sets false. Because of its @NotNull, null must not be stored.
    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    // Field definitions
    @NotNull
    @DefaultValue(stringValue = "")
    private String lastUpdatedBy = "";
    private String leadingImagePath;
    @DefaultValue(intValue = 0)
    private Integer likedCount = 0;
    private String routeDescription;
    @NotNull
    @DefaultValue(stringValue = "")
    private String routeDocPath = "";
    private Date routeGenerateDate;
    private String routeShareUuid;
    private String routeTitle;
    private Date routeUpdateDate;
    @NotNull
    @DefaultValue(stringValue = "")
    private String userId = "";
    @NotNull
    @DefaultValue(booleanValue = true)
    private Boolean visible = true;
}
