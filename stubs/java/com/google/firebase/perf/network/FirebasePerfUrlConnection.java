/*
 * Stand-in for Firebase Performance Monitoring (no Firebase app runs here): the connection is
 * returned as it is, unmeasured.
 */
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
