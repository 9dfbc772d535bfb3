/*
 * Builds a GET for the reconciliation record of one request, identified by the session's request
 * id in the URL path, and sends it with default headers and no body.
 */
package com.cashfree.pg.core.hidden.network.request;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.network.request.INetworkDetails;
import com.cashfree.pg.core.hidden.utils.CFNetworkUtil;
import com.cashfree.pg.network.ContentType;
import com.cashfree.pg.network.GetRequestStrategy;
import com.cashfree.pg.network.NetworkRequest;
import com.cashfree.pg.network.NetworkResponseListener;

import java.util.concurrent.ExecutorService;

public class SubsReconNetworkRequest extends NetworkRequest {

    public SubsReconNetworkRequest(ExecutorService executorService) {
        super(SubsReconNetworkRequest.class.getSimpleName(), ContentType.APPLICATION_JSON, new GetRequestStrategy(), executorService);
    }

    public void execute(CFSession cfSession,
                        INetworkDetails networkDetails,
                        NetworkResponseListener networkResponseListener) {
        setNetworkChecks(networkDetails::isNetworkConnected);
        setResponseListener(networkResponseListener);

        // The session headers only supply the request id and are not themselves sent. If the map
        // has no x-request-id entry, the id is null and string concatenation puts the text null at
        // the end of the URL.
        String requestId = CFNetworkUtil.getHeaders(cfSession).get("x-request-id");
        super.execute(
                getURL(cfSession.getCFEnvironment(), requestId),
                null,
                networkDetails.getDefaultHeaders());
    }

    @Override
    public String getDescription() {
        return SubsReconNetworkRequest.class.getSimpleName();
    }

    /**
     * PRODUCTION selects the production host, and every other environment, including null, selects
     * the sandbox host. requestId is appended unencoded as the last path segment.
     */
    public String getURL(CFSession.Environment environment, String requestId) {
        if (CFSession.Environment.PRODUCTION == environment) {
            return "https://api.cashfree.com/pg/sdk/subscriptions/payments/reconciliations/app/" + requestId;
        } else {
            return "https://sandbox.cashfree.com/pg/sdk/subscriptions/payments/reconciliations/app/" + requestId;
        }
    }
}
