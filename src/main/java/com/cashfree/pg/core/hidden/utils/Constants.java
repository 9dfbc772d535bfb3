/*
 * Groups two enums: the channel values link and collect, and the modal modes.
 */
package com.cashfree.pg.core.hidden.utils;

public final class Constants {
    private Constants() {
    }

    public enum Channel {
        link,
        collect
    }

    public enum ModalMode {
        PAYMENT_VERIFICATION,
        UNKNOWN
    }
}
