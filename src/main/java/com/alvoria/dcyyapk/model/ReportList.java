/*
 * Cloud DB record for a report filed against a stamp, keyed by reportId. It records who reported
 * (reportedBy), the affected user, the stamp by both stampId and stampUuid, and the reason and
 * date. It also holds resolution fields: status, decision and date. No field has a default or null
 * check, so every value, including the key, comes from callers through the setters.
 */
package com.alvoria.dcyyapk.model;

import com.huawei.agconnect.cloud.database.CloudDBZoneObject;
import com.huawei.agconnect.cloud.database.annotations.PrimaryKeys;

import java.util.Date;

/**
 * reportId is the only key, so writing a record whose reportId already exists overwrites that
 * report instead of adding one.
 */
@PrimaryKeys({"reportId",})
public final class ReportList extends CloudDBZoneObject {

    public ReportList() {
        super(ReportList.class);
    }

    // getters
    public Date getReportDate() {
        return reportDate;
    }
    public String getReportId() {
        return reportId;
    }
    public String getReportReason() {
        return reportReason;
    }
    public String getReportedBy() {
        return reportedBy;
    }
    public Date getResolveDate() {
        return resolveDate;
    }
    public String getResolveDecision() {
        return resolveDecision;
    }
    public String getResolveStatus() {
        return resolveStatus;
    }
    public String getStampId() {
        return stampId;
    }
    public String getStampUuid() {
        return stampUuid;
    }
    public String getUserId() {
        return userId;
    }

    // setters
    public void setReportDate(Date reportDate) {
        this.reportDate = reportDate;
    }
    public void setReportId(String reportId) {
        this.reportId = reportId;
    }
    public void setReportReason(String reportReason) {
        this.reportReason = reportReason;
    }
    public void setReportedBy(String reportedBy) {
        this.reportedBy = reportedBy;
    }
    // The Date is kept by reference, so a caller that mutates it after setting it also changes
    // this record's value.
    public void setResolveDate(Date resolveDate) {
        this.resolveDate = resolveDate;
    }
    public void setResolveDecision(String resolveDecision) {
        this.resolveDecision = resolveDecision;
    }
    public void setResolveStatus(String resolveStatus) {
        this.resolveStatus = resolveStatus;
    }
    public void setStampId(String stampId) {
        this.stampId = stampId;
    }
    public void setStampUuid(String stampUuid) {
        this.stampUuid = stampUuid;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }

    private Date reportDate;
    private String reportId;
    private String reportReason;
    private String reportedBy;
    private Date resolveDate;
    private String resolveDecision;
    private String resolveStatus;
    private String stampId;
    private String stampUuid;
    private String userId;
}
