/*
 * A plain GET and an image upload share request(): with a file the connection becomes a one-part
 * multipart POST, otherwise only the response is read. Each request gets a new thread, and the int
 * type passed in comes back unchanged so one callback can tell its requests apart. The whole body
 * is read into memory and decoded as UTF-8 before the callback runs.
 */
package com.ixsario.laotuwenhua.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Runs each request off the main thread and hands its answer, or its error, back on the main
 * thread with the caller's type.
 */
public class HttpClientPost {
    private static final String UPLOAD_URL = "http://api.example/api/home/public/upload_img";
    private static final String BOUNDARY = "----laotuwenhua-boundary";
    /**
     * Bound to the main looper, so callbacks may touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HttpUtilCallback callback;

    public interface HttpUtilCallback {
        void successCallback(int type, String response);

        void errorCallback(int type, String error);
    }

    /**
     * The context is not kept.
     */
    public HttpClientPost(Context context, HttpUtilCallback callback) {
        this.callback = callback;
    }

    public void get(String url, int type) {
        request(type, url, null);
    }

    // Posts the file as the multipart form field "file".
    public void uploadImgAction(int type, File file) {
        request(type, UPLOAD_URL, file);
    }

    private void request(final int type, final String url, final File file) {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (file != null) {
                    // setDoOutput makes HttpURLConnection send a POST with the body written below.
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                    try (OutputStream out = connection.getOutputStream()) {
                        // Part header: boundary line, field and file name, then a blank line
                        // before the raw bytes; the type is image/jpeg whatever the file holds.
                        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                                + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                        copy(new FileInputStream(file), out);
                        // The closing boundary ends with two extra dashes, which ends the form.
                        out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
                    }
                }
                // An error answer (4xx or 5xx) throws here.
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                copy(connection.getInputStream(), body);
                final String response = body.toString("UTF-8");
                handler.post(() -> callback.successCallback(type, response));
            } catch (final Exception e) {
                // The error text is the exception's toString(), its class name and message,
                // including for an error status.
                handler.post(() -> callback.errorCallback(type, String.valueOf(e)));
            }
        }).start();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try (InputStream input = in) {
            byte[] buffer = new byte[8192];
            // Reads in 8 KB chunks until read returns -1; copy closes the input stream but leaves
            // the output open.
            for (int n; (n = input.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
    }
}
