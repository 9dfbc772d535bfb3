package com.cashfree.pg.core.api.subscription;

import android.webkit.JavascriptInterface;

import com.cashfree.pg.core.api.utils.CFSubscriptionResponse;
import com.cashfree.pg.core.api.utils.ThreadUtil;

import org.json.JSONObject;

import logger.CFLoggerService;

/**
 * The bridge that the authentication page calls as {@code Android}: each call carries a JSON
 * string holding the {@code subscription_id}, and reaches the callback on the main thread.
 */
public class CFSubscriptionElementPaymentJSInterfaceImpl {
    private static final String TAG = "CFSubscriptionJSInterface";
    /**
     * Volatile because JavaScript interface methods run on a WebView background thread while
     * removeCallback may run on another thread.
     */
    private volatile CFSubscriptionInterface callback;

    public CFSubscriptionElementPaymentJSInterfaceImpl(CFSubscriptionInterface callback) {
        this.callback = callback;
    }

    /** The page's final answer: the payment is done and the merchant should verify it. */
    @JavascriptInterface
    public void paymentResponse(String data) {
        deliver(data, true);
    }

    /** The page's view of the subscription while the customer is still on it. */
    @JavascriptInterface
    public void subscriptionStatus(String data) {
        deliver(data, false);
    }

    /**
     * Posted deliveries read the field when they run, so calls already queued are dropped after
     * this.
     */
    public void removeCallback() {
        callback = null;
    }

    /**
     * Unreadable data is logged and dropped and never reaches the callback.
     */
    private void deliver(String data, boolean done) {
        CFSubscriptionResponse response = toResponse(data);
        if (response == null) {
            return;
        }
        ThreadUtil.runOnUIThread(() -> {
            // Read once, so both branches and the call see the same value.
            CFSubscriptionInterface current = callback;
            if (current != null && done) {
                current.onResponseReceived(response);
            } else if (current != null) {
                current.onSubscriptionStatus(response);
            }
        });
    }

    private static CFSubscriptionResponse toResponse(String data) {
        try {
            // For {"subscription_id":"sub_1"} this gives a response with "sub_1". Null data, bad
            // JSON or a missing key all end in the catch.
            return new CFSubscriptionResponse(new JSONObject(data).getString("subscription_id"));
        } catch (Exception e) {
            CFLoggerService.getInstance().logError(TAG, "unreadable bridge data: " + e.getMessage());
            return null;
        }
    }

    public interface CFSubscriptionInterface {
        void onResponseReceived(CFSubscriptionResponse subscriptionResponse);

        void onSubscriptionStatus(CFSubscriptionResponse subscriptionResponse);
    }
}
