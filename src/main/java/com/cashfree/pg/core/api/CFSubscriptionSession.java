/*
 * Holds the subscription session that the merchant builds, which CFSubsPayment converts into a
 * CFSession. Unlike CFSession's builder, build here validates nothing. A missing value therefore
 * surfaces only at that conversion, as a CFInvalidArgumentException.
 */
package com.cashfree.pg.core.api;

public final class CFSubscriptionSession {
    private final String subscriptionSessionID;
    private final String subscriptionId;
    private final Environment environment;

    private CFSubscriptionSession(String subscriptionSessionID, String subscriptionId, Environment environment) {
        this.subscriptionSessionID = subscriptionSessionID;
        this.subscriptionId = subscriptionId;
        this.environment = environment;
    }

    public String getSubscriptionSessionID() {
        return subscriptionSessionID;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public Environment getEnvironment() {
        return environment;
    }

    /**
     * Constant names must match those of CFSession.Environment, since the conversion goes by name.
     */
    public enum Environment {
        SANDBOX,
        PRODUCTION
    }

    public static final class CFSubscriptionSessionBuilder {
        private String subscriptionSessionID;
        private String subscriptionId;
        private Environment environment;

        /**
         * Any field may still be null at this point.
         */
        public CFSubscriptionSession build() {
            return new CFSubscriptionSession(subscriptionSessionID, subscriptionId, environment);
        }

        public CFSubscriptionSessionBuilder setSubscriptionSessionID(String subscriptionSessionID) {
            this.subscriptionSessionID = subscriptionSessionID;
            return this;
        }

        public CFSubscriptionSessionBuilder setSubscriptionId(String subscriptionId) {
            this.subscriptionId = subscriptionId;
            return this;
        }

        public CFSubscriptionSessionBuilder setEnvironment(Environment environment) {
            this.environment = environment;
            return this;
        }
    }
}
