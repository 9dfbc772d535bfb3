/*
 * Describes one UPI app: its package name, its icon as a string and its display name, all fixed at
 * construction.
 */
package com.cashfree.pg.core.api.utils;

public class CFUPIApp {
    private final String appPackage;
    private final String icon;
    private final String appName;

    public CFUPIApp(String appPackage, String icon, String appName) {
        this.appPackage = appPackage;
        this.icon = icon;
        this.appName = appName;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getIcon() {
        return icon;
    }

    public String getAppName() {
        return appName;
    }
}
