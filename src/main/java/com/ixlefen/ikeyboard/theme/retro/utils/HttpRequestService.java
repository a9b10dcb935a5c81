/*
 * Performs one blocking GET with 10-second connect and read timeouts and returns the body as UTF-8
 * text; it must run off the main thread, where Android forbids network calls.
 */
package com.ixlefen.ikeyboard.theme.retro.utils;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequestService {

    private static final int TIMEOUT_MS = 10000;

    /**
     * Returns the body of a 200 answer; any other answer or a failed connection throws with a
     * message.
     */
    public static String startGETRequest(Context context, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // getResponseCode sends the request and waits for the status line, so both timeouts
            // must be set before this call.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            return FileUtils.readString(connection.getInputStream());
        } finally {
            // Runs on every path, after readString has already read and closed the body stream.
            connection.disconnect();
        }
    }
}
