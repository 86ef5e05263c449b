/*
 * Stand-in for the Google Places SDK (it needs Google Play services, absent here): it keeps the
 * API key it is initialised with.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static String apiKey;

    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }
}
