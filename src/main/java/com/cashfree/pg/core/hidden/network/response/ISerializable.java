/*
 * Models implement this to fill their fields from a parsed JSON object.
 */
package com.cashfree.pg.core.hidden.network.response;

import org.json.JSONObject;

public interface ISerializable {
    void fromJSONObject(JSONObject jsonObject);
}
