/*
 * Base for the menu screens: holds a list of ImageButtons and drives one frame at a time through
 * handleTouch, update, render and throttle. handleTouch runs a fade-in, a fade-out, a delay
 * countdown or touch handling, in that priority, and passes the chosen item index to the
 * subclass's onSelect. Fade-outs and delays also end in onSelect, so subclasses use spare item
 * numbers as follow-up steps. Subclasses must set widescreen before adding buttons, because
 * addButton reads it once per button.
 */
package com.dravavel.impossiblegamelevelpack;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class GameScreen
{
   /**
    * 0 is idle, 1 is fading in, 2 is fading out.
    */
   private int fadeState;
   private int fadeTarget;
   /**
    * Alpha change per frame; at 0.04, a full fade in either direction takes about 25 to 26 frames.
    */
   private float fadeStep;
   private boolean fadeAudio;
   private float fadeVolume;
   /**
    * Frames left before delayTarget is passed to onSelect; it counts down only while no fade runs.
    */
   private int delayFrames;
   private int delayTarget;
   public ImpossibleGame game;
   private boolean wasTouched;
   /**
    * Item under the finger on the first frame of a touch; a press only counts while the finger
    * stays on that item.
    */
   private int hoverItem;
   private int pressedItem;
   /**
    * 1 means fully shown; render darkens the screen by 1 - fadeAlpha.
    */
   private float fadeAlpha;
   public boolean showBackdrop;
   public boolean showSpecialButtons;
   public boolean widescreen;
   public ArrayList<ImageButton> items;
   
   GameScreen(final ImpossibleGame game, final boolean showBackdrop) {
      this.fadeState = 0;
      this.fadeStep = 0.04f;
      this.delayFrames = 0;
      this.hoverItem = -1;
      this.pressedItem = -1;
      this.game = game;
      this.showBackdrop = showBackdrop;
      // The link and soundtrack buttons follow the backdrop by default; a subclass can switch them
      // off afterwards.
      this.showSpecialButtons = showBackdrop;
      this.items = new ArrayList<ImageButton>();
   }
   
   void onEnter(final int previousScreen) {
   }
   
   final void addButton(int posX, int posY) {
      final ImageButton button = new ImageButton(this.game, posX, posY);
      button.setLarge(this.widescreen);
      this.items.add(button);
   }
   
   final void addButton(int buttonResId, int pressedStateResId, int posX, int posY) {
      this.addButton(buttonResId, pressedStateResId, posX, posY, true);
   }
   
   final void addButton(int buttonResId, int pressedStateResId, int posX, int posY, boolean visible) {
      final ImageButton button = new ImageButton(this.game, buttonResId, pressedStateResId, posX, posY, visible);
      button.setLarge(this.widescreen);
      this.items.add(button);
   }
   
   /**
    * Starts a fade from full view to black, and handleTouch calls onSelect(fadeTarget) when it
    * ends. With fadeAudio set, music volume also drops by 0.03 per frame, for example to 0.7 after
    * 10 frames.
    */
   final void fadeOutTo(final int fadeTarget, final boolean fadeAudio) {
      this.fadeState = 2;
      this.fadeAlpha = 1.0f;
      this.fadeTarget = fadeTarget;
      this.fadeAudio = fadeAudio;
      this.fadeVolume = 1.0f;
   }
   
   final void releaseTextures(final GL10 gl) {
      for (int i = 0; i < this.items.size(); ++i) {
         this.items.get(i).releaseTexture(gl);
      }
   }
   
   /**
    * Called once per frame. touchDown is the current touch state and is stored in wasTouched for
    * the next call. While a fade or a delay is running, touches are ignored.
    */
   final void handleTouch(final boolean touchDown, final int touchX, final int touchY) {
      int hitItem = -1;
      if (this.fadeState == 1) {
         this.fadeAlpha += this.fadeStep;
         if (this.fadeAlpha > 1.0f) {
            this.fadeState = 0;
         }
      }
      else if (this.fadeState == 2) {
         this.fadeAlpha -= this.fadeStep;
         if (this.fadeAlpha < 0.0f) {
            this.fadeState = 0;
            // fadeState is reset before onSelect, so the subclass can start a new fade or change
            // screen from there.
            this.onSelect(this.fadeTarget);
         }
         else if (this.fadeAudio) {
            this.fadeVolume = (float) (this.fadeVolume - 0.03);
            if (this.fadeVolume < 0.0f) {
               this.fadeVolume = 0.0f;
               this.fadeAudio = false;
            }
            this.game.setMusicVolume(this.fadeVolume);
         }
      }
      else if (this.delayFrames > 0) {
         // onSelect fires once, on reaching 0; the > 0 test keeps it from firing again on later
         // frames.
         --this.delayFrames;
         if (this.delayFrames == 0) {
            this.onSelect(this.delayTarget);
         }
      }
      else {
         if (touchDown) {
            // map the touch point into both the 480x320 and the 800x480 layout
            final float scaledX = (touchX - this.game.offsetX) / this.game.scaleX;
            final float scaledY = (touchY - this.game.offsetY) / this.game.scaleY;
            // For example, with offsetX 0 and scaleX 2.0, touchX 480 gives x 240.
            final int x = (int)scaledX;
            // The y axis is flipped against the 320-high layout, so a scaled y of 0 maps to 320.
            // The tablet y below does the same against 480.
            final int y = 320 - (int)scaledY;
            final float tabletScaledX = (touchX - this.game.tabletOffsetX) / this.game.tabletScaleX;
            final float tabletScaledY = (touchY - this.game.tabletOffsetY) / this.game.tabletScaleY;
            final int tabletX = (int)tabletScaledX;
            final int tabletY = 480 - (int)tabletScaledY;
            // Every item is tested, so where items overlap the one added last wins.
            for (int i = 0; i < this.items.size(); ++i) {
               if (this.items.get(i).hitTest(x, y, tabletX, tabletY)) {
                  hitItem = i;
               }
            }
            // 99999 and 99998 stand for the shared link and soundtrack buttons
            if (hitItem == -1 && this.showSpecialButtons && this.game.linkButton.hitTest(x, y, tabletX, tabletY)) {
               hitItem = 99999;
            }
            if (hitItem == -1 && this.showSpecialButtons && this.game.soundtrackButton.hitTest(x, y, tabletX, tabletY)) {
               hitItem = 99998;
            }
            // Only the first frame of a touch picks the hover item; sliding onto another item
            // later clears pressedItem instead of switching the target.
            if (!this.wasTouched) {
               this.hoverItem = hitItem;
            }
            if (hitItem == this.hoverItem) {
               this.pressedItem = this.hoverItem;
            }
            else {
               this.pressedItem = -1;
            }
         }
         else if (this.wasTouched && this.pressedItem != -1) {
            // On the release frame, touch up after touch down, the last pressed item acts;
            // releasing off the item leaves pressedItem at -1, so nothing fires.
            if (this.pressedItem == 99999) {
               this.game.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://game-maker.example/theimpossiblegame")));
            }
            else if (this.pressedItem == 99998) {
               this.game.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://game-maker.example/theimpossiblegame/soundtrack")));
            }
            else {
               this.onSelect(this.pressedItem);
            }
            this.pressedItem = -1;
         }
         // Not updated while a fade or delay runs, so a touch held through one keeps the old
         // value.
         this.wasTouched = touchDown;
      }
   }
   
   final void throttle() {
      // Sleeps 50 ms only when idle, so fades and delays run at full frame rate.
      if (this.fadeState == 0 && this.delayFrames <= 0) {
         try {
            Thread.sleep(50L);
         }
         catch (InterruptedException ex) { }
      }
   }
   
   void onSelect(final int item) {
   }
   
   final void render(final GL10 gl) {
      gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
      gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
      gl.glEnable(GL10.GL_BLEND);
      // Premultiplied-alpha blending: the source is added as is, and the destination is scaled by
      // 1 - source alpha.
      gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
      if (this.showSpecialButtons) {
         this.game.linkButton.drawState(gl, this.pressedItem == 99999);
         this.game.soundtrackButton.drawState(gl, this.pressedItem == 99998);
      }
      for (int i = 0; i < this.items.size(); ++i) {
         this.items.get(i).drawState(gl, this.pressedItem == i);
      }
      if (this.showBackdrop) {
         this.game.menuBackground.drawState(gl, false);
      }
      if (this.fadeState != 0) {
         gl.glDisable(GL10.GL_TEXTURE_2D);
         gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
         gl.glLoadIdentity();
         gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.game.vertexBuffer);
         // Black with alpha 1 - fadeAlpha; for example, fadeAlpha 0.25 gives a 75% dark overlay.
         gl.glColor4f(0.0f, 0.0f, 0.0f, 1.0f - this.fadeAlpha);
         gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
         gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
         gl.glEnable(GL10.GL_TEXTURE_2D);
      }
   }
   
   final void fadeIn() {
      this.fadeState = 1;
      this.fadeAlpha = 0.0f;
   }
   
   final void goTo(final int target) {
      this.fadeOutTo(target, false);
   }
   
   final void startDelay() {
      // 200 frames, then onSelect(2); the target is fixed, so any subclass that calls this must
      // handle item 2.
      this.delayFrames = 200;
      this.delayTarget = 2;
   }
   
   final void update() {
      for (int i = 0; i < this.items.size(); ++i) {
         this.items.get(i).update();
      }
      if (this.showBackdrop) {
         this.game.menuBackground.update();
      }
      if (this.showSpecialButtons) {
         this.game.linkButton.update();
         this.game.soundtrackButton.update();
      }
   }
}
