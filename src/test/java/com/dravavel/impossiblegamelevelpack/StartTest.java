/*
 * Helpers shared by the other tests, and tests of start, the Back key, leaving and coming back,
 * settings and saved progress. prefs() opens the same file the activity loads in onCreate, so
 * values committed before a Host is made are what the game starts with. Stored keys carry a suffix
 * one higher than the index the getters take: medal7Unlocked is getMedalUnlocked(6) and
 * noFlagProgress3 is getProgress(2, false). Pausing the controller saves progress and releases the
 * music and wake lock; resuming restores the track at its position and shows the options screen.
 */
package com.dravavel.impossiblegamelevelpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;

import com.adroidzscpc.impossiblegamelevelpackaj.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Start, back key, leaving and coming back, settings and kept progress.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ImpossibleGame", Context.MODE_PRIVATE);
    }

    /** Taps Start, then a level button once the level select screen has faded in. */
    static void startLevel(final Host host, final int x) {
        // Both waits are 27 frames, the length of a fade; x 162 picks level 2 and x 317 level 3.
        host.tap(195, 184);
        host.frames(27);
        host.tap(x, 151);
        host.frames(27);
    }

    /** Presses and releases a key, a frame each. */
    static void press(final Host host, final int keyCode) {
        // A frame between down and up lets the game read the key as down on one frame and up on
        // the next.
        host.key(keyCode, true);
        host.frames(1);
        host.key(keyCode, false);
        host.frames(1);
    }

    @Test
    public void startShowsTheTitleFadingInWithMenuMusicAndLoadedProgress() throws Exception {
        prefs().edit().putInt("numbJumps", 12).putInt("numbAttempts", 5).putBoolean("medal7Unlocked", true)
                .putInt("noFlagProgress3", 40).commit();
        final Host host = new Host();
        assertEquals(0, host.game.screen);
        // the first frame is covered by the fade's black overlay
        final float[] overlay = host.frames(1).get(host.renderer.drawn.size() - 1);
        assertEquals(0, overlay[0], 0);
        assertEquals(480, overlay[3], 0);
        assertTrue(((MediaPlayer) host.field("mediaPlayer")).isPlaying());
        assertEquals(R.raw.menutrack, host.field("currentTrack"));
        assertEquals(12, host.game.getNumbJumps());
        assertEquals(5, host.game.getNumbAttempts());
        assertTrue(host.game.getMedalUnlocked(6));
        assertEquals(40, host.game.getProgress(2, false));
    }

    @Test
    public void backOpensOptionsInALevelResumesFromOptionsGoesToTheTitleElsewhereAndLeavesFromTheTitle() {
        final Host host = new Host();
        host.tap(345, 184);
        assertEquals(3, host.game.screen);
        // Back from How to Play goes to the title. In a level it opens options (2), and a second
        // Back resumes (7) without finishing.
        press(host, KeyEvent.KEYCODE_BACK);
        assertEquals(0, host.game.screen);
        startLevel(host, 162);
        assertEquals(7, host.game.screen);
        press(host, KeyEvent.KEYCODE_BACK);
        assertEquals(2, host.game.screen);
        press(host, KeyEvent.KEYCODE_BACK);
        assertEquals(7, host.game.screen);
        assertFalse(host.activity.isFinishing());

        final Host title = new Host();
        // On the title both halves of Back go to Activity, which finishes; no frame is needed for
        // this.
        title.key(KeyEvent.KEYCODE_BACK, true);
        title.key(KeyEvent.KEYCODE_BACK, false);
        assertTrue(title.activity.isFinishing());
    }

    @Test
    public void leavingALevelSavesProgressStopsMusicAndReleasesTheWakeLockComingBackShowsOptions() throws Exception {
        final Host host = new Host();
        startLevel(host, 317);
        host.frames(10);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Moving the main-looper clock 300 ms is what the resumed player's 300 ms position
        // reflects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Pausing releases the player and the wake lock, and stores attempts and level 3's
        // progress under noFlagProgress4.
        host.controller.pause();
        assertNull(host.field("mediaPlayer"));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(host.game.getNumbAttempts(), prefs().getInt("numbAttempts", -1));
        assertEquals(host.game.getProgress(3, false), prefs().getInt("noFlagProgress4", -1));
        assertTrue(prefs().getInt("noFlagProgress4", -1) > 0);

        host.controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        final MediaPlayer resumed = (MediaPlayer) host.field("mediaPlayer");
        assertEquals(300, resumed.getCurrentPosition());
        assertEquals(R.raw.soundtrack3, host.field("currentTrack"));
        // The first frame after resume shows options, screen 2, rather than the level; (240, 192)
        // then plays the music again.
        host.frames(1);
        assertEquals(2, host.game.screen);
        host.tap(240, 192);
        assertTrue(resumed.isPlaying());
    }

    @Test
    public void optionsMenuChangesTheSettingsWhichAreSavedAndSilentModeKeepsTheStoredChoice() {
        final Host host = new Host();
        startLevel(host, 162);
        // double speed waits on the clock, which only the test moves here: no frames from now on
        for (int item = 1; item <= 4; item++) {
            // Clicks items 1 to 4 once each; pausing then stores all four toggled values.
            shadowOf(host.activity).clickMenuItem(item);
        }
        host.controller.pause();
        assertFalse(prefs().getBoolean("music", true));
        assertFalse(prefs().getBoolean("soundfx", true));
        assertEquals(1, prefs().getInt("quality", 0));
        assertTrue(prefs().getBoolean("doubleSpeed", false));

        // Music is stored on, yet in silent mode a new Host starts with music and effects off;
        // after a frame the stored value is still true.
        prefs().edit().putBoolean("music", true).putBoolean("doubleSpeed", false).commit();
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(AudioManager.RINGER_MODE_SILENT);
        final Host silent = new Host();
        assertFalse(silent.game.musicOn);
        assertFalse(silent.game.soundFxOn);
        silent.frames(1);
        assertTrue(prefs().getBoolean("music", false));
    }

    @Test
    public void progressSurvivesARestartOfTheApp() throws Exception {
        final Host host = new Host();
        startLevel(host, 162);
        // Holding jump for 20 frames gives jumps and level 2 progress above zero before leaving
        // through options to the title.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER, true);
        host.frames(20);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER, false);
        press(host, KeyEvent.KEYCODE_BACK);
        host.tap(335, 95);
        host.frames(27);
        assertEquals(0, host.game.screen);
        final int jumps = host.game.numbJumps;
        final int progress = host.game.noFlagProgress[2];
        assertTrue(jumps > 0 && progress > 0);
        // Full teardown; a new Host reads the same jumps, progress and attempts back from
        // preferences.
        host.controller.pause().stop().destroy();

        final Host again = new Host();
        assertEquals(jumps, again.game.numbJumps);
        assertEquals(progress, again.game.noFlagProgress[2]);
        assertEquals(host.game.numbAttempts, again.game.getNumbAttempts());
    }
}
