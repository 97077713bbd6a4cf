// Stand-in for android-async-http's AsyncHttpClient: GET over HttpURLConnection on a worker thread.
package com.loopj.android.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each request on a worker thread and hands start, body or failure to the response handler
 * on the handler's looper. A 2xx status is a success; any other status is a failure carrying the
 * body.
 */
public class AsyncHttpClient {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private int timeout = 10000;

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void get(final String url, final AsyncHttpResponseHandler responseHandler) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                post(responseHandler, new Runnable() {
                    @Override
                    public void run() {
                        responseHandler.onStart();
                    }
                });
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                    final int status = connection.getResponseCode();
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    final String body = in == null ? null : read(in);
                    post(responseHandler, new Runnable() {
                        @Override
                        public void run() {
                            if (status >= 200 && status < 300) {
                                responseHandler.onSuccess(status, body);
                            } else {
                                responseHandler.onFailure(new IOException("HTTP " + status), body);
                            }
                        }
                    });
                } catch (final IOException e) {
                    post(responseHandler, new Runnable() {
                        @Override
                        public void run() {
                            responseHandler.onFailure(e, null);
                        }
                    });
                } finally {
                    if (connection != null) connection.disconnect();
                }
            }
        });
    }

    private static void post(AsyncHttpResponseHandler responseHandler, Runnable callback) {
        responseHandler.handler.post(callback);
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
