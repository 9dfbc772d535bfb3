/*
 * Sends a UPI collect subscription payment through the shared subscription POST, keeping the base
 * default of persisting the payload.
 */
package com.cashfree.pg.core.hidden.network.request;

import com.cashfree.pg.core.api.network.request.INetworkDetails;
import com.cashfree.pg.core.hidden.payment.model.request.InitiateSubsPaymentRequest;
import com.cashfree.pg.core.hidden.payment.model.request.SubsUpiCollectPaymentRequest;
import com.cashfree.pg.network.ContentType;
import com.cashfree.pg.network.NetworkResponseListener;

import java.util.concurrent.ExecutorService;

public final class SubsUpiCollectNetworkRequest extends SubsBaseNetworkRequest {
    public SubsUpiCollectNetworkRequest(ExecutorService executorService) {
        super(SubsUpiCollectNetworkRequest.class.getSimpleName(), ContentType.APPLICATION_JSON, executorService);
    }

    public void execute(InitiateSubsPaymentRequest<SubsUpiCollectPaymentRequest> paymentRequest,
                        INetworkDetails networkDetails,
                        NetworkResponseListener networkResponseListener) {

        // The listener and connectivity check go in before the three-argument base execute, which
        // persists the payload, unlike the card and net banking requests that pass false.
        setResponseListener(networkResponseListener);
        setNetworkChecks(networkDetails::isNetworkConnected);
        super.execute(paymentRequest, paymentRequest.getEnvironment(), getHeaders(networkDetails));
    }

    @Override
    public String getDescription() {
        // Matches the identifier given in the constructor.
        return SubsUpiCollectNetworkRequest.class.getSimpleName();
    }
}
