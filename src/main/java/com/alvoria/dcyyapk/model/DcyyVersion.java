/*
 * Cloud DB record keyed by platformVersion that pairs a numeric versionNumber with a display
 * string verstionStr, one row per platformVersion value. Both version fields are non-null with
 * defaults that match their Java initializers, so a freshly built object already carries 1000000
 * and "v1.0.0".
 */
package com.alvoria.dcyyapk.model;

import com.huawei.agconnect.cloud.database.CloudDBZoneObject;
import com.huawei.agconnect.cloud.database.annotations.DefaultValue;
import com.huawei.agconnect.cloud.database.annotations.NotNull;
import com.huawei.agconnect.cloud.database.annotations.PrimaryKeys;

/**
 *  dcyy-version
 */
@PrimaryKeys({"platformVersion",})
public final class DcyyVersion extends CloudDBZoneObject {

    public DcyyVersion() {
        super(DcyyVersion.class);
    }

    public String getPlatformVersion() {
        return platformVersion;
    }

    public Integer getVersionNumber() {
        return versionNumber;
    }

    public String getVerstionStr() {
        return verstionStr;
    }

    public void setPlatformVersion(String platformVersion) {
        this.platformVersion = platformVersion;
    }

    // versionNumber is a boxed Integer marked @NotNull, so callers should not pass null here
    // before saving.
    public void setVersionNumber(Integer versionNumber) {
        this.versionNumber = versionNumber;
    }

    public void setVerstionStr(String verstionStr) {
        this.verstionStr = verstionStr;
    }

    // Platform version
    private String platformVersion;

    // Version number
    @NotNull
    @DefaultValue(intValue = 1000000)
    private Integer versionNumber = 1000000;

    // Version name
    @NotNull
    @DefaultValue(stringValue = "v1.0.0")
    private String verstionStr = "v1.0.0";
}
