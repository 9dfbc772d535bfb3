/*
 * Sends a subscription UPI collect payment and passes the result to a SubsUpiCollectListener
 * rather than to a failure callback. initiatePayment stores the listener, records an event and
 * sends a request built from the session, the UPI details and the platform, with this handler as
 * the callback. An error goes to onCollectAPIError, and success triggers onPoll. Nothing is stored
 * in persistence. When the listener is null, only the analytics events are recorded.
 */
package com.cashfree.pg.core.hidden.payment.handler;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.subscription.upi.CFSubsUpi;
import com.cashfree.pg.core.api.subscription.upi.CFSubsUpiPayment;
import com.cashfree.pg.core.api.utils.AnalyticsUtil;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.utils.CFUtil;
import com.cashfree.pg.core.hidden.analytics.UserEvents;
import com.cashfree.pg.core.hidden.network.NetworkService;
import com.cashfree.pg.core.hidden.payment.model.request.InitiateSubsPaymentRequest;
import com.cashfree.pg.core.hidden.payment.model.request.SubsUpiCollectPaymentRequest;

import org.json.JSONObject;

public final class CFSubsUpiCollectPaymentHandler extends BasePaymentHandler {
  private final NetworkService networkService;
  private final CFSession cfSession;
  private final CFSubsUpi cfSubsUpi;
  private final SubsUpiCollectListener subsUpiCollectListener;

  /**
   * Session and UPI details are taken from the payment object here, so the handler keeps no
   * reference to the payment object itself.
   */
  private CFSubsUpiCollectPaymentHandler(CFSubsUpiPayment cfSubsUpiPayment, NetworkService networkService, SubsUpiCollectListener subsUpiCollectListener) {
    super(cfSubsUpiPayment.getSource());
    this.cfSession = cfSubsUpiPayment.getCfSession();
    this.cfSubsUpi = cfSubsUpiPayment.getCfSubsUpi();
    this.networkService = networkService;
    this.subsUpiCollectListener = subsUpiCollectListener;
  }

  public static CFSubsUpiCollectPaymentHandler GET(CFSubsUpiPayment cfSubsUpiPayment, NetworkService networkService, SubsUpiCollectListener subsUpiCollectListener) {
    return new CFSubsUpiCollectPaymentHandler(cfSubsUpiPayment, networkService, subsUpiCollectListener);
  }

  @Override
  public void initiatePayment(InitiatePaymentListener initiatePaymentListener) {
    // The listener is set before the request goes out.
    this.initiatePaymentListener = initiatePaymentListener;

    AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_UPI_COLLECT_PAYMENT_INITIATED);

    InitiateSubsPaymentRequest<SubsUpiCollectPaymentRequest> initiateSubsPaymentRequest = new InitiateSubsPaymentRequest<>(
        cfSession,
        new SubsUpiCollectPaymentRequest(cfSubsUpi),
        platform);

    networkService.makeSubsUpiCollectPaymentRequest(initiateSubsPaymentRequest, this);
  }

  @Override
  public void onError(JSONObject error) {
    // The parsed error is used only for analytics. The listener receives the raw error JSON.
    CFErrorResponse errorResponse = CFUtil.getResponseFromError(error);
    AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_UPI_COLLECT_PAYMENT_FAILURE, CFUtil.getMapFromCFErrorResponse(errorResponse));

    if (subsUpiCollectListener != null) {
      subsUpiCollectListener.onCollectAPIError(error);
    }
  }

  @Override
  public void onResponse(JSONObject response) {
    AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_UPI_COLLECT_PAYMENT_API_SUCCESSFUL);
    // The response body is not read. Success only tells the listener to start polling.
    if (subsUpiCollectListener != null) {
      subsUpiCollectListener.onPoll();
    }
  }

  @Override
  public void onStart() {
    AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_UPI_COLLECT_PAYMENT_API_INITIATED);
  }

  /**
   * Callback contract for collect payments: onCollectAPIError receives the raw error JSON, and
   * onPoll is a signal with no data.
   */
  public interface SubsUpiCollectListener {
    void onCollectAPIError(JSONObject responseError);

    void onPoll();
  }
}
