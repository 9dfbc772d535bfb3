package com.cashfree.pg.network;

import com.cashfree.pg.base.PaymentRequestBody;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * How a request goes out: its HTTP method and what it writes.
 */
public interface RequestStrategy {
    /**
     * Called once per attempt, after the headers are set and before the response code is read.
     */
    void prepare(HttpURLConnection connection, PaymentRequestBody body) throws IOException;
}
