/*
 * Stand-in for the Facebook SDK's error from the service (a sign-in service, not rebuilt here).
 */
package com.a.a;

public class a extends Exception {
    public a(final String message) {
        super(message);
    }
}
