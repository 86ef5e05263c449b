/*
 * Stand-in for Firebase Crashlytics (no Firebase app runs here): the session that an event belongs to.
 */
package crashsession;

public final class SessionInfo {
    public final String sessionId;

    public SessionInfo(String sessionId) {
        this.sessionId = sessionId;
    }
}
