/*
 * Sends JSON POST requests to the payment server and turns every outcome into a string. That
 * string is the response body on success, or on an HTTP error that has a body; otherwise it is a
 * failure message. showMessage is a separate helper that shows such a string in a dialog on the
 * same context.
 */
package com.dallatra.rwandadating.connections;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.dallatra.rwandadating.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Talks to the payment server, whose address is the payment_server_url setting.
 */
public class ApiClient {

    private final Context context;

    public ApiClient(Context context) {
        this.context = context;
    }

    /**
     * POSTs the body as JSON to the payment server's endpoint with the token. Returns the answer's body, or
     * a message saying what failed; never null.
     */
    public String sendRequest(JSONObject body, String endpoint, String token) {
        HttpURLConnection connection = null;
        try {
            // The endpoint is appended as-is to the setting, so any slash between them must come
            // from one of the two strings.
            connection = (HttpURLConnection) new URL(context.getString(R.string.payment_server_url) + endpoint).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Connecting may take up to 15 s and waiting for the answer up to 120 s; either
            // timeout surfaces as an IOException and so as a failure message.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(120000);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + token);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Codes of 400 and above keep their body in the error stream, which is null when the
            // server sent none; that case gets the code-only message.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                return "Payment request failed: HTTP " + connection.getResponseCode();
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            for (int read; (read = in.read(buffer)) != -1; ) {
                answer.write(buffer, 0, read);
            }
            in.close();
            return answer.toString("UTF-8");
        } catch (IOException e) {
            return "Payment request failed: " + e.getMessage();
        } finally {
            // Runs on every path, including the early and normal returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The context must be able to host a window, such as an activity; the OK button only dismisses
     * the dialog.
     */
    public void showMessage(String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
