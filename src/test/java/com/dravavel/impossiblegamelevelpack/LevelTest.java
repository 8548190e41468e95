/*
 * Robolectric tests that drive a Host with taps, keys and rendered frames, then check the game's
 * fields and, through host.field, its music player, sound pool and current track. A level starts
 * from the level select row at y 151; x 162 gives level 2 and x 317 gives level 3, as the
 * assertions show. The tests cover the music fade into a level, jumps, crashes, practice mode, the
 * options screen in screen 2 and the completion screen in screen 6. Helpers from StartTest and
 * MenuScreensTest do the navigation.
 */
package com.dravavel.impossiblegamelevelpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.adroidzscpc.impossiblegamelevelpackaj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Level select, playing, the options screen and the achievement screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelTest {
    /**
     * Read by field name; StartTest shows it can be null after a pause.
     */
    static MediaPlayer music(final Host host) throws Exception {
        return (MediaPlayer) host.field("mediaPlayer");
    }

    /**
     * Asks the shadow SoundPool whether the effect with this resource id has been played since the
     * pool was made.
     */
    static boolean played(final Host host, final int sound) throws Exception {
        return shadowOf((SoundPool) host.field("soundPool")).wasResourcePlayed(sound);
    }

    @Test
    public void levelSelectStartsLevelTwoFadingTheMusicOrLevelThreeEachWithItsTrack() throws Exception {
        final Host host = new Host();
        host.tap(195, 184);
        host.frames(27);
        host.tap(162, 151);
        host.frames(10);
        // After 10 of the 27 transition frames, the menu music is fading, so its left volume is
        // already below full.
        assertTrue(shadowOf(music(host)).getLeftVolume() < 1);
        // 10 + 17 = 27 frames finishes the transition, and level 2 runs in screen 7 with its own
        // track.
        host.frames(17);
        assertEquals(7, host.game.screen);
        assertEquals(2, host.game.level);
        assertEquals(R.raw.soundtrack2, host.field("currentTrack"));
        assertTrue(music(host).isPlaying());

        final Host other = new Host();
        StartTest.startLevel(other, 317);
        assertEquals(3, other.game.level);
        assertEquals(R.raw.soundtrack3, other.field("currentTrack"));
        assertTrue(music(other).isPlaying());
    }

    @Test
    public void theNativeGameDrivesJumpsPracticeCrashesAndPause() throws Exception {
        final Host host = new Host();
        StartTest.startLevel(host, 162);
        // Recorded on entry, so the restart below can be checked as exactly one more attempt.
        final int attempts = host.game.getNumbAttempts();
        // One jump by touch down and up, and one by D-pad centre; both count, giving 2.
        host.activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        host.frames(1);
        host.activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
        StartTest.press(host, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(2, host.game.getNumbJumps());

        // a crash outside practice silences the music; the next run starts the level track again
        host.key(KeyEvent.KEYCODE_R, true);
        host.frames(1);
        assertTrue(played(host, R.raw.explosion));
        assertEquals(0, shadowOf(music(host)).getLeftVolume(), 0);
        host.frames(1);
        assertEquals(attempts + 1, host.game.getNumbAttempts());
        assertEquals(1, shadowOf(music(host)).getLeftVolume(), 0);
        host.key(KeyEvent.KEYCODE_R, false);

        host.frames(5);
        // F turns on practice mode, which switches to the practice track; a restart there keeps
        // that track at full volume, unlike the crash above.
        StartTest.press(host, KeyEvent.KEYCODE_F);
        assertTrue(host.game.practiceMode);
        assertEquals(R.raw.practicetrack, host.field("currentTrack"));
        host.frames(5);
        StartTest.press(host, KeyEvent.KEYCODE_R);
        assertEquals(R.raw.practicetrack, host.field("currentTrack"));
        assertEquals(1, shadowOf(music(host)).getLeftVolume(), 0);

        StartTest.press(host, KeyEvent.KEYCODE_P);
        assertEquals(2, host.game.screen);
        assertTrue(played(host, R.raw.boop));
    }

    @Test
    public void optionsResumeExitPracticeModeAndMenu() throws Exception {
        final Host host = new Host();
        StartTest.startLevel(host, 162);
        StartTest.press(host, KeyEvent.KEYCODE_P);
        // Item 2 of the options screen is disabled outside practice, and a tap at its position
        // (145, 95) leaves the screen unchanged.
        assertFalse(MenuScreensTest.item(host, 2, 2).enabled);
        host.tap(145, 95);
        assertEquals(2, host.game.screen);
        // (240, 192) resumes the level with its music playing.
        host.tap(240, 192);
        assertEquals(7, host.game.screen);
        assertTrue(music(host).isPlaying());

        StartTest.press(host, KeyEvent.KEYCODE_F);
        StartTest.press(host, KeyEvent.KEYCODE_P);
        assertTrue(MenuScreensTest.item(host, 2, 2).enabled);
        // With practice on, the same button is enabled and leaves practice, bringing back level
        // 2's track.
        host.tap(145, 95);
        assertEquals(7, host.game.screen);
        assertFalse(host.game.practiceMode);
        assertEquals(R.raw.soundtrack2, host.field("currentTrack"));

        // Inside a level the Menu key goes to the game, which opens the options screen.
        StartTest.press(host, KeyEvent.KEYCODE_MENU);
        assertEquals(2, host.game.screen);
        // (335, 95) returns to the title after the 27-frame fade, with the menu track.
        host.tap(335, 95);
        host.frames(27);
        assertEquals(0, host.game.screen);
        assertEquals(R.raw.menutrack, host.field("currentTrack"));
        assertTrue(music(host).isPlaying());
    }

    @Test
    public void completingALevelShowsItsPictureUnlocksItsMedalAndReturnsToTheTitle() throws Exception {
        // Committed before the Host is made, so the game loads it at start.
        StartTest.prefs().edit().putBoolean("medal9Unlocked", true).commit();
        final Host host = new Host();
        StartTest.startLevel(host, 317);
        // Within 100 frames level 3 is done; picture 0 is shown, not the practice one.
        host.frames(100);
        assertEquals(6, host.game.screen);
        assertTrue(MenuScreensTest.item(host, 6, 0).visible);
        assertFalse(MenuScreensTest.item(host, 6, 1).visible);
        assertTrue(played(host, R.raw.medal));
        assertFalse(played(host, R.raw.fireworks));
        assertTrue(host.game.medalUnlocked[9]);
        // Progress arrays are indexed by level number, so level 3 is index 3.
        assertEquals(100, host.game.noFlagProgress[3]);
        // The completion screen stays for 240 frames, and 15 more bring back the title.
        host.frames(240);
        assertEquals(6, host.game.screen);
        host.frames(15);
        assertEquals(0, host.game.screen);
        assertEquals(R.raw.menutrack, host.field("currentTrack"));

        // again in practice mode: the practice picture, and fireworks for a medal already won
        StartTest.startLevel(host, 317);
        // The same level in practice shows picture 1, and fills practiceProgress instead.
        StartTest.press(host, KeyEvent.KEYCODE_F);
        host.frames(100);
        assertEquals(6, host.game.screen);
        assertTrue(MenuScreensTest.item(host, 6, 1).visible);
        assertTrue(played(host, R.raw.fireworks));
        assertEquals(100, host.game.practiceProgress[3]);
    }
}
