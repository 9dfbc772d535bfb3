/*
 * Payment modes an initiation can report; only UPI collect is defined.
 */
package com.cashfree.pg.core.api.state;

public enum PaymentMode {
    UPI_COLLECT
}
