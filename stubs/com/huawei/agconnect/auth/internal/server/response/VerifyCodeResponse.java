/*
 * Stand-in for the vendor's internal auth response class of this name (not served): the answer to a verify-code
 * request: seconds before another may be asked for, and seconds the code stays valid.
 */
package com.huawei.agconnect.auth.internal.server.response;

public class VerifyCodeResponse extends BaseResponse {
    private String shortestInterval;
    private String validityPeriod;

    public void setIntervals(String shortestInterval, String validityPeriod) {
        this.shortestInterval = shortestInterval;
        this.validityPeriod = validityPeriod;
    }

    public String getShortestInterval() {
        return shortestInterval;
    }

    public String getValidityPeriod() {
        return validityPeriod;
    }
}
