/*
 * Outcomes a transaction can have, as kept in CFPersistence's status.
 */
package com.cashfree.pg.core.api.state;

public enum TxnState {
    SUCCESS,
    PENDING,
    FAILED,
    CANCELLED,
    USER_DROPPED
}
