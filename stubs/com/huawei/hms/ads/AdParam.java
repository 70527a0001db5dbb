/*
 * Stand-in for HMS Ads Kit's AdParam (vendor ad service, not served here): an ad request, with the
 * location the app may add.
 */
package com.huawei.hms.ads;

import android.location.Location;

public final class AdParam {
    /** Error code of a request that returned no ad. */
    public static final int ERROR_CODE_NO_AD = 3;

    final Location location;

    private AdParam(Location location) {
        this.location = location;
    }

    public static final class Builder {
        private Location location;

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public AdParam build() {
            return new AdParam(location);
        }
    }
}
