/*
 * Stand-in for the Google Maps SDK (Google Play services is absent here): a marker on the map,
 * keeping what is set on it.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    public final MarkerOptions options;
    public BitmapDescriptor icon;
    public Object tag;
    public String title;
    public String snippet;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }
}
