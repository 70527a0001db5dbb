/*
 * Stand-in for HMS Ads Kit's BannerAdSize (vendor ad service, not served here): a banner size in dp.
 */
package com.huawei.hms.ads;

public final class BannerAdSize {
    public static final BannerAdSize BANNER_SIZE_360_57 = new BannerAdSize(360, 57);

    final int widthDp;
    final int heightDp;

    private BannerAdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
