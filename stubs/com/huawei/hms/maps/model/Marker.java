/*
 * Stand-in for HMS Map Kit's Marker (vendor maps SDK, not served here): a marker kept by the map object
 * (HuaweiMap); remove() takes it off that map.
 */
package com.huawei.hms.maps.model;

import java.util.List;

public final class Marker {
    private final String id;
    private final MarkerOptions options;
    private final List<Marker> owner;
    private Object tag;

    /** Made by HuaweiMap.addMarker; {@code owner} is the map's marker list. */
    public Marker(String id, MarkerOptions options, List<Marker> owner) {
        this.id = id;
        this.options = options;
        this.owner = owner;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setVisible(boolean visible) {
        options.visible = visible;
    }

    public boolean isVisible() {
        return options.visible;
    }

    public void setClickable(boolean clickable) {
        options.clickable = clickable;
    }

    public boolean isClickable() {
        return options.clickable;
    }

    public void remove() {
        owner.remove(this);
    }
}
