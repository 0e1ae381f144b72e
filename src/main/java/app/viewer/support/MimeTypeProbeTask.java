/*
 * Asks a server for a URL's content type on a background thread, without downloading the body.
 * doInBackground sends a HEAD request carrying the optional JSON headers, stores the Content-Type
 * header in the contentType field and returns true if no exception occurred. onPostExecute hands
 * the flag and that field to the listener. contentType stays null when the request fails.
 */
package app.viewer.support;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONObject;

public class MimeTypeProbeTask extends CustomAsyncTask<String, Void, Boolean> {

    public interface ProbeListener {
        void onPostExecuteMimeProbeTask(boolean success, String contentType);
    }
    public String url;
    public ProbeListener listener;
    public String contentType;
    public JSONObject headers;

    public MimeTypeProbeTask(Context context, ProbeListener listener, String url, JSONObject headers) {
        super(context);
        this.url = url;
        this.listener = listener;
        this.headers = headers;
    }

    @Override
    public Boolean doInBackground(String... params) {
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // A HEAD request returns headers only, so the content type can be read without
            // transferring the body.
            connection.setRequestMethod("HEAD");

            if (headers != null) {
                Iterator<String> iterator = headers.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = headers.optString(key);
                    // Header values that ViewerUtils.isNullOrEmpty rejects are skipped rather than
                    // sent as empty request properties.
                    if (!ViewerUtils.isNullOrEmpty(value)) {
                        connection.setRequestProperty(key, value);
                    }
                }
            }

            // Reading the header makes the connection send the request. A response with no
            // Content-Type header gives null while the method still returns true, so a success of
            // true does not promise a non-null contentType.
            contentType = connection.getContentType();

            return true;
        } catch (MalformedURLException e) {
            // reported as a failed probe
        } catch (IOException e) {
            // reported as a failed probe
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return false;
    }

    @Override
    public void onPostExecute(Boolean success) {
        listener.onPostExecuteMimeProbeTask(success, contentType);
    }
}
