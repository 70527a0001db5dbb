/*
 * Forwards banner-ad events to RouteShareDetailsActivity. onEvent reads the "status" entry from
 * the event's params and passes the activity's handler the same name when it is "loaded",
 * "failed", "clicked", "opened", "closed" or "leave", and "statusChanged" for anything else. The
 * event name itself is only logged, and the listener holds nothing but the activity it reports to.
 */
package com.alvoria.dcyyapk;

import android.util.Log;

import com.alvoria.dcyyapk.utils.AdsManager;

import java.util.Map;

class AdListener2 implements AdsManager.AdCallback {
    private final RouteShareDetailsActivity activity;
    AdListener2(RouteShareDetailsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onEvent(String event, Map<String, Object> params) {
        Log.d(RouteShareDetailsActivity.TAG, "广告状态变化: " + event);
        // A missing map or key gives a null status, which is forwarded as "statusChanged" like any
        // other unmatched value.
        String status = (params != null && params.containsKey("status")) ? (String) params.get("status") : null;
        if ("loaded".equals(status)) {
            RouteShareDetailsActivity.callHandleAdStatusChange(activity, "loaded", params);
        } else if ("failed".equals(status)) {
            RouteShareDetailsActivity.callHandleAdStatusChange(activity, "failed", params);
        } else if ("clicked".equals(status)) {
            RouteShareDetailsActivity.callHandleAdStatusChange(activity, "clicked", params);
        } else if ("opened".equals(status)) {
            RouteShareDetailsActivity.callHandleAdStatusChange(activity, "opened", params);
        } else if ("closed".equals(status)) {
            RouteShareDetailsActivity.callHandleAdStatusChange(activity, "closed", params);
        } else if ("leave".equals(status)) {
            RouteShareDetailsActivity.callHandleAdStatusChange(activity, "leave", params);
        } else {
            RouteShareDetailsActivity.callHandleAdStatusChange(activity, "statusChanged", params);
        }
    }
}
