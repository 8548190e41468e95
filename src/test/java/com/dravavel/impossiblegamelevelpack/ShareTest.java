/*
 * Tests the three share buttons of the Stats screen. Each share is started wrapped in an
 * ACTION_CHOOSER, and shared() unwraps the inner intent. The e-mail and Twitter texts change with
 * the Stats tab, showing totals on the first and percentages once a level tab is chosen. When
 * checkActivities makes starting an intent with no handler fail, the Twitter button shows a "No
 * Twitter App Found" dialog, whose Yes button opens the market search. Facebook posts are checked
 * through log lines tagged "Facebook".
 */
package com.dravavel.impossiblegamelevelpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Sharing from the Stats screen by e-mail, Twitter and Facebook.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Stores known totals and level-2 progress, then opens Stats at (312, 96).
     */
    static Host stats() {
        StartTest.prefs().edit().putInt("numbJumps", 321).putInt("numbAttempts", 45).putInt("practiceProgress3", 60)
                .putInt("noFlagProgress3", 20).commit();
        final Host host = new Host();
        host.tap(312, 96);
        return host;
    }

    /** The intent inside the chooser that the last tap started. */
    static Intent shared(final Host host) {
        // Runs pending main-looper tasks first, so a start posted there has happened before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        final Intent chooser = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void emailSharesTheTabsText() {
        final Host host = stats();
        // (363, 75) is e-mail; after (265, 75) moves to the level tab, the text reports
        // percentages.
        host.tap(363, 75);
        Intent mail = shared(host);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("Check out how I did on The Impossible Game!", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("I've got a total of 321 jumps and 45 attempts"));
        host.tap(265, 75);
        host.tap(363, 75);
        mail = shared(host);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("I managed to get 20% through"));
    }

    @Test
    public void twitterSharesTextOrOffersTheMarketWhenNoAppTakesIt() {
        final Host host = stats();
        host.tap(363, 126);
        assertTrue(shared(host).getStringExtra(Intent.EXTRA_TEXT).contains("321 jumps and 45 attempts"));

        // With activity checking on, the chooser start fails and the dialog appears instead.
        // Checking is turned off again so the market intent from the Yes button can be recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        host.tap(363, 126);
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Twitter App Found", shadowOf(dialog).getTitle().toString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://search?q=twitter", shadowOf(host.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void facebookLogsInThenPublishesAndShowsErrors() throws Exception {
        final Host host = stats();
        host.tap(265, 75);
        // (363, 177) is Facebook; each tap adds one publish log line, and the first carries the
        // level 2 text.
        host.tap(363, 177);
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> posts = ShadowLog.getLogsForTag("Facebook");
        assertEquals(1, posts.size());
        assertTrue(posts.get(0).msg.startsWith("stream.publish: "));
        assertTrue(posts.get(0).msg.contains("I completed 60% on practice mode and 20% with no flags on Level 2 - Chaoz Fantasy!"));
        host.tap(363, 177);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowLog.getLogsForTag("Facebook").size());

        // Screen 4 is a CreditsScreen; with a new Facebook object set in it, a direct
        // postToFacebook ends in the error dialog.
        final CreditsScreen screen = (CreditsScreen) MenuScreensTest.screen(host, 4);
        screen.facebook = new com.facebook.android.Facebook();
        screen.postToFacebook();
        assertEquals("Couldn't post to Facebook", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
