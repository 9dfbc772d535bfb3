/*
 * Holds the result of a subscription reconciliation call: transaction token, transaction id,
 * payment mode and a TxnState status, all read from JSON and exposed through getters. GET creates
 * an instance and fills it in one call.
 */
package com.cashfree.pg.core.hidden.network.response.models;

import logging.Logger;

import com.cashfree.pg.core.api.state.TxnState;
import com.cashfree.pg.core.hidden.network.response.ISerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SubsReconResponse implements ISerializable {

  private String transactionToken;
  private String transactionId;
  private TxnState transactionStatus;
  private String paymentMode;

  public static SubsReconResponse GET(JSONObject jsonObject) {
    SubsReconResponse subsReconResponse = new SubsReconResponse();
    subsReconResponse.fromJSONObject(jsonObject);
    return subsReconResponse;
  }

  @Override
  public void fromJSONObject(JSONObject jsonObject) {
    try {
      // Fields are read in order with getString, which throws on a missing key. If "paymentMode"
      // is absent, for example, the token and id are set, the mode and status stay null, and the
      // error is only logged. An unknown status name makes TxnState.valueOf throw
      // IllegalArgumentException, which this catch does not handle.
      this.transactionToken = jsonObject.getString("transactionToken");
      this.transactionId = jsonObject.getString("transactionId");
      this.paymentMode = jsonObject.getString("paymentMode");
      this.transactionStatus = TxnState.valueOf(jsonObject.getString("transactionStatus"));
    } catch (JSONException e) {
      Logger.getInstance().error("SubsReconResponse", e.getMessage());
    }
  }

  public String getPaymentMode() {
    return paymentMode;
  }

  public String getTransactionId() {
    return transactionId;
  }

  public String getTransactionToken() {
    return transactionToken;
  }

  public TxnState getTxStatus() {
    return transactionStatus;
  }

}
