/*
 * Callback pair for a checkout configuration fetch: a parsed response on success, an error
 * response otherwise.
 */
package com.cashfree.pg.core.hidden.network;

import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.hidden.network.response.models.CheckoutConfigResponse;

public interface ICheckoutConfigResponseListener {
    void onSuccess(CheckoutConfigResponse response);
    void onFailure(CFErrorResponse errorResponse);
}
