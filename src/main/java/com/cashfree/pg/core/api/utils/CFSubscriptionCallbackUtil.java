/*
 * Keeps the single merchant callback in a static volatile field and posts each result to the main
 * thread. The field is read when the posted task runs, not when send is called, so a callback set
 * in between still receives the result. With none set, the result is only logged.
 */
package com.cashfree.pg.core.api.utils;

import com.cashfree.pg.core.api.callback.CFSubscriptionCheckoutCallback;

import logger.CFLoggerService;

public final class CFSubscriptionCallbackUtil {
    private static final String TAG = "CFSubscriptionCallbackUtil";
    private static volatile CFSubscriptionCheckoutCallback callback;

    private CFSubscriptionCallbackUtil() {
    }

    public static void setCallback(CFSubscriptionCheckoutCallback checkoutCallback) {
        callback = checkoutCallback;
    }

    public static void sendOnVerify(CFSubscriptionResponse subscriptionResponse) {
        ThreadUtil.runOnUIThread(() -> {
            // Copied into a local so the null check and the call see the same value, even if
            // setCallback runs in between.
            CFSubscriptionCheckoutCallback current = callback;
            if (current == null) {
                CFLoggerService.getInstance().logError(TAG, "no callback registered for onSubscriptionVerify");
            } else {
                current.onSubscriptionVerify(subscriptionResponse);
            }
        });
    }

    public static void sendOnFailure(CFErrorResponse errorResponse) {
        ThreadUtil.runOnUIThread(() -> {
            CFSubscriptionCheckoutCallback current = callback;
            if (current == null) {
                CFLoggerService.getInstance().logError(TAG, "no callback registered for onSubscriptionFailure");
            } else {
                current.onSubscriptionFailure(errorResponse);
            }
        });
    }
}
