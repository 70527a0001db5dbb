/*
 * Stand-in for HMS Map Kit's BitmapDescriptor (vendor maps SDK, not served here): a marker icon, kept as
 * given (a resource id, a bitmap or a default-marker hue); nothing is drawn.
 */
package com.huawei.hms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final int resourceId;
    final Bitmap bitmap;
    final float hue;

    BitmapDescriptor(int resourceId, Bitmap bitmap, float hue) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
