/*
 * Cloud DB record for one stamp, keyed by stampUuid and indexed on description. It holds the
 * owner's userId and loginName, the platform, an image path, a date, coordinates, a like count and
 * a visibility flag. Latitude, longitude, userId and visible are @NotNull with defaults that their
 * Java initializers repeat. So a new object already has coordinates 39.9 and 116.4, an empty
 * userId and visible true. Other fields start null, except like, which starts at 0.
 */
package com.alvoria.dcyyapk.model;

import com.huawei.agconnect.cloud.database.CloudDBZoneObject;
import com.huawei.agconnect.cloud.database.annotations.DefaultValue;
import com.huawei.agconnect.cloud.database.annotations.Indexes;
import com.huawei.agconnect.cloud.database.annotations.NotNull;
import com.huawei.agconnect.cloud.database.annotations.PrimaryKeys;

import java.util.Date;

/**
 * The index named description covers the description field. stampUuid is the only key, so saving
 * with an existing stampUuid replaces that stamp.
 */
@Indexes({"description:description",})
@PrimaryKeys({"stampUuid",})
public final class StampInfoNew extends CloudDBZoneObject {

    public StampInfoNew() {
        super(StampInfoNew.class);
    }

    // getters
    public String getDescription() {
        return description;
    }
    public Double getLatitude() {
        return latitude;
    }
    public Integer getLike() {
        return like;
    }
    public String getLoginName() {
        return loginName;
    }
    public Double getLongitude() {
        return longitude;
    }
    public String getPlatform() {
        return platform;
    }
    public Date getStampDate() {
        return stampDate;
    }
    public String getStampImagePath() {
        return stampImagePath;
    }
    public String getStampUuid() {
        return stampUuid;
    }
    public String getUserId() {
        return userId;
    }
    public Boolean getVisible() {
        return visible;
    }

    // setters
    public void setDescription(String description) {
        this.description = description;
    }
    // No range check happens here; a value such as 200.0 is stored as given.
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }
    // like has a default of 0 but no @NotNull, so it may hold null.
    public void setLike(Integer like) {
        this.like = like;
    }
    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }
    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
    public void setPlatform(String platform) {
        this.platform = platform;
    }
    public void setStampDate(Date stampDate) {
        this.stampDate = stampDate;
    }
    public void setStampImagePath(String stampImagePath) {
        this.stampImagePath = stampImagePath;
    }
    public void setStampUuid(String stampUuid) {
        this.stampUuid = stampUuid;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    // Field definitions
    private String description;
    @NotNull
    @DefaultValue(doubleValue = 39.9)
    private Double latitude = 39.9;
    @DefaultValue(intValue = 0)
    private Integer like = 0;
    private String loginName;
    @NotNull
    @DefaultValue(doubleValue = 116.4)
    private Double longitude = 116.4;
    private String platform;
    private Date stampDate;
    private String stampImagePath;
    private String stampUuid;
    @NotNull
    @DefaultValue(stringValue = "")
    private String userId = "";
    @NotNull
    @DefaultValue(booleanValue = true)
    private Boolean visible = true;
}
