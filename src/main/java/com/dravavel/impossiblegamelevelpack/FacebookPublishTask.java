package com.dravavel.impossiblegamelevelpack;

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
            owner.facebook = new com.a.a.b();
        }else {
            // Already has a valid session: publish straight away
            if (owner.facebook.a()) {
                owner.postToFacebook();
                return;
            }
        }
        // While a feed post is pending and no session is usable, the task ends without publishing anything.
        if(!owner.feedPending) {
            owner.facebook.a(owner.game.activity, "YOUR_FACEBOOK_APP_ID", new String[]{"publish_stream"}, listener);
        }
    }
}
