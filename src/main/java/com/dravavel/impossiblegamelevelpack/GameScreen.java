package com.dravavel.impossiblegamelevelpack;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base class for menu screens. It holds a list of ImageButtons, a fade state machine and a frame
 * delay. The indexes passed to onSelect are positions in items, except the fade and delay targets
 * and the special codes 99998 and 99999.
 */
public class GameScreen
{
   /**
    * 0 means idle, 1 fading in, 2 fading out.
    */
   private int fadeState;
   private int fadeTarget;
   private float fadeStep;
   private boolean fadeAudio;
   private float fadeVolume;
   private int delayFrames;
   private int delayTarget;
   public ImpossibleGame game;
   private boolean wasTouched;
   private int hoverItem;
   private int pressedItem;
   private float fadeAlpha;
   public boolean showBackdrop;
   public boolean showSpecialButtons;
   public boolean widescreen;
   public ArrayList items;
   
   GameScreen(final ImpossibleGame game, final boolean showBackdrop) {
      this.fadeState = 0;
      this.fadeStep = 0.04f;
      this.delayFrames = 0;
      this.hoverItem = -1;
      this.pressedItem = -1;
      this.game = game;
      this.showBackdrop = showBackdrop;
      // The link and soundtrack buttons follow the backdrop flag unless a subclass changes it.
      this.showSpecialButtons = showBackdrop;
      this.items = new ArrayList();
   }
   
   void onEnter(final int n) {
   }
   
   final void addButton( int n, int n2) {
	      final ImageButton e = new ImageButton(this.game, n, n2);
	      // The widescreen flag is copied when a button is added, so subclasses set widescreen
	      // before adding any buttons.
	      e.setHighlighted(this.widescreen);
	      this.items.add(e);
	   }
   
   final void addButton( int buttonResId, int pressedStateResId, int posX, int posY) {
      this.addButton(buttonResId, pressedStateResId, posX, posY, true);
   }
   
   final void addButton( int buttonResId, int pressedStateResId, int posX, int posY, boolean visible) {
      final ImageButton e = new ImageButton(this.game, buttonResId, pressedStateResId, posX, posY, visible);
      e.setHighlighted(this.widescreen);
      this.items.add(e);
   }
   
   /**
    * Alpha falls by 0.04 per handleTouch call, so onSelect(fadeTarget) runs after about 26 calls.
    * With fadeAudio set, music volume also drops by 0.03 per call.
    */
   final void fadeOutTo(final int fadeTarget, final boolean fadeAudio) {
      this.fadeState = 2;
      this.fadeAlpha = 1.0f;
      this.fadeTarget = fadeTarget;
      this.fadeAudio = fadeAudio;
      this.fadeVolume = 1.0f;
   }
   
   final void drawItems(final GL10 gl10) {
      for (int i = 0; i < this.items.size(); ++i) {
         ((ImageButton)this.items.get(i)).draw(gl10);
      }
   }
   
   /**
    * Called once per frame. b is the current touch state and is stored in wasTouched for the next
    * call. While a fade or a delay is running, touches are ignored.
    */
   final void handleTouch(final boolean b, final int n, final int n2) {
      int n3 = -1;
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
            // The state is reset before onSelect because onSelect may start a new fade.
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
         --this.delayFrames;
         if (this.delayFrames == 0) {
            this.onSelect(this.delayTarget);
         }
      }
      else {
         if (b) {
            // map the touch point into both the 480x320 and the 800x480 layout
            final float n4 = (n - this.game.offsetX) / this.game.scaleX;
            final float n5 = (n2 - this.game.offsetY) / this.game.scaleY;
            final int n6 = (int)n4;
            // The y axis is flipped against the 320-high layout, so a scaled y of 0 maps to 320.
            // Line 192 does the same against 480.
            final int n7 = 320 - (int)n5;
            final float n8 = (n - this.game.tabletOffsetX) / this.game.tabletScaleX;
            final float n9 = (n2 - this.game.tabletOffsetY) / this.game.tabletScaleY;
            final int n10 = (int)n8;
            final int n11 = 480 - (int)n9;
            // When hit boxes overlap, the later item wins because the loop keeps the last match.
            for (int i = 0; i < this.items.size(); ++i) {
               if (((ImageButton)this.items.get(i)).hitTest(n6, n7, n10, n11)) {
                  n3 = i;
               }
            }
            // 99999 and 99998 stand for the shared link and soundtrack buttons
            if (n3 == -1 && this.showSpecialButtons && this.game.linkButton.hitTest(n6, n7, n10, n11)) {
               n3 = 99999;
            }
            if (n3 == -1 && this.showSpecialButtons && this.game.soundtrackButton.hitTest(n6, n7, n10, n11)) {
               n3 = 99998;
            }
            // The item under the initial touch-down is remembered. Sliding off it cancels the
            // press, and sliding back restores it.
            if (!this.wasTouched) {
               this.hoverItem = n3;
            }
            if (n3 == this.hoverItem) {
               this.pressedItem = this.hoverItem;
            }
            else {
               this.pressedItem = -1;
            }
         }
         else if (this.wasTouched && this.pressedItem != -1) {
            if (this.pressedItem == 99999) {
               this.game.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://game-maker.example/theimpossiblegame")));
            }
            else if (this.pressedItem == 99998) {
               this.game.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://game-maker.example/theimpossiblegame/soundtrack")));
            }
            else {
               this.onSelect(this.pressedItem);
            }
            this.pressedItem = -1;
         }
         this.wasTouched = b;
      }
   }
   
   /**
    * Sleeps 50 ms only while idle, so fades and delays are not slowed down.
    */
   final void throttle() {
      if (this.fadeState == 0 && this.delayFrames <= 0) {
         try {
            Thread.sleep(50L);
         }
         catch (InterruptedException ex) { }
      }
   }
   
   void onSelect(final int n) {
   }
   
   /**
    * Draw order is the special buttons, then the items, then the backdrop, with the fade overlay
    * last.
    */
   final void render(final GL10 gl10) {
      gl10.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
      gl10.glClear(16384);
      gl10.glEnable(3042);
      gl10.glBlendFunc(1, 771);
      boolean b = false;
      boolean b2 = false;
      if (this.showSpecialButtons) {
         if (this.pressedItem == 99999) {
            b = true;
         }
         this.game.linkButton.drawState(gl10, b);
         if (this.pressedItem == 99998) {
            b2 = true;
         }
         this.game.soundtrackButton.drawState(gl10, b2);
      }
      for (int i = 0; i < this.items.size(); ++i) {
         ((ImageButton)this.items.get(i)).drawState(gl10, this.pressedItem == i);
      }
      if (this.showBackdrop) {
         this.game.menuBackground.drawState(gl10, false);
      }
      if (this.fadeState != 0) {
         gl10.glDisable(3553);
         gl10.glEnableClientState(32884);
         gl10.glLoadIdentity();
         gl10.glVertexPointer(2, 5126, 0, this.game.vertexBuffer);
         // The overlay alpha is 1 - fadeAlpha. A fade-out goes from clear to black, and a fade-in
         // from black to clear.
         gl10.glColor4f(0.0f, 0.0f, 0.0f, 1.0f - this.fadeAlpha);
         gl10.glDrawArrays(5, 0, 4);
         gl10.glDisableClientState(32884);
         gl10.glEnable(3553);
      }
   }
   
   final void fadeIn() {
      this.fadeState = 1;
      this.fadeAlpha = 0.0f;
   }
   
   final void goTo(final int n) {
      this.fadeOutTo(n, false);
   }
   
   /**
    * Calls onSelect(2) after 200 handleTouch calls; touches are ignored until then.
    */
   final void startDelay() {
      this.delayFrames = 200;
      this.delayTarget = 2;
   }
   
   final void update() {
      for (int i = 0; i < this.items.size(); ++i) {
         ((ImageButton)this.items.get(i)).update();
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
