/*
 * Stand-in for the Google Maps SDK (Google Play services is absent here): creates the map.
 */
package app.maps.lifecycle;

import android.os.Bundle;

public final class CreateTask implements Runnable {
    public final MapLifecycleHelper helper;
    public final Bundle savedState;

    public CreateTask(MapLifecycleHelper helper, Bundle savedState) {
        this.helper = helper;
        this.savedState = savedState;
    }

    @Override
    public void run() {
        helper.delegate.onCreate(savedState);
    }
}
