/*
 * Every error built here has status FAILED and differs only in message, code and type. Reading
 * fills each absent key with a default, so a partial error still yields a complete
 * CFErrorResponse.
 */
package com.cashfree.pg.core.api.utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import logger.CFLoggerService;

/**
 * Builds the error JSON of the SDK (the shape of the API's error answers) and reads it back.
 */
public final class CFUtil {
    private static final String STATUS = "status";
    private static final String MESSAGE = "message";
    private static final String CODE = "code";
    private static final String TYPE = "type";
    private static final String FAILED = "FAILED";

    private CFUtil() {
    }

    /**
     * For example, {"message":"x"} becomes status FAILED, message x, code unknown_error and type
     * api_error.
     */
    public static CFErrorResponse getResponseFromError(JSONObject error) {
        return new CFErrorResponse(
                error.optString(STATUS, FAILED),
                error.optString(MESSAGE, "Something went wrong. Please try again."),
                error.optString(CODE, "unknown_error"),
                error.optString(TYPE, "api_error"));
    }

    public static JSONObject getFailedResponse(String message) {
        return error(message, "payment_failed", "request_failed");
    }

    public static JSONObject getCancelledResponse() {
        return error("payment has been cancelled", "action_cancelled", "request_failed");
    }

    public static JSONObject getNoInternetJSON() {
        return error("No internet connection.", "network_connection_failed", "network_error");
    }

    /**
     * A null or empty message falls back to a generic text about not reaching the server.
     */
    public static JSONObject getResponseFromErrorAfterRetry(String message) {
        return error(message == null || message.isEmpty() ? "Unable to reach the server. Please try again." : message,
                "request_failed", "network_error");
    }

    /**
     * Keys match the JSON names, so the map mirrors the error JSON.
     */
    public static Map<String, String> getMapFromCFErrorResponse(CFErrorResponse errorResponse) {
        Map<String, String> map = new HashMap<>();
        map.put(STATUS, errorResponse.getStatus());
        map.put(MESSAGE, errorResponse.getMessage());
        map.put(CODE, errorResponse.getCode());
        map.put(TYPE, errorResponse.getType());
        return map;
    }

    private static JSONObject error(String message, String code, String type) {
        JSONObject json = new JSONObject();
        // put declares JSONException. If it is thrown, it is logged and the partly filled object
        // is still returned.
        try {
            json.put(STATUS, FAILED);
            json.put(MESSAGE, message);
            json.put(CODE, code);
            json.put(TYPE, type);
        } catch (JSONException e) {
            CFLoggerService.getInstance().logError("CFUtil", e.getMessage());
        }
        return json;
    }
}
