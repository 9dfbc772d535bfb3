/*
 * Drives subscription card and eNACH payments end to end under Robolectric. Each test builds a
 * session with newSession and hands a payment to CFCorePaymentGatewayService. It then opens the
 * verification activity that the SDK started and plays the page's side, settling the payment on
 * the test server behind STUB and calling the WebView's JavaScript bridge. Outcomes are read from
 * a MerchantCallback through awaitVerified or awaitFailed. Further tests cover request failures,
 * builder validation, and the verification screen's theme and exit dialog.
 */
package com.cashfree.pg.core.api;

import static com.cashfree.pg.core.PaymentTestSupport.STUB;
import static com.cashfree.pg.core.PaymentTestSupport.awaitStartedActivity;
import static com.cashfree.pg.core.PaymentTestSupport.clearStartedActivities;
import static com.cashfree.pg.core.PaymentTestSupport.newSession;
import static com.cashfree.pg.core.PaymentTestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.cashfree.pg.core.PaymentTestSupport.MerchantCallback;
import com.cashfree.pg.core.R;
import com.cashfree.pg.core.api.base.CFPayment;
import com.cashfree.pg.core.api.exception.CFInvalidArgumentException;
import com.cashfree.pg.core.api.subscription.CFSubscriptionElementPaymentJSInterfaceImpl;
import com.cashfree.pg.core.api.subscription.card.CFSubsCard;
import com.cashfree.pg.core.api.subscription.card.CFSubsCardPayment;
import com.cashfree.pg.core.api.subscription.enach.CFSubsNetBanking;
import com.cashfree.pg.core.api.subscription.enach.CFSubsNetBankingPayment;
import com.cashfree.pg.core.api.ui.CashfreeSubscriptionVerificationActivity;
import com.cashfree.pg.core.api.utils.CFError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CardAndEnachPaymentTest {
    /**
     * Robolectric's application context, which the shadows below inspect for started activities
     * and connectivity.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private final CFCorePaymentGatewayService service = CFCorePaymentGatewayService.getInstance();
    /**
     * Replaced before each payment whose outcome a test awaits.
     */
    private MerchantCallback callback;

    @Before
    public void setUp() {
        // Each test starts with a fresh callback and no recorded started activities.
        callback = new MerchantCallback();
        clearStartedActivities();
    }

    /**
     * Builds a card with every field set, so only the number differs between payments.
     */
    private static CFSubsCard card(String number) throws CFInvalidArgumentException {
        return new CFSubsCard.CFSubsCardBuilder()
                .setCardNumber(number)
                .setCardHolderName("Asha Rao")
                .setCardExpiryMonth("07")
                .setCardExpiryYear("30")
                .setCVV("123")
                .build();
    }

    private static CFSubsCardPayment cardPayment(CFSubscriptionSession session, String number) throws CFInvalidArgumentException {
        return new CFSubsCardPayment.CFSubsCardPaymentBuilder().setSubscriptionSession(session).setSubsCard(card(number)).build();
    }

    /** Opens the verification screen that the SDK started. */
    static CashfreeSubscriptionVerificationActivity openVerificationScreen() {
        // Waits for the Intent of the activity the SDK started and checks that it targets the
        // verification screen before building that activity from it.
        Intent intent = awaitStartedActivity();
        assertEquals(CashfreeSubscriptionVerificationActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views exist before
        // the test reads them.
        return Robolectric.buildActivity(CashfreeSubscriptionVerificationActivity.class, intent).setup().get();
    }

    private static WebView webView(CashfreeSubscriptionVerificationActivity activity) {
        return activity.findViewById(R.id.cf_subscription_web_view);
    }

    /** What the stand-in's page does on "Approve": settle the payment, then call the SDK's bridge. */
    static void approveOnPage(CashfreeSubscriptionVerificationActivity activity) throws Exception {
        // The WebView's last URL must be the authenticate path under STUB's base URL; its last
        // segment names the payment to settle, so a link ending /authenticate/abc posts to
        // /stub/settle/abc.
        String link = shadowOf(webView(activity)).getLastLoadedUrl();
        assertTrue(link, link.startsWith(STUB.baseUrl() + "/pg/sdk/subscriptions/authenticate/"));
        String answer = post("/stub/settle/" + link.substring(link.lastIndexOf('/') + 1), "{\"status\":\"SUCCESS\"}");
        // The settle answer goes into the bridge as if the page had posted it.
        bridge(activity).paymentResponse(answer);
    }

    private static CFSubscriptionElementPaymentJSInterfaceImpl bridge(CashfreeSubscriptionVerificationActivity activity) {
        // The interface that the activity registered on the WebView under the name Android.
        return (CFSubscriptionElementPaymentJSInterfaceImpl) shadowOf(webView(activity)).getJavascriptInterface("Android");
    }

    @Test
    public void cardPaymentEndsInTheMerchantsVerifyCallback() throws Exception {
        CFSubscriptionSession session = newSession(CFSubscriptionSession.Environment.SANDBOX);
        CFSubsCardPayment payment = cardPayment(session, "4111111111111111");
        // The payment's description must leak neither the full card number nor the CVV.
        String description = payment.getDescription();
        assertFalse(description, description.contains("4111111111111111") || description.contains("CVV: 123"));
        service.doSubscriptionPayment(context, payment);

        CashfreeSubscriptionVerificationActivity activity = openVerificationScreen();
        approveOnPage(activity);

        // The verify callback must carry the session's subscription id, and the screen must be
        // closing.
        assertEquals(session.getSubscriptionId(), callback.awaitVerified().getSubscriptionId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void enachPaymentEndsInTheMerchantsVerifyCallback() throws Exception {
        CFSubscriptionSession session = newSession(CFSubscriptionSession.Environment.SANDBOX);
        // Same flow as the card test, with bank account details in place of a card.
        CFSubsNetBanking netBanking = new CFSubsNetBanking.CFSubsNetBankingBuilder()
                .setAccountHolderName("Asha Rao")
                .setAccountNumber("026291800001191")
                .setAccountBankCode("YESB")
                .setAccountType("SAVINGS")
                .build();
        service.doSubscriptionPayment(context, new CFSubsNetBankingPayment.CFNetBankingPaymentBuilder()
                .setSubscriptionSession(session).setCfSubsNetBanking(netBanking).build());

        approveOnPage(openVerificationScreen());

        assertEquals(session.getSubscriptionId(), callback.awaitVerified().getSubscriptionId());
    }

    @Test
    public void failuresOfTheRequestReachTheCallbackWithTheirMessage() throws Exception {
        // A number differing in its last digit is refused by the server; its message reaches the
        // callback unchanged, and no screen opens.
        service.doSubscriptionPayment(context, cardPayment(newSession(CFSubscriptionSession.Environment.SANDBOX), "4111111111111112"));
        assertEquals("card_number is invalid", callback.awaitFailed().getMessage());
        assertNull(shadowOf(context).getNextStartedActivity());

        // The second payment needs its own callback to await.
        callback = new MerchantCallback();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network makes the next payment fail with the no-internet message.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        service.doSubscriptionPayment(context, cardPayment(newSession(CFSubscriptionSession.Environment.SANDBOX), "4111111111111111"));
        assertEquals("No internet connection.", callback.awaitFailed().getMessage());
    }

    @Test
    public void missingFieldsAndOtherPaymentsAreRefusedBeforeAnythingIsSent() {
        // Builder checks: a card without a number, a card without a CVV, an account without a
        // number and a payment without a session each throw CFInvalidArgumentException with the
        // matching CFError message.
        assertEquals(CFError.CARD_NUMBER_MISSING.getMessage(), assertThrows(CFInvalidArgumentException.class,
                () -> new CFSubsCard.CFSubsCardBuilder().setCardHolderName("A").build()).getMessage());
        assertEquals(CFError.CARD_CVV_MISSING.getMessage(), assertThrows(CFInvalidArgumentException.class,
                () -> new CFSubsCard.CFSubsCardBuilder().setCardNumber("4111111111111111").setCardHolderName("A")
                        .setCardExpiryMonth("07").setCardExpiryYear("30").build()).getMessage());
        assertEquals(CFError.SUBSCRIPTION_NB_ACCOUNT_NUMBER_MISSING.getMessage(), assertThrows(CFInvalidArgumentException.class,
                () -> new CFSubsNetBanking.CFSubsNetBankingBuilder().setAccountHolderName("A").build()).getMessage());
        assertEquals(CFError.SUBSCRIPTION_SESSION_OBJECT_MISSING.getMessage(), assertThrows(CFInvalidArgumentException.class,
                () -> new CFSubsCardPayment.CFSubsCardPaymentBuilder().setSubsCard(card("4111111111111111")).build()).getMessage());
        // A session with only an id and an environment is refused; assertThrows covers both the
        // session builder and the payment builder, so either may throw.
        assertThrows(CFInvalidArgumentException.class, () -> cardPayment(
                new CFSubscriptionSession.CFSubscriptionSessionBuilder().setSubscriptionId("sub_x")
                        .setEnvironment(CFSubscriptionSession.Environment.SANDBOX).build(), "4111111111111111"));

        // A payment of no subscription type is refused by doSubscriptionPayment, and no activity
        // starts.
        CFPayment other = new CFPayment(null) {
            @Override
            public String getDescription() {
                return "other";
            }
        };
        assertEquals(CFError.INVALID_PAYMENT_OBJECT.getMessage(), assertThrows(CFInvalidArgumentException.class,
                () -> service.doSubscriptionPayment(context, other)).getMessage());
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    @Test
    public void verificationScreenTakesTheThemeAndItsExitDialogDecidesTheOutcome() throws Exception {
        CFSubsCardPayment payment = cardPayment(newSession(CFSubscriptionSession.Environment.SANDBOX), "4111111111111111");
        // The navigation bar text colour set on the theme must reach the toolbar title as
        // Color.RED.
        payment.setTheme(new CFTheme.CFThemeBuilder().setNavigationBarTextColor("#FF0000").build());
        service.doSubscriptionPayment(context, payment);
        CashfreeSubscriptionVerificationActivity activity = openVerificationScreen();
        assertEquals(Color.RED, ((TextView) activity.findViewById(R.id.tv_toolbar_title)).getCurrentTextColor());

        // Back shows an exit dialog; confirming it before any status is reported fails the payment
        // as cancelled.
        activity.getOnBackPressedDispatcher().onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("payment has been cancelled", callback.awaitFailed().getMessage());

        CFSubscriptionSession session = newSession(CFSubscriptionSession.Environment.SANDBOX);
        callback = new MerchantCallback();
        service.doSubscriptionPayment(context, cardPayment(session, "4111111111111111"));
        activity = openVerificationScreen();
        // A PENDING status for this subscription is reported through the bridge, and idling the
        // main looper runs any work posted to the main thread.
        bridge(activity).subscriptionStatus("{\"subscription_id\":\"" + session.getSubscriptionId() + "\",\"status\":\"PENDING\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming exit after a status was reported ends in the verify callback instead of a
        // cancellation.
        activity.getOnBackPressedDispatcher().onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(session.getSubscriptionId(), callback.awaitVerified().getSubscriptionId());
    }
}
