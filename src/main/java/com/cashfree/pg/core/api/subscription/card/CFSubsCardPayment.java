/*
 * Pairs a built CFSubsCard with the session of a subscription so the two travel as one payment.
 * The nested builder takes a CFSubscriptionSession and a card and requires both. It converts the
 * session into a CFSession through mapSubscriptionSessionToCFSession before handing it to the
 * CFSubsPayment parent.
 */
package com.cashfree.pg.core.api.subscription.card;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.CFSubscriptionSession;
import com.cashfree.pg.core.api.exception.CFInvalidArgumentException;
import com.cashfree.pg.core.api.subscription.CFSubsPayment;
import com.cashfree.pg.core.api.utils.CFError;

public final class CFSubsCardPayment extends CFSubsPayment {
    private final CFSubsCard cfSubsCard;

    public CFSubsCard getCfCard() {
        return cfSubsCard;
    }

    @Override
    public String getDescription() {
        // Puts the description from getCfSession() above the card's masked description, between
        // dashed rules.
        return "Subs Card Payment Details\n" +
                "---------------\n" +
                getCfSession().getDescription() +
                "\n" + cfSubsCard.getDescription() +
                "\n---------------";
    }

    /**
     * Public, so it can also be called directly with any CFSession and card, which skips the null
     * checks that build performs on its inputs.
     */
    public CFSubsCardPayment(CFSession session, CFSubsCard cfSubsCard) {
        super(session);
        this.cfSubsCard = cfSubsCard;
    }

    public static final class CFSubsCardPaymentBuilder {
        private CFSubsCard cfCard;
        private CFSubscriptionSession cfSubscriptionSession;

        /**
         * Creates a CFSubsCardPayment object
         *
         * @return CFSubsCardPayment
         */
        public CFSubsCardPayment build() throws CFInvalidArgumentException {
            // The session is checked before the card, so with both missing
            // SUBSCRIPTION_SESSION_OBJECT_MISSING is thrown.
            if (cfSubscriptionSession == null) {
                throw CFError.SUBSCRIPTION_SESSION_OBJECT_MISSING.getException();
            }
            if (cfCard == null) {
                throw CFError.SUBSCRIPTION_CARD_OBJECT_MISSING.getException();
            }
            // mapSubscriptionSessionToCFSession is called without an instance from this static
            // nested class, so it is a static method reached through the enclosing class's
            // hierarchy.
            return new CFSubsCardPayment(mapSubscriptionSessionToCFSession(cfSubscriptionSession), cfCard);
        }

        /**
         * @param cfCard CFSubsCard object
         * @return CFSubsCardPaymentBuilder
         */
        public CFSubsCardPaymentBuilder setSubsCard(CFSubsCard cfCard) {
            this.cfCard = cfCard;
            return this;
        }

        /**
         * @param cfSubscriptionSession CFSubscriptionSession Object
         * @return CFSubsCardPaymentBuilder
         */
        public CFSubsCardPaymentBuilder setSubscriptionSession(CFSubscriptionSession cfSubscriptionSession) {
            this.cfSubscriptionSession = cfSubscriptionSession;
            return this;
        }
    }
}
