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

import androidx.activity.o_2;
import androidx.appcompat.app.c_2;
import androidx.appcompat.app.d_2;
import androidx.core.view.H0_2;
import androidx.core.view.g0_2;

import com.cashfree.pg.core.R_2;
import com.cashfree.pg.core.api.CFTheme;
import com.cashfree.pg.core.api.persistence.CFPersistence;
import com.cashfree.pg.core.api.subscription.CFSubscriptionElementPaymentJSInterfaceImpl;
import com.cashfree.pg.core.api.utils.AnalyticsUtil;
import com.cashfree.pg.core.api.utils.CFSubscriptionCallbackUtil;
import com.cashfree.pg.core.api.utils.CFSubscriptionResponse;
import com.cashfree.pg.core.api.utils.CFUtil;
import com.cashfree.pg.core.hidden.analytics.UserEvents;
import com.google.android.material.appbar.MaterialToolbar;

import R0.a_2;
import z.b_2;

public class CashfreeSubscriptionVerificationActivity extends d_2 {

    private MaterialToolbar toolbar;
    private FrameLayout loaderView;

    private CFWebView cfWebView;

    private final CFPersistence cfPersistence = CFPersistence.getInstance();

    private c_2 exitDialog;

    private final String TAG = "CashfreeSubscriptionVerificationActivity";

    private CFSubscriptionElementPaymentJSInterfaceImpl paymentJSInterface;

    private CFSubscriptionResponse subscriptionResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyEdgeToEdgeInsets();
        setContentView(R_2.layout.activity_cf_subscription_verification);
        initView();
        handleToolbar();
        handleTheme();
        handleWebViewCallback();
        addBackPressDispatcher();
        cfWebView.authenticatePayment();
    }

    private void addBackPressDispatcher() {
        getOnBackPressedDispatcher().i(
                this,
                new o_2(true) {
                    @Override
                    public void handleOnBackPressed() {
                        showExitDialog();
                    }
                }
        );
    }

    private void applyEdgeToEdgeInsets() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            try {
                View mainView = findViewById(android.R.id.content);
                g0_2.w0(mainView, (v, insets) -> {
                    int systemBarsAndDisplayCutout = H0_2.s_2.h() |
                            H0_2.s_2.b() |
                            H0_2.s_2.c();
                    b_2 padding = insets.g(systemBarsAndDisplayCutout);
                    v.setPadding(padding.a, padding.b, padding.c, padding.d);
                    return insets;
                });
            } catch (Exception e) {
                a_2.c().b(TAG, e.getMessage());
            }

        }
    }

    private void applyStatusBarColor(Window window, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // The status bar color can no longer be set directly, so a colored view is drawn behind it
            try {
                View decorView = window.getDecorView();
                g0_2.w0(decorView, (v, insets) -> {
                    int statusBarHeight = insets.g(H0_2.s_2.g()).b;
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
                a_2.c().b("cashfree_subscription", e.getMessage());
            }
        } else {
            window.setStatusBarColor(color);
        }
    }

    private void checkAndTriggerCallback(CFSubscriptionResponse subscriptionResponse) {
        if (subscriptionResponse != null) {
            onVerifyPayment(subscriptionResponse);
        }
    }

    private void createExitDialog() {
        exitDialog = (new c_2.a_2(this))
                .m("Exiting subscription payment")
                .g("Are you sure you want to exit payment?")
                .k("Yes", (dialog, which) -> {
                    if (subscriptionResponse != null) {
                        checkAndTriggerCallback(subscriptionResponse);
                    } else {
                        transactionCancelled();
                    }
                })
                .h("No", null)
                .a();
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
                getSupportActionBar().r(true);
                getSupportActionBar().u("");
            }
        }
    }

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
        toolbar = findViewById(R_2.id.cf_subscription_toolbar);
        loaderView = findViewById(R_2.id.cf_subscription_loader);
        cfWebView = findViewById(R_2.id.cf_subscription_web_view);
        loaderView.setVisibility(View.VISIBLE);

        initAndSetPaymentJsBridge();
    }

    private void onVerifyPayment(CFSubscriptionResponse subscriptionResponse) {
        CFSubscriptionCallbackUtil.sendOnVerify(subscriptionResponse);
        cfPersistence.setPaymentInitiated(false);
        finish();
    }

    private void setExitDialogTheme() {
        try {
            CFTheme theme = cfPersistence.getTheme();
            if (theme != null) {
                TextView positiveButton = exitDialog.e(DialogInterface.BUTTON_POSITIVE);
                if (positiveButton != null) {
                    positiveButton.setTextColor(Color.parseColor(theme.getButtonBackgroundColor()));
                }

                TextView negativeButton = exitDialog.e(DialogInterface.BUTTON_NEGATIVE);
                if (negativeButton != null) {
                    negativeButton.setTextColor(Color.parseColor(theme.getButtonBackgroundColor()));
                }
            }
        } catch (Exception e) {
            a_2.c().b("cashfree_subscription", e.getMessage());
        }
    }

    private void setStatusBarColor(int colorCode) {
        Window window = getWindow();
        if (window != null) {
            applyStatusBarColor(window, colorCode);
        }
    }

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

        ProgressBar progressBar = findViewById(R_2.id.cf_subscription_progress_bar);
        Drawable progressDrawable = progressBar.getIndeterminateDrawable();
        progressDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        g0_2.p0(toolbar,colorStateList);

        int navColor = Color.parseColor(theme.getNavigationBarTextColor());
        TextView title = findViewById(R_2.id.tv_toolbar_title);
        title.setTextColor(navColor);
        toolbar.setTitleTextColor(navColor);

        if (toolbar.getNavigationIcon() != null) {
            Drawable upArrow = toolbar.getNavigationIcon();
            A.a_2.n(upArrow, navColor);
        }

        setStatusBarColor(color);
    }

    private void showExitDialog() {
        createExitDialog();
        if (!this.isFinishing() && !isDestroyed()) {
            if (exitDialog != null) {
                exitDialog.show();
                setExitDialogTheme();
            }
        }
    }

    private void transactionCancelled() {
        finish();
        CFSubscriptionCallbackUtil.sendOnFailure(CFUtil.getResponseFromError(CFUtil.getCancelledResponse()));
        AnalyticsUtil.addEvent(UserEvents.USER_CANCELLED_TRANSACTION);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        subscriptionResponse = null;
        if (paymentJSInterface != null) {
            paymentJSInterface.removeCallback();
            paymentJSInterface = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideExitDialog();
    }
}
