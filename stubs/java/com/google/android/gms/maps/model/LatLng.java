/*
 * Stand-in for the Google Maps SDK's LatLng (Google Play services is absent here): a point in
 * degrees, latitude clamped to -90..90 and longitude wrapped to -180..180 as the SDK does.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0d, Math.min(90.0d, latitude));
        this.longitude = longitude >= -180.0d && longitude < 180.0d ? longitude : ((longitude - 180.0d) % 360.0d + 360.0d) % 360.0d - 180.0d;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LatLng && ((LatLng) other).latitude == latitude && ((LatLng) other).longitude == longitude;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(latitude) * 31 + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
