package com.dravavel.impossiblegamelevelpack;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The Yes button of the "No Twitter App Found" dialog: opens the market's search for a Twitter app.
 */
final class TwitterInstallListener implements DialogInterface.OnClickListener {
    final CreditsScreen owner;

    TwitterInstallListener(final CreditsScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The search starts through the game's activity, so the store opens over the game.
        this.owner.game.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=twitter")));
    }
}
