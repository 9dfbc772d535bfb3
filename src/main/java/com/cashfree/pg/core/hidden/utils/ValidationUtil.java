package com.cashfree.pg.core.hidden.utils;

import com.cashfree.pg.core.api.state.TxnState;

public final class ValidationUtil {
    private ValidationUtil() {
    }

    /**
     * @return whether the status is final: anything but a missing or pending one
     */
    public static boolean isSubscriptionTransactionTerminal(TxnState txnState) {
        // Any state later added to TxnState, other than PENDING, counts as terminal.
        return txnState != null && txnState != TxnState.PENDING;
    }
}
