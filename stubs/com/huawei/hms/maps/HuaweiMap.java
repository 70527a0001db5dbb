/*
 * Stand-in for HMS Map Kit's HuaweiMap (vendor maps SDK, a renderer, not served here): the map object keeps
 * the markers, camera, UI settings and listeners it is given and draws nothing.
 * getMarkers, getCamera, clickMarker and longClick let a caller (a test) see the map and tap it as the
 * renderer would.
 */
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class HuaweiMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface CancelableCallback {
        void onFinish();
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private int nextMarkerId;
    private CameraUpdate camera;
    private OnMarkerClickListener markerClickListener;
    private OnMapLongClickListener mapLongClickListener;

    HuaweiMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, markers);
        markers.add(marker);
        return marker;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Nothing is drawn: the location layer and the map type have no effect. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMapType(int type) {
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    /** Nothing is animated: the camera is at its target at once. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        camera = update;
        if (callback != null) {
            callback.onFinish();
        }
    }

    /** The last camera update applied (target and zoom), or null before any. */
    public CameraUpdate getCamera() {
        return camera;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    /** The markers now on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /**
     * A tap on a marker: only a marker that is on the map, visible and clickable reaches the listener.
     * Returns what the listener returned (false when the tap reached none).
     */
    public boolean clickMarker(Marker marker) {
        if (markerClickListener == null || !markers.contains(marker) || !marker.isVisible() || !marker.isClickable()) {
            return false;
        }
        return markerClickListener.onMarkerClick(marker);
    }

    /** A long press on the map at a point. */
    public void longClick(LatLng latLng) {
        if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(latLng);
        }
    }
}
