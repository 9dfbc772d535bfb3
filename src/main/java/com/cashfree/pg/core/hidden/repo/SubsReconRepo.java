/*
 * Requests subscription reconciliation data for a session in the background and relays the result
 * to the caller's listener. getSubsReconData builds a request handler on the shared executor and
 * gives it headers and a connectivity check through INetworkDetails. It also wraps the caller's
 * listener so that the stored handler is cleared after either outcome. The wrapped callbacks
 * receive an already built SubsReconResponse or a failure with no error details.
 */
package com.cashfree.pg.core.hidden.repo;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.network.request.INetworkDetails;
import com.cashfree.pg.core.hidden.network.ISubsReconResponseListener;
import com.cashfree.pg.core.hidden.network.SubsReconRequestHandler;
import com.cashfree.pg.core.hidden.network.response.models.SubsReconResponse;
import com.cashfree.pg.core.hidden.utils.CFNetworkUtil;
import com.cashfree.pg.network.NetworkChecks;

import java.util.Map;
import java.util.concurrent.ExecutorService;

public class SubsReconRepo {
    private final ExecutorService executorService;

    /**
     * Holds only the most recent request's handler; cancel stops that one and does nothing once
     * the field has been cleared.
     */
    private SubsReconRequestHandler subsReconRequestHandler;

    private final NetworkChecks networkChecks;

    public SubsReconRepo(ExecutorService executorService, NetworkChecks networkChecks) {
        this.executorService = executorService;
        this.networkChecks = networkChecks;
    }

    public void cancel() {
        if (subsReconRequestHandler != null) {
            subsReconRequestHandler.cancel();
        }
    }

    /**
     * Fetches subscription reconciliation data asynchronously.
     *
     * @param cfSession                   common details from merchant
     * @param reconResponseListener interface to send a response to the listener
     */
    public void getSubsReconData(
            final CFSession cfSession,
            final ISubsReconResponseListener reconResponseListener
    ) {

        // Step 1: Create the request handler
        this.subsReconRequestHandler = SubsReconRequestHandler.GET(cfSession, executorService);

        // Step 2: Extract the details required to execute the request
        INetworkDetails networkDetails = new INetworkDetails() {
            @Override
            public Map<String, String> getDefaultHeaders() {
                Map<String, String> headers = CFNetworkUtil.getHeaders(cfSession);
                // The session ID goes under x-sub-session-id, and a fixed API version header is
                // added, both on top of the session's common headers.
                headers.put("x-sub-session-id", cfSession.getPaymentSessionID());
                headers.put("x-api-version", "2025-01-01");
                return headers;
            }

            @Override
            public boolean isNetworkConnected() {
                return networkChecks.isNetworkConnected();
            }
        };

        // Step 3: Provide the listener to get the response
        ISubsReconResponseListener reconListener = new ISubsReconResponseListener() {
            @Override
            public void onFailure() {
                // The caller's listener is invoked without a null check, so callers must pass a
                // non-null one.
                reconResponseListener.onFailure();
                // reset request handler
                subsReconRequestHandler = null;
            }

            @Override
            public void onSuccess(SubsReconResponse subsReconResponse) {
                // The handler field is cleared only after the caller's listener returns.
                reconResponseListener.onSuccess(subsReconResponse);
                // reset request handler
                subsReconRequestHandler = null;
            }
        };

        // Final step: Execute the request
        this.subsReconRequestHandler.execute(networkDetails, reconListener);
    }
}
