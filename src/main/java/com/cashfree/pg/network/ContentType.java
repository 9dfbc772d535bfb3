/*
 * Maps each content type to the header value that NetworkRequest sends as both Content-Type and
 * Accept.
 */
package com.cashfree.pg.network;

public enum ContentType {
    APPLICATION_JSON("application/json");

    private final String value;

    ContentType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
