/*
 * Cloud DB record for one piece of user feedback, keyed by feedbackId. It holds the user's id and
 * contact, the feedback text and date, a status string and an admin comment. There are accessors
 * only, and no field has a default or null check.
 */
package com.alvoria.dcyyapk.model;

import com.huawei.agconnect.cloud.database.CloudDBZoneObject;
import com.huawei.agconnect.cloud.database.annotations.Indexes;
import com.huawei.agconnect.cloud.database.annotations.PrimaryKeys;

import java.util.Date;

/**
 * The index is named userid but covers the userId field, supporting lookups by user. Its name
 * differs from the field only in case.
 */
@Indexes({"userid:userId",})
@PrimaryKeys({"feedbackId",})
public final class UserFeedback extends CloudDBZoneObject {

    public UserFeedback() {
        super(UserFeedback.class);
    }

    // getters
    public String getAdminComment() {
        return adminComment;
    }
    public Date getFeedbackDate() {
        return feedbackDate;
    }
    public String getFeedbackDesc() {
        return feedbackDesc;
    }
    public String getFeedbackId() {
        return feedbackId;
    }
    public String getStatus() {
        return status;
    }
    public String getUserContact() {
        return userContact;
    }
    public String getUserId() {
        return userId;
    }

    // setters
    public void setAdminComment(String adminComment) {
        this.adminComment = adminComment;
    }
    public void setFeedbackDate(Date feedbackDate) {
        this.feedbackDate = feedbackDate;
    }
    public void setFeedbackDesc(String feedbackDesc) {
        this.feedbackDesc = feedbackDesc;
    }
    public void setFeedbackId(String feedbackId) {
        this.feedbackId = feedbackId;
    }
    // status is a free string, and no set of allowed values is enforced here.
    public void setStatus(String status) {
        this.status = status;
    }
    public void setUserContact(String userContact) {
        this.userContact = userContact;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }

    // Field definitions
    private String adminComment;
    private Date feedbackDate;
    private String feedbackDesc;
    private String feedbackId;
    private String status;
    private String userContact;
    private String userId;
}
