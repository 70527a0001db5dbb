/*
 * Stand-in for the AGConnect core: the data route (region) of an instance.
 */
package com.huawei.agconnect;

public enum AGCRoutePolicy {
    UNKNOWN("UNKNOWN"),
    CHINA("CN");

    private final String routeName;

    AGCRoutePolicy(String routeName) {
        this.routeName = routeName;
    }

    public String getRouteName() {
        return routeName;
    }
}
