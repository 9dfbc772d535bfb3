/*
 * Sends a subscription net banking payment and handles the result. initiatePayment stores the
 * listener, records an analytics event and sends a request built from the session, the net banking
 * details and the platform, with this handler passed as the callback. The network service reports
 * back through onStart, onResponse and onError. On success the payment link is stored in
 * CFPersistence and web verification is signalled. On error, the failure goes to the subscription
 * callback.
 */
package com.cashfree.pg.core.hidden.payment.handler;

import com.cashfree.pg.core.api.persistence.CFPersistence;
import com.cashfree.pg.core.api.subscription.enach.CFSubsNetBankingPayment;
import com.cashfree.pg.core.api.utils.AnalyticsUtil;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.utils.CFSubscriptionCallbackUtil;
import com.cashfree.pg.core.api.utils.CFUtil;
import com.cashfree.pg.core.hidden.analytics.UserEvents;
import com.cashfree.pg.core.hidden.network.NetworkService;
import com.cashfree.pg.core.hidden.payment.model.request.InitiateSubsPaymentRequest;
import com.cashfree.pg.core.hidden.payment.model.request.SubsNetBankingPaymentRequest;
import com.cashfree.pg.core.hidden.payment.model.response.NetBankingData;
import com.cashfree.pg.core.hidden.payment.model.response.PaymentResponse;

import org.json.JSONObject;

public final class CFSubsNetBankingPaymentHandler extends BasePaymentHandler {
  private final NetworkService networkService;
  private final CFSubsNetBankingPayment cfSubsNetBankingPayment;

  /**
   * The constructor is private, so GET builds every handler. The payment's source is passed up to
   * the base class.
   */
  private CFSubsNetBankingPaymentHandler(CFSubsNetBankingPayment cfSubsNetBankingPayment, NetworkService networkService) {
    super(cfSubsNetBankingPayment.getSource());
    this.networkService = networkService;
    this.cfSubsNetBankingPayment = cfSubsNetBankingPayment;
  }

  public static CFSubsNetBankingPaymentHandler GET(CFSubsNetBankingPayment cfSubsNetBankingPayment, NetworkService networkService) {
    return new CFSubsNetBankingPaymentHandler(cfSubsNetBankingPayment, networkService);
  }

  private void handleOrderPayFailure(CFErrorResponse errorResponse) {
    CFSubscriptionCallbackUtil.sendOnFailure(errorResponse);
  }

  @Override
  public void initiatePayment(InitiatePaymentListener initiatePaymentListener) {
    // The listener is assigned before the request is sent, so it is set when the callbacks arrive.
    this.initiatePaymentListener = initiatePaymentListener;

    AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_NET_BANKING_PAYMENT_INITIATED);

    // The request body is made from the payment's net banking details. platform comes from the
    // base class.
    InitiateSubsPaymentRequest<SubsNetBankingPaymentRequest> initiateSubsPaymentRequest = new InitiateSubsPaymentRequest<>(
        cfSubsNetBankingPayment.getCfSession(),
        new SubsNetBankingPaymentRequest(cfSubsNetBankingPayment.getCfNetBanking()),
        platform);

    networkService.makeSubsNetBankingPaymentRequest(initiateSubsPaymentRequest, this);
  }

  @Override
  public void onError(JSONObject error) {
    // The error is parsed once. The same response object is logged to analytics as a map and
    // passed to the failure callback.
    CFErrorResponse errorResponse = CFUtil.getResponseFromError(error);
    AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_NET_BANKING_PAYMENT_FAILURE, CFUtil.getMapFromCFErrorResponse(errorResponse));
    handleOrderPayFailure(errorResponse);
  }

  @Override
  public void onResponse(JSONObject response) {
    AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_NET_BANKING_PAYMENT_API_SUCCESSFUL);
    // A fresh NetBankingData receives the response payload. Its payment link is stored before the
    // verification signal, and the success and verification events surround these steps.
    PaymentResponse<NetBankingData> netBankingDataPaymentResponse = new PaymentResponse<>(response, new NetBankingData());
    CFPersistence.getInstance().storeURL(netBankingDataPaymentResponse.getData().getPaymentLink());
    AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_NET_BANKING_PAYMENT_WEB_AUTHENTICATION_SENT);
    sendOnSubsWebVerification();
  }

  @Override
  public void onStart() {
    AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_NET_BANKING_PAYMENT_API_INITIATED);
  }
}
