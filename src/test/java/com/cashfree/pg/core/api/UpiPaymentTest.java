package com.cashfree.pg.core.api;

import static com.cashfree.pg.core.PaymentTestSupport.STUB;
import static com.cashfree.pg.core.PaymentTestSupport.awaitStartedActivity;
import static com.cashfree.pg.core.PaymentTestSupport.behindCaptivePortal;
import static com.cashfree.pg.core.PaymentTestSupport.clearStartedActivities;
import static com.cashfree.pg.core.PaymentTestSupport.newSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cashfree.pg.core.PaymentTestSupport.MerchantCallback;
import com.cashfree.pg.core.R;
import com.cashfree.pg.core.api.persistence.CFPersistence;
import com.cashfree.pg.core.api.state.TxnState;
import com.cashfree.pg.core.api.subscription.upi.CFSubsUpi;
import com.cashfree.pg.core.api.subscription.upi.CFSubsUpiPayment;
import com.cashfree.pg.core.api.ui.CFSubsCoreModalActivity;
import com.cashfree.pg.core.api.ui.CFSubsCoreUpiPaymentActivity;
import com.cashfree.pg.core.hidden.dao.SubsPaymentVerificationDAO;
import com.cashfree.pg.core.hidden.utils.CFNetworkUtil;
import com.cashfree.pg.core.hidden.utils.ValidationUtil;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpiPaymentTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final CFCorePaymentGatewayService service = CFCorePaymentGatewayService.getInstance();
    private MerchantCallback callback;

    @Before
    public void setUp() {
        callback = new MerchantCallback();
        clearStartedActivities();
    }

    private CFSubsUpiPayment pay(CFSubscriptionSession session, CFSubsUpi.Mode mode, String upiId) throws Exception {
        CFSubsUpi upi = new CFSubsUpi.CFSubsUpiBuilder().setMode(mode).setUPIID(upiId).build();
        CFSubsUpiPayment payment = new CFSubsUpiPayment.CFSubsUpiPaymentBuilder()
                .setSubscriptionSession(session).setSubsUpi(upi).build();
        service.doSubscriptionPayment(context, payment);
        return payment;
    }

    private static String requestId(CFSubsUpiPayment payment) {
        // The x-request-id header is both the key STUB settles by and the tr= value in the UPI
        // link.
        return CFNetworkUtil.getHeaders(payment.getCfSession()).get("x-request-id");
    }

    /**
     * The collect screen as the SDK opens it, handed the answer of the collect request once the
     * bank has done its part.
     */
    private static BottomSheetDialog openCollectScreen(String expectedExtra, Runnable bank) {
        // The SDK starts two activities for a collect: the modal screen first, then an intent
        // carrying the outcome extra.
        Intent intent = awaitStartedActivity();
        assertEquals(CFSubsCoreModalActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CFSubsCoreModalActivity> controller = Robolectric.buildActivity(CFSubsCoreModalActivity.class, intent).setup();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        Intent answer = awaitStartedActivity();
        assertTrue(answer.hasExtra(expectedExtra));
        // The bank step must run before the answer is delivered, so verification finds the settled
        // status.
        bank.run();
        // The answer is delivered to the already running modal through newIntent, not as a new
        // screen.
        controller.newIntent(answer);
        return sheet;
    }

    /** The UPI screen as the SDK opens it; returns the intent it hands the UPI app. */
    private static ActivityController<CFSubsCoreUpiPaymentActivity> openUpiScreen() {
        Intent intent = awaitStartedActivity();
        assertEquals(CFSubsCoreUpiPaymentActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CFSubsCoreUpiPaymentActivity.class, intent).setup();
    }

    private static void returnFromUpiApp(ActivityController<CFSubsCoreUpiPaymentActivity> controller, String requestId) {
        Intent upiApp = awaitStartedActivity();
        assertEquals(Intent.ACTION_VIEW, upiApp.getAction());
        // The UPI link must carry this payment's request id as tr=, or the reconciliation would
        // look up another payment.
        assertTrue(upiApp.getDataString(), upiApp.getDataString().startsWith("upi://pay?") && upiApp.getDataString().contains("tr=" + requestId));
        // The UPI app returns no data. The outcome comes only from the reconciliation that
        // follows, not from this result.
        shadowOf(controller.get()).receiveResult(upiApp, Activity.RESULT_OK, null);
    }

    @Test
    public void collectPaymentEndsInTheVerifyCallbackOnceTheBankSettlesIt() throws Exception {
        CFSubscriptionSession session = newSession(CFSubscriptionSession.Environment.SANDBOX);
        CFSubsUpiPayment payment = pay(session, CFSubsUpi.Mode.COLLECT, "asha@okbank");

        openCollectScreen("verify_collect", () -> STUB.settle(requestId(payment), "SUCCESS"));

        assertEquals(session.getSubscriptionId(), callback.awaitVerified().getSubscriptionId());
    }

    @Test
    public void intentPaymentInProductionReturnsFromTheUpiAppAndVerifies() throws Exception {
        CFSubscriptionSession session = newSession(CFSubscriptionSession.Environment.PRODUCTION);
        CFSubsUpiPayment payment = pay(session, CFSubsUpi.Mode.INTENT, "asha@okbank");
        ActivityController<CFSubsCoreUpiPaymentActivity> controller = openUpiScreen();
        // The payment is settled before returning from the UPI app, so the first reconciliation
        // already sees SUCCESS.
        STUB.settle(requestId(payment), "SUCCESS");

        returnFromUpiApp(controller, requestId(payment));

        assertEquals(session.getSubscriptionId(), callback.awaitVerified().getSubscriptionId());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void collectFailureCancelAndApiErrorEachEndTheSheet() throws Exception {
        CFSubscriptionSession session = newSession(CFSubscriptionSession.Environment.SANDBOX);
        CFSubsUpiPayment payment = pay(session, CFSubsUpi.Mode.COLLECT, "asha@okbank");
        BottomSheetDialog sheet = openCollectScreen("verify_collect", () -> STUB.settle(requestId(payment), "FAILED"));
        // A collect the bank failed still ends in the verify callback. The sheet shows the failure
        // view and then closes.
        assertEquals(session.getSubscriptionId(), callback.awaitVerified().getSubscriptionId());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.cf_crcl_failure).getVisibility());
        assertFalse(sheet.isShowing());

        callback = new MerchantCallback();
        pay(newSession(CFSubscriptionSession.Environment.SANDBOX), CFSubsUpi.Mode.COLLECT, "asha@okbank");
        openCollectScreen("verify_collect", () -> { }).findViewById(R.id.btn_cancel).performClick();
        assertEquals("payment has been cancelled", callback.awaitFailed().getMessage());

        callback = new MerchantCallback();
        // "asha" is not a UPI id the request accepts. The answer then carries api_error_data, and
        // the failure callback gets the server message.
        pay(newSession(CFSubscriptionSession.Environment.SANDBOX), CFSubsUpi.Mode.COLLECT, "asha");
        sheet = openCollectScreen("api_error_data", () -> { });
        assertEquals("upi_id is invalid", callback.awaitFailed().getMessage());
        assertFalse(sheet.isShowing());
    }

    @Test
    public void intentOutcomeFollowsTheReconciliationAndSandboxGoesToTheWeb() throws Exception {
        CFSubsUpiPayment failed = pay(newSession(CFSubscriptionSession.Environment.PRODUCTION), CFSubsUpi.Mode.INTENT, "asha@okbank");
        ActivityController<CFSubsCoreUpiPaymentActivity> controller = openUpiScreen();
        STUB.settle(requestId(failed), "FAILED");
        returnFromUpiApp(controller, requestId(failed));
        assertEquals("Subscription Payment failed", callback.awaitFailed().getMessage());

        callback = new MerchantCallback();
        CFSubscriptionSession pendingSession = newSession(CFSubscriptionSession.Environment.PRODUCTION);
        CFSubsUpiPayment pending = pay(pendingSession, CFSubsUpi.Mode.INTENT, "asha@okbank");
        // This payment is never settled. A pending reconciliation still ends in the verify
        // callback, not a failure.
        returnFromUpiApp(openUpiScreen(), requestId(pending));
        assertEquals(pendingSession.getSubscriptionId(), callback.awaitVerified().getSubscriptionId());

        callback = new MerchantCallback();
        CFSubscriptionSession sandboxSession = newSession(CFSubscriptionSession.Environment.SANDBOX);
        // In SANDBOX an intent payment does not open a UPI app. It goes to the web verification
        // screen instead.
        pay(sandboxSession, CFSubsUpi.Mode.INTENT, "asha@okbank");
        CardAndEnachPaymentTest.approveOnPage(CardAndEnachPaymentTest.openVerificationScreen());
        assertEquals(sandboxSession.getSubscriptionId(), callback.awaitVerified().getSubscriptionId());
    }

    @Test
    public void intentScreenFailsWithoutAUpiAppOrAReadableReconciliation() throws Exception {
        pay(newSession(CFSubscriptionSession.Environment.PRODUCTION), CFSubsUpi.Mode.INTENT, "asha@okbank");
        // The screen intent is taken before activity checks are turned on, because those checks
        // affect starting it.
        Intent screen = awaitStartedActivity();
        // With checks on, no UPI app resolves the link, so the screen fails and finishes. Checks
        // are turned back off so later tests can start activities freely.
        shadowOf(context).checkActivities(true);
        ActivityController<CFSubsCoreUpiPaymentActivity> noApp = Robolectric.buildActivity(CFSubsCoreUpiPaymentActivity.class, screen).setup();
        assertEquals("No UPI app found to complete the payment.", callback.awaitFailed().getMessage());
        assertTrue(noApp.get().isFinishing());
        shadowOf(context).checkActivities(false);

        callback = new MerchantCallback();
        CFSubsUpiPayment payment = pay(newSession(CFSubscriptionSession.Environment.PRODUCTION), CFSubsUpi.Mode.INTENT, "asha@okbank");
        ActivityController<CFSubsCoreUpiPaymentActivity> controller = openUpiScreen();
        // A reconciliation answer that cannot be read counts as a failed payment.
        assertEquals("Subscription Payment failed", behindCaptivePortal(() -> {
            returnFromUpiApp(controller, requestId(payment));
            return callback.awaitFailed();
        }).getMessage());
    }

    @Test
    public void collectVerificationEndsWhenPollingRunsOutOrNoSubscriptionIsKept() throws Exception {
        CFSubsUpiPayment payment = pay(newSession(CFSubscriptionSession.Environment.SANDBOX), CFSubsUpi.Mode.COLLECT, "asha@okbank");
        // Waiting for both started activities means the collect request has finished before
        // polling starts.
        awaitStartedActivity();
        assertTrue(awaitStartedActivity().hasExtra("verify_collect"));
        AtomicBoolean failed = new AtomicBoolean();
        // The session is never settled, so this polling can only end by running out, and it must
        // report onFail.
        new SubsPaymentVerificationDAO(Executors.newSingleThreadExecutor(), () -> true)
                .startSubsRecon(payment.getCfSession(), 1, new SubsPaymentVerificationDAO.PollingListener() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onPending() {
                    }

                    @Override
                    public void onFail() {
                        failed.set(true);
                    }
                }).start();
        // Moves main-looper time forward a minute so that delayed polls run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(failed.get());

        // With no kept session, verification fails with "SubscriptionId is not Present." and never
        // shows its sheet.
        CFPersistence.getInstance().setSession(null);
        Robolectric.buildActivity(CFSubsCoreModalActivity.class,
                new Intent(context, CFSubsCoreModalActivity.class).putExtra("mode", "PAYMENT_VERIFICATION")).setup();
        assertEquals("SubscriptionId is not Present.", callback.awaitFailed().getMessage());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void onlyAKnownNonPendingStatusIsTerminal() {
        // Null counts as not terminal, as does PENDING. Only a known final status ends the
        // transaction.
        assertFalse(ValidationUtil.isSubscriptionTransactionTerminal(null));
        assertFalse(ValidationUtil.isSubscriptionTransactionTerminal(TxnState.PENDING));
        assertTrue(ValidationUtil.isSubscriptionTransactionTerminal(TxnState.FAILED));
        assertTrue(ValidationUtil.isSubscriptionTransactionTerminal(TxnState.SUCCESS));
    }
}
