package com.dravavel.impossiblegamelevelpack;

import com.facebook.android.Facebook;

final class FacebookPublishTask implements Runnable {

    final CreditsScreen owner;
    final CreditsScreen listener;

    FacebookPublishTask(CreditsScreen owner, CreditsScreen listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // A newly created instance skips the session check and always falls through to the login
        // step below.
        if(owner.facebook == null) {
            owner.facebook = new Facebook();
        }else {
            // Already has a valid session: publish straight away
            if (owner.facebook.isSessionValid()) {
                owner.postToFacebook();
                return;
            }
        }
        // While a feed post is pending and no session is usable, the task ends without publishing anything.
        if(!owner.feedPending) {
            owner.facebook.authorize(owner.game.activity, "YOUR_FACEBOOK_APP_ID", new String[]{"publish_stream"}, listener);
        }
    }
}
