/*
 * Stand-in for the Google Maps SDK (Google Play services is absent here): where the map's
 * location layer takes its fixes from.
 */
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
