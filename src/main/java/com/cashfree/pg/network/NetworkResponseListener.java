/*
 * Receives one NetworkRequest outcome per run on the executor's thread, followed by onFinish.
 */
package com.cashfree.pg.network;

public interface NetworkResponseListener {
    void onStart();

    void onNetworkNotConnected();

    void onResponse(byte[] byteArray);

    void onError(byte[] byteArray);

    void onErrorAfterRetry();

    void onRequestCancelled();

    void onFinish();
}
