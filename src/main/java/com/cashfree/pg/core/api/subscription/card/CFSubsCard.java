/*
 * Holds the card details for a subscription payment as an immutable value. The constructor is
 * private, so instances come only from the nested builder. Callers set fields on CFSubsCardBuilder
 * in any order and then call build. build checks the required fields one at a time and throws the
 * first matching CFError exception. The built object exposes its fields through getters and
 * through a getDescription text that masks the card number and never shows the CVV.
 */
package com.cashfree.pg.core.api.subscription.card;

import utils.TextUtils;

import com.cashfree.pg.base.MapRequestBody;
import com.cashfree.pg.core.api.exception.CFInvalidArgumentException;
import com.cashfree.pg.core.api.utils.CFError;
import com.cashfree.pg.core.hidden.utils.Constants;

public final class CFSubsCard implements MapRequestBody {

    private final String channel;
    private final String cardNumber;
    private final String cardHolderName;
    private final String cardExpiryMM;
    private final String cardExpiryYY;
    private final String cardCvv;

    public String getCardCvv() {
        return cardCvv;
    }

    public String getCardExpiryMonth() {
        return cardExpiryMM;
    }

    public String getCardExpiryYear() {
        return cardExpiryYY;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public String getDescription() {
        // String.valueOf turns a null number, which build allows when cfCard was set, into the
        // text "null", so replaceAll cannot throw. The lookahead replaces every digit that has at
        // least four more digits directly after it, so "4111111111111111" prints as
        // "XXXXXXXXXXXX1111" and only the last four stay readable.
        return "Subs CARD DETAILS\n" +
                "------------\n" +
                "Card Number: " + String.valueOf(cardNumber).replaceAll("\\d(?=\\d{4})", "X") + "\n" +
                "Card Holder Name: " + cardHolderName + "\n" +
                "Card Expiry Month: " + cardExpiryMM + "\n" +
                "Card Expiry Year: " + cardExpiryYY + "\n" +
                "Card CVV: ***\n" +
                "------------";
    }

    /**
     * Private, so every instance comes from CFSubsCardBuilder.build and has passed its checks.
     */
    private CFSubsCard(String channel, String cardNumber, String cardHolderName, String cardExpiryMM, String cardExpiryYY, String cardCvv) {
        this.channel = channel;
        this.cardNumber = cardNumber;
        this.cardHolderName = cardHolderName;
        this.cardExpiryMM = cardExpiryMM;
        this.cardExpiryYY = cardExpiryYY;
        this.cardCvv = cardCvv;
    }

    public static final class CFSubsCardBuilder {
        private String cardExpiryYY;
        private String cardExpiryMM;
        private String cardHolderName;
        private String cardNumber;
        private String cardCvv;
        /**
         * When true, build skips only the card number check; holder name, expiry month, expiry
         * year and CVV are still required.
         */
        private boolean cfCard = false;

        /**
         * Enum name() gives the constant's declared name, so the default is the text of
         * Channel.link. build never checks this value, so whatever setChannel stores, null
         * included, reaches the card.
         */
        private String channel = Constants.Channel.link.name();

        /**
         * The checks run in a fixed order and stop at the first failure, so with both the holder
         * name and the expiry month unset the caller gets CARD_HOLDER_NAME_MISSING. Values are
         * only checked for presence; no format or range test is done on the number, month, year or
         * CVV.
         */
        public CFSubsCard build() throws CFInvalidArgumentException {
            if (!cfCard && TextUtils.isNullOrEmpty(cardNumber)) {
                throw CFError.CARD_NUMBER_MISSING.getException();
            }

            if (TextUtils.isNullOrEmpty(cardHolderName)) {
                throw CFError.CARD_HOLDER_NAME_MISSING.getException();
            }

            if (TextUtils.isNullOrEmpty(cardExpiryMM)) {
                throw CFError.CARD_EXPIRY_MONTH_MISSING.getException();
            }

            if (TextUtils.isNullOrEmpty(cardExpiryYY)) {
                throw CFError.CARD_EXPIRY_YEAR_MISSING.getException();
            }

            if (TextUtils.isNullOrEmpty(cardCvv)) {
                throw CFError.CARD_CVV_MISSING.getException();
            }

            return new CFSubsCard(channel, cardNumber, cardHolderName,
                    cardExpiryMM, cardExpiryYY, cardCvv);
        }

        /**
         * @param cardCvv CVV/CVC of the card
         * @return CFSubsCardBuilder
         */
        public CFSubsCardBuilder setCVV(String cardCvv) {
            this.cardCvv = cardCvv;
            return this;
        }

        /**
         * @param cardExpiryMM Expiry month of the card
         * @return CFSubsCardBuilder
         */
        public CFSubsCardBuilder setCardExpiryMonth(String cardExpiryMM) {
            this.cardExpiryMM = cardExpiryMM;
            return this;
        }

        /**
         * @param cardExpiryYY Expiry Year of card
         * @return CFSubsCardBuilder
         */
        public CFSubsCardBuilder setCardExpiryYear(String cardExpiryYY) {
            this.cardExpiryYY = cardExpiryYY;
            return this;
        }

        /**
         * @param cardHolderName Card holder name of the card
         * @return CFSubsCardBuilder
         */
        public CFSubsCardBuilder setCardHolderName(String cardHolderName) {
            this.cardHolderName = cardHolderName;
            return this;
        }

        /**
         * @param cardNumber card number of the card
         * @return CFSubsCardBuilder
         */
        public CFSubsCardBuilder setCardNumber(String cardNumber) {
            this.cardNumber = cardNumber;
            return this;
        }

        /**
         * Pass true to let build succeed without a card number.
         */
        public CFSubsCardBuilder setCfCard(boolean cfCard) {
            this.cfCard = cfCard;
            return this;
        }

        public CFSubsCardBuilder setChannel(String channel) {
            this.channel = channel;
            return this;
        }
    }
}
