/*
 * Sends a subscription UPI intent payment and branches on the session environment. initiatePayment
 * stores the listener, records an event and sends a request built from the session, the UPI
 * details and the platform. On success the returned URI is stored in CFPersistence. In PRODUCTION,
 * the UPI id and the URI are then passed to sendOnSubsUpiIntent on the UI thread. In any other
 * environment, web verification is signalled instead. Errors go to the subscription failure
 * callback.
 */
package com.cashfree.pg.core.hidden.payment.handler;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.persistence.CFPersistence;
import com.cashfree.pg.core.api.subscription.upi.CFSubsUpi;
import com.cashfree.pg.core.api.subscription.upi.CFSubsUpiPayment;
import com.cashfree.pg.core.api.utils.AnalyticsUtil;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.utils.CFSubscriptionCallbackUtil;
import com.cashfree.pg.core.api.utils.CFUtil;
import com.cashfree.pg.core.api.utils.ThreadUtil;
import com.cashfree.pg.core.hidden.analytics.UserEvents;
import com.cashfree.pg.core.hidden.network.NetworkService;
import com.cashfree.pg.core.hidden.payment.model.request.InitiateSubsPaymentRequest;
import com.cashfree.pg.core.hidden.payment.model.request.SubsUpiIntentPaymentRequest;
import com.cashfree.pg.core.hidden.payment.model.response.PaymentResponse;
import com.cashfree.pg.core.hidden.payment.model.response.UPIIntentData;

import org.json.JSONObject;

public final class CFSubsUpiIntentPaymentHandler extends BasePaymentHandler {
  private final NetworkService networkService;
  private final CFSession cfSession;
  private final CFSubsUpi cfSubsUpi;

  /**
   * The constructor takes the parts that GET unpacks from the payment object, including the source
   * for the base class.
   */
  private CFSubsUpiIntentPaymentHandler(CFSession cfSession, CFSubsUpi cfSubsUpi, String source, NetworkService networkService) {
    super(source);
    this.cfSession = cfSession;
    this.cfSubsUpi = cfSubsUpi;
    this.networkService = networkService;
  }

  public static CFSubsUpiIntentPaymentHandler GET(CFSubsUpiPayment cfUPIPayment, NetworkService networkService) {
    return new CFSubsUpiIntentPaymentHandler(cfUPIPayment.getCfSession(), cfUPIPayment.getCfSubsUpi(), cfUPIPayment.getSource(), networkService);
  }

  private void handleOrderPayFailure(CFErrorResponse errorResponse) {
    CFSubscriptionCallbackUtil.sendOnFailure(errorResponse);
  }

  @Override
  public void initiatePayment(InitiatePaymentListener initiatePaymentListener) {
    // The listener is assigned before the request is sent.
    this.initiatePaymentListener = initiatePaymentListener;

    AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_UPI_INTENT_PAYMENT_INITIATED);

    InitiateSubsPaymentRequest<SubsUpiIntentPaymentRequest> initiateSubsPaymentRequest = new InitiateSubsPaymentRequest<>(
        cfSession,
        new SubsUpiIntentPaymentRequest(cfSubsUpi),
        platform);

    networkService.makeSubsUpiIntentPaymentRequest(initiateSubsPaymentRequest, this);
  }

  @Override
  public void onError(JSONObject error) {
    // The parsed error feeds both the analytics event and the failure callback.
    CFErrorResponse errorResponse = CFUtil.getResponseFromError(error);
    AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_UPI_INTENT_PAYMENT_FAILURE, CFUtil.getMapFromCFErrorResponse(errorResponse));
    handleOrderPayFailure(errorResponse);
  }

  @Override
  public void onResponse(JSONObject response) {
    AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_UPI_INTENT_PAYMENT_API_SUCCESSFUL);

    // The URI is stored whichever branch follows, so persistence holds it in every environment.
    PaymentResponse<UPIIntentData> upiIntentPaymentResponse = new PaymentResponse<>(response, new UPIIntentData());
    CFPersistence.getInstance().storeURL(upiIntentPaymentResponse.getData().getUri());

    // Only PRODUCTION takes the intent path. Every other environment falls through to web
    // verification, which also records the verify event.
    if (CFSession.Environment.PRODUCTION == cfSession.getCFEnvironment()) {

      // The intent callback is posted to the UI thread. The lambda captures the response and reads
      // its URI again when it runs.
      ThreadUtil.runOnUIThread(() -> sendOnSubsUpiIntent(cfSubsUpi.getUpiID(), upiIntentPaymentResponse.getData().getUri()));
    } else {
      AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_UPI_INTENT_PAYMENT_VERIFY_SENT);
      sendOnSubsWebVerification();
    }
  }

  @Override
  public void onStart() {
    AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_UPI_INTENT_PAYMENT_API_INITIATED);
  }
}
