/*
 * Stand-in for HMS Map Kit's MapsInitializer (vendor maps SDK, not served here): keeps the API key and
 * the application context; the stand-in map needs neither to work.
 */
package com.huawei.hms.maps;

import android.content.Context;

public final class MapsInitializer {
    private static String apiKey;
    private static Context appContext;

    private MapsInitializer() {
    }

    public static void setApiKey(String key) {
        apiKey = key;
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }
}
