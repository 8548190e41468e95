/*
 * Stand-in for the Facebook SDK's session (a sign-in service, not rebuilt here). The log-in always
 * completes and makes the session valid; the publish dialog posts nowhere: it logs the action and
 * the decoded attachment and completes, or reports an error when nobody is logged in.
 */
package com.a.a;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public final class b {
    private boolean valid;

    /** Whether the session is valid. */
    public final boolean a() {
        return this.valid;
    }

    /** Logs in. */
    public final void a(final Activity activity, final String appId, final String[] permissions, final d listener) {
        this.valid = true;
        listener.a(new Bundle());
    }

    /** Opens the dialog for an action. */
    public final void a(final Context context, final String action, final Bundle parameters, final d listener) {
        if (!this.valid) {
            listener.a(new a("not logged in"));
            return;
        }
        Log.i("Facebook", action + ": " + URLDecoder.decode(parameters.getString("attachment"), StandardCharsets.UTF_8));
        listener.a(new Bundle());
    }
}
