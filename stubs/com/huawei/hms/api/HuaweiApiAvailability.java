/*
 * Stand-in for HMS Core's HuaweiApiAvailability (vendor device services, not served here): the services
 * this stand-in set provides are always there, so every check reports SUCCESS.
 */
package com.huawei.hms.api;

import android.app.Activity;
import android.content.Context;

public final class HuaweiApiAvailability {
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    private HuaweiApiAvailability() {
    }

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** No error code other than SUCCESS is ever reported, so none is resolvable. */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    public boolean resolveError(Activity activity, int errorCode, int requestCode) {
        return false;
    }
}
