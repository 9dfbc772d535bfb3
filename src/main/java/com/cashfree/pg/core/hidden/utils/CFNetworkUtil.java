package com.cashfree.pg.core.hidden.utils;

import com.cashfree.pg.core.api.CFSession;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class CFNetworkUtil {
    /**
     * One id per payment session, kept for the life of the process; nothing here removes entries.
     */
    private static final Map<String, String> REQUEST_IDS = new ConcurrentHashMap<>();

    private CFNetworkUtil() {
    }

    /**
     * @return new headers holding the session's request id: one id a payment session, so that the
     * reconciliation of a payment asks for the same id that its payment request sent
     */
    public static Map<String, String> getHeaders(CFSession cfSession) {
        Map<String, String> headers = new HashMap<>();
        // computeIfAbsent is atomic on ConcurrentHashMap, so concurrent calls for one session get
        // the same id. The session id must not be null, since this map rejects null keys.
        headers.put("x-request-id", REQUEST_IDS.computeIfAbsent(cfSession.getPaymentSessionID(), id -> UUID.randomUUID().toString()));
        return headers;
    }
}
