/*
 * Turns the network layer's byte callbacks into JSON for a payment handler: bodies are parsed and
 * passed to the abstract JSONObject overloads, and lost connectivity or exhausted retries become
 * error JSON built by CFUtil. Concrete subclasses must supply initiatePayment, onStart and both
 * JSONObject callbacks.
 */
package com.cashfree.pg.core.hidden.payment.handler;

import com.cashfree.pg.core.api.utils.CFUtil;
import com.cashfree.pg.network.NetworkResponseListener;

import org.json.JSONObject;

import logging.Logger;

/**
 * Sends one payment method's request and turns the API's answer into JSON for the handler; the
 * SDK's screens are opened through the {@link InitiatePaymentListener}.
 */
public abstract class BasePaymentHandler implements NetworkResponseListener {
    /**
     * Must be assigned before either send helper runs, as both call it without a null check.
     */
    protected InitiatePaymentListener initiatePaymentListener;
    protected final String platform;

    protected BasePaymentHandler(String source) {
        this.platform = source;
    }

    public abstract void initiatePayment(InitiatePaymentListener initiatePaymentListener);

    public abstract void onResponse(JSONObject response);

    public abstract void onError(JSONObject error);

    protected void sendOnSubsWebVerification() {
        initiatePaymentListener.onSubsWebVerification();
    }

    protected void sendOnSubsUpiIntent(String upiId, String uri) {
        initiatePaymentListener.onSubsUpiIntent(upiId, uri);
    }

    @Override
    public void onNetworkNotConnected() {
        // Lost connectivity is reported like a server error, using CFUtil's no-internet JSON.
        onError(CFUtil.getNoInternetJSON());
    }

    @Override
    public void onResponse(byte[] byteArray) {
        JSONObject response;
        // A body that is not a JSON object is logged and reported through onError instead, so the
        // JSON overload gets a parsed object from this path.
        try {
            response = new JSONObject(new String(byteArray));
        } catch (Exception e) {
            Logger.getInstance().error("BasePaymentHandler", "unreadable response: " + e.getMessage());
            onError(CFUtil.getFailedResponse("Unreadable response from the server."));
            return;
        }
        onResponse(response);
    }

    @Override
    public void onError(byte[] byteArray) {
        try {
            // An error body that fails to parse still reaches onError, as an empty JSON object.
            onError(new JSONObject(new String(byteArray)));
        } catch (Exception e) {
            onError(new JSONObject());
        }
    }

    @Override
    public void onErrorAfterRetry() {
        onError(CFUtil.getResponseFromErrorAfterRetry(""));
    }

    @Override
    public void onRequestCancelled() {
        // nothing to report: the SDK cancelled it
    }

    @Override
    public void onFinish() {
        // nothing to release
    }

    public interface InitiatePaymentListener {
        void onSubsWebVerification();

        void onSubsUpiIntent(String upiId, String uri);
    }
}
