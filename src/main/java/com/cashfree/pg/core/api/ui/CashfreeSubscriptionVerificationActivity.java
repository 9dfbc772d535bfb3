/*
 * Hosts a web view that authenticates a subscription payment and turns the page's JavaScript
 * messages into subscription callbacks. onCreate sets up insets, the layout, the toolbar, the
 * theme, the loader callbacks and the back-press handler, then calls authenticatePayment. A bridge
 * exposed to the page as "Android" stores the latest response: onResponseReceived also ends the
 * flow through onVerifyPayment, while onSubscriptionStatus only records it for a later exit. Back
 * presses and the up button open a confirm dialog; confirming sends verify when a response is
 * stored, otherwise a cancellation failure. onDestroy clears the stored response and detaches the
 * bridge callback.
 */
package com.cashfree.pg.core.api.ui;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import com.cashfree.pg.core.R;
import com.cashfree.pg.core.api.CFTheme;
import com.cashfree.pg.core.api.persistence.CFPersistence;
import com.cashfree.pg.core.api.subscription.CFSubscriptionElementPaymentJSInterfaceImpl;
import com.cashfree.pg.core.api.utils.AnalyticsUtil;
import com.cashfree.pg.core.api.utils.CFSubscriptionCallbackUtil;
import com.cashfree.pg.core.api.utils.CFSubscriptionResponse;
import com.cashfree.pg.core.api.utils.CFUtil;
import com.cashfree.pg.core.hidden.analytics.UserEvents;
import com.google.android.material.appbar.MaterialToolbar;

import logger.CFLoggerService;

public class CashfreeSubscriptionVerificationActivity extends AppCompatActivity {

    private MaterialToolbar toolbar;
    private FrameLayout loaderView;

    private CFWebView cfWebView;

    private final CFPersistence cfPersistence = CFPersistence.getInstance();

    private AlertDialog exitDialog;

    private final String TAG = "CashfreeSubscriptionVerificationActivity";

    private CFSubscriptionElementPaymentJSInterfaceImpl paymentJSInterface;

    /**
     * Latest response passed in by the bridge; a non-null value makes the exit dialog report
     * verify instead of cancellation.
     */
    private CFSubscriptionResponse subscriptionResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyEdgeToEdgeInsets();
        setContentView(R.layout.activity_cf_subscription_verification);
        // initView must run before the toolbar, theme and web view setup that read its fields, and
        // it attaches the JavaScript bridge before authenticatePayment loads the page. An
        // interface added with addJavascriptInterface only becomes visible to pages loaded after
        // it is added.
        initView();
        handleToolbar();
        handleTheme();
        handleWebViewCallback();
        addBackPressDispatcher();
        cfWebView.authenticatePayment();
    }

    private void addBackPressDispatcher() {
        getOnBackPressedDispatcher().addCallback(
                this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        showExitDialog();
                    }
                }
        );
    }

    private void applyEdgeToEdgeInsets() {
        // Applies only from API 35, where apps targeting that level are drawn edge to edge.
        // Padding by the combined system bar, display cutout and keyboard insets keeps content out
        // from under them, and the insets are returned unconsumed for child views.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            try {
                View mainView = findViewById(android.R.id.content);
                ViewCompat.setOnApplyWindowInsetsListener(mainView, (v, insets) -> {
                    int systemBarsAndDisplayCutout = WindowInsetsCompat.Type.systemBars() |
                            WindowInsetsCompat.Type.displayCutout() |
                            WindowInsetsCompat.Type.ime();
                    Insets padding = insets.getInsets(systemBarsAndDisplayCutout);
                    v.setPadding(padding.left, padding.top, padding.right, padding.bottom);
                    return insets;
                });
            } catch (Exception e) {
                CFLoggerService.getInstance().logError(TAG, e.getMessage());
            }

        }
    }

    /**
     * Below API 35 the window colors the status bar itself; from API 35 a view sized to the status
     * bar inset is placed in the decor view instead.
     */
    private void applyStatusBarColor(Window window, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // The status bar color can no longer be set directly, so a colored view is drawn behind it
            try {
                View decorView = window.getDecorView();
                ViewCompat.setOnApplyWindowInsetsListener(decorView, (v, insets) -> {
                    // The status bar height comes from the top status-bar inset each time insets
                    // are dispatched; the new view is given that height and then the color.
                    int statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
                    View statusBarBackground = new View(this);

                    if (decorView instanceof ViewGroup) {
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                statusBarHeight
                        );
                        ((ViewGroup) decorView).addView(statusBarBackground, params);
                    }

                    statusBarBackground.setBackgroundColor(color);
                    statusBarBackground.getLayoutParams().height = statusBarHeight;
                    statusBarBackground.requestLayout();

                    return insets;
                });
            } catch (Exception e) {
                CFLoggerService.getInstance().logError("cashfree_subscription", e.getMessage());
            }
        } else {
            window.setStatusBarColor(color);
        }
    }

    /**
     * A null response sends no callback and leaves the activity open.
     */
    private void checkAndTriggerCallback(CFSubscriptionResponse subscriptionResponse) {
        if (subscriptionResponse != null) {
            onVerifyPayment(subscriptionResponse);
        }
    }

    /**
     * A fresh dialog is built on each show. "Yes" sends verify when the bridge has stored a
     * response and a cancellation otherwise; "No" just closes the dialog.
     */
    private void createExitDialog() {
        exitDialog = new AlertDialog.Builder(this)
                .setTitle("Exiting subscription payment")
                .setMessage("Are you sure you want to exit payment?")
                .setPositiveButton("Yes", (dialog, which) -> {
                    if (subscriptionResponse != null) {
                        checkAndTriggerCallback(subscriptionResponse);
                    } else {
                        transactionCancelled();
                    }
                })
                .setNegativeButton("No", null)
                .create();
    }

    private void handleTheme() {
        CFTheme cfTheme = cfPersistence.getTheme();
        if (cfTheme != null) {
            setTheme(toolbar, cfTheme);
        }
    }

    private void handleToolbar() {
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("");
            }
        }
    }

    /**
     * The loader overlay shown by initView stays up until the web view reports that loading has
     * finished, and it reappears whenever a new load starts.
     */
    private void handleWebViewCallback() {
        WebViewCallback callback = new WebViewCallback() {
            @Override
            public void onLoad() {
                if (loaderView != null) {
                    loaderView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadFinished() {
                if (loaderView != null) {
                    loaderView.setVisibility(View.GONE);
                }
            }
        };
        cfWebView.setWebViewCallback(callback);
    }

    private void hideExitDialog() {
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }

    /**
     * Both bridge methods store the response on the activity; only onResponseReceived also
     * finishes the flow.
     */
    private void initAndSetPaymentJsBridge() {
        paymentJSInterface = new CFSubscriptionElementPaymentJSInterfaceImpl(
                new CFSubscriptionElementPaymentJSInterfaceImpl.CFSubscriptionInterface() {
                    @Override
                    public void onResponseReceived(CFSubscriptionResponse subscriptionResponse) {
                        CashfreeSubscriptionVerificationActivity.this.subscriptionResponse = subscriptionResponse;
                        checkAndTriggerCallback(subscriptionResponse);
                    }

                    @Override
                    public void onSubscriptionStatus(CFSubscriptionResponse subscriptionResponse) {
                        CashfreeSubscriptionVerificationActivity.this.subscriptionResponse = subscriptionResponse;
                    }
                }
        );
        cfWebView.addJavascriptInterface(paymentJSInterface, "Android");
    }

    private void initView() {
        toolbar = findViewById(R.id.cf_subscription_toolbar);
        loaderView = findViewById(R.id.cf_subscription_loader);
        cfWebView = findViewById(R.id.cf_subscription_web_view);
        loaderView.setVisibility(View.VISIBLE);

        initAndSetPaymentJsBridge();
    }

    /**
     * Sends the verify callback, then clears the initiated flag so a new payment can start, and
     * finishes.
     */
    private void onVerifyPayment(CFSubscriptionResponse subscriptionResponse) {
        CFSubscriptionCallbackUtil.sendOnVerify(subscriptionResponse);
        cfPersistence.setPaymentInitiated(false);
        finish();
    }

    /**
     * Must run after show, because the dialog's buttons are not created before then. Both buttons
     * take the theme's button background color; a color string that fails to parse is logged and
     * the default colors remain.
     */
    private void setExitDialogTheme() {
        try {
            CFTheme theme = cfPersistence.getTheme();
            if (theme != null) {
                TextView positiveButton = exitDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (positiveButton != null) {
                    positiveButton.setTextColor(Color.parseColor(theme.getButtonBackgroundColor()));
                }

                TextView negativeButton = exitDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (negativeButton != null) {
                    negativeButton.setTextColor(Color.parseColor(theme.getButtonBackgroundColor()));
                }
            }
        } catch (Exception e) {
            CFLoggerService.getInstance().logError("cashfree_subscription", e.getMessage());
        }
    }

    private void setStatusBarColor(int colorCode) {
        Window window = getWindow();
        if (window != null) {
            applyStatusBarColor(window, colorCode);
        }
    }

    /**
     * The toolbar tint has two states: enabled maps to the navigation bar background color and
     * disabled to white. The spinner is filtered with the same color using MULTIPLY, and the
     * title, toolbar text and up arrow use the navigation text color.
     */
    private void setTheme(MaterialToolbar toolbar, CFTheme theme) {
        int color = Color.parseColor(theme.getNavigationBarBackgroundColor());
        int whiteColor = Color.parseColor("#ffffff");
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled}
        };
        int[] colors = new int[]{
                color,
                whiteColor
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);

        ProgressBar progressBar = findViewById(R.id.cf_subscription_progress_bar);
        Drawable progressDrawable = progressBar.getIndeterminateDrawable();
        progressDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        ViewCompat.setBackgroundTintList(toolbar,colorStateList);

        int navColor = Color.parseColor(theme.getNavigationBarTextColor());
        TextView title = findViewById(R.id.tv_toolbar_title);
        title.setTextColor(navColor);
        toolbar.setTitleTextColor(navColor);

        if (toolbar.getNavigationIcon() != null) {
            Drawable upArrow = toolbar.getNavigationIcon();
            DrawableCompat.setTint(upArrow, navColor);
        }

        // The status bar gets the same color as the toolbar background.
        setStatusBarColor(color);
    }

    private void showExitDialog() {
        createExitDialog();
        // A dialog shown on a finishing or destroyed activity would have no valid window, so it is
        // only shown while the activity is alive.
        if (!this.isFinishing() && !isDestroyed()) {
            if (exitDialog != null) {
                exitDialog.show();
                setExitDialogTheme();
            }
        }
    }

    /**
     * Builds the cancelled error JSON, converts it to a CFErrorResponse and sends the failure
     * callback after finish is requested, then records the cancellation for analytics.
     */
    private void transactionCancelled() {
        finish();
        CFSubscriptionCallbackUtil.sendOnFailure(CFUtil.getResponseFromError(CFUtil.getCancelledResponse()));
        AnalyticsUtil.addEvent(UserEvents.USER_CANCELLED_TRANSACTION);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the stored response and the bridge's callback stops later page messages from
        // acting on this destroyed activity.
        subscriptionResponse = null;
        if (paymentJSInterface != null) {
            paymentJSInterface.removeCallback();
            paymentJSInterface = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow calls onBackPressed, which goes through the back-press dispatcher to the
        // same exit dialog as system back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The exit dialog is dismissed whenever the activity stops; showExitDialog builds a new
        // one the next time it is needed.
        hideExitDialog();
    }
}
