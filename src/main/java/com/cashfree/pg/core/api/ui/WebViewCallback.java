/*
 * Told when CFWebView starts and finishes loading a page.
 */
package com.cashfree.pg.core.api.ui;

public interface WebViewCallback {
    void onLoad();

    void onLoadFinished();
}
