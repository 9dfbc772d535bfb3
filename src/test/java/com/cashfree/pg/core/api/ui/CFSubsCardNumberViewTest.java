package com.cashfree.pg.core.api.ui;

import static com.cashfree.pg.core.PaymentTestSupport.STUB;
import static com.cashfree.pg.core.PaymentTestSupport.await;
import static com.cashfree.pg.core.PaymentTestSupport.awaitStartedActivity;
import static com.cashfree.pg.core.PaymentTestSupport.clearStartedActivities;
import static com.cashfree.pg.core.PaymentTestSupport.newSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.cashfree.pg.core.R;
import com.cashfree.pg.core.api.CFSubscriptionSession;
import com.cashfree.pg.core.api.exception.CFException;
import com.cashfree.pg.core.api.persistence.CFPersistence;
import com.cashfree.pg.core.api.subscription.card.CFSubsCard;
import com.cashfree.pg.core.api.subscription.card.CFSubsCardPayment;
import com.cashfree.pg.core.api.subscription.upi.CFSubsUpi;
import com.cashfree.pg.core.api.subscription.upi.CFSubsUpiPayment;
import com.cashfree.pg.core.api.utils.CFError;
import com.google.android.material.textfield.TextInputEditText;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CFSubsCardNumberViewTest {
    private Activity activity;
    private CFSubscriptionSession session;
    private final AtomicReference<JSONObject> info = new AtomicReference<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Material text fields need a MaterialComponents theme on the context they are inflated
        // with.
        activity.setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar);
        session = newSession(CFSubscriptionSession.Environment.SANDBOX);
        clearStartedActivities();
    }

    private CFSubsCardNumberView addView(AttributeSet attrs) {
        CFSubsCardNumberView view = new CFSubsCardNumberView(activity, attrs);
        activity.setContentView(view);
        return view;
    }

    /** The field the customer types in: the one the view laid out inside itself. */
    private static TextInputEditText input(View view) {
        // Depth-first search that returns the first TextInputEditText found, or null if there is
        // none.
        if (view instanceof TextInputEditText) {
            return (TextInputEditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextInputEditText found = input(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void type(TextInputEditText input, String digits) {
        // Appends one digit at a time, so the formatting runs after each keystroke as it would
        // while typing.
        for (char digit : digits.toCharArray()) {
            input.getText().append(digit);
        }
    }

    private CFSubsCardPayment merchantPayment() throws CFException {
        // The card has no number, since setCfCard(true) takes it from the view. So a payment built
        // this way only works through an initialized view that holds the digits.
        CFSubsCard card = new CFSubsCard.CFSubsCardBuilder().setCfCard(true).setCardHolderName("Asha Rao")
                .setCardExpiryMonth("07").setCardExpiryYear("30").setCVV("123").build();
        return new CFSubsCardPayment.CFSubsCardPaymentBuilder().setSubscriptionSession(session).setSubsCard(card).build();
    }

    @Test
    public void typedNumberIsFormattedReportedAndPaidWith() throws Exception {
        CFSubsCardNumberView view = addView(null);
        view.initialize(session, info::set);
        TextInputEditText input = input(view);

        type(input, "41111111");
        // Digits are grouped in fours: 41111111 becomes "4111 1111".
        assertEquals("4111 1111", input.getText().toString());
        // Card BIN info arrives asynchronously after 8 digits, so it is awaited rather than read
        // at once.
        JSONObject bin = await(() -> info.get() == null ? null : info.get().optJSONObject("cardBinInfo"));
        assertEquals("VISA", bin.getString("scheme"));
        assertEquals("41111111", bin.getString("card_bin"));

        type(input, "11111111");
        assertEquals("4111 1111 1111 1111", input.getText().toString());
        // After reformatting, the caret stays at the end so typing can continue.
        assertEquals(input.length(), input.getSelectionStart());
        assertEquals(16, info.get().getInt("cardLength"));
        assertEquals("SUCCESS", info.get().getString("luhnCheckInfo"));

        // The view fills in the typed number, and the payment opens the verification screen.
        view.doSubscriptionPayment(activity, merchantPayment());
        assertEquals(CashfreeSubscriptionVerificationActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
        assertTrue(CFPersistence.getInstance().getURL().startsWith(STUB.baseUrl() + "/pg/sdk/subscriptions/authenticate/"));
    }

    @Test
    public void infoFollowsTheDigitsAndFocusLossChecksCompleteness() throws Exception {
        // The error text shown on focus loss comes from the cf_card_error_text attribute.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.cf_card_error_text, "Check the card number").build();
        CFSubsCardNumberView view = addView(attrs);
        view.initialize(session, info::set);
        TextInputEditText input = input(view);

        type(input, "4111111111111112");
        assertEquals("FAIL", info.get().getString("luhnCheckInfo"));
        await(() -> info.get().optJSONObject("cardBinInfo"));
        // Cuts "4111 1111 1111 1112" back to "4111 11". At 6 digits the length is updated and the
        // BIN info is dropped.
        input.getText().delete(7, input.length());
        assertEquals(6, info.get().getInt("cardLength"));
        assertFalse(info.get().has("cardBinInfo"));

        // Leaving the field with an incomplete number shows the configured error.
        input.getOnFocusChangeListener().onFocusChange(input, false);
        assertEquals("Check the card number", view.getError().toString());

        input.setText("378282246310005");
        // A 15-digit number is grouped 4-6-5 instead of in fours.
        assertEquals("3782 822463 10005", input.getText().toString());
        view.setErrorEnabled(false);
        input.getOnFocusChangeListener().onFocusChange(input, false);
        // With errors disabled and a complete number, leaving the field sets no error.
        assertNull(view.getError());
    }

    @Test
    public void paymentThroughTheViewFailsAsItsCodeSays() throws Exception {
        CFSubsCardNumberView view = addView(null);
        view.initialize(session, info::set);
        CFSubsCardPayment payment = merchantPayment();

        // An empty field is refused before the context is checked. The null-context case needs the
        // same empty field to report its own message.
        assertEquals("Card number can't be null or empty",
                assertThrows(CFException.class, () -> view.doSubscriptionPayment(activity, payment)).getMessage());
        assertEquals("Context can't be null",
                assertThrows(CFException.class, () -> view.doSubscriptionPayment(null, payment)).getMessage());
        CFSubsUpiPayment upiPayment = new CFSubsUpiPayment.CFSubsUpiPaymentBuilder().setSubscriptionSession(session)
                .setSubsUpi(new CFSubsUpi.CFSubsUpiBuilder().setMode(CFSubsUpi.Mode.COLLECT).setUPIID("asha@okbank").build()).build();
        assertEquals(CFError.INVALID_PAYMENT_OBJECT.getMessage(),
                assertThrows(CFException.class, () -> view.doSubscriptionPayment(activity, upiPayment)).getMessage());
        // Initializing needs a callback to report card info to.
        assertEquals("Callback can't be null", assertThrows(CFException.class, () -> view.initialize(session, null)).getMessage());

        // clearData returns the view to the uninitialized state, so payments are refused until
        // initialize is called again.
        view.clearData();
        assertEquals("View is not initialized",
                assertThrows(CFException.class, () -> view.doSubscriptionPayment(activity, payment)).getMessage());
    }
}
