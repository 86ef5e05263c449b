/*
 * Stand-in for the Google Maps SDK (Google Play services is absent here): what a new marker gets.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    public LatLng position;
    public float anchorU = 0.5f;
    public float anchorV = 1.0f;
    public boolean visible = true;
    public boolean flat;
    public float rotation;
    public float infoWindowAnchorU = 0.5f;
    public float infoWindowAnchorV;
    public float alpha = 1.0f;
    public int collisionBehavior;
}
