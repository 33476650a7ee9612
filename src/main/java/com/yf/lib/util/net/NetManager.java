/*
 * Sends a request to the server on a background AsyncTask and turns the JSON answer into a typed
 * result or a ResultError. request builds a URL-encoded form body, or, when there is a file, sends
 * the file bytes and moves the form into the query string. post parses the answer off the main
 * thread, and onPostExecute delivers it on the main thread, telling the auth listener first on an
 * invalid-token code. The listener is held in a volatile field, so a listener set on one thread is
 * seen by the others.
 */
package com.yf.lib.util.net;

import android.os.AsyncTask;

import com.yf.lib.util.callback.ResultCallback;
import com.yf.lib.util.callback.ResultError;
import com.yf.lib.util.gson.GsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The app's requests to its server: form parameters in, a JSON answer out whose "result" is 0 on
 * success (else an error code with "msg"). An answer with RESULT_INVALID_TOKEN also tells the auth
 * listener. Callbacks come on the main thread.
 */
public class NetManager {
    public static final int RESULT_INVALID_TOKEN = 1019;
    /** The server is being serviced; the answer still carries its data (a log-in's session). */
    public static final int RESULT_SERVER_MAINTAINING = 2020;
    /** No answer from the server (no network, server down, unreadable answer). */
    public static final int RESULT_NETWORK_ERROR = -1;
    private static final NetManager INSTANCE = new NetManager();
    private volatile AuthListener authListener;

    public interface AuthListener {
        void onAuthFailed();
    }

    public static NetManager getInstance() {
        return INSTANCE;
    }

    public AuthListener getAuthListener() {
        return authListener;
    }

    public void setAuthListener(AuthListener authListener) {
        this.authListener = authListener;
    }

    /** Posts params (and file as the body, then params go in the URL) and reads the answer as type. */
    public <T> void post(String url, Map<String, String> params, File file, Class<T> type, ResultCallback<T> callback) {
        // doInBackground returns either the typed answer or a ResultError as Object, so
        // onPostExecute tells them apart with instanceof.
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                try {
                    String json = request(url, params, file);
                    // Parsing only result and msg first decides the path before the whole answer
                    // is parsed as type.
                    ServerResult result = GsonUtil.getGson().fromJson(json, ServerResult.class);
                    if (result.getResult() != 0) {
                        // For example, result 2020 keeps the answer parsed as type in the error's
                        // data, while 1019 or any other nonzero code leaves data null.
                        return new ResultError(result.getResult()).setMessage(result.getMsg()).setData(
                                result.getResult() == RESULT_SERVER_MAINTAINING ? GsonUtil.getGson().fromJson(json, type) : null);
                    }
                    return GsonUtil.getGson().fromJson(json, type);
                } catch (Exception e) {
                    // Any failure becomes RESULT_NETWORK_ERROR with the exception's text. This
                    // covers an IO error, bad JSON, or a null parse result from an empty body,
                    // which fails when getResult is called on it.
                    return new ResultError(RESULT_NETWORK_ERROR).setMessage(String.valueOf(e.getMessage()));
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute(Object answer) {
                if (!(answer instanceof ResultError)) {
                    callback.onSuccess((T) answer);
                    return;
                }
                ResultError error = (ResultError) answer;
                // The listener runs before the callback, so its reaction is already in place when
                // the caller handles the error.
                if (error.getCode() == RESULT_INVALID_TOKEN && authListener != null) {
                    authListener.onAuthFailed();
                }
                callback.onError(error);
            }
        }.execute();
    }

    private static String request(String url, Map<String, String> params, File file) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        // With a file, the body carries the file, so the params go into the URL as a query, e.g.
        // url?a=1&b=2.
        HttpURLConnection connection = (HttpURLConnection) new URL(file == null ? url : url + "?" + form).openConnection();
        // Times are in milliseconds: 15 s to connect and 30 s for each read.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type",
                file == null ? "application/x-www-form-urlencoded" : "application/octet-stream");
        try (OutputStream out = connection.getOutputStream()) {
            if (file == null) {
                out.write(form.toString().getBytes("UTF-8"));
            } else {
                copy(new FileInputStream(file), out);
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Codes from 400 up are read from the error stream, so a server error answer with a JSON
        // body still reaches the parser.
        copy(connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream(), body);
        return body.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try (InputStream input = in) {
            byte[] buffer = new byte[8192];
            // Stops at the first read that returns 0 or less; read returns -1 at the end of the
            // stream.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
