/*
 * Cleans, classifies and formats card numbers typed into a field. Sanitising strips non-digits,
 * getCardType matches the digits against network prefixes in a fixed order, and formatting uses
 * that type to choose group sizes and a length cap. It then maps the cursor from the raw text onto
 * the formatted text. The prefix map and group arrays are static and written only by the class's
 * own initialisation.
 */
package com.cashfree.pg.core.hidden.utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public final class CardUtil {
    /** The card-number field takes 19 characters: 16 digits in four groups. */
    private static final int MAX_FORMATTED_LENGTH = 19;
    /** An Amex number has 15 digits: 17 characters in its three groups. */
    private static final int AMEX_FORMATTED_LENGTH = 17;
    /**
     * Group sizes in digits; groupsOf returns these arrays themselves, which lets
     * getCardNumberFormatted compare them by reference.
     */
    private static final int[] DEFAULT_GROUPS = {4, 4, 4, 4};
    private static final int[] AMEX_GROUPS = {4, 6, 5};
    private static final int[] DINERS_GROUPS = {4, 6, 4};

    /** A number belongs to the first network, in this order, whose prefix it starts with. */
    private static final Map<CardType, Pattern> PREFIXES = new LinkedHashMap<>();

    static {
        // Order matters where prefixes overlap: 6521 matches RUPAY before the broader DISCOVER
        // prefix 65, while 6540 falls through to DISCOVER.
        PREFIXES.put(CardType.AMEX, Pattern.compile("^3[47]"));
        PREFIXES.put(CardType.DINERSCLUB, Pattern.compile("^3(0[0-5]|[689])"));
        PREFIXES.put(CardType.JCB, Pattern.compile("^35(2[89]|[3-8])"));
        PREFIXES.put(CardType.VISA, Pattern.compile("^4"));
        PREFIXES.put(CardType.MASTERCARD, Pattern.compile("^(5[1-5]|2(2[2-9]|[3-6]|7[01]|720))"));
        PREFIXES.put(CardType.RUPAY, Pattern.compile("^(508[5-9]|60(69|7|8)|65(2[1-9]|30)|8[12])"));
        PREFIXES.put(CardType.DISCOVER, Pattern.compile("^(6011|64[4-9]|65)"));
    }

    private CardUtil() {
    }

    public static String getCardNumberSanitised(String cardNumber) {
        // Null gives an empty string; "4111 1111" gives "41111111".
        return cardNumber == null ? "" : cardNumber.replaceAll("\\D", "");
    }

    public static CardType getCardType(String cardNumber) {
        String digits = getCardNumberSanitised(cardNumber);
        for (Map.Entry<CardType, Pattern> prefix : PREFIXES.entrySet()) {
            // find with a ^ anchor tests only the start of the digits, and the first matching
            // entry wins.
            if (prefix.getValue().matcher(digits).find()) {
                return prefix.getKey();
            }
        }
        // Also returned for empty input, since every pattern needs at least one digit.
        return CardType.UNKNOWN;
    }

    /**
     * Groups the digits of the number as its network prints them, and keeps the cursor after the
     * same digit that it followed.
     */
    public static CardFormatResult getCardNumberFormatted(String cardNumber, int cursorPosition) {
        String digits = getCardNumberSanitised(cardNumber);
        // Counts the digits left of the cursor after clamping the cursor into the text: in "4111
        // 11" with cursor 6, the prefix "4111 1" holds 5 digits. cardNumber must be non-null here.
        int digitsBeforeCursor = getCardNumberSanitised(cardNumber.substring(0, Math.max(0, Math.min(cursorPosition, cardNumber.length())))).length();
        int[] groups = groupsOf(getCardType(digits));

        StringBuilder formatted = new StringBuilder();
        int cursor = 0;
        int group = 0;
        // groupEnd is the digit index where the next space goes; past the last group, the last
        // group's size repeats.
        int groupEnd = groups[0];
        for (int i = 0; i < digits.length(); i++) {
            // Spaces go only before a digit, never at the end: "41111" with cursor 5 becomes "4111
            // 1" with cursor 6, and "4111 " becomes "4111".
            if (i == groupEnd) {
                formatted.append(' ');
                group++;
                groupEnd += group < groups.length ? groups[group] : groups[groups.length - 1];
            }
            formatted.append(digits.charAt(i));
            // The cursor lands right after the digit it followed; with no digits before it, it
            // stays 0.
            if (i + 1 == digitsBeforeCursor) {
                cursor = formatted.length();
            }
        }
        // Amex's 15 digits take 17 characters, so a 16th digit and its space are cut; other types
        // stop at 16 digits.
        int maxLength = groups == AMEX_GROUPS ? AMEX_FORMATTED_LENGTH : MAX_FORMATTED_LENGTH;
        if (formatted.length() > maxLength) {
            formatted.setLength(maxLength);
        }
        String result = formatted.toString();
        // updated is false when the input was already formatted; the cursor is clamped in case the
        // cut removed text before it.
        return new CardFormatResult(!result.equals(cardNumber), result, Math.min(cursor, result.length()));
    }

    private static int[] groupsOf(CardType cardType) {
        if (cardType == CardType.AMEX) {
            return AMEX_GROUPS;
        }
        return cardType == CardType.DINERSCLUB ? DINERS_GROUPS : DEFAULT_GROUPS;
    }

    /**
     * Immutable outcome of one formatting call.
     */
    public static final class CardFormatResult {
        private final boolean updated;
        private final String formattedNumber;
        private final int cursorPosition;

        CardFormatResult(boolean updated, String formattedNumber, int cursorPosition) {
            this.updated = updated;
            this.formattedNumber = formattedNumber;
            this.cursorPosition = cursorPosition;
        }

        public boolean isUpdated() {
            return updated;
        }

        public String getFormattedNumber() {
            return formattedNumber;
        }

        public int getCursorPosition() {
            return cursorPosition;
        }
    }
}
