/*
 * Result passed to onSubscriptionVerify, holding only the subscription ID.
 */
package com.cashfree.pg.core.api.utils;

public class CFSubscriptionResponse {
    private final String subscriptionId;

    public CFSubscriptionResponse(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }
}
