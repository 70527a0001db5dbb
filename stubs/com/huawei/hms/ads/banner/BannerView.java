/*
 * Stand-in for HMS Ads Kit's BannerView (the vendor's ad service, not served here): an empty view; every
 * loadAd reports on the main looper that no ad loaded.
 */
package com.huawei.hms.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;

public class BannerView extends View {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adId;
    private BannerAdSize adSize;
    private AdListener adListener;

    public BannerView(Context context) {
        super(context);
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setBannerAdSize(BannerAdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdParam adParam) {
        mainHandler.post(() -> {
            if (adListener != null) {
                adListener.onAdFailed(AdParam.ERROR_CODE_NO_AD);
            }
        });
    }

    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
        adListener = null;
    }
}
