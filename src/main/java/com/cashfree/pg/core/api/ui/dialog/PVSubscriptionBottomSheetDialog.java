/*
 * Shows a bottom sheet that cannot be cancelled while a subscription payment is verified, and
 * reports the outcome through PaymentVerificationListener. onCreate binds the views, themes them
 * and builds two timers. One is a five-minute visible countdown that starts at once. The other is
 * a reconciliation poller from SubsPaymentVerificationDAO that stays idle until startVerifyRecon
 * starts it. Poll results move to the UI thread and play a circular reveal of the success or
 * failure layout; a second after the animation ends, the listener is told and the dialog dismisses
 * itself. Every dismissal cancels both timers through the dismiss listener.
 */
package com.cashfree.pg.core.api.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.cashfree.pg.core.R;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.CFTheme;
import com.cashfree.pg.core.api.persistence.CFPersistence;
import com.cashfree.pg.core.api.state.TxnState;
import com.cashfree.pg.core.api.ui.PaymentInitiationData;
import com.cashfree.pg.core.api.utils.AnalyticsUtil;
import com.cashfree.pg.core.api.utils.ThreadUtil;
import com.cashfree.pg.core.api.view.CFNetworkImageView;
import com.cashfree.pg.core.hidden.analytics.UserEvents;
import com.cashfree.pg.core.hidden.dao.SubsPaymentVerificationDAO;
import com.cashfree.pg.network.NetworkUtil;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import java.util.Locale;
import java.util.concurrent.Executors;

public class PVSubscriptionBottomSheetDialog extends BottomSheetDialog {

    private final PaymentInitiationData paymentInitiationData;
    private final CFTheme cfTheme;
    final PaymentVerificationListener paymentVerificationListener;

    private CFNetworkImageView cfNetworkImageView;
    private MaterialButton btnCancel;
    private ProgressBar progressBar;
    private TextView tvTimer;
    private LinearLayoutCompat llTimer;
    private TextView tvMessage;
    /**
     * Polling timer from the DAO; it is null until onCreate runs and does not run until
     * startVerifyRecon starts it.
     */
    private CountDownTimer reconTimer;
    /**
     * Drives the on-screen countdown, and its finish is a separate five-minute timeout that fails
     * the verification.
     */
    private CountDownTimer textTimer;
    final CFSession cfSession;
    private final SubsPaymentVerificationDAO paymentVerificationDAO;
    /**
     * Outcome overlays are assigned in onCreate, so the reveal methods rely on onCreate having
     * run.
     */
    CoordinatorLayout successCoordinatorLayout;
    CoordinatorLayout failureCoordinatorLayout;


    public PVSubscriptionBottomSheetDialog(Context context,
                                           PaymentInitiationData paymentInitiationData,
                                           CFSession cfSession,
                                           CFTheme cfTheme,
                                           PaymentVerificationListener paymentVerificationListener) {
        super(context);

        this.paymentInitiationData = paymentInitiationData;
        this.cfSession = cfSession;
        this.cfTheme = cfTheme;
        this.paymentVerificationListener = paymentVerificationListener;
        // Each dialog gets its own single-thread executor for recon calls, and connectivity is
        // checked each time the lambda is invoked rather than once here.
        this.paymentVerificationDAO = new SubsPaymentVerificationDAO(
                Executors.newSingleThreadExecutor(),
                () -> NetworkUtil.isNetworkConnected(context.getApplicationContext())
        );
    }

    /**
     * Does nothing once the dialog is no longer showing, so a poll result that arrives after
     * dismissal plays no animation and makes no callback.
     */
    final void doCircularFailureReveal() {
        if (isShowing()) {
            // Centre in parent coordinates, e.g. left 0 and right 1080 give cx 540. The end radius
            // is the larger side, e.g. 1080 for a 1080x600 view, which is always at least the
            // centre-to-corner distance, so the whole view is covered.
            int cx = (failureCoordinatorLayout.getLeft() + failureCoordinatorLayout.getRight()) / 2;
            int cy = (failureCoordinatorLayout.getTop() + failureCoordinatorLayout.getBottom()) / 2;
            int finalRadius = Math.max(failureCoordinatorLayout.getWidth(), failureCoordinatorLayout.getHeight());
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(failureCoordinatorLayout,
                            cx, cy, 0, finalRadius);
            anim.setDuration(500L);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Holds the revealed state for one second before reporting failure and
                    // closing.
                    failureCoordinatorLayout.postDelayed(() -> {
                        paymentVerificationListener.onPVFailed();
                        dismiss();
                    }, 1_000L);
                }
            });
            // The overlay is made visible before the reveal starts, and the second isShowing check
            // skips the start if the dialog closed in between.
            failureCoordinatorLayout.setVisibility(View.VISIBLE);

            if (isShowing()) {
                anim.start();
            }
        }
    }

    /**
     * Plays the same reveal on the success overlay; after the hold it records TxnState.SUCCESS in
     * CFPersistence before passing the session's order id to onPVVerified, so the stored status is
     * set by the time the listener runs.
     */
    final void doCircularSuccessReveal(CFSession cfSession) {
        if (isShowing()) {
            int cx = (successCoordinatorLayout.getLeft() + successCoordinatorLayout.getRight()) / 2;
            int cy = (successCoordinatorLayout.getTop() + successCoordinatorLayout.getBottom()) / 2;

            int finalRadius = Math.max(successCoordinatorLayout.getWidth(), successCoordinatorLayout.getHeight());

            Animator anim =
                    ViewAnimationUtils.createCircularReveal(successCoordinatorLayout,
                            cx, cy, 0, finalRadius);
            anim.setDuration(500L);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    successCoordinatorLayout.postDelayed(() -> {
                        CFPersistence.getInstance().setStatus(TxnState.SUCCESS);
                        paymentVerificationListener.onPVVerified(cfSession.getOrderId());
                        dismiss();
                    }, 1_000L);
                }
            });

            successCoordinatorLayout.setVisibility(View.VISIBLE);
            anim.start();
        }
    }

    private void setListeners() {
        // Cancel is the only user path out, since back press and outside taps are disabled in
        // onCreate; the listener hears onPVCancelled and the dismiss listener then stops both
        // timers.
        btnCancel.setOnClickListener((view) -> {
            paymentVerificationListener.onPVCancelled();
            this.dismiss();
        });
    }

    /**
     * Color.parseColor throws on a malformed theme colour string, which would surface here during
     * onCreate. The navigation bar colour tints the timer pill and its text through the enabled
     * state and tints the spinner with MULTIPLY; the message text takes the primary text colour.
     */
    private void setTheme() {
        int[] colors = new int[]{
                Color.parseColor(this.cfTheme.getNavigationBarBackgroundColor()),
                Color.GRAY
        };

        int textColor = Color.parseColor(this.cfTheme.getPrimaryTextColor());

        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);

        ViewCompat.setBackgroundTintList(llTimer, colorStateList);

        progressBar.getIndeterminateDrawable().setColorFilter(
                colors[0],
                PorterDuff.Mode.MULTIPLY
        );

        tvTimer.setTextColor(colorStateList);
        tvMessage.setTextColor(textColor);
    }

    private void setUI() {
        // Only UPI collect swaps the logo; other modes keep whatever the layout sets.
        switch (paymentInitiationData.getPaymentMode()) {
            case UPI_COLLECT:
                cfNetworkImageView.setImageResource(R.drawable.cfupi);
                break;
        }
    }

    /**
     * Builds, but does not start, a five-minute poller. Outcomes are posted to the UI thread
     * because the reveal methods touch views, and pending results change nothing on screen.
     */
    private CountDownTimer startSubsRecon() {
        return paymentVerificationDAO.startSubsRecon(cfSession, 5, new SubsPaymentVerificationDAO.PollingListener() {
            @Override
            public void onComplete() {
                ThreadUtil.runOnUIThread(() -> doCircularSuccessReveal(cfSession));
            }

            @Override
            public void onFail() {
                ThreadUtil.runOnUIThread(PVSubscriptionBottomSheetDialog.this::doCircularFailureReveal);
            }

            @Override
            public void onPending() {
                //Noop
            }
        });
    }

    private void verifySubsPayment() {
        reconTimer = startSubsRecon();
        // A five-minute countdown ticking every second starts at once, whether or not polling has
        // begun.
        textTimer = new CountDownTimer(5 * 60_000L, 1_000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // E.g. 125000 ms left gives 2 minutes and 125 % 60 = 5 seconds, shown as 02:05.
                int minutes = (int) (millisUntilFinished / (60 * 1000));
                int seconds = (int) ((millisUntilFinished / 1000) % 60);
                tvTimer.setText(String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds));
            }

            @Override
            public void onFinish() {
                tvTimer.setText(String.format(Locale.getDefault(), "%02d:%02d", 0, 0));
                paymentVerificationListener.onPVFailed();
                PVSubscriptionBottomSheetDialog.this.dismiss();
            }
        }.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cf_dialog_item_pv);

        cfNetworkImageView = findViewById(R.id.iv_logo);
        btnCancel = findViewById(R.id.btn_cancel);
        progressBar = findViewById(R.id.pb_pv);
        tvTimer = findViewById(R.id.tv_time);
        tvMessage = findViewById(R.id.tv_message);
        llTimer = findViewById(R.id.ll_timer);
        successCoordinatorLayout = findViewById(R.id.cf_crcl_success);
        failureCoordinatorLayout = findViewById(R.id.cf_crcl_failure);

        // Back press and outside taps cannot close the sheet, so it ends only through cancel, a
        // poll result or the timeout.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Cancelling here covers every exit path, so neither timer keeps running once the sheet is
        // gone.
        setOnDismissListener(dialog -> {
            if (null != reconTimer) {
                reconTimer.cancel();
            }

            if (null != textTimer) {
                textTimer.cancel();
            }
        });

        // These need the views bound above; verifySubsPayment starts the visible countdown right
        // away.
        setUI();
        setTheme();
        setListeners();
        verifySubsPayment();
    }

    /**
     * Starts the poller built in onCreate; before onCreate reconTimer is null and this does
     * nothing. Any exception from start is swallowed, and the analytics event is logged only when
     * start returns normally.
     */
    public void startVerifyRecon() {
        if (null != reconTimer) {
            try {
                reconTimer.start();
                AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_RECON_VERIFICATION_STARTED);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Verified comes from the success reveal with the session's order id, cancelled comes from the
     * button, and failed comes from the failure reveal or the five-minute countdown.
     */
    public interface PaymentVerificationListener {
        void onPVVerified(String orderId);

        void onPVCancelled();

        void onPVFailed();
    }
}
