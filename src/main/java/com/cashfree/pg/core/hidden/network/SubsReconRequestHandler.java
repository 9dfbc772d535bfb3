/*
 * Fetches the reconciliation result for the session's subscription payment and forwards it to an
 * optional listener. GET builds the handler around a SubsReconNetworkRequest, execute stores the
 * listener and starts that request with this handler as callback, and cancel forwards to it. Only
 * a parsed response reaches onSuccess, and a parse failure or server error reaches onFailure. A
 * missing connection, exhausted retries and cancellation produce no listener call at all. Every
 * listener call is guarded, so a null listener makes the handler silent.
 */
package com.cashfree.pg.core.hidden.network;

import logging.Logger;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.network.request.INetworkDetails;
import com.cashfree.pg.core.hidden.network.request.SubsReconNetworkRequest;
import com.cashfree.pg.core.hidden.network.response.models.SubsReconResponse;
import com.cashfree.pg.network.NetworkResponseListener;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class SubsReconRequestHandler implements NetworkResponseListener {
    private final SubsReconNetworkRequest subsReconNetworkRequest;
    private final CFSession cfSession;
    private ISubsReconResponseListener subsReconResponseListener;

    private SubsReconRequestHandler(CFSession cfSession,
                                    ExecutorService executorService) {
        this.cfSession = cfSession;
        this.subsReconNetworkRequest = new SubsReconNetworkRequest(executorService);
    }

    public static SubsReconRequestHandler GET(CFSession cfSession,
                                              ExecutorService executorService) {
        return new SubsReconRequestHandler(cfSession, executorService);
    }

    public void cancel() {
        subsReconNetworkRequest.cancel();
    }

    public void execute(INetworkDetails networkDetails,
                        ISubsReconResponseListener subsReconResponseListener) {

        this.subsReconResponseListener = subsReconResponseListener;
        subsReconNetworkRequest.execute(cfSession, networkDetails, this);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onNetworkNotConnected() {
    }

    @Override
    public void onResponse(byte[] byteArray) {
        try {
            String response = new String(byteArray);
            // The body is decoded with the platform default charset and parsed as JSON. A non-JSON
            // body or a failure inside GET throws into the catch, which reports onFailure.
            SubsReconResponse reconResponse = SubsReconResponse.GET(new JSONObject(response));
            if (subsReconResponseListener != null) {
                subsReconResponseListener.onSuccess(reconResponse);
            }
        } catch (Exception e) {
            Logger.getInstance().error("SubsReconRequestHandler", "onResponseError : " + e.getMessage());
            if (subsReconResponseListener != null) {
                subsReconResponseListener.onFailure();
            }
        }
    }

    @Override
    public void onError(byte[] byteArray) {
        // The error body is ignored, so the listener cannot tell a server error from a parse
        // failure.
        if (subsReconResponseListener != null) {
            subsReconResponseListener.onFailure();
        }
    }

    @Override
    public void onErrorAfterRetry() {
    }

    @Override
    public void onRequestCancelled() {
        // do nothing
    }

    @Override
    public void onFinish() {
        // overridden parent method but not used here
    }
}
