/*
 * Stand-in for HMS Map Kit's UiSettings (vendor maps SDK, not served here): nothing draws the map's controls, so
 * the switches are taken and have no effect.
 */
package com.huawei.hms.maps;

public final class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
