/*
 * Cloud DB record describing one ad slot, keyed by adType, so storing a second object with the
 * same adType replaces the first rather than adding a row. It holds four numbered pairs of ad
 * names, each split into Prod and Test variants, plus an enable flag. All are exposed through
 * plain getters and setters that do no checks. The no-argument constructor passes its own class to
 * the base type.
 */
package com.alvoria.dcyyapk.model;

import com.huawei.agconnect.cloud.database.CloudDBZoneObject;
import com.huawei.agconnect.cloud.database.annotations.DefaultValue;
import com.huawei.agconnect.cloud.database.annotations.NotNull;
import com.huawei.agconnect.cloud.database.annotations.PrimaryKeys;

/**
 * adType is the only key and has no initializer, so callers must set it before saving.
 */
@PrimaryKeys({"adType",})
public final class AdControl extends CloudDBZoneObject {

    public AdControl() {
        super(AdControl.class);
    }

    // getters
    public String getAdName1Prod() {
        return adName1Prod;
    }
    public String getAdName1Test() {
        return adName1Test;
    }
    public String getAdName2Prod() {
        return adName2Prod;
    }
    public String getAdName2Test() {
        return adName2Test;
    }
    public String getAdName3Prod() {
        return adName3Prod;
    }
    public String getAdName3Test() {
        return adName3Test;
    }
    public String getAdName4Prod() {
        return adName4Prod;
    }
    public String getAdName4Test() {
        return adName4Test;
    }
    public String getAdType() {
        return adType;
    }
    public String getEnable() {
        return enable;
    }

    // setters
    public void setAdName1Prod(String adName1Prod) {
        this.adName1Prod = adName1Prod;
    }
    public void setAdName1Test(String adName1Test) {
        this.adName1Test = adName1Test;
    }
    public void setAdName2Prod(String adName2Prod) {
        this.adName2Prod = adName2Prod;
    }
    public void setAdName2Test(String adName2Test) {
        this.adName2Test = adName2Test;
    }
    public void setAdName3Prod(String adName3Prod) {
        this.adName3Prod = adName3Prod;
    }
    public void setAdName3Test(String adName3Test) {
        this.adName3Test = adName3Test;
    }
    public void setAdName4Prod(String adName4Prod) {
        this.adName4Prod = adName4Prod;
    }
    public void setAdName4Test(String adName4Test) {
        this.adName4Test = adName4Test;
    }
    public void setAdType(String adType) {
        this.adType = adType;
    }
    public void setEnable(String enable) {
        this.enable = enable;
    }

    private String adName1Prod;
    private String adName1Test;
    private String adName2Prod;
    private String adName2Test;
    private String adName3Prod;
    private String adName3Test;
    private String adName4Prod;
    private String adName4Test;
    private String adType;
    // enable is a String, not a boolean. The Java initializer and the @DefaultValue both give
    // "false", so keep them identical if either changes. Because of @NotNull, null should not be
    // set here before saving.
    @NotNull
    @DefaultValue(stringValue = "false")
    private String enable = "false";
}
