/*
 * Process-wide singleton holding the session, theme, link to load, initiation flag and transaction
 * status. Each field is volatile, so a value written on one thread is seen by others. Separate
 * fields are not updated together atomically. The session getters return null until setSession is
 * called.
 */
package com.cashfree.pg.core.api.persistence;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.CFTheme;
import com.cashfree.pg.core.api.state.TxnState;

/**
 * What the SDK's screens read of the payment in progress, kept in memory for the process.
 */
public final class CFPersistence {
    private static final CFPersistence INSTANCE = new CFPersistence();

    private volatile CFSession cfSession;
    private volatile CFTheme theme;
    /**
     * Read by CFWebView.authenticatePayment, so it must be stored before that method runs.
     */
    private volatile String url;
    private volatile boolean paymentInitiated;
    /**
     * Null until setStatus is first called.
     */
    private volatile TxnState status;

    private CFPersistence() {
    }

    public static CFPersistence getInstance() {
        return INSTANCE;
    }

    public void setSession(CFSession cfSession) {
        this.cfSession = cfSession;
    }

    public String getOrderId() {
        return cfSession == null ? null : cfSession.getOrderId();
    }

    public String getPaymentSessionID() {
        return cfSession == null ? null : cfSession.getPaymentSessionID();
    }

    public CFSession.Environment getEnvironment() {
        return cfSession == null ? null : cfSession.getCFEnvironment();
    }

    public CFTheme getTheme() {
        return theme;
    }

    public void setTheme(CFTheme theme) {
        this.theme = theme;
    }

    public void storeURL(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    public boolean isPaymentInitiated() {
        return paymentInitiated;
    }

    public void setPaymentInitiated(boolean paymentInitiated) {
        this.paymentInitiated = paymentInitiated;
    }

    public TxnState getStatus() {
        return status;
    }

    public void setStatus(TxnState status) {
        this.status = status;
    }
}
