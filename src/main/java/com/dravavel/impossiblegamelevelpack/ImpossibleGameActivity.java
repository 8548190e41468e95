/*
 * Builds the game, hands it to a GLSurfaceView as its renderer, and turns Android input and
 * lifecycle callbacks into plain field writes on the game object. Touches, keys and menu choices
 * never call game methods; they set fields such as touchX, keyJump or musicOn for the game to read
 * later. Pause and resume run in mirrored order: the view stops before the game pauses, and the
 * game resumes before the view starts drawing again. The options menu reads the same fields when
 * it opens, so its checkmarks match the game.
 */
package com.dravavel.impossiblegamelevelpack;

import android.app.Activity;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.adroidzscpc.impossiblegamelevelpackaj.R;

/**
 * The launcher activity. It creates the game, shows it in a GLSurfaceView, and passes touches,
 * keys, the options menu and the activity's pause and resume on to it.
 */
public final class ImpossibleGameActivity extends Activity {
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread, whichever
     * thread posts it.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    ImpossibleGame game;
    private GLSurfaceView view;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences load before the ringer check, so disableSound acts on the loaded values
        // instead of being overwritten by them.
        this.game = new ImpossibleGame(this);
        this.game.loadPreferences(this.getSharedPreferences("ImpossibleGame", MODE_PRIVATE));
        // A phone in silent or vibrate mode starts without sound; the stored choice is kept.
        if (((AudioManager) this.getSystemService(AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            this.game.disableSound();
        }
        this.game.playTrack(R.raw.menutrack, true);
        this.view = new GLSurfaceView(this);
        // setRenderer starts the GL thread; it must run here, before the view.onPause and
        // view.onResume calls below reach that thread.
        this.view.setRenderer(this.game);
        this.setContentView(this.view);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The rendering thread is paused before pauseGame runs, so no frame is drawn against a
        // game that is pausing.
        this.view.onPause();
        this.game.pauseGame();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The game resumes before the view restarts drawing, so the first new frame sees a resumed
        // game.
        this.game.resumeGame();
        this.view.onResume();
    }

    /**
     * Touch positions are screen pixels; GameScreen flips the y axis.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Masking strips the pointer index, so a second finger's ACTION_POINTER_DOWN is its own
        // value and sets neither flag below.
        final int action = event.getActionMasked();
        // Without a pointer index, getX and getY give the first pointer only.
        this.game.touchX = (int) event.getX();
        this.game.touchY = (int) event.getY();
        // DOWN gives touchDown true and touchHeld false; MOVE sets both true; UP or CANCEL clears
        // both. A fresh press is therefore touchDown without touchHeld.
        this.game.touchHeld = action == MotionEvent.ACTION_MOVE;
        this.game.touchDown = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
        return true;
    }

    /**
     * Back on the title screen leaves the app as Android does, and the menu key opens the options
     * menu outside a level.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // && binds tighter than ||. Back on screen 0 and Menu on any screen but 7 go to Activity's
        // default handling; every other key, including Back elsewhere and Menu in screen 7, goes
        // to setKey.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.game.screen == 0
                || keyCode == KeyEvent.KEYCODE_MENU && this.game.screen != 7) {
            return super.onKeyDown(keyCode, event);
        }
        // Keys setKey does not map fall back to Activity.
        return this.setKey(keyCode, true) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // An up is only given to the game if its down was, as shown by backPressed or keyMenu.
        // Otherwise Activity sees both halves of the press, which its Back handling needs.
        if (keyCode == KeyEvent.KEYCODE_BACK && !this.game.backPressed
                || keyCode == KeyEvent.KEYCODE_MENU && !this.game.keyMenu) {
            return super.onKeyUp(keyCode, event);
        }
        return this.setKey(keyCode, false) || super.onKeyUp(keyCode, event);
    }

    /**
     * Returns true when the key maps to a game field, and false so the caller can fall back. Left
     * and right are stored as 1 or 0, the others as booleans.
     */
    private boolean setKey(final int keyCode, final boolean down) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            this.game.backPressed = down;
            break;
        case KeyEvent.KEYCODE_MENU:
            this.game.keyMenu = down;
            break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            this.game.keyLeft = down ? 1 : 0;
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            this.game.keyRight = down ? 1 : 0;
            break;
        case KeyEvent.KEYCODE_DPAD_CENTER:
            this.game.keyJump = down;
            break;
        case KeyEvent.KEYCODE_R:
            this.game.keyRestart = down;
            break;
        case KeyEvent.KEYCODE_P:
            this.game.keyPause = down;
            break;
        case KeyEvent.KEYCODE_F:
            this.game.keyAction = down;
            break;
        default:
            return false;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Ids 1 to 4 are matched again in onPrepareOptionsMenu and onOptionsItemSelected; all
        // three must change together.
        menu.add(0, 1, 0, "Music").setCheckable(true);
        menu.add(0, 2, 0, "Sound effects").setCheckable(true);
        menu.add(0, 3, 0, "High quality graphics").setCheckable(true);
        menu.add(0, 4, 0, "Double speed").setCheckable(true);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Runs each time the menu opens, so the checks follow any change the game has made since.
        menu.findItem(1).setChecked(this.game.musicOn);
        menu.findItem(2).setChecked(this.game.soundFxOn);
        // Checked means quality 0; the toggle below flips between 0 and 1, and turns any other
        // value into 0.
        menu.findItem(3).setChecked(this.game.quality == 0);
        menu.findItem(4).setChecked(this.game.doubleSpeed);
        return true;
    }

    /**
     * The game reads these fields on its GL thread.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        case 1:
            this.game.musicOn = !this.game.musicOn;
            break;
        case 2:
            this.game.soundFxOn = !this.game.soundFxOn;
            break;
        case 3:
            this.game.quality = this.game.quality == 0 ? 1 : 0;
            break;
        case 4:
            this.game.doubleSpeed = !this.game.doubleSpeed;
            break;
        default:
            // Ids other than these four go to Activity.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
