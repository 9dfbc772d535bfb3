/*
 * Issues a body-less GET for the checkout configuration, choosing the host from the environment of
 * the payment's session.
 */
package com.cashfree.pg.core.hidden.network.request;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.base.CFPayment;
import com.cashfree.pg.core.api.network.request.INetworkDetails;
import com.cashfree.pg.network.ContentType;
import com.cashfree.pg.network.GetRequestStrategy;
import com.cashfree.pg.network.NetworkRequest;
import com.cashfree.pg.network.NetworkResponseListener;

import java.util.concurrent.ExecutorService;

public class CheckoutConfigNetworkRequest extends NetworkRequest {

    public CheckoutConfigNetworkRequest(ExecutorService executorService) {
        super(CheckoutConfigNetworkRequest.class.getSimpleName(), ContentType.APPLICATION_JSON, new GetRequestStrategy(), executorService);
    }

    /**
     * Only SANDBOX selects the sandbox host; PRODUCTION, any other value and null all fall through
     * to the production host.
     */
    private String getURL(CFSession.Environment environment) {
        if (environment == CFSession.Environment.SANDBOX) {
            return "https://sandbox.cashfree.com/pg/checkouts/configurations";
        }
        return "https://api.cashfree.com/pg/checkouts/configurations";
    }

    public void execute(CFPayment cfPayment,
                        INetworkDetails networkDetails,
                        NetworkResponseListener networkResponseListener) {
        // Passing a method reference defers the connectivity check until the base request runs it.
        // Both settings must be in place before super.execute starts the request.
        setNetworkChecks(networkDetails::isNetworkConnected);
        setResponseListener(networkResponseListener);

        // Sends no body and only the caller's default headers; cfPayment, its session and
        // networkDetails must all be non-null here.
        super.execute(getURL(cfPayment.getCfSession().getCFEnvironment()),
                null, networkDetails.getDefaultHeaders());
    }

    @Override
    public String getDescription() {
        return getIdentifier();
    }
}
