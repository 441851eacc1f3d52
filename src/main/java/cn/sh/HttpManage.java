/*
 * Runs one GET per call on a new thread and hands either the body or an exception to the listener,
 * always on the given activity's UI thread. The connection is opened inside that thread, checked
 * for status 200 and read line by line as UTF-8. The finally block disconnects it on both the
 * success and the failure path.
 */
package cn.sh;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpManage {

    /**
     * Both methods are invoked on the activity's UI thread, never on the background thread.
     */
    public interface HttpCallbackListener {
        void onFinish(String response);

        void onError(Exception e);
    }

    /**
     * GET in the background; the answer, or the error (a status other than 200 is one), comes back
     * on the activity's UI thread.
     */
    public static void sendRequest(final String address, final Activity activity, final HttpCallbackListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(address).openConnection();
                    connection.setRequestMethod("GET");
                    // Connect and read each give up after eight seconds; a timeout reaches onError
                    // as an exception.
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    // Any status but 200, including other 2xx codes such as 204, becomes an
                    // IOException, so it takes the same onError path as a network failure.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode() + " from " + address);
                    }
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine strips line terminators, so a body "a\nb" arrives as "ab"; line
                        // breaks are not kept.
                        response.append(line);
                    }
                    reader.close();
                    // Copied into a final local so the UI-thread Runnable can capture it.
                    final String result = response.toString();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish(result);
                        }
                    });
                } catch (final Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
