/*
 * Starts a subscription payment in three steps. It picks a handler for the concrete payment type,
 * stores the session and theme in the process-wide CFPersistence, and opens the SDK's screens when
 * the handler's listener calls back. getHandler builds a NetworkService for each payment, and
 * every one of them gets this singleton's single-thread executor. doSubscriptionPayment returns
 * nothing about the outcome; results go to the callback registered earlier through
 * setSubscriptionCheckoutCallback. UPI collect opens the verification modal at once and reaches it
 * again later through single-top intents.
 */
package com.cashfree.pg.core.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cashfree.pg.core.api.base.CFPayment;
import com.cashfree.pg.core.api.callback.CFSubscriptionCheckoutCallback;
import com.cashfree.pg.core.api.exception.CFException;
import com.cashfree.pg.core.api.persistence.CFPersistence;
import com.cashfree.pg.core.api.subscription.card.CFSubsCardPayment;
import com.cashfree.pg.core.api.subscription.enach.CFSubsNetBankingPayment;
import com.cashfree.pg.core.api.subscription.upi.CFSubsUpi;
import com.cashfree.pg.core.api.subscription.upi.CFSubsUpiPayment;
import com.cashfree.pg.core.api.ui.CFSubsCoreModalActivity;
import com.cashfree.pg.core.api.ui.CFSubsCoreUpiPaymentActivity;
import com.cashfree.pg.core.api.ui.CashfreeSubscriptionVerificationActivity;
import com.cashfree.pg.core.api.utils.CFError;
import com.cashfree.pg.core.api.utils.CFSubscriptionCallbackUtil;
import com.cashfree.pg.core.hidden.network.NetworkService;
import com.cashfree.pg.core.hidden.payment.handler.BasePaymentHandler;
import com.cashfree.pg.core.hidden.payment.handler.CFSubsCardPaymentHandler;
import com.cashfree.pg.core.hidden.payment.handler.CFSubsNetBankingPaymentHandler;
import com.cashfree.pg.core.hidden.payment.handler.CFSubsUpiCollectPaymentHandler;
import com.cashfree.pg.core.hidden.payment.handler.CFSubsUpiIntentPaymentHandler;
import com.cashfree.pg.core.hidden.utils.Constants.ModalMode;
import com.cashfree.pg.network.NetworkUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The SDK's entry point: a merchant app registers its callback and hands a subscription payment
 * to {@link #doSubscriptionPayment}.
 */
public final class CFCorePaymentGatewayService {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final CFCorePaymentGatewayService INSTANCE = new CFCorePaymentGatewayService();
    /**
     * One worker thread for the life of the process. Every NetworkService made in getHandler
     * receives this same executor, so the tasks they submit queue behind one another.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    private CFCorePaymentGatewayService() {
    }

    public static CFCorePaymentGatewayService getInstance() {
        return INSTANCE;
    }

    /**
     * Stored in a static field of CFSubscriptionCallbackUtil. A later call replaces the earlier
     * callback, and with null set, results are only logged.
     */
    public void setSubscriptionCheckoutCallback(CFSubscriptionCheckoutCallback callback) {
        CFSubscriptionCallbackUtil.setCallback(callback);
    }

    /**
     * Throws INVALID_PAYMENT_OBJECT when getHandler gives null: for a null payment, or for a
     * CFPayment that is not card, net banking or UPI.
     */
    public void doSubscriptionPayment(Context context, CFPayment cfPayment) throws CFException {
        BasePaymentHandler handler = getHandler(context, cfPayment);
        if (handler == null) {
            throw CFError.INVALID_PAYMENT_OBJECT.getException();
        }
        // Session and theme are stored before initiatePayment, so they are already in place when
        // the listener opens a screen that reads them.
        CFPersistence persistence = CFPersistence.getInstance();
        persistence.setSession(cfPayment.getCfSession());
        persistence.setTheme(cfPayment.getTheme());
        // Only UPI collect shows the verification modal before the request goes out. Its listener
        // later starts the same modal again with extras.
        if (handler instanceof CFSubsUpiCollectPaymentHandler) {
            context.startActivity(modalIntent(context));
        }
        // The handler decides which of these two callbacks fires. The intents carry no session
        // data.
        handler.initiatePayment(new BasePaymentHandler.InitiatePaymentListener() {
            @Override
            public void onSubsWebVerification() {
                context.startActivity(screen(context, CashfreeSubscriptionVerificationActivity.class));
            }

            @Override
            public void onSubsUpiIntent(String upiId, String uri) {
                // The app link becomes an ACTION_VIEW intent, nested as an extra inside the intent
                // that opens the UPI screen.
                context.startActivity(screen(context, CFSubsCoreUpiPaymentActivity.class)
                        .putExtra("upi_intent", new Intent(Intent.ACTION_VIEW, Uri.parse(uri))));
            }
        });
    }

    /**
     * A new NetworkService is built per payment, so its headers come from this payment's session.
     */
    private BasePaymentHandler getHandler(Context context, CFPayment cfPayment) {
        if (cfPayment == null) {
            return null;
        }
        // The connectivity lambda keeps the application context rather than the caller's, so it
        // does not hold on to an Activity.
        Context appContext = context.getApplicationContext();
        NetworkService networkService = new NetworkService(cfPayment.getCfSession(),
                () -> NetworkUtil.isNetworkConnected(appContext), executorService);
        if (cfPayment instanceof CFSubsCardPayment) {
            return CFSubsCardPaymentHandler.GET((CFSubsCardPayment) cfPayment, networkService);
        }
        if (cfPayment instanceof CFSubsNetBankingPayment) {
            return CFSubsNetBankingPaymentHandler.GET((CFSubsNetBankingPayment) cfPayment, networkService);
        }
        // Any payment type other than card, net banking or UPI has no handler, and the caller
        // turns null into an exception.
        if (!(cfPayment instanceof CFSubsUpiPayment)) {
            return null;
        }
        CFSubsUpiPayment upiPayment = (CFSubsUpiPayment) cfPayment;
        // Any mode other than INTENT goes to the collect handler.
        if (upiPayment.getCfSubsUpi().getMode() == CFSubsUpi.Mode.INTENT) {
            return CFSubsUpiIntentPaymentHandler.GET(upiPayment, networkService);
        }
        // The collect screen is on top when the answer comes: it hears of it as a new intent
        return CFSubsUpiCollectPaymentHandler.GET(upiPayment, networkService,
                new CFSubsUpiCollectPaymentHandler.SubsUpiCollectListener() {
                    @Override
                    public void onCollectAPIError(JSONObject responseError) {
                        // The error JSON travels as a string extra, because an Intent extra cannot
                        // hold a JSONObject.
                        context.startActivity(modalIntent(context).putExtra("api_error_data", responseError.toString()));
                    }

                    @Override
                    public void onPoll() {
                        // Tells the modal, already on top, to begin verifying the collect request.
                        context.startActivity(modalIntent(context).putExtra("verify_collect", true));
                    }
                });
    }

    /**
     * The mode goes as the enum constant's name, so the modal must read it back by that same name.
     */
    private static Intent modalIntent(Context context) {
        return screen(context, CFSubsCoreModalActivity.class)
                .putExtra("mode", ModalMode.PAYMENT_VERIFICATION.name())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    private static Intent screen(Context context, Class<? extends Activity> activity) {
        Intent intent = new Intent(context, activity);
        // Starting an activity from a non-Activity context, such as the application context, needs
        // NEW_TASK. An Activity context keeps the screen in the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
