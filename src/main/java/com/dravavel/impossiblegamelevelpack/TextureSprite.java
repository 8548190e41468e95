package com.dravavel.impossiblegamelevelpack;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLUtils;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * A bitmap drawn as a GL texture, centred on a point of the 480x320 layout, or of the 800x480
 * layout when useAltProjection is set. A sprite made without a resource shows the text given to
 * setText.
 */
public final class TextureSprite {
    public int width;
    public int height;
    public boolean useAltProjection;
    /**
     * Only this many pixels of the sprite's left part are drawn. Negative draws the whole sprite.
     */
    public int cropWidth = -1;
    private final ImpossibleGame game;
    private final int resId;
    private String text;
    private Bitmap bitmap;
    private boolean uploaded;
    private int textureId;
    /**
     * These scratch arrays are shared by every sprite and read back within one GL call, so drawing
     * and releasing must all happen on the one GL thread.
     */
    private static final int[] names = new int[1];
    private static final int[] cropRect = new int[4];

    TextureSprite(final ImpossibleGame game, final int resId) {
        this.game = game;
        this.resId = resId;
    }

    TextureSprite(final ImpossibleGame game) {
        this(game, 0);
    }

    /**
     * The text is rendered again on the next draw.
     */
    final void setText(final char[] text, final int length) {
        // Only the first length chars are copied. The texture name is kept and refilled with the
        // new text.
        this.text = new String(text, 0, length);
        this.bitmap = null;
    }

    final void loadBitmap() {
        if (this.bitmap != null) {
            return;
        }
        if (this.resId != 0) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at the file's own pixel size whatever the screen density, so width and
            // height are in layout pixels.
            options.inScaled = false;
            this.bitmap = BitmapFactory.decodeResource(this.game.activity.getResources(), this.resId, options);
        } else if (this.text != null) {
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(20);
            final Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
            // One spare pixel on each side of the measured width. The height runs from ascent to
            // descent, with the baseline at -ascent. With ascent -19 and descent 5 that is 24
            // rows, baseline at row 19.
            this.bitmap = Bitmap.createBitmap((int) Math.ceil(paint.measureText(this.text)) + 2,
                    metrics.descent - metrics.ascent, Bitmap.Config.ARGB_8888);
            new Canvas(this.bitmap).drawText(this.text, 1, -metrics.ascent, paint);
        } else {
            // With no resource and no text yet, nothing is drawn and width and height keep their
            // old values.
            return;
        }
        this.width = this.bitmap.getWidth();
        this.height = this.bitmap.getHeight();
        // A new bitmap has to be sent to GL again, into the same texture name.
        this.uploaded = false;
    }

    final void draw(final GL10 gl, final int x, final int y, final boolean enabled) {
        this.loadBitmap();
        if (this.bitmap == null) {
            return;
        }
        // GL never hands out texture name 0, so 0 means no texture yet, and again after
        // releaseTexture.
        if (this.textureId == 0) {
            gl.glGenTextures(1, names, 0);
            this.textureId = names[0];
            this.uploaded = false;
        }
        gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
        if (!this.uploaded) {
            // LINEAR minification is required here: the default minification filter uses mipmaps,
            // and with none uploaded the texture would not draw.
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, this.bitmap, 0);
            this.uploaded = true;
        }
        // Layout point to screen pixels as GameScreen maps touches, with GL's y axis pointing up.
        final float scale;
        final float centreX;
        final float centreY;
        // Layout y grows upwards. With scaleY 1, offsetY 0 and screenHeight 320, y 320 maps to 320
        // and y 0 maps to 0.
        if (this.useAltProjection) {
            scale = this.game.tabletScale;
            centreX = x * this.game.tabletScaleX + this.game.tabletOffsetX;
            centreY = this.game.screenHeight - ((480 - y) * this.game.tabletScaleY + this.game.tabletOffsetY);
        } else {
            scale = this.game.scale;
            centreX = x * this.game.scaleX + this.game.offsetX;
            centreY = this.game.screenHeight - ((320 - y) * this.game.scaleY + this.game.offsetY);
        }
        final int crop = this.cropWidth < 0 ? this.width : this.cropWidth;
        // The edges come from the full width, so cropping trims the right side and keeps the left
        // edge. A sprite 194 wide centred at 193 starts at 96 whatever the crop.
        final float left = centreX - this.width * scale / 2;
        final float bottom = centreY - this.height * scale / 2;
        // A disabled sprite is drawn at half brightness and half opacity.
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, enabled ? GL10.GL_REPLACE : GL10.GL_MODULATE);
        if (!enabled) {
            gl.glColor4f(0.5f, 0.5f, 0.5f, 0.5f);
        }
        if (this.game.useVertexArrays) {
            // The screen-sized vertex buffer is scaled down to the sprite; bitmap rows run top
            // to bottom, so v is flipped.
            final float u = (float) crop / this.width;
            final FloatBuffer texCoords = this.game.texCoordBuffer;
            // u is the cropped share of the width, e.g. 97 / 194 = 0.5.
            texCoords.put(0, 0).put(1, 1).put(2, u).put(3, 1).put(4, 0).put(5, 0).put(6, u).put(7, 0);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glLoadIdentity();
            gl.glTranslatef(left, bottom, 0);
            gl.glScalef(crop * scale / this.game.screenWidth, this.height * scale / this.game.screenHeight, 1);
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.game.vertexBuffer);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
            // The modelview is left as identity for whatever draws next.
            gl.glLoadIdentity();
        } else {
            // The crop rectangle starts at the last row with a negative height, flipping rows as
            // the v coordinates do above. glDrawTexfOES takes window pixels and ignores the
            // matrices, so no translate or scale is needed.
            cropRect[0] = 0;
            cropRect[1] = this.height;
            cropRect[2] = crop;
            cropRect[3] = -this.height;
            ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, cropRect, 0);
            ((GL11Ext) gl).glDrawTexfOES(left, bottom, 0, crop * scale, this.height * scale);
        }
        if (!enabled) {
            // The colour is reset so later modulated drawing is not tinted.
            gl.glColor4f(1, 1, 1, 1);
        }
    }

    /**
     * With a null gl (the context was lost) the texture name is only forgotten.
     */
    final void releaseTexture(final GL10 gl) {
        if (gl != null && this.textureId != 0) {
            names[0] = this.textureId;
            gl.glDeleteTextures(1, names, 0);
        }
        // The next draw makes a new name and uploads the bitmap again.
        this.textureId = 0;
    }
}
