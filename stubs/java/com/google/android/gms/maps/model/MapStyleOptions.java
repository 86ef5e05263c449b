/*
 * Stand-in for the Google Maps SDK (Google Play services is absent here): a map style in the
 * SDK's JSON form.
 */
package com.google.android.gms.maps.model;

public final class MapStyleOptions {
    public final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }
}
