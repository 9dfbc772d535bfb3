/*
 * Holds an order's id, amount and currency, filled by fromJSONObject from a JSON object and read
 * back through the getters.
 */
package com.cashfree.pg.core.hidden.network.response.models.config;

import com.cashfree.pg.core.hidden.network.response.ISerializable;

import org.json.JSONObject;

public class OrderDetails implements ISerializable {
    private String orderId;
    private double orderAmount;
    private String orderCurrency;

    @Override
    public void fromJSONObject(JSONObject jsonObject) {
        // A null object changes nothing; missing keys give null strings and an amount of 0, so an
        // absent amount reads the same as a real zero.
        if (jsonObject != null) {
            orderId = jsonObject.optString("orderId", null);
            orderAmount = jsonObject.optDouble("orderAmount", 0);
            orderCurrency = jsonObject.optString("orderCurrency", null);
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public double getOrderAmount() {
        return orderAmount;
    }

    public String getOrderCurrency() {
        return orderCurrency;
    }
}
