/*
 * Card networks that CardUtil.getCardType returns; UNKNOWN when no prefix pattern matches.
 */
package com.cashfree.pg.core.hidden.utils;

public enum CardType {
    VISA,
    MASTERCARD,
    RUPAY,
    DISCOVER,
    AMEX,
    DINERSCLUB,
    JCB,
    UNKNOWN
}
