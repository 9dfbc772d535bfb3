package com.cashfree.pg.core.hidden.base;

import com.cashfree.pg.base.MapRequestBody;
import com.cashfree.pg.base.PaymentRequestBody;

import org.json.JSONObject;

/**
 * A payment method's part of the payment request.
 */
public abstract class PaymentRequestObject implements PaymentRequestBody, MapRequestBody {
    /**
     * JSON of this payment method's own part alone.
     */
    public abstract JSONObject paymentObjectToJSON();
}
