/*
 * Stand-in for the Facebook SDK's alert helper (a sign-in service, not rebuilt here).
 */
package com.a.a;

import android.app.AlertDialog;
import android.content.Context;

public final class h {
    public static void a(final Context context, final String title, final String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).show();
    }
}
