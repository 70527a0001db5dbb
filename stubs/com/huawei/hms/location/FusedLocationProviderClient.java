/*
 * Stand-in for HMS Location Kit's FusedLocationProviderClient (vendor location service on the device, not
 * served here): the last location is the newest last known fix of Android's LocationManager over the GPS,
 * network and fused providers, or null when none has one.
 */
package com.huawei.hms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.ResultTaskSource;

public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER};

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /** Throws SecurityException without location permission, as LocationManager does. */
    public Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : PROVIDERS) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        ResultTaskSource<Location> source = new ResultTaskSource<>();
        source.setResult(best);
        return source.getTask();
    }
}
