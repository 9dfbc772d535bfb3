/*
 * Sends a subscription card payment and handles the result. initiatePayment stores the listener,
 * records an analytics event and sends a request built from the session, the card and the
 * platform, with this handler passed as the callback. The network service reports back through
 * onStart, onResponse and onError. On success the payment link is stored in CFPersistence and web
 * verification is signalled. On error, a parsed error response goes to the subscription failure
 * callback.
 */
package com.cashfree.pg.core.hidden.payment.handler;

import com.cashfree.pg.core.api.persistence.CFPersistence;
import com.cashfree.pg.core.api.subscription.card.CFSubsCardPayment;
import com.cashfree.pg.core.api.utils.AnalyticsUtil;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.utils.CFSubscriptionCallbackUtil;
import com.cashfree.pg.core.api.utils.CFUtil;
import com.cashfree.pg.core.hidden.analytics.UserEvents;
import com.cashfree.pg.core.hidden.network.NetworkService;
import com.cashfree.pg.core.hidden.payment.model.request.InitiateSubsPaymentRequest;
import com.cashfree.pg.core.hidden.payment.model.request.SubsCardPaymentRequest;
import com.cashfree.pg.core.hidden.payment.model.response.CardData;
import com.cashfree.pg.core.hidden.payment.model.response.PaymentResponse;

import org.json.JSONObject;

public final class CFSubsCardPaymentHandler extends BasePaymentHandler {
  private final NetworkService networkService;
  private final CFSubsCardPayment cfSubsCardPayment;

  /**
   * The constructor is private, so GET is the way to build a handler. The payment's source is
   * handed to the base class.
   */
  private CFSubsCardPaymentHandler(CFSubsCardPayment cfSubsCardPayment, NetworkService networkService) {
    super(cfSubsCardPayment.getSource());
    this.networkService = networkService;
    this.cfSubsCardPayment = cfSubsCardPayment;
  }

  public static CFSubsCardPaymentHandler GET(CFSubsCardPayment cfSubsCardPayment, NetworkService networkService) {
    return new CFSubsCardPaymentHandler(cfSubsCardPayment, networkService);
  }

  private void handleOrderPayFailure(CFErrorResponse errorResponse) {
    CFSubscriptionCallbackUtil.sendOnFailure(errorResponse);
  }

  @Override
  public void initiatePayment(InitiatePaymentListener initiatePaymentListener) {
    // The listener is assigned before the request goes out, so it is already in place when any
    // callback runs.
    this.initiatePaymentListener = initiatePaymentListener;

    AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_CARD_PAYMENT_INITIATED);

    // platform is inherited from BasePaymentHandler and goes into the request beside the session
    // and the card request body.
    InitiateSubsPaymentRequest<SubsCardPaymentRequest> initiateSubsPaymentRequest = new InitiateSubsPaymentRequest<>(
        cfSubsCardPayment.getCfSession(),
        new SubsCardPaymentRequest(cfSubsCardPayment.getCfCard()),
        platform);

    networkService.makeSubsCardPaymentRequest(initiateSubsPaymentRequest, this);
  }

  @Override
  public void onError(JSONObject error) {
    // The error JSON is converted once, and that same CFErrorResponse feeds both the analytics map
    // and the failure callback.
    CFErrorResponse errorResponse = CFUtil.getResponseFromError(error);
    AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_CARD_PAYMENT_FAILURE, CFUtil.getMapFromCFErrorResponse(errorResponse));
    handleOrderPayFailure(errorResponse);
  }

  @Override
  public void onResponse(JSONObject response) {
    AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_CARD_PAYMENT_API_SUCCESSFUL);
    // The response is wrapped with a fresh CardData that receives the parsed payload. Its payment
    // link is then saved to persistence before web verification is signalled.
    PaymentResponse<CardData> cardDataPaymentResponse = new PaymentResponse<>(response, new CardData());
    CFPersistence.getInstance().storeURL(cardDataPaymentResponse.getData().getPaymentLink());
    AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_CARD_PAYMENT_WEB_AUTHENTICATION_SENT);
    sendOnSubsWebVerification();
  }

  @Override
  public void onStart() {
    AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_CARD_PAYMENT_API_INITIATED);
  }
}
