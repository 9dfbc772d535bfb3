/*
 * Fetches the checkout configuration for a payment and turns each network outcome into a call on a
 * single response listener. A caller creates the handler through GET and then calls execute.
 * execute stores the listener and starts a CheckoutConfigNetworkRequest with this handler as its
 * callback target, and cancel forwards to that request. Every callback that reaches the listener
 * reads the stored field without a null check, so execute must run before any callback fires.
 * Start, success and server-error outcomes are also recorded as analytics events.
 */
package com.cashfree.pg.core.hidden.network;

import logging.Logger;

import com.cashfree.pg.core.api.base.CFPayment;
import com.cashfree.pg.core.api.network.request.INetworkDetails;
import com.cashfree.pg.core.api.utils.AnalyticsUtil;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.utils.CFUtil;
import com.cashfree.pg.core.hidden.analytics.UserEvents;
import com.cashfree.pg.core.hidden.network.request.CheckoutConfigNetworkRequest;
import com.cashfree.pg.network.NetworkResponseListener;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class CheckoutConfigRequestHandler implements NetworkResponseListener {
    private static final String TAG = "CheckoutConfigRequestHandler";
    private final CheckoutConfigNetworkRequest checkoutConfigNetworkRequest;
    private final CFPayment cfPayment;
    /**
     * Set by each execute call, so a second execute replaces it and later callbacks go to the
     * newest listener.
     */
    private IConfigNetworkResponseListener configResponseListener;

    private CheckoutConfigRequestHandler(CFPayment cfPayment,
                                         ExecutorService executorService) {
        this.cfPayment = cfPayment;
        this.checkoutConfigNetworkRequest = new CheckoutConfigNetworkRequest(executorService);
    }

    public static CheckoutConfigRequestHandler GET(CFPayment cfPayment,
                                                   ExecutorService executorService) {
        return new CheckoutConfigRequestHandler(cfPayment, executorService);
    }

    public void cancel() {
        checkoutConfigNetworkRequest.cancel();
    }

    public void execute(INetworkDetails networkDetails,
                        IConfigNetworkResponseListener responseListener) {

        configResponseListener = responseListener;
        checkoutConfigNetworkRequest.execute(cfPayment, networkDetails, this);
    }

    @Override
    public void onStart() {
        AnalyticsUtil.addEvent(UserEvents.CHECKOUT_ORDER_CONFIG_API_INITIATED);
    }

    @Override
    public void onNetworkNotConnected() {
        // The failure is built from the library's no-internet JSON, and no analytics event is
        // recorded for this case.
        configResponseListener.onFailure(CFUtil.getResponseFromError(CFUtil.getNoInternetJSON()));
    }

    @Override
    public void onResponse(byte[] byteArray) {
        // Any exception, whether from the byte conversion or from the listener's own onSuccess,
        // lands in the catch. The catch reports a failure built from an empty JSON object, and the
        // success event is then skipped.
        try {
            // new String(byte[]) decodes with the platform default charset, and the raw body is
            // handed on without parsing.
            String response = new String(byteArray);
            configResponseListener.onSuccess(response);
            AnalyticsUtil.addEvent(UserEvents.CHECKOUT_ORDER_CONFIG_API_SUCCESSFUL);

        } catch (Exception e) {
            Logger.getInstance().error(TAG, "onResponse : " + e.getMessage());
            configResponseListener.onFailure(CFUtil.getResponseFromError(new JSONObject()));
        }
    }

    @Override
    public void onError(byte[] byteArray) {
        try {
            String response = new String(byteArray);
            Logger.getInstance().error(TAG, "onError : " + response);
            // The error body must be JSON. A non-JSON body throws here and falls to the catch,
            // which reports a generic failure and records no failure event.
            CFErrorResponse errorResponse = CFUtil.getResponseFromError(new JSONObject(response));
            configResponseListener.onFailure(errorResponse);
            // The event carries the error fields as a map taken from the same error response the
            // listener just received.
            AnalyticsUtil.addEvent(UserEvents.CHECKOUT_ORDER_CONFIG_API_FAILURE,
                    CFUtil.getMapFromCFErrorResponse(errorResponse));
        } catch (Exception e) {
            Logger.getInstance().error(TAG, "onError : " + e.getMessage());
            configResponseListener.onFailure(CFUtil.getResponseFromError(new JSONObject()));
        }
    }

    @Override
    public void onErrorAfterRetry() {
        // Reached once the base request gives up retrying; the listener gets a failure, but no
        // analytics event is recorded.
        configResponseListener.onFailure(CFUtil.getResponseFromError(CFUtil.getResponseFromErrorAfterRetry("")));
    }

    @Override
    public void onRequestCancelled() {
        // do nothing
    }

    @Override
    public void onFinish() {
        // overridden parent method but not used here
    }
}
