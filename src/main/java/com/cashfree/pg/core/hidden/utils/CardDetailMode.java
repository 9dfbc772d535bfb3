/*
 * Selects how much of a card number CardDetailRepo sends; BIN sends at most eight digits.
 */
package com.cashfree.pg.core.hidden.utils;

public enum CardDetailMode {
    BIN
}
