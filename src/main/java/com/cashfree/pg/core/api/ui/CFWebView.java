/*
 * Web view whose authenticatePayment turns on JavaScript and DOM storage, reports page start and
 * finish to an optional WebViewCallback, and loads the URL held in CFPersistence. The callback may
 * be set before or after authenticatePayment, since the client reads the field at each page event.
 */
package com.cashfree.pg.core.api.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cashfree.pg.core.api.persistence.CFPersistence;

/**
 * The web view in which the customer authenticates a subscription payment.
 */
public class CFWebView extends WebView {
    private WebViewCallback webViewCallback;

    public CFWebView(Context context) {
        super(context);
    }

    public CFWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWebViewCallback(WebViewCallback webViewCallback) {
        this.webViewCallback = webViewCallback;
    }

    /**
     * Loads the stored payment link, with JavaScript on for the page's bridge.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void authenticatePayment() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // Replaces any WebViewClient set earlier on this view.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // With no callback set, page events pass silently.
                if (webViewCallback != null) {
                    webViewCallback.onLoad();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (webViewCallback != null) {
                    webViewCallback.onLoadFinished();
                }
            }
        });
        // The URL is read at call time, so CFPersistence.storeURL must have run first.
        loadUrl(CFPersistence.getInstance().getURL());
    }
}
