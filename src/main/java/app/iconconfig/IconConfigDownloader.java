/*
 * Fetches an XML icon configuration over HTTP in the background and saves it as iconconfig.xml in
 * the app's private files directory, then notifies the owning MarkerIconFactory on the UI thread.
 * The URL is a base string resource, then an app name derived from the package, then the suffix
 * -iconconfig.xml. onPostExecute calls the owner after a success, a failed connection or a failed
 * copy alike, so the owner must not assume a freshly written file exists.
 */
package app.iconconfig;

import app.maps.overlay.AppUtils;
import app.maps.overlay.ErrorLogger;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Downloads the app's icon configuration and stores it as iconconfig.xml in the files directory
public final class IconConfigDownloader extends AsyncTask<Void, Void, Void> {

    public final MarkerIconFactory owner;

    public IconConfigDownloader(MarkerIconFactory owner) {
        this.owner = owner;
    }

    @Override
    public final Void doInBackground(Void[] voids) {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            Context context = owner.context;
            try {
                String urlString = context.getString(2132017409)
                        + AppUtils.getAppNameFromPackage(owner.context)
                        + "-iconconfig.xml";
                URL url = new URL(urlString);
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                in = new BufferedInputStream(connection.getInputStream());
            } catch (IOException e) {
                // Connection errors are not logged; the download is just skipped
                return null;
            }
            // The file is opened only after the connection succeeded, so a failed connection
            // leaves any earlier copy untouched.
            String fileName = context.getFilesDir() + File.separator + "iconconfig.xml";
            out = new FileOutputStream(fileName);
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1 at end of stream, writing only the
            // bytes each read actually returned.
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        } finally {
            // Runs on every path, including the early return above, so an opened connection is
            // still disconnected.
            try {
                if (in != null) {
                    in.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                ErrorLogger.getInstance().logException(e);
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Void result) {
        super.onPostExecute(result);
        owner.onIconConfigDownloaded();
    }
}
