/*
 * Binds one session's headers and a connectivity check into an INetworkDetails, then passes it
 * with each payment request to a new request object of the matching kind. All four request kinds
 * share the executor given at construction; doSubscriptionPayment supplies the gateway's single
 * thread. Headers come from CFNetworkUtil.getHeaders each time getDefaultHeaders is called, not
 * once at construction.
 */
package com.cashfree.pg.core.hidden.network;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.network.request.INetworkDetails;
import com.cashfree.pg.core.hidden.network.request.SubsCardNetworkRequest;
import com.cashfree.pg.core.hidden.network.request.SubsNetBankingNetworkRequest;
import com.cashfree.pg.core.hidden.network.request.SubsUpiCollectNetworkRequest;
import com.cashfree.pg.core.hidden.network.request.SubsUpiIntentNetworkRequest;
import com.cashfree.pg.core.hidden.payment.model.request.InitiateSubsPaymentRequest;
import com.cashfree.pg.core.hidden.payment.model.request.SubsCardPaymentRequest;
import com.cashfree.pg.core.hidden.payment.model.request.SubsNetBankingPaymentRequest;
import com.cashfree.pg.core.hidden.payment.model.request.SubsUpiCollectPaymentRequest;
import com.cashfree.pg.core.hidden.payment.model.request.SubsUpiIntentPaymentRequest;
import com.cashfree.pg.core.hidden.utils.CFNetworkUtil;
import com.cashfree.pg.network.NetworkChecks;
import com.cashfree.pg.network.NetworkResponseListener;

import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Sends the payment requests of one session, with that session's headers.
 */
public class NetworkService {
    private final ExecutorService executorService;
    private final INetworkDetails networkDetails;

    public NetworkService(CFSession cfSession, NetworkChecks networkChecks, ExecutorService executorService) {
        this.executorService = executorService;
        // The anonymous class captures cfSession and networkChecks and reads nothing from them
        // until a request asks.
        this.networkDetails = new INetworkDetails() {
            @Override
            public Map<String, String> getDefaultHeaders() {
                return CFNetworkUtil.getHeaders(cfSession);
            }

            @Override
            public boolean isNetworkConnected() {
                // Delegates to the check given by the caller; in the gateway this tests the app
                // context's connectivity.
                return networkChecks.isNetworkConnected();
            }
        };
    }

    public void makeSubsCardPaymentRequest(InitiateSubsPaymentRequest<SubsCardPaymentRequest> request,
                                           NetworkResponseListener listener) {
        // A new card request object is made for every call, and the listener receives its outcome.
        new SubsCardNetworkRequest(executorService).execute(request, networkDetails, listener);
    }

    public void makeSubsNetBankingPaymentRequest(InitiateSubsPaymentRequest<SubsNetBankingPaymentRequest> request,
                                                 NetworkResponseListener listener) {
        // Same pattern for net banking: a new request object per call, sharing the executor.
        new SubsNetBankingNetworkRequest(executorService).execute(request, networkDetails, listener);
    }

    public void makeSubsUpiCollectPaymentRequest(InitiateSubsPaymentRequest<SubsUpiCollectPaymentRequest> request,
                                                 NetworkResponseListener listener) {
        // UPI collect request. The gateway's collect handler opens the modal before this point.
        new SubsUpiCollectNetworkRequest(executorService).execute(request, networkDetails, listener);
    }

    public void makeSubsUpiIntentPaymentRequest(InitiateSubsPaymentRequest<SubsUpiIntentPaymentRequest> request,
                                                NetworkResponseListener listener) {
        // UPI intent request, sent with the same headers and connectivity check as the others.
        new SubsUpiIntentNetworkRequest(executorService).execute(request, networkDetails, listener);
    }
}
