/*
 * Stand-in for Google Play services' Status (Play services is absent here).
 */
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public final class Status {
    private final PendingIntent resolution;

    public Status(PendingIntent resolution) {
        this.resolution = resolution;
    }

    public PendingIntent getResolution() {
        return resolution;
    }
}
