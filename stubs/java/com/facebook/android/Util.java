/*
 * Stand-in for the Facebook SDK's alert helper (a sign-in service, not rebuilt here).
 */
package com.facebook.android;

import android.app.AlertDialog;
import android.content.Context;

public final class Util {
    public static void showAlert(final Context context, final String title, final String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).show();
    }
}
