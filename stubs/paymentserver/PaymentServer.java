/*
 * Stand-in for the app's mobile-money collection backend (a billing server, not rebuilt here): a small HTTP
 * server on this machine that answers the app's POST to rwcollect2 from what it is sent. A payment is
 * unpaid unless a test's own call has told the server to approve; a request without a token or a ref_id
 * gets an "Incorrect" answer without the ref_id.
 */
package paymentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class PaymentServer {
    private final HttpServer server;
    private volatile boolean approving;
    /** The last request's body and Authorization header, as received. */
    public volatile JSONObject lastRequest;
    public volatile String lastAuthorization;

    public PaymentServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/rwcollect2", this::collect);
        server.start();
    }

    /** Only a test's own call makes the server approve payments. */
    public void approvePayments() {
        approving = true;
    }

    public void stop() {
        server.stop(0);
    }

    private void collect(HttpExchange exchange) throws IOException {
        String answer;
        int status = 200;
        try {
            lastAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
            lastRequest = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String refId = lastRequest.optString("ref_id");
            boolean hasToken = lastAuthorization != null && !lastAuthorization.replace("Bearer", "").trim().isEmpty();
            if (!hasToken || refId.isEmpty()) {
                status = 400;
                answer = new JSONObject().put("status", "FAILED")
                        .put("message", "Incorrect request: a payment token and a ref_id are required").toString();
            } else if (approving) {
                answer = new JSONObject().put("ref_id", refId).put("status", "SUCCESSFUL")
                        .put("message", "Payment of RWF " + lastRequest.optString("amount") + " success").toString();
            } else {
                answer = new JSONObject().put("ref_id", refId).put("status", "FAILED")
                        .put("message", "Payment not approved by " + lastRequest.optString("partyId")).toString();
            }
        } catch (JSONException e) {
            status = 400;
            answer = "Incorrect request body: " + e.getMessage();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(bytes);
        }
    }
}
