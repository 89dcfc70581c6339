// Plain stand-in for AMap's Marker (com.amap.api.maps.model), for running under Robolectric: a
// marker kept by the stand-in map (nothing is drawn).
package com.amap.api.maps.model;

public class Marker {
    private LatLng position;
    private String title;
    private String snippet;
    private boolean removed;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void remove() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
