/*
 * Stand-in for Firebase Crashlytics (no Firebase app runs here): keeps each session's events in a file of its folder, one line an event, the high-priority ones marked.
 */
package crashreport;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import crashmodel.CrashEvent;

public final class EventPersistence {
    public final File folder;

    public EventPersistence(File folder) {
        this.folder = folder;
    }

    public File sessionFile(String sessionId) {
        return new File(folder, sessionId + ".events");
    }

    public void persistEvent(CrashEvent event, String sessionId, boolean highPriority) {
        folder.mkdirs();
        try (Writer writer = new FileWriter(sessionFile(sessionId), true)) {
            writer.write(event.timestamp + "\t" + event.type + "\t" + event.message + (highPriority ? "\t!" : "") + "\n");
        } catch (IOException e) {
            throw new IllegalStateException("Could not persist event for session " + sessionId, e);
        }
    }
}
