/*
 * Stand-in for the Google Maps SDK's MapView (Google Play services is absent here): a plain view
 * whose map is a MapController, created through its lifecycle helper and handed to each
 * callback given to getMapAsync once it exists.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.maps.camera.MapReadyCallback;
import app.maps.lifecycle.MapLifecycleHelper;

public class MapView extends FrameLayout {
    public final MapLifecycleHelper lifecycleHelper = new MapLifecycleHelper(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void getMapAsync(MapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> lifecycleHelper.whenCreated(callback));
    }
}
