/*
 * Shows jump and attempt totals on tab 0, and per-level practice and no-flag percentages on tabs 1
 * and 2. It shares the current tab's numbers by email, by a Facebook feed dialog or by a
 * plain-text send intent. selectTab decides which items are visible and fills the counters and bar
 * widths from game, while onSelect pages between tabs and starts sharing. Email runs through
 * EmailShareRunner on game.activity.handler. Facebook runs through FacebookPublishTask and the
 * dialog callbacks here, which share skipNextPost and feedPending.
 */
package com.dravavel.impossiblegamelevelpack;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.adroidzscpc.impossiblegamelevelpackaj.R;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.net.URLEncoder;

/**
 * Stats screen with progress bars and buttons to share the results.
 */
public final class CreditsScreen extends GameScreen implements Facebook.DialogListener {
    /**
     * Ranges from 0 to 2; onSelect keeps it there by stepping back only above 0 and forward only
     * below 2.
     */
    private int selectedTab;

    Facebook facebook;
    
    /**
     * Each Facebook dialog callback below clears it.
     */
    boolean feedPending;
    /**
     * While this is set, onComplete clears it instead of calling postToFacebook again.
     */
    private boolean skipNextPost;
	
    CreditsScreen(final ImpossibleGame game) {
        super(game, true);
        
        // progression buttons
        this.addButton(R.drawable.statspage1, 0, 215, 198);
        // Items 1 and 2 are the pages for tabs 1 and 2, drawn at the same spot; selectTab shows
        // only the current tab's page.
        this.addButton(R.drawable.statspage4, 0, 240, 228);
        this.addButton(R.drawable.statspage5, 0, 240, 228);
        // Items 3, 4 and 5 are back, menu and next; onSelect handles them by index, so the order
        // of these addButton calls fixes those numbers.
        this.addButton(R.drawable.statsbackbutton, R.drawable.statsbackbuttonpressed, 109, 75);
        this.addButton(R.drawable.menumenubutton, R.drawable.menumenubuttonpressed, 187, 75);
        this.addButton(R.drawable.howtoplaynextbutton, R.drawable.howtoplaynextbuttonpressed, 265, 75);
        // Items 6 and 7 are progress bars whose sprite cropWidth selectTab sets; item 8, the
        // frame, is drawn after them.
        this.addButton(R.drawable.progressbar, 0, 193, 169);
        this.addButton(R.drawable.progressbar, 0, 193, 112);
        this.addButton(R.drawable.statsprogressframe, 0, 193, 153);
        // The four image-less buttons, items 9 to 12, are text counters that setCounter writes
        // into: totals on tab 0, percentages otherwise.
        this.addButton(128, 138);
        this.addButton(249, 138);
        this.addButton(293, 179);
        this.addButton(293, 120);
        
        // share buttons
        this.addButton(R.drawable.challengebutton, R.drawable.challengebuttonpressed, 363, 75);
        this.addButton(R.drawable.facebookbutton, R.drawable.facebookbuttonpressed, 363, 177);
        this.addButton(R.drawable.twitterbutton, R.drawable.twitterbuttonpressed, 363, 126);
    }

    /**
     * Writes value as text into item, adding a trailing % when percent is set. For example, (11,
     * 42, true) shows "42%".
     */
    private void setCounter(final int item, final int value, final boolean percent) {
        String string = String.valueOf(value);
        if (percent) {
            string += "%";
        }
        final char[] text = string.toCharArray();
        this.items.get(item).sprite.setText(text, text.length);
    }

    /**
     * Sets visibility for every tab-dependent item and, on tabs 1 and 2, fills the percent
     * counters and bar widths; item 4, the menu button, is never changed, so it stays visible.
     */
    private void selectTab(final int selectedTab) {
        this.selectedTab = selectedTab;
        this.items.get(0).visible = (this.selectedTab == 0);
        this.items.get(1).visible = (this.selectedTab == 1);
        this.items.get(2).visible = (this.selectedTab == 2);
        // Back is hidden on the first tab and next on the last, so the user cannot page outside 0
        // to 2.
        this.items.get(3).visible = (this.selectedTab != 0);
        this.items.get(5).visible = (this.selectedTab != 2);
        this.items.get(9).visible = (this.selectedTab == 0);
        this.items.get(10).visible = (this.selectedTab == 0);
        this.items.get(8).visible = (this.selectedTab != 0);
        this.items.get(6).visible = (this.selectedTab != 0);
        this.items.get(7).visible = (this.selectedTab != 0);
        this.items.get(11).visible = (this.selectedTab != 0);
        this.items.get(12).visible = (this.selectedTab != 0);
        if (this.selectedTab != 0) {
            // Tab 1 reads array index 2 and tab 2 reads index 3.
            final int level = this.selectedTab - 1 + 2;
            this.setCounter(11, this.game.practiceProgress[level], true);
            this.setCounter(12, this.game.noFlagProgress[level], true);
            // A full bar is 194 units wide; for example 50% gives 50 * 194 / 100 = 97, and 100%
            // gives 194. Multiplying before dividing keeps integer precision.
            this.items.get(6).sprite.cropWidth = this.game.practiceProgress[level] * 194 / 100;
            this.items.get(7).sprite.cropWidth = this.game.noFlagProgress[level] * 194 / 100;
        }
    }
    /**
     * Builds the message for the current tab, wraps it in a JSON attachment, URL-encodes it, and
     * passes it with this as listener to facebook.dialog. skipNextPost is set first.
     */
    final void postToFacebook() 
    {
        // Set before the dialog opens, so that the dialog's own onComplete does not open another
        // post dialog.
        this.skipNextPost = true;
        String message;
        int level;
        if (this.selectedTab == 0) 
        {
            message = "I've got a total of " + this.game.numbJumps + " jumps and " + this.game.numbAttempts + " attempts!";
        }
        else
        {
            level = this.selectedTab - 1 + 2;
            message = "I completed " + Integer.toString(this.game.practiceProgress[level]) + "% on practice mode and "
                    + Integer.toString(this.game.noFlagProgress[level]) + "% with no flags on " + CreditsScreen.levelNames[level] + "!";
        }
        
        // The attachment describes the post: a name and link, the message as description, an image
        // and a More info link.
        final String attachment = URLEncoder.encode("{ \"name\":\"The Impossible Game for Android\", \"href\":\"http://game-maker.example/theimpossiblegame/\", \"description\":\"" + message + "\", \"media\":[{\"type\":\"image\", \"src\":\"http://game-maker.example/theimpossiblegame/ex/icon-facebook.png\", \"href\":\"http://game-maker.example/theimpossiblegame/\"}], \"properties\":{\"More info\":{\"text\":\"game-maker.example/TheImpossibleGame\",\"href\":\"http://game-maker.example/theimpossiblegame/\"}}}");
        final Bundle parameters = new Bundle();
        parameters.putString("attachment", attachment);
        // Completion, cancel and errors come back through this object's DialogListener methods.
        this.facebook.dialog(this.game.activity, "stream.publish", parameters, this);
    }
    
    @Override
    public final void onCancel() {
        // Cancelling resets both flags, so the next share attempt starts from the same state as
        // the first.
        this.feedPending = false;
        this.skipNextPost = false;
    }
    
    @Override
    final void onEnter(final int previousScreen) {
        this.selectTab(0);
        this.setCounter(9, this.game.numbJumps, false);
        this.setCounter(10, this.game.numbAttempts, false);
    }
    
    @Override
    public final void onComplete(final Bundle values) {
        // If skipNextPost is set, the dialog that completed is the one postToFacebook opened, and
        // the flag is just cleared. Otherwise, as when another dialog reports completion, the post
        // dialog is opened now.
        this.feedPending = false;
        if (this.skipNextPost) {
            this.skipNextPost = false;
        }
        else {
            this.postToFacebook();
        }
    }
    
    @Override
    public final void onFacebookError(final FacebookError error) {
        // Both error callbacks show the same alert and reset the flags exactly as onCancel does.
        Util.showAlert(this.game.activity, "Error", "Couldn't post to Facebook");
        this.feedPending = false;
        this.skipNextPost = false;
    }
    
    @Override
    public final void onError(final DialogError error) {
        Util.showAlert(this.game.activity, "Error", "Couldn't post to Facebook");
        this.feedPending = false;
        this.skipNextPost = false;
    }

    @Override
    final void onSelect(final int item) {
        switch (item) {
            case 3:
            {
                this.game.playSoundEffect(this.game.sndBoop);
                // Item 3 is only visible on tabs 1 and 2, and this guard also keeps the tab from
                // going below 0.
                if (this.selectedTab > 0) {
                    this.selectTab(this.selectedTab - 1);
                }
                break;
            }
            case 4:
            {
                this.game.playSoundEffect(this.game.sndBoop);
                this.game.setScreen(0);
                break;
            }
            case 5: {
                this.game.playSoundEffect(this.game.sndBoop);
                if (this.selectedTab < 2) {
                    this.selectTab(this.selectedTab + 1);
                }
                break;
            }
            case 13: {
                this.game.playSoundEffect(this.game.sndBoop);
                // The email chooser is not started here; EmailShareRunner calls shareByEmail once
                // game.activity.handler runs it.
                this.game.activity.handler.post(new EmailShareRunner(this));
                break;
            }
            case 14: {
                this.game.playSoundEffect(this.game.sndBoop);
                this.game.activity.handler.post(new FacebookPublishTask(this, this));
                break;
            }
            case 15: {
                this.game.playSoundEffect(this.game.sndBoop);
                final String text;
                // Same wording as the Facebook message, with a game-name prefix and a short link
                // added.
                if (this.selectedTab == 0) {
                    text = "The Impossible Game (Android): I've got a total of " + this.game.numbJumps + " jumps and "
                            + this.game.numbAttempts + " attempts! " + "http://game-maker.example/tig";
                }
                else {
                    final int level = this.selectedTab - 1 + 2;
                    text = "The Impossible Game (Android): I completed " + Integer.toString(this.game.practiceProgress[level])
                            + "% on practice mode and " + Integer.toString(this.game.noFlagProgress[level]) + "% with no flags on "
                            + CreditsScreen.levelNames[level] + "! http://game-maker.example/tig";
                }
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                try {
                    // If no activity can take the send intent, startActivity throws
                    // ActivityNotFoundException and the user is asked whether to install an app.
                    // TwitterInstallListener handles yes, and no just closes the dialog.
                    this.game.activity.startActivity(Intent.createChooser(intent, "Please select your Twitter app:"));
                }
                catch (ActivityNotFoundException ex) {
                    new AlertDialog.Builder(this.game.activity).setTitle("No Twitter App Found")
                            .setMessage("No Twitter app was found. Would you like to visit the Android Market and install one now?")
                            .setNegativeButton(R.string.no, null)
                            .setPositiveButton(R.string.yes, new TwitterInstallListener(this)).show();
                }
                break;
            }
        }
    }

    /**
     * Builds the tab's message plus a fixed footer and opens a chooser for it. The message/rfc822
     * type narrows the chooser to apps that handle mail.
     */
    final void shareByEmail() {
        final StringBuilder message = new StringBuilder();
        if (this.selectedTab == 0) {
            message.append("I've got a total of " + this.game.numbJumps + " jumps and " + this.game.numbAttempts + " attempts in The Impossible Game! Can you get more than me?");
        }
        else {
            final int level = this.selectedTab - 1 + 2;
            message.append("I managed to get " + Integer.toString(this.game.noFlagProgress[level]) + "% through The Impossible Game on "
                    + CreditsScreen.levelNames[level] + " without using any flags, and "
                    + Integer.toString(this.game.practiceProgress[level]) + "% the way through on practice mode! Can you do any better?");
        }
        message.append("\n\nIt's pretty difficult, and really addictive!").append("\n\nCheck out more details at:").append("\n\n  http://game-maker.example/theimpossiblegame");
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Check out how I did on The Impossible Game!");
        intent.putExtra(Intent.EXTRA_TEXT, message.toString());
        this.game.activity.startActivity(Intent.createChooser(intent, "Please select your Email app:"));
    }
    
    /**
     * Indexed by selectedTab + 1, so tabs 1 and 2 show entries 2 and 3.
     */
    private static final String[] levelNames;
    
    static {
        levelNames = new String[] { "Level 1 - Fire Aura", "the original Xbox Level", "Level 2 - Chaoz Fantasy", "Level 3 - Heaven" };
    }
}
