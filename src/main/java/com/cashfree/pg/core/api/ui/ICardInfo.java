/*
 * Receives card information as a JSON object.
 */
package com.cashfree.pg.core.api.ui;

import org.json.JSONObject;

public interface ICardInfo {
    void onInfo(JSONObject cardInfo);
}
