/*
 * Stand-in for the AGConnect core: the options of an instance, read from assets/agconnect-services.json.
 */
package com.huawei.agconnect;

import org.json.JSONObject;

public class AGConnectOptions {
    private final JSONObject settings;

    AGConnectOptions(JSONObject settings) {
        this.settings = settings;
    }

    /** The value at a path such as "client/app_id" (one JSON object per step), or null. */
    public String getString(String path) {
        JSONObject node = settings;
        String[] keys = path.split("/");
        for (int i = 0; i < keys.length - 1 && node != null; i++) {
            node = node.optJSONObject(keys[i]);
        }
        if (node == null || node.isNull(keys[keys.length - 1])) {
            return null;
        }
        return node.optString(keys[keys.length - 1]);
    }

    /** The route named by the "route" setting; UNKNOWN when it names none. */
    public AGCRoutePolicy getRoutePolicy() {
        String route = getString("route");
        for (AGCRoutePolicy policy : AGCRoutePolicy.values()) {
            if (policy.getRouteName().equals(route)) {
                return policy;
            }
        }
        return AGCRoutePolicy.UNKNOWN;
    }

    public String getIdentifier() {
        return "DEFAULT_INSTANCE";
    }
}
