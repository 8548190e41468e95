/*
 * UI tests that move between menu screens by tapping the buttons' screen positions, then check
 * which items of a screen are visible and which sprite rectangles the last frames drew. Screens
 * are looked up by the same numbers the tests compare with game.screen: title 0, level select 1,
 * How to Play 3, Stats 4 and Medals 5. Phone taps use the 480x320 layout. The tablet test uses the
 * 800x480 one, where the title, a web button, the Medals screen and its page arrows sit at other
 * points. Rectangles are compared as exact floats, so expected values must match the drawing
 * arithmetic.
 */
package com.dravavel.impossiblegamelevelpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Title, How to Play, Medals, Stats and the tablet layouts, by taps at the buttons' screen
 * positions.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
    /**
     * Read by field name; the index is a screen number as stored in game.screen.
     */
    static GameScreen screen(final Host host, final int index) throws Exception {
        return ((GameScreen[]) host.field("screens"))[index];
    }

    static ImageButton item(final Host host, final int screen, final int index) throws Exception {
        return screen(host, screen).items.get(index);
    }

    /** Whether the last frame drew a w x h sprite centred on the screen point (x, y), GL's y up. */
    static boolean drawn(final List<float[]> drawn, final float x, final float y, final float w, final float h) {
        // Each entry holds a left and bottom, so the centre is moved back by half the size. For
        // example (162, 151, 130, 60) must appear as left 97 and bottom 121.
        for (final float[] d : drawn) {
            // Entries with 0 in the first slot are skipped, which excludes the fade overlay
            // StartTest finds there.
            if (d[0] != 0 && d[1] == x - w / 2 && d[2] == y - h / 2 && d[3] == w && d[4] == h) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void titleButtonsOpenTheirScreensAndWebPages() {
        final Host host = new Host();
        // (345, 184) opens How to Play, (163, 96) Medals and (312, 96) Stats; Back from each
        // returns to the title.
        host.tap(345, 184);
        assertEquals(3, host.game.screen);
        StartTest.press(host, KeyEvent.KEYCODE_BACK);
        host.tap(163, 96);
        assertEquals(5, host.game.screen);
        StartTest.press(host, KeyEvent.KEYCODE_BACK);
        host.tap(312, 96);
        assertEquals(4, host.game.screen);
        StartTest.press(host, KeyEvent.KEYCODE_BACK);
        // The two lowest buttons start ACTION_VIEW intents; the one at y 15 opens a page ending in
        // /soundtrack.
        host.tap(240, 35);
        assertEquals(Intent.ACTION_VIEW, shadowOf(host.activity).getNextStartedActivity().getAction());
        host.tap(240, 15);
        assertTrue(shadowOf(host.activity).getNextStartedActivity().getDataString().endsWith("/soundtrack"));
        // Start keeps screen 0 during the 27-frame fade, and only then shows level select.
        host.tap(195, 184);
        assertEquals(0, host.game.screen);
        host.frames(27);
        assertEquals(1, host.game.screen);
        // The level 2 button, which startLevel taps at x 162, is drawn 130x60 at (162, 151).
        assertTrue(drawn(host.frames(27), 162, 151, 130, 60));
    }

    @Test
    public void howToPlayShowsSevenPagesThenMenuAndStartsAgainAtPageOne() throws Exception {
        final Host host = new Host();
        host.tap(345, 184);
        // Each tap at (372, 95) shows the next page and hides the one before; after page 7, item 8
        // is showing.
        for (int page = 2; page <= 7; page++) {
            host.tap(372, 95);
            assertTrue(item(host, 3, page).visible);
            assertFalse(item(host, 3, page - 1).visible);
        }
        assertTrue(item(host, 3, 8).visible);
        assertFalse(item(host, 3, 9).visible);
        // One more tap leaves for the title, and opening the screen again starts at page 1.
        host.tap(372, 95);
        assertEquals(0, host.game.screen);
        host.tap(345, 184);
        assertTrue(item(host, 3, 1).visible);
        assertFalse(item(host, 3, 7).visible);
        assertTrue(drawn(host.frames(1), 241, 134, 200, 76));
    }

    @Test
    public void medalsShowALockOverEachMedalNotYetUnlocked() throws Exception {
        // Medals 2, 7 and 10 are stored as unlocked; (328, 50) and (152, 50) page forward and
        // back, and (240, 50) returns to the title.
        StartTest.prefs().edit().putBoolean("medal2Unlocked", true).putBoolean("medal7Unlocked", true)
                .putBoolean("medal10Unlocked", true).commit();
        final Host host = new Host();
        host.tap(163, 96);
        assertTrue(item(host, 5, 4).visible);
        assertFalse(item(host, 5, 5).visible);
        assertFalse(item(host, 5, 6).visible);
        host.tap(328, 50);
        assertFalse(item(host, 5, 4).visible);
        assertTrue(item(host, 5, 5).visible);
        host.tap(328, 50);
        assertTrue(item(host, 5, 3).visible);
        assertTrue(item(host, 5, 4).visible);
        assertFalse(item(host, 5, 5).visible);
        assertFalse(item(host, 5, 8).visible);
        host.tap(152, 50);
        assertTrue(item(host, 5, 2).visible);
        host.tap(240, 50);
        assertEquals(0, host.game.screen);
    }

    @Test
    public void statsShowTotalsAndEachLevelsProgressAsTextAndCroppedBars() throws Exception {
        StartTest.prefs().edit().putInt("numbJumps", 1234).putInt("practiceProgress3", 50)
                .putInt("noFlagProgress3", 25).putInt("practiceProgress4", 100).commit();
        final Host host = new Host(Host.PHONE, false);
        host.tap(312, 96);
        // The jumps text holds the four-digit 1234 and is more than three times wider than the
        // attempts text, so each sprite's width follows its text.
        final float jumpsWidth = item(host, 4, 9).sprite.width;
        final float attemptsWidth = item(host, 4, 10).sprite.width;
        assertTrue(jumpsWidth > attemptsWidth * 3);
        assertTrue(drawn(host.frames(1), 128, 138, jumpsWidth, item(host, 4, 9).sprite.height));
        // (265, 75) moves to the next tab, where level bars take the place of the totals.
        host.tap(265, 75);
        List<float[]> drawn = host.frames(1);
        assertTrue(item(host, 4, 1).visible);
        assertFalse(item(host, 4, 9).visible);
        // the bars keep their left edge (193 - 97) and show progress * 194 / 100 pixels
        assertTrue(drawn(drawn, 96 + 97 / 2f, 169, 97, 14));
        // 25 * 194 / 100 = 48.5 truncates to 48 pixels, centred at 96 + 24 = 120.
        assertTrue(drawn(drawn, 96 + 48 / 2f, 112, 48, 14));
        host.tap(265, 75);
        drawn = host.frames(1);
        // The next tab reads the keys ending in 4: practice 100 fills all 194 pixels, and the
        // unset no-flag value gives a 0-wide bar at the left edge.
        assertTrue(drawn(drawn, 193, 169, 194, 14));
        assertTrue(drawn(drawn, 96, 112, 0, 14));
        // (187, 75) returns to the title.
        host.tap(187, 75);
        assertEquals(0, host.game.screen);
    }

    @Test
    public void tabletsUseTheLargeLayouts() throws Exception {
        // The flag passed with each tap below tells the Host how to place it.
        final Host host = new Host(Host.TABLET, true);
        assertTrue(host.game.isTablet);
        final List<float[]> title = host.frames(27);
        assertTrue(drawn(title, 334, 284, 200, 80));
        assertTrue(drawn(title, 400, 283, 800, 394));
        host.tap(400, 52, true);
        assertEquals(Intent.ACTION_VIEW, shadowOf(host.activity).getNextStartedActivity().getAction());
        host.tap(285, 152, true);
        assertEquals(5, host.game.screen);
        host.tap(530, 66, true);
        assertTrue(item(host, 5, 2).visible);
        // The medal page is drawn 560x180 around (401, 222) in the 800x480 layout.
        assertTrue(drawn(host.frames(1), 401, 222, 560, 180));
    }
}
