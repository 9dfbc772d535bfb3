package com.cashfree.pg.core.api.callback;

import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.utils.CFSubscriptionResponse;

/**
 * The merchant's callback: the outcome of a subscription payment, on the main thread.
 */
public interface CFSubscriptionCheckoutCallback {
    /**
     * Both methods are posted to the main thread by CFSubscriptionCallbackUtil.
     */
    void onSubscriptionVerify(CFSubscriptionResponse subscriptionResponse);

    void onSubscriptionFailure(CFErrorResponse errorResponse);
}
