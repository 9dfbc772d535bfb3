/*
 * Base of subscription payments. Its helper converts the merchant's subscription session into the
 * CFSession that the rest of the SDK uses.
 */
package com.cashfree.pg.core.api.subscription;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.CFSubscriptionSession;
import com.cashfree.pg.core.api.base.CFPayment;
import com.cashfree.pg.core.api.exception.CFInvalidArgumentException;

public abstract class CFSubsPayment extends CFPayment {
    protected CFSubsPayment(CFSession cfSession) {
        super(cfSession);
    }

    protected static CFSession mapSubscriptionSessionToCFSession(CFSubscriptionSession subscriptionSession)
            throws CFInvalidArgumentException {
        // The subscription ID becomes the order ID, and the environment is mapped by constant
        // name. A null environment passes through, so build reports it as missing. A null
        // subscriptionSession throws NullPointerException here.
        CFSubscriptionSession.Environment environment = subscriptionSession.getEnvironment();
        return new CFSession.CFSessionBuilder()
                .setPaymentSessionID(subscriptionSession.getSubscriptionSessionID())
                .setOrderId(subscriptionSession.getSubscriptionId())
                .setEnvironment(environment == null ? null : CFSession.Environment.valueOf(environment.name()))
                .build();
    }
}
