/*
 * Wraps one subscription payment method object, the session and a platform tag into the body that
 * starts a subscription payment. The method object serializes itself, and this class nests its
 * output under "payment_method". toJSON nests it as a JSON object, while toMap puts it in a flat
 * string map as JSON text. Both add "platform" only when it is non-empty. getDescription and
 * getEnvironment read from cfSession, so it must be non-null for those calls.
 */
package com.cashfree.pg.core.hidden.payment.model.request;

import com.cashfree.pg.base.MapRequestBody;
import com.cashfree.pg.base.PaymentRequestBody;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.hidden.base.PaymentRequestObject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InitiateSubsPaymentRequest<T extends PaymentRequestObject>
        implements PaymentRequestBody, MapRequestBody {

    private final CFSession cfSession;

    private final T paymentMethod;

    private final String platform;

    public InitiateSubsPaymentRequest(CFSession cfSession, T paymentMethod, String platform) {
        this.cfSession = cfSession;
        this.paymentMethod = paymentMethod;
        this.platform = platform;
    }

    @Override
    public String getDescription() {
        return "Subs Payment Request Body" +
                "\n------------" +
                "\nSession : " + cfSession.getDescription() +
                "\nPayment Method: " + paymentMethod.getDescription() +
                "\nCFSDKFlavour: " + platform +
                "\n------------";
    }

    public CFSession.Environment getEnvironment() {
        return cfSession.getCFEnvironment();
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("payment_method", paymentMethod.toJSON());
            // A null platform and an empty one are both treated as absent: platform "" yields
            // {"payment_method":{...}} with no platform key.
            if (!(platform == null || platform.isEmpty())) {
                json.put("platform", platform);
            }
        } catch (JSONException e) {
            // Do nothing
        }
        return json;
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> dataMap = new HashMap<>();
        // The map holds only strings, so the method body goes in as its JSON text, e.g.
        // {"upi":{"channel":"link"}}.
        dataMap.put("payment_method", paymentMethod.toJSON().toString());
        if (!(platform == null || platform.isEmpty())) {
            dataMap.put("platform", platform);
        }
        return dataMap;
    }

}
