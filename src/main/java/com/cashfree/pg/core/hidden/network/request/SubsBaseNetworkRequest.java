/*
 * Common base for subscription payment requests: each subclass POSTs its payment body to one
 * subscription endpoint chosen by environment. The default headers are extended with a sub-session
 * id and an API version. Subclasses call getHeaders and then one of the two execute overloads,
 * both of which end in the four-argument form.
 */
package com.cashfree.pg.core.hidden.network.request;

import com.cashfree.pg.base.PaymentRequestBody;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.network.request.INetworkDetails;
import com.cashfree.pg.core.api.persistence.CFPersistence;
import com.cashfree.pg.network.ContentType;
import com.cashfree.pg.network.NetworkRequest;
import com.cashfree.pg.network.PostRequestStrategy;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public abstract class SubsBaseNetworkRequest extends NetworkRequest {

    protected SubsBaseNetworkRequest(String identifier,
                                     ContentType contentType,
                                     ExecutorService executorService) {
        super(identifier, contentType, new PostRequestStrategy(), executorService);
    }

    /**
     * Defaults to persisting the payload; callers that must not persist it use the four-argument
     * overload with false.
     */
    protected void execute(PaymentRequestBody requestBody,
                           CFSession.Environment environment,
                           Map<String, String> headers) {
        execute(requestBody, environment, headers, true);
    }

    @Override
    public String getDescription() {
        return getIdentifier();
    }

    /**
     * Adds the two headers to the map that getDefaultHeaders returns and hands back that same map,
     * so that map must be mutable. The session id is read from persistence at call time.
     */
    protected Map<String, String> getHeaders(INetworkDetails networkDetails) {
        Map<String, String> headers = networkDetails.getDefaultHeaders();
        headers.put("x-sub-session-id", CFPersistence.getInstance().getPaymentSessionID());
        headers.put("x-api-version", "2025-01-01");
        return headers;
    }

    /**
     * Only PRODUCTION selects the production host, while SANDBOX and null both give the sandbox
     * host. This is the reverse default of the checkout configuration request.
     */
    public String getURL(CFSession.Environment environment) {
        if (CFSession.Environment.PRODUCTION == environment) {
            return "https://api.cashfree.com/pg/sdk/subscriptions/payment/app";
        } else {
            return "https://sandbox.cashfree.com/pg/sdk/subscriptions/payment/app";
        }
    }

    protected void execute(PaymentRequestBody requestBody,
                           CFSession.Environment environment,
                           Map<String, String> headers,
                           boolean shouldPersistPayload) {
        // A fresh empty set is passed as the technical error codes on every call.
        Set<String> technicalErrorCodes = new HashSet<>();
        super.execute(getURL(environment), requestBody, headers, shouldPersistPayload, technicalErrorCodes);
    }
}
