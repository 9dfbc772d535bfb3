/*
 * Supplies a request's default headers and whether the device is online.
 */
package com.cashfree.pg.core.api.network.request;

import java.util.Map;

public interface INetworkDetails {
    Map<String, String> getDefaultHeaders();

    boolean isNetworkConnected();
}
