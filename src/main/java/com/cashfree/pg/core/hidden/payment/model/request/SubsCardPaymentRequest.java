/*
 * Holds a subscription card's details, copied once from a CFSubsCard at construction, and
 * serializes them for the payment request. paymentObjectToJSON builds the flat card object, and
 * every other method starts from a fresh copy of it. toJSON and toMap nest that copy under "card",
 * while getDescription strips the card number and CVV before printing.
 */
package com.cashfree.pg.core.hidden.payment.model.request;

import com.cashfree.pg.core.api.subscription.card.CFSubsCard;
import com.cashfree.pg.core.hidden.base.PaymentRequestObject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SubsCardPaymentRequest extends PaymentRequestObject {

    private final String channel;
    private final String cardNumber;
    private final String cardHolderName;
    private final String cardExpiryMM;
    private final String cardExpiryYY;
    private final String cardCvv;

    public SubsCardPaymentRequest(CFSubsCard cfCard) {
        this.channel = cfCard.getChannel();
        this.cardNumber = cfCard.getCardNumber();
        this.cardHolderName = cfCard.getCardHolderName();
        this.cardExpiryMM = cfCard.getCardExpiryMonth();
        this.cardExpiryYY = cfCard.getCardExpiryYear();
        this.cardCvv = cfCard.getCardCvv();
    }

    @Override
    public String getDescription() {
        // A new object is built on each call, so removing keys below does not change what toJSON
        // or toMap later send; holder name, expiry and channel still appear in the text.
        JSONObject cardData = paymentObjectToJSON();
        cardData.remove("card_number");
        cardData.remove("card_cvv");
        return "Card Request Body" +
                "\n------------" +
                "\nCard Data: " + cardData +
                "\n------------";
    }

    @Override
    public JSONObject paymentObjectToJSON() {
        JSONObject json = new JSONObject();
        // If a put throws, the object returned keeps only the keys added before it; a null field
        // is left out, since put with a null value removes the key.
        try {
            json.put("card_number", cardNumber);
            json.put("card_holder_name", cardHolderName);
            json.put("card_expiry_mm", cardExpiryMM);
            json.put("card_expiry_yy", cardExpiryYY);
            json.put("channel", channel);
            json.put("card_cvv", cardCvv);
        } catch (JSONException e) {
            // Do nothing
        }
        return json;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("card", paymentObjectToJSON());
        } catch (JSONException e) {
            // Do nothing
        }
        return json;
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("card", paymentObjectToJSON().toString());
        return dataMap;
    }

}
