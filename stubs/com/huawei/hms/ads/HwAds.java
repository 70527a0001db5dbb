/*
 * Stand-in for HMS Ads Kit's HwAds (the vendor's ad service, not served here): nothing to start.
 */
package com.huawei.hms.ads;

import android.content.Context;

public final class HwAds {
    private HwAds() {
    }

    public static void init(Context context) {
    }
}
