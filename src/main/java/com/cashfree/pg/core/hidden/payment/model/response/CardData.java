/*
 * Reads a payment's link from the url key of a JSON object; null input or a missing key gives a
 * null link.
 */
package com.cashfree.pg.core.hidden.payment.model.response;

import com.cashfree.pg.core.hidden.network.response.ISerializable;

import org.json.JSONObject;

public class CardData implements ISerializable {
    private String paymentLink;

    @Override
    public void fromJSONObject(JSONObject jsonObject) {
        paymentLink = jsonObject == null ? null : jsonObject.optString("url", null);
    }

    public String getPaymentLink() {
        return paymentLink;
    }
}
