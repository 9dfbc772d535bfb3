/*
 * Checked exception thrown by the SDK's public calls, carrying only a message.
 */
package com.cashfree.pg.core.api.exception;

public class CFException extends Exception {
    public CFException(String message) {
        super(message);
    }
}
