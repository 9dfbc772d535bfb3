/*
 * Holds the identifiers and environment of one payment session. It can be made only through
 * CFSessionBuilder, which rejects any missing field, and it cannot change once built.
 * CFPersistence and NetworkService read the built session.
 */
package com.cashfree.pg.core.api;

import com.cashfree.pg.core.api.exception.CFInvalidArgumentException;

import utils.TextUtils;

public final class CFSession {
    private final String paymentSessionID;
    private final String orderId;
    private final Environment environment;

    private CFSession(String paymentSessionID, String orderId, Environment environment) {
        this.paymentSessionID = paymentSessionID;
        this.orderId = orderId;
        this.environment = environment;
    }

    public String getPaymentSessionID() {
        return paymentSessionID;
    }

    public String getOrderId() {
        return orderId;
    }

    public Environment getCFEnvironment() {
        return environment;
    }

    /**
     * Multi-line text for logs: one field per line between dashed rules.
     */
    public String getDescription() {
        return "Session\n" +
                "-------\n" +
                "Session ID: " + paymentSessionID + "\n" +
                "Order ID: " + orderId + "\n" +
                "Environment: " + environment + "\n" +
                "-------";
    }

    /**
     * CFSubscriptionSession has a twin enum that maps onto this one by constant name, so the names
     * in both must match.
     */
    public enum Environment {
        SANDBOX,
        PRODUCTION
    }

    /**
     * All fields start null, so a field that is never set fails build.
     */
    public static final class CFSessionBuilder {
        private String paymentSessionID;
        private String orderId;
        private Environment environment;

        /**
         * Checks session id, then order id, then environment, and throws on the first one missing.
         * An empty string counts as missing: setOrderId("") fails with the order-id message.
         */
        public CFSession build() throws CFInvalidArgumentException {
            if (TextUtils.isNullOrEmpty(paymentSessionID)) {
                throw new CFInvalidArgumentException("session id is missing in the request.");
            }
            if (TextUtils.isNullOrEmpty(orderId)) {
                throw new CFInvalidArgumentException("order id is missing in the request.");
            }
            if (environment == null) {
                throw new CFInvalidArgumentException("environment is missing in the request.");
            }
            return new CFSession(paymentSessionID, orderId, environment);
        }

        public CFSessionBuilder setEnvironment(Environment environment) {
            this.environment = environment;
            return this;
        }

        public CFSessionBuilder setPaymentSessionID(String paymentSessionID) {
            this.paymentSessionID = paymentSessionID;
            return this;
        }

        public CFSessionBuilder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }
    }
}
