/*
 * Sends a net banking subscription payment through the shared subscription POST and does not
 * persist its payload.
 */
package com.cashfree.pg.core.hidden.network.request;

import com.cashfree.pg.core.api.network.request.INetworkDetails;
import com.cashfree.pg.core.hidden.payment.model.request.InitiateSubsPaymentRequest;
import com.cashfree.pg.core.hidden.payment.model.request.SubsNetBankingPaymentRequest;
import com.cashfree.pg.network.ContentType;
import com.cashfree.pg.network.NetworkResponseListener;

import java.util.concurrent.ExecutorService;

public final class SubsNetBankingNetworkRequest extends SubsBaseNetworkRequest {

    public SubsNetBankingNetworkRequest(ExecutorService executorService) {
        super(SubsNetBankingNetworkRequest.class.getSimpleName(), ContentType.APPLICATION_JSON, executorService);
    }

    public void execute(InitiateSubsPaymentRequest<SubsNetBankingPaymentRequest> paymentRequest,
                        INetworkDetails networkDetails,
                        NetworkResponseListener networkResponseListener) {

        // Set before the base execute starts the request, so the callbacks and the connectivity
        // check are in place. The target host follows the environment carried by paymentRequest,
        // and false disables payload persistence as for card payments.
        setResponseListener(networkResponseListener);
        setNetworkChecks(networkDetails::isNetworkConnected);
        super.execute(paymentRequest, paymentRequest.getEnvironment(), getHeaders(networkDetails), false);
    }

    @Override
    public String getDescription() {
        // Same string as the identifier passed to the constructor.
        return SubsNetBankingNetworkRequest.class.getSimpleName();
    }
}
