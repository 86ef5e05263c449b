/*
 * The shared instance must be assigned to the static field before getInstance, which otherwise
 * throws IllegalArgumentException. log writes at warning level, while logException, logMessage and
 * logErrorStream write at error level. All of them use the tag "OSMLocator".
 */
package app.maps.overlay;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Writes the app's errors to the Android log under one tag.
 */
public final class ErrorLogger {
    public static ErrorLogger instance;
    public final Context context;
    public final int level;
    public final boolean verbose;

    public ErrorLogger(Context context, int level, boolean verbose) {
        this.context = context;
        this.level = level;
        this.verbose = verbose;
    }

    public static ErrorLogger getInstance() {
        ErrorLogger current = instance;
        if (current != null) {
            return current;
        }
        throw new IllegalArgumentException("ErrorLogger.instance must be set before ErrorLogger.getInstance()");
    }

    public void log(Throwable error) {
        Log.w("OSMLocator", error);
    }

    public void logException(Throwable error) {
        // String.valueOf turns a missing message into the text "null", so the log call always gets
        // a message string.
        Log.e("OSMLocator", String.valueOf(error.getMessage()), error);
    }

    public void logMessage(String message) {
        Log.e("OSMLocator", message);
    }

    // A server's error page, line by line; a stream that can't be read is left alone
    public void logErrorStream(InputStream errorStream) {
        if (errorStream == null) {
            return;
        }
        // The reader uses the platform's default charset. Try-with-resources closes the wrapped
        // error stream once reading ends or fails.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream))) {
            for (String line; (line = reader.readLine()) != null; ) {
                Log.e("OSMLocator", line);
            }
        } catch (IOException e) {
            // A read failure is logged at warning level, and any lines already logged stay in the
            // log.
            log(e);
        }
    }
}
