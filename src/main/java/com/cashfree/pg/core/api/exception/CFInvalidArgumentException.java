/*
 * Thrown for missing or invalid request input, as CFError and CFSession's builder do.
 */
package com.cashfree.pg.core.api.exception;

public class CFInvalidArgumentException extends CFException {
    public CFInvalidArgumentException(String message) {
        super(message);
    }
}
