/*
 * Hosts the payment-verification bottom sheet for subscription UPI collect payments and turns its
 * outcome into subscription callbacks. onCreate rebuilds a CFSession from CFPersistence, reads the
 * modal mode from the launching intent, and opens the sheet only in PAYMENT_VERIFICATION mode. A
 * missing order id or an unknown mode finishes the activity instead. Later intents arriving
 * through onNewIntent can start a recon check on the open sheet or report an API error. The
 * verify, failure and cancel callbacks each clear the persisted payment-initiated flag and finish.
 */
package com.cashfree.pg.core.api.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cashfree.pg.core.R;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.exception.CFInvalidArgumentException;
import com.cashfree.pg.core.api.persistence.CFPersistence;
import com.cashfree.pg.core.api.state.PaymentMode;
import com.cashfree.pg.core.api.ui.dialog.PVSubscriptionBottomSheetDialog;
import com.cashfree.pg.core.api.utils.AnalyticsUtil;
import com.cashfree.pg.core.api.utils.CFSubscriptionCallbackUtil;
import com.cashfree.pg.core.api.utils.CFSubscriptionResponse;
import com.cashfree.pg.core.api.utils.CFUtil;
import com.cashfree.pg.core.hidden.analytics.UserEvents;
import com.cashfree.pg.core.hidden.utils.Constants.ModalMode;

import logger.CFLoggerService;
import utils.TextUtils;

import org.json.JSONObject;

public class CFSubsCoreModalActivity extends AppCompatActivity implements PVSubscriptionBottomSheetDialog.PaymentVerificationListener {

    private static final String TAG = "CFSubsCoreModalActivity";
    private final CFLoggerService cfLoggerService = CFLoggerService.getInstance();
    private final CFPersistence cfPersistence = CFPersistence.getInstance();
    private ModalMode mode;
    private PVSubscriptionBottomSheetDialog pvBottomSheetDialog;
    private CFSession cfSession;

    private void checkAndOpenMode(ModalMode mode) {
        // Any other mode opens nothing.
        if (mode == ModalMode.PAYMENT_VERIFICATION) {
            openPaymentVerificationModal();
        }
    }

    private void checkInvalidateMode() {
        // mode stays null when the launching intent has no extras.
        if (mode == null || mode == ModalMode.UNKNOWN) {
            finish();
        }
    }

    private void checkAndUpdateCollectReconFlow(Intent intent) {
        Bundle bundle = intent != null ? intent.getExtras() : null;
        if (bundle != null) {
            try {
                // A verify_collect request with a live sheet starts recon and skips the error
                // check below.
                if (bundle.getBoolean("verify_collect", false)) {
                    if (pvBottomSheetDialog != null) {
                        pvBottomSheetDialog.startVerifyRecon();
                        return;
                    }
                }
                String apiErrorData = bundle.getString("api_error_data");
                // The API error string is parsed as JSON and reported as a failure only while the
                // sheet is showing; a parse error is only logged.
                if (apiErrorData != null && pvBottomSheetDialog != null && pvBottomSheetDialog.isShowing()) {
                    pvBottomSheetDialog.dismiss();
                    pvBottomSheetDialog = null;
                    onFailure(new JSONObject(apiErrorData));
                }
            } catch (Exception e) {
                cfLoggerService.log(TAG, e.getMessage());
            }
        }
    }

    private void hidePVModal() {
        if (pvBottomSheetDialog != null && pvBottomSheetDialog.isShowing()) {
            pvBottomSheetDialog.dismiss();
        }
    }

    private void initModeData() {
        Bundle bundle = getIntent() != null ? getIntent().getExtras() : null;
        if (bundle != null) {
            try {
                // A missing "mode" extra makes valueOf throw, which is caught here and also yields
                // UNKNOWN.
                mode = ModalMode.valueOf(bundle.getString("mode"));
            } catch (Exception e) {
                mode = ModalMode.UNKNOWN;
                cfLoggerService.log(TAG, e.getMessage());
            }
        }
    }

    private void initSession() {
        String orderId = CFPersistence.getInstance().getOrderId();

        // Both early exits finish the activity, which onCreate detects through isFinishing.
        if (TextUtils.isNullOrEmpty(orderId)) {
            onFailure(CFUtil.getFailedResponse("SubscriptionId is not Present."));
            finish();
            return;
        }

        try {
            cfSession = new CFSession.CFSessionBuilder()
                    .setEnvironment(CFPersistence.getInstance().getEnvironment())
                    .setPaymentSessionID(CFPersistence.getInstance().getPaymentSessionID())
                    .setOrderId(orderId)
                    .build();
        } catch (CFInvalidArgumentException e) {
            CFLoggerService.getInstance().logError(TAG, "CfSession Builder error: " + e.getMessage());
            // A builder error is reported through the verify callback with the order id, not as a
            // failure.
            onVerifyPayment(orderId);
        }
    }

    private void onFailure(JSONObject jsonObject) {
        CFSubscriptionCallbackUtil.sendOnFailure(CFUtil.getResponseFromError(jsonObject));
        cfPersistence.setPaymentInitiated(false);
        finish();
    }

    private void onVerifyPayment(String orderId) {
        AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_UPI_COLLECT_PAYMENT_VERIFY_SENT);
        CFSubscriptionResponse cfSubscriptionResponse = new CFSubscriptionResponse(orderId);
        CFSubscriptionCallbackUtil.sendOnVerify(cfSubscriptionResponse);
        cfPersistence.setPaymentInitiated(false);
        finish();
    }

    private void openPaymentVerificationModal() {
        hidePVModal();
        // The sheet uses UPI_COLLECT mode, the persisted theme, and this activity as its listener.
        pvBottomSheetDialog = new PVSubscriptionBottomSheetDialog(this, new PaymentInitiationData(PaymentMode.UPI_COLLECT), cfSession, CFPersistence.getInstance().getTheme(), this);
        pvBottomSheetDialog.show();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced on every API level except 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_cf_core_modal);
        initSession();
        // initSession may already have sent a callback and finished.
        if (isFinishing()) {
            return;
        }
        initModeData();
        checkInvalidateMode();
        checkAndOpenMode(mode);
    }

    @Override
    protected void onDestroy() {
        // The sheet is dismissed while the activity's window still exists.
        hidePVModal();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkAndUpdateCollectReconFlow(intent);
    }

    @Override
    public void onPVCancelled() {
        AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_USER_CANCELLED_TRANSACTION);
        cfPersistence.setPaymentInitiated(false);
        CFSubscriptionCallbackUtil.sendOnFailure(CFUtil.getResponseFromError(CFUtil.getCancelledResponse()));
        finish();
    }

    @Override
    public void onPVFailed() {
        // A failed verification is still sent as a verify callback, using the persisted order id.
        onVerifyPayment(CFPersistence.getInstance().getOrderId());
    }

    @Override
    public void onPVVerified(String orderId) {
        onVerifyPayment(orderId);
    }

    @Override
    protected void onResume() {
        // Returning with a sheet that is no longer showing finishes the activity, while a sheet
        // that was never created leaves it open.
        if (pvBottomSheetDialog != null && !pvBottomSheetDialog.isShowing()) {
            finish();
        }
        super.onResume();
    }
}
