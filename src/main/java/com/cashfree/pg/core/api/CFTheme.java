/*
 * Immutable set of four colour strings. The builder starts from default values, so a merchant
 * overrides only the colours they set. CFPayment builds a default theme for every payment, and
 * doSubscriptionPayment copies the payment's theme into CFPersistence for the screens.
 */
package com.cashfree.pg.core.api;

/**
 * Colours of the SDK's screens, as strings that {@code Color.parseColor} reads.
 */
public final class CFTheme {
    private final String navigationBarBackgroundColor;
    private final String navigationBarTextColor;
    private final String buttonBackgroundColor;
    private final String primaryTextColor;

    private CFTheme(String navigationBarBackgroundColor, String navigationBarTextColor,
                    String buttonBackgroundColor, String primaryTextColor) {
        this.navigationBarBackgroundColor = navigationBarBackgroundColor;
        this.navigationBarTextColor = navigationBarTextColor;
        this.buttonBackgroundColor = buttonBackgroundColor;
        this.primaryTextColor = primaryTextColor;
    }

    public String getNavigationBarBackgroundColor() {
        return navigationBarBackgroundColor;
    }

    public String getNavigationBarTextColor() {
        return navigationBarTextColor;
    }

    public String getButtonBackgroundColor() {
        return buttonBackgroundColor;
    }

    public String getPrimaryTextColor() {
        return primaryTextColor;
    }

    public static final class CFThemeBuilder {
        /**
         * Defaults are written in #RRGGBB form. The setters store whatever string they are given,
         * null included, in place of the default.
         */
        private String navigationBarBackgroundColor = "#6A3FD3";
        private String navigationBarTextColor = "#FFFFFF";
        private String buttonBackgroundColor = "#6A3FD3";
        private String primaryTextColor = "#11385B";

        /**
         * Each build makes a new theme from the current values, so one builder can produce several
         * themes.
         */
        public CFTheme build() {
            return new CFTheme(navigationBarBackgroundColor, navigationBarTextColor, buttonBackgroundColor, primaryTextColor);
        }

        public CFThemeBuilder setNavigationBarBackgroundColor(String color) {
            this.navigationBarBackgroundColor = color;
            return this;
        }

        public CFThemeBuilder setNavigationBarTextColor(String color) {
            this.navigationBarTextColor = color;
            return this;
        }

        public CFThemeBuilder setButtonBackgroundColor(String color) {
            this.buttonBackgroundColor = color;
            return this;
        }

        public CFThemeBuilder setPrimaryTextColor(String color) {
            this.primaryTextColor = color;
            return this;
        }
    }
}
