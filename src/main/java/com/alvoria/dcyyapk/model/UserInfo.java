/*
 * Cloud DB record of one user's profile, stored with userId as its primary key through
 * @PrimaryKeys. The no-argument constructor passes this class to its CloudDBZoneObject base, and
 * plain getters and setters expose each column. avatarImagePath starts as "default" both in Java
 * and as the column's @DefaultValue. The two numeric limits start at 0 in Java only, and every
 * other field starts null.
 */
package com.alvoria.dcyyapk.model;

import com.huawei.agconnect.cloud.database.CloudDBZoneObject;
import com.huawei.agconnect.cloud.database.annotations.DefaultValue;
import com.huawei.agconnect.cloud.database.annotations.PrimaryKeys;

import java.util.Date;

/**
 * Keyed by userId, so each user has one row.
 */
@PrimaryKeys({"userId",})
public final class UserInfo extends CloudDBZoneObject {

    // Passes the concrete class to the CloudDBZoneObject base.
    public UserInfo() {
        super(UserInfo.class);
    }

    // getters
    public String getAvatarImagePath() {
        return avatarImagePath;
    }
    public Date getBirthDate() {
        return birthDate;
    }
    public String getEmail() {
        return email;
    }
    public String getGender() {
        return gender;
    }
    public String getLoginName() {
        return loginName;
    }
    public String getPhone() {
        return phone;
    }
    public String getPlatform() {
        return platform;
    }
    // Returns the boxed Integer. It is 0 on a new object but null after setRecordViewLimit(null),
    // and unboxing a null throws.
    public Integer getRecordViewLimit() {
        return recordViewLimit;
    }
    public Date getSignupDate() {
        return signupDate;
    }
    public String getStatus() {
        return status;
    }
    public String getUserId() {
        return userId;
    }
    public String getUserName() {
        return userName;
    }
    public String getUserType() {
        return userType;
    }
    // Same as getRecordViewLimit: 0 on a new object, null only if set to null.
    public Integer getViewAroundDistance() {
        return viewAroundDistance;
    }
    // Unlike the two limits this has no initialiser, so a new UserInfo returns null here.
    public Integer getVisibility() {
        return visibility;
    }

    // setters
    public void setAvatarImagePath(String avatarImagePath) {
        this.avatarImagePath = avatarImagePath;
    }
    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public void setGender(String gender) {
        this.gender = gender;
    }
    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public void setPlatform(String platform) {
        this.platform = platform;
    }
    public void setRecordViewLimit(Integer recordViewLimit) {
        this.recordViewLimit = recordViewLimit;
    }
    public void setSignupDate(Date signupDate) {
        this.signupDate = signupDate;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public void setUserType(String userType) {
        this.userType = userType;
    }
    public void setViewAroundDistance(Integer viewAroundDistance) {
        this.viewAroundDistance = viewAroundDistance;
    }
    public void setVisibility(Integer visibility) {
        this.visibility = visibility;
    }

    // Field definitions
    // "default" is the marker every reader takes for the bundled avatar.
    @DefaultValue(stringValue = "default")
    private String avatarImagePath = "default";
    // birthDate and signupDate are null until set; UserInfoDetailsActivity shows a null date as
    // not set.
    private Date birthDate;
    private String email;
    private String gender;
    private String loginName;
    private String phone;
    private String platform;
    // recordViewLimit and viewAroundDistance start at 0, not null: DBUtils.getHotStamps compares them with
    // "> 0" on the plain new UserInfo() that MainActivity passes for a guest.
    private Integer recordViewLimit = 0;
    private Date signupDate;
    private String status;
    // The field name must stay equal to the "userId" string in @PrimaryKeys, which names the key
    // by this field.
    private String userId;
    private String userName;
    private String userType;
    private Integer viewAroundDistance = 0;
    // No default for visibility, either in Java or as a column default.
    private Integer visibility;
}
