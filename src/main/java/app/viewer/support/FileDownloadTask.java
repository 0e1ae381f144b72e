/*
 * Downloads a URL into a local file on a background thread and reports the outcome to a listener.
 * The constructor stores the URL, an optional JSON object of extra request headers, the
 * destination file and the listener. doInBackground opens the connection, copies the headers onto
 * it and streams the response body into the file. It returns true only if no exception was thrown.
 * onPostExecute then hands the destination file and that flag to the listener. The params passed
 * to doInBackground are not read.
 */
package app.viewer.support;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class FileDownloadTask extends CustomAsyncTask<String, Void, Boolean> {

    public interface DownloadListener {
        void onPostExecuteDownloadTask(File output, boolean success);
    }
    public String url;
    public File outputFile;
    public JSONObject headers;
    public DownloadListener listener;

    public FileDownloadTask(Context context, DownloadListener listener, String url, JSONObject headers, File output) {
        super(context);
        this.url = url;
        this.outputFile = output;
        this.listener = listener;
        this.headers = headers;
    }

    @Override
    public Boolean doInBackground(String... params) {
        HttpURLConnection connection = null;
        OutputStream output = null;

        try {
            connection = (HttpURLConnection) new URL(url).openConnection();

            if (headers != null) {
                Iterator<String> iterator = headers.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = headers.optString(key);
                    // Header values that ViewerUtils.isNullOrEmpty rejects are skipped rather than
                    // sent as blank request properties.
                    if (!ViewerUtils.isNullOrEmpty(value)) {
                        connection.setRequestProperty(key, value);
                    }
                }
            }

            // Opening the FileOutputStream creates or truncates outputFile before any response
            // bytes arrive. If a later IOException occurs, the listener still receives this file,
            // with success false.
            output = new BufferedOutputStream(new FileOutputStream(outputFile));
            // For an HTTP error status getInputStream throws an IOException, so the code lands in
            // the IOException branch and returns false.
            IOUtils.copy(connection.getInputStream(), output);
            return true;
        } catch (MalformedURLException e) {
            // reported as a failed download
        } catch (IOException e) {
            // reported as a failed download
        } finally {
            // The finally block runs on success and on failure. Closing the buffered stream
            // flushes its remaining bytes. A failure while closing is swallowed, so it does not
            // change the value already chosen for return.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return false;
    }

    @Override
    public void onPostExecute(Boolean success) {
        listener.onPostExecuteDownloadTask(outputFile, success);
    }
}
