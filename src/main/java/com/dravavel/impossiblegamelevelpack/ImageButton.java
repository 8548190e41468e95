/*
 * One on-screen button: a sprite, an optional pressed sprite, a center position, and visible and
 * enabled flags. Screens call update to load the bitmap, drawState to draw, and hitTest to check
 * touches in either the small or the large coordinate space.
 */
package com.dravavel.impossiblegamelevelpack;

import javax.microedition.khronos.opengles.GL10;

public final class ImageButton {
    public boolean visible;
    public TextureSprite altSprite;
    public TextureSprite sprite;
    public boolean enabled;
    private int posX;
    private int posY;

    ImageButton(ImpossibleGame game, int buttonResId, int pressedStateId, int posX, int posY, boolean visible) {

        this.sprite = new TextureSprite(game, buttonResId);
        // A resource id of 0 means no pressed image; drawState then keeps drawing the normal
        // sprite while pressed.
        if (pressedStateId!=0) {
            this.altSprite = new TextureSprite(game, pressedStateId);
        }

        this.posX = posX;
        this.posY = posY;
        this.visible = visible;
        this.enabled = true;
    }

    ImageButton(ImpossibleGame game, int posX, int posY) {
        // Sprite without a resource; the screens write text into it with setText.
        this.sprite = new TextureSprite(game);

        this.posX = posX;
        this.posY = posY;
        this.visible = true;
        this.enabled = true;
    }

    final void update() {
        // Hidden buttons do not load their bitmap.
        if (this.visible && this.sprite!=null) {
            this.sprite.loadBitmap();
        }
    }

    final void releaseTexture(GL10 gl) {
        if (this.sprite!=null) {
            this.sprite.releaseTexture(gl);
        }
        if (this.altSprite!=null) {
            this.altSprite.releaseTexture(gl);
        }
    }

    final void drawState(GL10 gl, boolean isPressed) {
        if (this.visible) {
            if (isPressed&&this.altSprite!=null) {
                this.altSprite.draw(gl, this.posX, this.posY, this.enabled);
            } else if (this.sprite!=null) {
                this.sprite.draw(gl, this.posX, this.posY, this.enabled);
            }
        }
    }

    final void setLarge(boolean large) {
        this.sprite.useAltProjection = large;
        if (this.altSprite!=null) {
            this.altSprite.useAltProjection = large;
        }
    }

    final boolean hitTest(int x, int y, int largeX, int largeY) {
        int testX = x;
        int testY = y;
        // The large-layout flag chosen by setLarge also picks which touch coordinates are tested.
        if (this.sprite.useAltProjection) {
            testX = largeX;
            testY = largeY;
        }
        // Half the sprite size plus 5 units of slack: a sprite 100 wide at posX 240 accepts x from
        // 186 to 294.
        return this.visible && this.enabled && Math.abs(testX-this.posX)<(this.sprite.width>>1)+5
                && Math.abs(testY-this.posY)<(this.sprite.height>>1)+5;
    }
}
