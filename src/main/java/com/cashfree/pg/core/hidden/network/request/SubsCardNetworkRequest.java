/*
 * Sends a card subscription payment through the shared subscription POST without persisting the
 * payload.
 */
package com.cashfree.pg.core.hidden.network.request;

import com.cashfree.pg.core.api.network.request.INetworkDetails;
import com.cashfree.pg.core.hidden.payment.model.request.InitiateSubsPaymentRequest;
import com.cashfree.pg.core.hidden.payment.model.request.SubsCardPaymentRequest;
import com.cashfree.pg.network.ContentType;
import com.cashfree.pg.network.NetworkResponseListener;

import java.util.concurrent.ExecutorService;

public final class SubsCardNetworkRequest extends SubsBaseNetworkRequest {
    public SubsCardNetworkRequest(ExecutorService executorService) {
        super(SubsCardNetworkRequest.class.getSimpleName(), ContentType.APPLICATION_JSON, executorService);
    }

    public void execute(InitiateSubsPaymentRequest<SubsCardPaymentRequest> paymentRequest,
                        INetworkDetails networkDetails,
                        NetworkResponseListener networkResponseListener) {
        // The listener and network check are set before the base execute, which starts the
        // request. The environment comes from the payment request itself, and false turns off
        // payload persistence, unlike the UPI requests.
        setResponseListener(networkResponseListener);
        setNetworkChecks(networkDetails::isNetworkConnected);
        super.execute(paymentRequest, paymentRequest.getEnvironment(), getHeaders(networkDetails), false);
    }

    @Override
    public String getDescription() {
        // Returns the same simple class name that the constructor passes as the identifier.
        return SubsCardNetworkRequest.class.getSimpleName();
    }

}
