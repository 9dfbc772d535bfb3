/*
 * Base of every payment the SDK accepts. It holds the session, a theme that starts from the
 * builder's defaults, and the SDK flow that getSource turns into a platform tag.
 */
package com.cashfree.pg.core.api.base;

import com.cashfree.pg.base.MapRequestBody;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.CFTheme;

import java.util.Locale;

public abstract class CFPayment implements MapRequestBody {
    private final CFSession cfSession;
    private CFTheme theme = new CFTheme.CFThemeBuilder().build();
    /**
     * CORE is the only flow defined, so unless changed this is what getSource reports.
     */
    private CFSDKFlow cfSDKFlow = CFSDKFlow.CORE;

    protected CFPayment(CFSession cfSession) {
        this.cfSession = cfSession;
    }

    public CFSession getCfSession() {
        return cfSession;
    }

    public CFTheme getTheme() {
        return theme;
    }

    public void setTheme(CFTheme theme) {
        this.theme = theme;
    }

    public CFSDKFlow getCfSDKFlow() {
        return cfSDKFlow;
    }

    public void setCfSDKFlow(CFSDKFlow cfSDKFlow) {
        this.cfSDKFlow = cfSDKFlow;
    }

    /**
     * @return the SDK flavour that the payment request names as its platform
     */
    public String getSource() {
        // With CORE this gives "android-core". The ROOT locale keeps lower-casing the same
        // whatever the device language is.
        return "android-" + cfSDKFlow.name().toLowerCase(Locale.ROOT);
    }

    public enum CFSDKFlow {
        CORE
    }
}
