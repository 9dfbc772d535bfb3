/*
 * Serializes a UPI intent subscription payment whose body holds only the channel, fixed to "link".
 * toJSON and toMap nest it under "upi", giving {"upi":{"channel":"link"}}, and the map holds the
 * inner part as a JSON string.
 */
package com.cashfree.pg.core.hidden.payment.model.request;

import com.cashfree.pg.core.api.subscription.upi.CFSubsUpi;
import com.cashfree.pg.core.hidden.base.PaymentRequestObject;
import com.cashfree.pg.core.hidden.utils.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SubsUpiIntentPaymentRequest extends PaymentRequestObject {

    private final String channel;

    private final CFSubsUpi cfSubsUpi;

    public SubsUpiIntentPaymentRequest(CFSubsUpi cfSubsUpi) {
        // Unlike the collect request, no UPI ID is sent; name() yields "link" as the channel
        // value.
        this.channel = Constants.Channel.link.name();
        this.cfSubsUpi = cfSubsUpi;
    }

    @Override
    public String getDescription() {
        return "UPI Intent Body" +
                "\n------------" +
                "\nUPI Data: " + paymentObjectToJSON() +
                "\n------------";
    }

    @Override
    public JSONObject paymentObjectToJSON() {
        // With no other keys, getDescription and both serializers all show this single-field
        // object.
        JSONObject json = new JSONObject();
        try {
            json.put("channel", channel);
        } catch (JSONException e) {
            // Do nothing
        }
        return json;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("upi", paymentObjectToJSON());
        } catch (JSONException e) {
            // Do nothing
        }
        return json;
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("upi", paymentObjectToJSON().toString());
        return dataMap;
    }

}
