package com.cashfree.pg.core.hidden.payment.model.response;

import com.cashfree.pg.core.hidden.network.response.ISerializable;

import org.json.JSONObject;

/**
 * The payment API's answer: its {@code data} object is read into the given payment-method data.
 */
public class PaymentResponse<T extends ISerializable> {
    private final T data;

    public PaymentResponse(JSONObject response, T data) {
        this.data = data;
        // A missing or non-object "data" is passed on as null, which the data classes here accept;
        // data itself must not be null.
        data.fromJSONObject(response.optJSONObject("data"));
    }

    public T getData() {
        return data;
    }
}
