/*
 * Cloud DB record for a report filed against a shared route, keyed by reportId and indexed on
 * reportDate for date-based lookups. It stores routeShareId, the reporter, the reported user and
 * the reason. It also stores the resolution status, decision and date. All fields are nullable
 * with no defaults, so nothing here fills the key or dates for the caller.
 */
package com.alvoria.dcyyapk.model;

import com.huawei.agconnect.cloud.database.CloudDBZoneObject;
import com.huawei.agconnect.cloud.database.annotations.Indexes;
import com.huawei.agconnect.cloud.database.annotations.PrimaryKeys;

import java.util.Date;

/**
 * Index name and field are both reportDate. The primary key is reportId alone, so reusing a
 * reportId overwrites an existing report.
 */
@Indexes({"reportDate:reportDate",})
@PrimaryKeys({"reportId",})
public final class RouteShareReport extends CloudDBZoneObject {

    public RouteShareReport() {
        super(RouteShareReport.class);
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
    public String getRouteShareId() {
        return routeShareId;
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
    public void setResolveDate(Date resolveDate) {
        this.resolveDate = resolveDate;
    }
    public void setResolveDecision(String resolveDecision) {
        this.resolveDecision = resolveDecision;
    }
    public void setResolveStatus(String resolveStatus) {
        this.resolveStatus = resolveStatus;
    }
    // routeShareId is stored as given; this class does no lookup or validation on it.
    public void setRouteShareId(String routeShareId) {
        this.routeShareId = routeShareId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }

    // Field definitions
    private Date reportDate;
    private String reportId;
    private String reportReason;
    private String reportedBy;
    private Date resolveDate;
    private String resolveDecision;
    private String resolveStatus;
    private String routeShareId;
    private String userId;
}
