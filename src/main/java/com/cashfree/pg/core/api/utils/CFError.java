/*
 * Fixed validation messages for the SDK's request checks. Each constant can produce a
 * CFInvalidArgumentException carrying its message.
 */
package com.cashfree.pg.core.api.utils;

import com.cashfree.pg.core.api.exception.CFInvalidArgumentException;

public enum CFError {
    CARD_NUMBER_MISSING("cardNumber is missing in the request."),
    CARD_HOLDER_NAME_MISSING("cardHolderName is missing in the request."),
    CARD_EXPIRY_MONTH_MISSING("cardExpiryMonth is missing in the request."),
    CARD_EXPIRY_YEAR_MISSING("cardExpiryYear is missing in the request."),
    CARD_CVV_MISSING("cvv is missing in the request."),
    /**
     * Used by doSubscriptionPayment when no handler matches the payment.
     */
    INVALID_PAYMENT_OBJECT("payment object is invalid for this request."),
    SUBSCRIPTION_SESSION_OBJECT_MISSING("CFSubscriptionSession object is missing in the request."),
    SUBSCRIPTION_CARD_OBJECT_MISSING("CFSubsCard object is missing in the request."),
    SUBSCRIPTION_NB_OBJECT_MISSING("CFSubsNetBanking object is missing in the request."),
    SUBSCRIPTION_NB_ACCOUNT_HOLDER_NAME_MISSING("accountHolderName is missing in the request."),
    SUBSCRIPTION_NB_ACCOUNT_NUMBER_MISSING("accountNumber is missing in the request."),
    SUBSCRIPTION_NB_BANK_CODE_MISSING("accountBankCode is missing in the request."),
    SUBSCRIPTION_NB_ACCOUNT_TYPE_MISSING("accountType is missing in the request."),
    SUBSCRIPTION_NB_AUTH_MODE_MISSING("authMode is missing in the request."),
    SUBSCRIPTION_UPI_OBJECT_MISSING("CFSubsUpi object is missing in the request."),
    UPI_MODE_MISSING("upi mode is missing in the request."),
    UPI_ID_MISSING("upi id is missing in the request.");

    private final String message;

    CFError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Makes a new exception on every call, so each one records its stack at the place where
     * getException ran.
     */
    public CFInvalidArgumentException getException() {
        return new CFInvalidArgumentException(message);
    }
}
