/*
 * Lets a request object describe itself as readable text.
 */
package com.cashfree.pg.base;

public interface MapRequestBody {
    String getDescription();
}
