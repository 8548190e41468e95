/*
 * Stand-in for the Facebook SDK's session (a sign-in service, not rebuilt here). The log-in always
 * completes and makes the session valid; the publish dialog posts nowhere: it logs the action and
 * the decoded attachment and completes, or reports an error when nobody is logged in.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public final class Facebook {
    private boolean valid;

    /** The members that CreditsScreen implements. */
    public interface DialogListener {
        /** The dialog completed. */
        void onComplete(Bundle values);

        /** The service answered with an error. */
        void onFacebookError(FacebookError error);

        /** The dialog failed. */
        void onError(DialogError error);

        /** The dialog was cancelled. */
        void onCancel();
    }

    public final boolean isSessionValid() {
        return this.valid;
    }

    /**
     * The app id and permissions are ignored, whereas the SDK asks the user to sign in for them.
     */
    public final void authorize(final Activity activity, final String appId, final String[] permissions, final DialogListener listener) {
        this.valid = true;
        listener.onComplete(new Bundle());
    }

    /** Opens the dialog for an action. */
    public final void dialog(final Context context, final String action, final Bundle parameters, final DialogListener listener) {
        if (!this.valid) {
            listener.onFacebookError(new FacebookError("not logged in"));
            return;
        }
        Log.i("Facebook", action + ": " + URLDecoder.decode(parameters.getString("attachment"), StandardCharsets.UTF_8));
        listener.onComplete(new Bundle());
    }
}
