/*
 * Bundles a built CFSubsUpi with a subscription session into one payment handed to the
 * CFSubsPayment parent. CFSubsUpiPaymentBuilder needs both a CFSubscriptionSession and the UPI
 * details, and throws the matching CFError exception when either is null. It converts the session
 * to a CFSession through mapSubscriptionSessionToCFSession before calling the private constructor.
 */
package com.cashfree.pg.core.api.subscription.upi;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.CFSubscriptionSession;
import com.cashfree.pg.core.api.exception.CFInvalidArgumentException;
import com.cashfree.pg.core.api.subscription.CFSubsPayment;
import com.cashfree.pg.core.api.utils.CFError;

public final class CFSubsUpiPayment extends CFSubsPayment {
    private final CFSubsUpi cfSubsUpi;

    public CFSubsUpi getCfSubsUpi() {
        return cfSubsUpi;
    }

    @Override
    public String getDescription() {
        // Places the description from getCfSession() above the UPI description, between dashed
        // rules.
        return "Subs UPI Payment Details\n" +
                "---------------\n" +
                getCfSession().getDescription() +
                "\n" + cfSubsUpi.getDescription() +
                "\n---------------";
    }

    /**
     * Private, so each instance holds a UPI object the builder has checked to be non-null.
     */
    private CFSubsUpiPayment(CFSession session,
                             CFSubsUpi cfSubsUpi) {
        super(session);
        this.cfSubsUpi = cfSubsUpi;
    }

    public static final class CFSubsUpiPaymentBuilder {
        private CFSubscriptionSession cfSubscriptionSession;
        private CFSubsUpi cfSubsUpi;

        /**
         * Builds UPI payment object
         *
         * @return CFSubsUpiPayment
         */
        public CFSubsUpiPayment build() throws CFInvalidArgumentException {
            // The session check comes first, so with neither input set
            // SUBSCRIPTION_SESSION_OBJECT_MISSING is thrown rather than
            // SUBSCRIPTION_UPI_OBJECT_MISSING.
            if (cfSubscriptionSession == null) {
                throw CFError.SUBSCRIPTION_SESSION_OBJECT_MISSING.getException();
            }
            if (cfSubsUpi == null) {
                throw CFError.SUBSCRIPTION_UPI_OBJECT_MISSING.getException();
            }

            // Only the CFSession returned by mapSubscriptionSessionToCFSession reaches the parent;
            // the subscription session itself is not stored in the payment.
            return new CFSubsUpiPayment(mapSubscriptionSessionToCFSession(cfSubscriptionSession), cfSubsUpi);
        }

        /**
         * @param cfSubsUpi CFSubsUpi object
         * @return CFSubsUpiPaymentBuilder
         */
        public CFSubsUpiPaymentBuilder setSubsUpi(CFSubsUpi cfSubsUpi) {
            this.cfSubsUpi = cfSubsUpi;
            return this;
        }

        /**
         * @param cfSubscriptionSession CFSubscriptionSession Object
         * @return CFSubsUpiPaymentBuilder
         */
        public CFSubsUpiPaymentBuilder setSubscriptionSession(CFSubscriptionSession cfSubscriptionSession) {
            this.cfSubscriptionSession = cfSubscriptionSession;
            return this;
        }
    }
}
