/*
 * Stand-in for the Facebook SDK's error from the service (a sign-in service, not rebuilt here).
 */
package com.facebook.android;

public class FacebookError extends Exception {
    public FacebookError(final String message) {
        super(message);
    }
}
