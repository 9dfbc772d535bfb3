/*
 * Fetches the checkout configuration for a payment session in the background and hands the parsed
 * result to a caller's listener. Each call to getCheckoutConfigData creates a request handler on
 * the shared executor. It supplies headers and a connectivity check through an INetworkDetails,
 * plus an internal listener that parses the raw response text into a CheckoutConfigResponse. The
 * current handler is kept in a field so that cancel can stop it. The internal callbacks clear that
 * field when the request ends, after which cancel does nothing.
 */
package com.cashfree.pg.core.hidden.repo;

import logging.Logger;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.base.CFPayment;
import com.cashfree.pg.core.api.network.request.INetworkDetails;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.utils.CFUtil;
import com.cashfree.pg.core.hidden.network.CheckoutConfigRequestHandler;
import com.cashfree.pg.core.hidden.network.ICheckoutConfigResponseListener;
import com.cashfree.pg.core.hidden.network.IConfigNetworkResponseListener;
import com.cashfree.pg.core.hidden.network.response.models.CheckoutConfigResponse;
import com.cashfree.pg.core.hidden.utils.CFNetworkUtil;
import com.cashfree.pg.network.NetworkChecks;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutConfigRepo {
    private static final String TAG = "CheckoutConfigRepo";
    private final ExecutorService executorService;

    /**
     * Only the latest request's handler is held: a second call before the first finishes replaces
     * it, and cancel then reaches only the newer one.
     */
    private CheckoutConfigRequestHandler checkoutConfigRequestHandler;

    private final NetworkChecks networkChecks;

    public CheckoutConfigRepo(ExecutorService executorService, NetworkChecks networkChecks) {
        this.executorService = executorService;
        this.networkChecks = networkChecks;
    }

    public void cancel() {
        // The field is null before the first fetch and after a fetch completes, so cancel is a
        // no-op at those times.
        if (checkoutConfigRequestHandler != null) {
            checkoutConfigRequestHandler.cancel();
        }
    }

    /**
     * Returns checkout configuration data asynchronously.
     *
     * @param cfPayment                        common details from merchant
     * @param checkoutConfigResponseListener interface to send a response to the listener
     */
    public void getCheckoutConfigData(
            final CFPayment cfPayment,
            final ICheckoutConfigResponseListener checkoutConfigResponseListener
    ) {

        // Step 1: Create the request handler
        this.checkoutConfigRequestHandler = CheckoutConfigRequestHandler.GET(cfPayment, executorService);

        // Step 2: Extract the details required to execute the request
        INetworkDetails networkDetails = new INetworkDetails() {
            @Override
            public Map<String, String> getDefaultHeaders() {
                CFSession session = cfPayment.getCfSession();
                Map<String, String> headers = CFNetworkUtil.getHeaders(session);
                // The payment session ID is added under x-chxs-id, on top of the common headers
                // built from the session.
                headers.put("x-chxs-id", session.getPaymentSessionID());
                return headers;
            }

            @Override
            public boolean isNetworkConnected() {
                // Connectivity is checked through the injected NetworkChecks each time the handler
                // calls this, not once when the fetch starts.
                return networkChecks.isNetworkConnected();
            }
        };

        // Step 3: Provide the listener to get the response
        IConfigNetworkResponseListener configResponseListener = new IConfigNetworkResponseListener() {
            @Override
            public void onFailure(CFErrorResponse cfErrorResponse) {
                // The caller's listener is optional; when it is null, the outcome is dropped but
                // the handler field is still cleared.
                if (checkoutConfigResponseListener != null) {
                    checkoutConfigResponseListener.onFailure(cfErrorResponse);
                }
                // reset request handler
                checkoutConfigRequestHandler = null;
            }

            @Override
            public void onSuccess(String rawData) {
                try {
                    JSONObject response = new JSONObject(rawData);
                    CheckoutConfigResponse checkoutConfigResponse = CheckoutConfigResponse.GET(response);
                    if (checkoutConfigResponseListener != null) {
                        checkoutConfigResponseListener.onSuccess(checkoutConfigResponse);
                    }
                } catch (JSONException exception) {
                    Logger.getInstance().error(TAG, exception.getMessage());
                    if (checkoutConfigResponseListener != null) {
                        // Response text that cannot be parsed is reported as a failure built from
                        // an empty JSON object, so a parse error ends in onFailure rather than
                        // onSuccess.
                        checkoutConfigResponseListener.onFailure(CFUtil.getResponseFromError(new JSONObject()));
                    }
                }
                // reset request handler
                checkoutConfigRequestHandler = null;
            }
        };

        // Final step: Execute the request
        this.checkoutConfigRequestHandler.execute(networkDetails, configResponseListener);
    }
}
