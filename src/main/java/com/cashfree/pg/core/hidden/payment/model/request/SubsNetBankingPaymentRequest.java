/*
 * Carries e-mandate bank account details, copied from a CFSubsNetBanking when constructed, and
 * serializes them for a subscription payment request. paymentObjectToJSON produces the flat
 * account object. toJSON nests that object under the "enach" key, toMap stores it there as JSON
 * text in a string map, and getDescription prints it as built.
 */
package com.cashfree.pg.core.hidden.payment.model.request;

import com.cashfree.pg.core.api.subscription.enach.CFSubsNetBanking;
import com.cashfree.pg.core.hidden.base.PaymentRequestObject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SubsNetBankingPaymentRequest extends PaymentRequestObject {
    private final String channel;
    private final String authMode;
    private final String accountHolderName;
    private final String accountNumber;
    private final String accountBankCode;
    private final String accountType;

    public SubsNetBankingPaymentRequest(CFSubsNetBanking cfNetBanking) {
        this.channel = cfNetBanking.getChannel();
        this.authMode = cfNetBanking.getAuthMode();
        this.accountHolderName = cfNetBanking.getAccountHolderName();
        this.accountNumber = cfNetBanking.getAccountNumber();
        this.accountBankCode = cfNetBanking.getAccountBankCode();
        this.accountType = cfNetBanking.getAccountType();
    }

    @Override
    public String getDescription() {
        // Unlike the card request, nothing is removed before printing, so the account number
        // appears in the description text.
        return "Subs NetBanking Request Body" +
                "\n------------" +
                "\nSubs NetBanking Data: " + paymentObjectToJSON() +
                "\n------------";
    }

    @Override
    public JSONObject paymentObjectToJSON() {
        JSONObject json = new JSONObject();
        // If a put throws, the object returned holds only the keys added before it, and the caller
        // gets no sign of the failure.
        try {
            json.put("channel", channel);
            json.put("auth_mode", authMode);
            json.put("account_holder_name", accountHolderName);
            json.put("account_number", accountNumber);
            json.put("account_bank_code", accountBankCode);
            json.put("account_type", accountType);
        } catch (JSONException e) {
            // Do nothing
        }
        return json;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("enach", paymentObjectToJSON());
        } catch (JSONException e) {
            // Do nothing
        }
        return json;
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> dataMap = new HashMap<>();
        // The account object is stored as one JSON string, e.g. "enach" mapped to
        // {"channel":...,"account_type":...}, so every map value stays a plain string.
        dataMap.put("enach", paymentObjectToJSON().toString());
        return dataMap;
    }
}
