/*
 * Stand-in for Firebase Crashlytics (no Firebase app runs here): a non-fatal event to report.
 */
package crashmodel;

public final class CrashEvent {
    public final long timestamp;
    public final String type;
    public final String message;

    public CrashEvent(long timestamp, String type, String message) {
        this.timestamp = timestamp;
        this.type = type;
        this.message = message;
    }
}
