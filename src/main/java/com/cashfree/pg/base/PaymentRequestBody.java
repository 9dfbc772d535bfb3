/*
 * Lets a request body render itself both as JSON and as a string map.
 */
package com.cashfree.pg.base;

import java.util.Map;

import org.json.JSONObject;

public interface PaymentRequestBody {
    JSONObject toJSON();

    Map<String, String> toMap();
}
