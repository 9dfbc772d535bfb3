package com.cashfree.pg.core.hidden.payment.model.response;

/**
 * An eNACH payment's data: like a card's, the link where the customer authenticates.
 */
public class NetBankingData extends CardData {
}
