/*
 * Makes a request a GET; the body argument is ignored, so nothing is written to the connection.
 */
package com.cashfree.pg.network;

import com.cashfree.pg.base.PaymentRequestBody;

import java.io.IOException;
import java.net.HttpURLConnection;

public class GetRequestStrategy implements RequestStrategy {
    @Override
    public void prepare(HttpURLConnection connection, PaymentRequestBody body) throws IOException {
        connection.setRequestMethod("GET");
    }
}
