/*
 * Launches a UPI app for a subscription payment and, once that app returns, asks the server for
 * the order's status before reporting back through the subscription callbacks. onCreate reads the
 * "upi_intent" extra, starts it through the registered result launcher and marks the payment as
 * initiated in the shared CFPersistence singleton. Whatever the UPI app returns, the launcher
 * callback runs verifySubscriptionTransaction, which builds a session from the persisted
 * environment, payment session id and order id and polls for the result. Each outcome ends in
 * onVerify or onFailure, both of which clear the initiated flag and finish the activity.
 */
package com.cashfree.pg.core.api.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.cashfree.pg.core.R;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.persistence.CFPersistence;
import com.cashfree.pg.core.api.state.TxnState;
import com.cashfree.pg.core.api.utils.AnalyticsUtil;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.utils.CFSubscriptionCallbackUtil;
import com.cashfree.pg.core.api.utils.CFSubscriptionResponse;
import com.cashfree.pg.core.api.utils.CFUtil;
import com.cashfree.pg.core.hidden.analytics.UserEvents;
import com.cashfree.pg.core.hidden.dao.SubsPaymentVerificationDAO;
import com.cashfree.pg.network.NetworkUtil;

import java.util.concurrent.Executors;

import org.json.JSONObject;

import logger.CFLoggerService;

public class CFSubsCoreUpiPaymentActivity extends AppCompatActivity {
    private static final String TAG = "CFSubsCoreUpiPaymentActivity";
    private final CFPersistence cfPersistence = CFPersistence.getInstance();

    /**
     * The result code and data from the UPI app are ignored, so the server poll alone decides the
     * outcome. The launcher is registered as a field initializer because registerForActivityResult
     * must be called before the activity reaches the started state.
     */
    private final ActivityResultLauncher<Intent> upiIntentLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> verifySubscriptionTransaction()
    );

    /**
     * Turns the error JSON into a CFErrorResponse, records it for analytics and sends the failure
     * callback. Clearing the initiated flag lets a later payment launch a UPI app again.
     */
    private void onFailure(JSONObject error) {
        CFErrorResponse cfErrorResponse = CFUtil.getResponseFromError(error);
        AnalyticsUtil.addEvent(
                UserEvents.SUBSCRIPTION_UPI_INTENT_PAYMENT_FAILURE,
                CFUtil.getMapFromCFErrorResponse(cfErrorResponse)
        );
        CFSubscriptionCallbackUtil.sendOnFailure(cfErrorResponse);
        cfPersistence.setPaymentInitiated(false);
        finish();
    }

    /**
     * Reports the order id for verification rather than claiming success; the success, pending and
     * exception paths all end here.
     */
    private void onVerify(String orderID) {
        AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_UPI_INTENT_PAYMENT_VERIFY_PAYMENT_SENT);
        CFSubscriptionCallbackUtil.sendOnVerify(new CFSubscriptionResponse(orderID));
        cfPersistence.setPaymentInitiated(false);
        finish();
    }

    private void verifySubscriptionTransaction() {
        String orderID = CFPersistence.getInstance().getOrderId();
        try {
            CFSession session = new CFSession.CFSessionBuilder()
                    .setEnvironment(CFPersistence
                            .getInstance()
                            .getEnvironment())
                    .setPaymentSessionID(CFPersistence
                            .getInstance()
                            .getPaymentSessionID())
                    .setOrderId(orderID)
                    .build();
            // Each verification gets its own single-thread executor, and the connectivity check
            // reads the application context each time the supplier is called.
            SubsPaymentVerificationDAO subsPaymentVerificationDAO = new SubsPaymentVerificationDAO(
                    Executors.newSingleThreadExecutor(),
                    () -> NetworkUtil.isNetworkConnected(getApplicationContext())
            );
            subsPaymentVerificationDAO.getSubsReconData(
                    session,
                    new SubsPaymentVerificationDAO.PollingListener() {
                        @Override
                        public void onComplete() {
                            // Only a completed poll records SUCCESS in persistence; a pending poll
                            // reaches onVerify with the stored status unchanged.
                            CFPersistence.getInstance().setStatus(TxnState.SUCCESS);
                            onVerify(orderID);
                        }

                        @Override
                        public void onFail() {
                            onFailure(CFUtil.getFailedResponse("Subscription Payment failed"));
                        }

                        @Override
                        public void onPending() {
                            onVerify(orderID);
                        }
                    }
            );
        } catch (Exception e) {
            // An error while building the session or starting the poll is logged and still ends in
            // onVerify, not onFailure, so the caller always gets the order id back.
            CFLoggerService.getInstance().logError(TAG, e.getMessage());
            onVerify(orderID);
        }
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is locked on every API level except exactly 26 (Android O).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_cf_core_upi_payment);
        AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_UPI_INTENT_ACTIVITY_STARTED);

        Intent intent = getIntent();
        // Returns without launching or finishing when the extra is missing or a payment is already
        // initiated. This stops a second UPI app from opening if the activity is recreated while
        // the first is still open, and the pending result still reaches the launcher.
        if (intent == null || intent.getExtras() == null || !intent.hasExtra("upi_intent") || cfPersistence == null || cfPersistence.isPaymentInitiated()) {
            return;
        }

        Intent upiIntent = intent.getParcelableExtra("upi_intent");
        AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_UPI_INTENT_LAUNCHING_UPI_APPLICATION);
        try {
            // The initiated flag is set only after launch succeeds. If no app can handle the
            // intent, launch throws and the catch reports a failure instead.
            upiIntentLauncher.launch(upiIntent);
            cfPersistence.setPaymentInitiated(true);
        } catch (Exception e) {
            AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_UPI_INTENT_LAUNCHING_ACTIVITY_NOT_FOUND);
            onFailure(CFUtil.getFailedResponse("No UPI app found to complete the payment."));
        }
    }
}
