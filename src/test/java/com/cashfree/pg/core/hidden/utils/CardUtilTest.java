package com.cashfree.pg.core.hidden.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CardUtilTest {

    private static void assertFormatted(String typed, int cursor, String expected, int expectedCursor) {
        CardUtil.CardFormatResult result = CardUtil.getCardNumberFormatted(typed, cursor);
        assertEquals(expected, result.getFormattedNumber());
        assertEquals(expectedCursor, result.getCursorPosition());
        assertEquals(!typed.equals(expected), result.isUpdated());
    }

    @Test
    public void digitsAreGroupedAsTheNetworkPrintsThemAndTheCursorStaysAfterItsDigit() {
        assertFormatted("41111", 5, "4111 1", 6);
        assertFormatted("4111 1", 6, "4111 1", 6);
        assertFormatted("411191111", 4, "4111 9111 1", 4);
        assertFormatted("4111 11911 1", 8, "4111 1191 11", 8);
        assertFormatted("4111 1111 1111 11119", 20, "4111 1111 1111 1111", 19);
        assertFormatted("378282246310005", 15, "3782 822463 10005", 17);
        assertFormatted("30569309025904", 0, "3056 930902 5904", 0);
    }

    @Test
    public void networksAreToldByThePrefix() {
        assertEquals(CardType.VISA, CardUtil.getCardType("4111 1111"));
        assertEquals(CardType.MASTERCARD, CardUtil.getCardType("5105"));
        assertEquals(CardType.MASTERCARD, CardUtil.getCardType("2221"));
        assertEquals(CardType.AMEX, CardUtil.getCardType("3782"));
        assertEquals(CardType.DINERSCLUB, CardUtil.getCardType("3056"));
        assertEquals(CardType.JCB, CardUtil.getCardType("3530"));
        assertEquals(CardType.RUPAY, CardUtil.getCardType("6521"));
        assertEquals(CardType.RUPAY, CardUtil.getCardType("6080"));
        assertEquals(CardType.DISCOVER, CardUtil.getCardType("6011"));
        assertEquals(CardType.DISCOVER, CardUtil.getCardType("6500"));
        assertEquals(CardType.UNKNOWN, CardUtil.getCardType("9999"));
    }

    @Test
    public void sanitisingKeepsOnlyDigits() {
        assertEquals("4111111111", CardUtil.getCardNumberSanitised(" 4111-1111 11"));
        assertEquals("", CardUtil.getCardNumberSanitised(null));
        assertTrue(CardUtil.getCardNumberFormatted("", 0).getFormattedNumber().isEmpty());
        assertFalse(CardUtil.getCardNumberFormatted("", 0).isUpdated());
    }
}
