/*
 * Stand-in for Firebase Crashlytics (no Firebase app runs here): writes events through its persistence.
 */
package crashreport;

public final class DiskWorker {
    public final Object persistence;

    public DiskWorker(EventPersistence persistence) {
        this.persistence = persistence;
    }
}
