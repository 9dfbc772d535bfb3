/*
 * Sends a POST whose body is the request body's JSON in UTF-8.
 */
package com.cashfree.pg.network;

import com.cashfree.pg.base.PaymentRequestBody;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

public class PostRequestStrategy implements RequestStrategy {
    @Override
    public void prepare(HttpURLConnection connection, PaymentRequestBody body) throws IOException {
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // A null body is sent as an empty JSON object; setDoOutput must come before
        // getOutputStream, and the stream is closed after writing.
        byte[] payload = (body == null ? "{}" : body.toJSON().toString()).getBytes(StandardCharsets.UTF_8);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(payload);
        }
    }
}
