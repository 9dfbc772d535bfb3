/*
 * Fetches a card's details by number prefix with a GET request to the sandbox or production
 * card-bin path, sending the subscription session id as a header. getCardDetails cancels any
 * earlier lookup before it starts a new request. The request's listener converts each outcome and
 * hands either the raw success body or a CFErrorResponse to the caller's listener through
 * ThreadUtil.runOnUIThread.
 */
package com.cashfree.pg.core.hidden.repo;

import com.cashfree.pg.core.api.CFSubscriptionSession;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.utils.CFUtil;
import com.cashfree.pg.core.api.utils.ThreadUtil;
import com.cashfree.pg.core.hidden.network.ICardDetailNetworkResponseListener;
import com.cashfree.pg.core.hidden.utils.CardDetailMode;
import com.cashfree.pg.network.ContentType;
import com.cashfree.pg.network.GetRequestStrategy;
import com.cashfree.pg.network.NetworkChecks;
import com.cashfree.pg.network.NetworkRequest;
import com.cashfree.pg.network.NetworkResponseListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * Looks up what the card network knows of a card number's first digits; answers reach the
 * listener on the main thread.
 */
public class CardDetailRepo {
    /**
     * Digits kept in BIN mode: a 16-digit number such as 4111111111111111 is sent as 41111111,
     * while numbers of 8 or fewer digits go whole.
     */
    private static final int BIN_LENGTH = 8;
    private final ExecutorService executorService;
    private final NetworkChecks networkChecks;
    /**
     * The latest request, kept so cancel() can stop it; null until the first lookup.
     */
    private CardDetailNetworkRequest cardDetailNetworkRequest;

    public CardDetailRepo(ExecutorService executorService, NetworkChecks networkChecks) {
        this.executorService = executorService;
        this.networkChecks = networkChecks;
    }

    /**
     * Does nothing before the first lookup.
     */
    public void cancel() {
        if (cardDetailNetworkRequest != null) {
            cardDetailNetworkRequest.cancel();
        }
    }

    public void getCardDetails(String cardNo, CardDetailMode mode, CFSubscriptionSession subscriptionSession,
                               ICardDetailNetworkResponseListener listener) {
        // Stops the previous lookup first; its listener's onRequestCancelled is empty, so a lookup
        // that is cancelled in time reports nothing to its caller.
        cancel();
        // A new request object each time, so a stopped request that is still running keeps its own
        // cancelled state.
        cardDetailNetworkRequest = new CardDetailNetworkRequest(executorService);
        cardDetailNetworkRequest.setNetworkChecks(networkChecks);
        cardDetailNetworkRequest.setResponseListener(new NetworkResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onNetworkNotConnected() {
                fail(CFUtil.getNoInternetJSON());
            }

            @Override
            public void onResponse(byte[] byteArray) {
                // The body is passed on as a string, unparsed.
                String response = new String(byteArray);
                ThreadUtil.runOnUIThread(() -> listener.onSuccess(response));
            }

            @Override
            public void onError(byte[] byteArray) {
                try {
                    // An error body that is not JSON becomes an empty object before conversion.
                    fail(new JSONObject(new String(byteArray)));
                } catch (Exception e) {
                    fail(new JSONObject());
                }
            }

            @Override
            public void onErrorAfterRetry() {
                fail(CFUtil.getResponseFromErrorAfterRetry(""));
            }

            @Override
            public void onRequestCancelled() {
            }

            @Override
            public void onFinish() {
            }

            // Builds the error response on the network thread, then posts only the callback to the
            // UI thread.
            private void fail(JSONObject error) {
                CFErrorResponse errorResponse = CFUtil.getResponseFromError(error);
                ThreadUtil.runOnUIThread(() -> listener.onFailure(errorResponse));
            }
        });
        // Any other mode, null included, sends the number as given; cardNo must be non-null in BIN
        // mode because its length is read.
        String digits = mode == CardDetailMode.BIN && cardNo.length() > BIN_LENGTH ? cardNo.substring(0, BIN_LENGTH) : cardNo;
        Map<String, String> headers = new HashMap<>();
        // The session id travels as a header, while the digits go in the path.
        headers.put("x-sub-session-id", subscriptionSession.getSubscriptionSessionID());
        // The digits are appended directly to the path, and the request carries no body.
        cardDetailNetworkRequest.execute(getURL(subscriptionSession.getEnvironment()) + digits, null, headers);
    }

    /**
     * PRODUCTION picks the production path; SANDBOX, null or any other value picks the sandbox
     * path.
     */
    private static String getURL(CFSubscriptionSession.Environment environment) {
        if (CFSubscriptionSession.Environment.PRODUCTION == environment) {
            return "https://api.cashfree.com/pg/sdk/subscriptions/cards/bin/";
        }
        return "https://sandbox.cashfree.com/pg/sdk/subscriptions/cards/bin/";
    }

    /**
     * A GET request with JSON headers, named by its class's simple name for both identifier and
     * description.
     */
    private static final class CardDetailNetworkRequest extends NetworkRequest {
        CardDetailNetworkRequest(ExecutorService executorService) {
            super(CardDetailNetworkRequest.class.getSimpleName(), ContentType.APPLICATION_JSON, new GetRequestStrategy(), executorService);
        }

        @Override
        public String getDescription() {
            return getIdentifier();
        }
    }
}
