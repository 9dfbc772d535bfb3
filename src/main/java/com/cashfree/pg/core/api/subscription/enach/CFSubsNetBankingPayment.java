/*
 * Bundles a built CFSubsNetBanking with a subscription session into one payment handed to the
 * CFSubsPayment parent. Its builder, CFNetBankingPaymentBuilder, needs both a
 * CFSubscriptionSession and the net banking details, and throws a CFError exception if either is
 * absent. It converts the session to a CFSession with mapSubscriptionSessionToCFSession before
 * calling the private constructor.
 */
package com.cashfree.pg.core.api.subscription.enach;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.CFSubscriptionSession;
import com.cashfree.pg.core.api.exception.CFInvalidArgumentException;
import com.cashfree.pg.core.api.subscription.CFSubsPayment;
import com.cashfree.pg.core.api.utils.CFError;

public final class CFSubsNetBankingPayment extends CFSubsPayment {
    private final CFSubsNetBanking cfSubsNetBanking;

    public CFSubsNetBanking getCfNetBanking() {
        return cfSubsNetBanking;
    }

    @Override
    public String getDescription() {
        // Puts the description from getCfSession() above the net banking description, between
        // dashed rules.
        return "SubsNETBANKING Payment Details\n" +
                "---------------\n" +
                getCfSession().getDescription() +
                "\n" + cfSubsNetBanking.getDescription() +
                "\n---------------";
    }

    /**
     * Private, so instances come only from the builder after both null checks.
     */
    private CFSubsNetBankingPayment(CFSession cfSession, CFSubsNetBanking cfSubsNetBanking) {
        super(cfSession);
        this.cfSubsNetBanking = cfSubsNetBanking;
    }


    public static final class CFNetBankingPaymentBuilder {
        private CFSubscriptionSession cfSubscriptionSession;
        private CFSubsNetBanking cfSubsNetBanking;

        /**
         * Builds CFSubsNetBankingPayment object
         *
         * @return CFSubsNetBankingPayment
         */
        public CFSubsNetBankingPayment build() throws CFInvalidArgumentException {
            // The session is tested first, so when both inputs are unset
            // SUBSCRIPTION_SESSION_OBJECT_MISSING is thrown rather than
            // SUBSCRIPTION_NB_OBJECT_MISSING.
            if (cfSubscriptionSession == null) {
                throw CFError.SUBSCRIPTION_SESSION_OBJECT_MISSING.getException();
            }
            if (cfSubsNetBanking == null) {
                throw CFError.SUBSCRIPTION_NB_OBJECT_MISSING.getException();
            }

            // Only the CFSession returned by mapSubscriptionSessionToCFSession is passed on; the
            // subscription session itself is not stored in the payment.
            return new CFSubsNetBankingPayment(mapSubscriptionSessionToCFSession(cfSubscriptionSession), cfSubsNetBanking);
        }

        /**
         * @param cfSubsNetBanking CFSubsNetBanking object
         * @return CFNetBankingPaymentBuilder
         */
        public CFNetBankingPaymentBuilder setCfSubsNetBanking(CFSubsNetBanking cfSubsNetBanking) {
            this.cfSubsNetBanking = cfSubsNetBanking;
            return this;
        }

        /**
         * @param cfSubscriptionSession CFSubscriptionSession Object
         * @return CFNetBankingPaymentBuilder
         */
        public CFNetBankingPaymentBuilder setSubscriptionSession(CFSubscriptionSession cfSubscriptionSession) {
            this.cfSubscriptionSession = cfSubscriptionSession;
            return this;
        }
    }
}
