/*
 * Stand-in for HMS Ads Kit's AdListener (vendor ad service, not served here): the callbacks the app
 * overrides, each doing nothing by default.
 */
package com.huawei.hms.ads;

public class AdListener {
    public void onAdClosed() {
    }

    public void onAdClicked() {
    }

    public void onAdFailed(int errorCode) {
    }

    public void onAdLeave() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
