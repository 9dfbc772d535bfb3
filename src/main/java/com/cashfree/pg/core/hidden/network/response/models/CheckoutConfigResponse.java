/*
 * Turns a checkout configuration JSON into three sub-models: order details, merchant details and
 * quick UPI apps. Callers read these through getters. GET creates an instance and fills it in one
 * call. toJSON and toMap return empty containers, so nothing is written back from this object.
 */
package com.cashfree.pg.core.hidden.network.response.models;

import logging.Logger;

import com.cashfree.pg.base.PaymentRequestBody;
import com.cashfree.pg.core.hidden.network.response.ISerializable;
import com.cashfree.pg.core.hidden.network.response.models.config.MerchantInfo;
import com.cashfree.pg.core.hidden.network.response.models.config.OrderDetails;
import com.cashfree.pg.core.hidden.network.response.models.config.QuickUPIApps;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CheckoutConfigResponse implements ISerializable, PaymentRequestBody {

  /**
   * The sub-models are final and built up front, and parsing fills them in place. The getters
   * therefore return the same non-null objects whether or not parsing succeeds.
   */
  private final OrderDetails orderDetails = new OrderDetails();
  private final MerchantInfo merchantInfo = new MerchantInfo();
  private final QuickUPIApps quickUPIApps = new QuickUPIApps();
  public static CheckoutConfigResponse GET(JSONObject jsonObject) {
    CheckoutConfigResponse checkoutConfigResponse = new CheckoutConfigResponse();
    checkoutConfigResponse.fromJSONObject(jsonObject);
    return checkoutConfigResponse;
  }

  @Override
  public void fromJSONObject(JSONObject jsonObject) {
    // A single try covers all three parses, so a throw in an earlier one skips the later ones and
    // is only logged. A missing "orderDetails" or "merchantDetails" key gives optJSONObject a
    // null, which is passed on to the sub-model.
    try {
      orderDetails.fromJSONObject(jsonObject.optJSONObject("orderDetails"));
      merchantInfo.fromJSONObject(jsonObject.optJSONObject("merchantDetails"));
      // The UPI apps parser receives the root object rather than a nested one, because it looks up
      // its "quickUPIApps" array itself.
      quickUPIApps.fromJSONObject(jsonObject);
    } catch (Exception e) {
      Logger.getInstance().error("CheckoutConfigResponse", "Parsing CheckoutConfigResponse Error : " + e.getMessage());
    }
  }

  public MerchantInfo getMerchantInfo() {
    return merchantInfo;
  }

  public OrderDetails getOrderDetails() {
    return orderDetails;
  }

  public QuickUPIApps getQuickUPIApps() {
    return quickUPIApps;
  }

  @Override
  public JSONObject toJSON() {
    return new JSONObject();
  }

  @Override
  public Map<String, String> toMap() {
    return new HashMap<>();
  }

}
