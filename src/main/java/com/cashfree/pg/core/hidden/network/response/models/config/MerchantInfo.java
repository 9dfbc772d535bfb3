/*
 * Holds a merchant's name and logo, read by fromJSONObject from a JSON object.
 */
package com.cashfree.pg.core.hidden.network.response.models.config;

import com.cashfree.pg.core.hidden.network.response.ISerializable;

import org.json.JSONObject;

public class MerchantInfo implements ISerializable {
    private String merchantName;
    private String merchantLogo;

    @Override
    public void fromJSONObject(JSONObject jsonObject) {
        // A null object leaves both fields as they were; a missing key sets its field to null.
        if (jsonObject != null) {
            merchantName = jsonObject.optString("merchantName", null);
            merchantLogo = jsonObject.optString("merchantLogo", null);
        }
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getMerchantLogo() {
        return merchantLogo;
    }
}
