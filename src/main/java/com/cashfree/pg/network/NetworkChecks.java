/*
 * Asked by NetworkRequest before a call; false reports onNetworkNotConnected without connecting.
 */
package com.cashfree.pg.network;

public interface NetworkChecks {
    boolean isNetworkConnected();
}
