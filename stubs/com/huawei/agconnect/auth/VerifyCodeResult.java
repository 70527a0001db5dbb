/*
 * Stand-in for the vendor's AGConnect auth class of this name (not served): built and read by
 * VerifyCodeResultImpl.
 */
package com.huawei.agconnect.auth;

/** Answer to a verify-code request: seconds before another code may be asked for, and how long it lasts. */
public class VerifyCodeResult {
    private final String shortestInterval;
    private final String validityPeriod;

    public VerifyCodeResult(String shortestInterval, String validityPeriod) {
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
