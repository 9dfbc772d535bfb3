package com.cashfree.pg.core.hidden.payment.model.response;

/**
 * A UPI intent payment's data: its link is the {@code upi://} URI that a UPI app opens.
 */
public class UPIIntentData extends CardData {
    /**
     * Same value as getPaymentLink, read from the "url" key.
     */
    public String getUri() {
        return getPaymentLink();
    }
}
