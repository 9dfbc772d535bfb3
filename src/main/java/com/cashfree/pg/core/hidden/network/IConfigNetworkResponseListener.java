/*
 * Receives a config request's raw response text, or a CFErrorResponse on failure.
 */
package com.cashfree.pg.core.hidden.network;

import com.cashfree.pg.core.api.utils.CFErrorResponse;

public interface IConfigNetworkResponseListener {
    void onSuccess(String rawData);

    void onFailure(CFErrorResponse cfErrorResponse);
}
