/*
 * Events become log lines under one tag; nothing else is done with them.
 */
package com.cashfree.pg.core.api.utils;

import com.cashfree.pg.core.hidden.analytics.UserEvents;

import java.util.Collections;
import java.util.Map;

import logger.CFLoggerService;

/**
 * Records the SDK's user events in its log.
 */
public final class AnalyticsUtil {
    private static final String TAG = "CFAnalytics";

    private AnalyticsUtil() {
    }

    public static void addEvent(UserEvents event) {
        addEvent(event, Collections.emptyMap());
    }

    public static void addEvent(UserEvents event, Map<String, String> params) {
        // The line is the event name, followed by a space and the map's text when params is
        // non-empty. A null params map throws.
        CFLoggerService.getInstance().log(TAG, event.name() + (params.isEmpty() ? "" : " " + params));
    }
}
