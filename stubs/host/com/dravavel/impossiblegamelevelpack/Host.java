package com.dravavel.impossiblegamelevelpack;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part under Robolectric, which runs the game here in place of a device: registers
 * media info for MediaPlayer, launches the activity, and plays the GL thread's part (surface
 * created and changed, then frames) through the GL stand-in. Touches and keys go through the
 * activity as a device would send them.
 */
final class Host {
    static final String PHONE = "w480dp-h320dp-land-mdpi";
    static final String TABLET = "w800dp-h480dp-land-mdpi";
    final ActivityController<ImpossibleGameActivity> controller;
    final ImpossibleGameActivity activity;
    final ImpossibleGame game;
    final GLStandIn renderer;

    Host(final String qualifiers, final boolean drawTexture) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        this.controller = Robolectric.buildActivity(ImpossibleGameActivity.class).setup();
        this.activity = this.controller.get();
        this.game = this.activity.game;
        this.renderer = new GLStandIn(drawTexture);
        // The config is null, unlike GLSurfaceView, which passes the EGLConfig it chose.
        this.game.onSurfaceCreated(this.renderer.gl, null);
        this.game.onSurfaceChanged(this.renderer.gl, this.game.screenWidth, this.game.screenHeight);
    }

    Host() {
        this(PHONE, true);
    }

    /**
     * Runs n frames and returns what the last one drew.
     */
    List<float[]> frames(final int n) {
        // Frames run on the calling thread, not on a separate GL thread as with GLSurfaceView.
        for (int i = 0; i < n; i++) {
            this.renderer.drawn.clear();
            this.game.onDrawFrame(this.renderer.gl);
        }
        return this.renderer.drawn;
    }

    /**
     * Lets a fade end, then taps a point of the 480x320 layout (of the 800x480 one when wide):
     * a frame touched, a frame released.
     */
    void tap(final int x, final int y, final boolean wide) {
        this.frames(27);
        final float screenX = wide ? x * this.game.tabletScaleX + this.game.tabletOffsetX : x * this.game.scaleX + this.game.offsetX;
        final float screenY = wide ? (480 - y) * this.game.tabletScaleY + this.game.tabletOffsetY
                : (320 - y) * this.game.scaleY + this.game.offsetY;
        this.activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, screenX, screenY, 0));
        this.frames(1);
        this.activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, screenX, screenY, 0));
        this.frames(1);
    }

    void tap(final int x, final int y) {
        this.tap(x, y, false);
    }

    boolean key(final int keyCode, final boolean down) {
        return this.activity.dispatchKeyEvent(new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * A private field of the game, such as its music player.
     */
    Object field(final String name) throws ReflectiveOperationException {
        final Field field = ImpossibleGame.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(this.game);
    }
}
