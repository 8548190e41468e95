package com.dravavel.impossiblegamelevelpack;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Stand-in for the GL renderer: there is no GL here. One Proxy implementing GL10, GL11 and GL11Ext
 * that hands out texture names, answers glGetString (with or without the draw_texture extension)
 * and records what is drawn, so that a run can tell what is on screen. It renders nothing.
 */
final class GLStandIn implements InvocationHandler {
    /**
     * One entry a draw call: texture name (0 when texturing is off), left, bottom, width and height
     * in screen pixels.
     */
    final List<float[]> drawn = new ArrayList<>();
    final GL10 gl;
    private final boolean drawTexture;
    private int nextName = 1;
    private int bound;
    private boolean texturing;
    private float translateX, translateY, scaleX = 1, scaleY = 1;
    private FloatBuffer vertices;

    GLStandIn(final boolean drawTexture) {
        this.drawTexture = drawTexture;
        this.gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
                new Class<?>[] {GL10.class, GL11.class, GL11Ext.class}, this);
    }

    @Override
    public Object invoke(final Object proxy, final Method method, final Object[] args) {
        switch (method.getName()) {
        case "glGenTextures":
            for (int i = 0; i < (Integer) args[0]; i++) {
                ((int[]) args[1])[(Integer) args[2] + i] = this.nextName++;
            }
            break;
        case "glBindTexture":
            this.bound = (Integer) args[1];
            break;
        case "glEnable":
        case "glDisable":
            if ((Integer) args[0] == GL10.GL_TEXTURE_2D) {
                this.texturing = method.getName().equals("glEnable");
            }
            break;
        case "glLoadIdentity":
            this.translateX = this.translateY = 0;
            this.scaleX = this.scaleY = 1;
            break;
        // Only translation and scale are tracked; rotation and other matrix calls are ignored,
        // unlike GL.
        case "glTranslatef":
            this.translateX += this.scaleX * (Float) args[0];
            this.translateY += this.scaleY * (Float) args[1];
            break;
        case "glScalef":
            this.scaleX *= (Float) args[0];
            this.scaleY *= (Float) args[1];
            break;
        case "glVertexPointer":
            this.vertices = (FloatBuffer) args[3];
            break;
        case "glDrawTexfOES":
            this.drawn.add(new float[] {this.bound, (Float) args[0], (Float) args[1], (Float) args[3], (Float) args[4]});
            break;
        // Mode, first and count are ignored; only the first and fourth vertices are read.
        case "glDrawArrays":
            // a triangle strip whose first vertex is the bottom left corner and last the top right
            final float left = this.vertices.get(0);
            final float bottom = this.vertices.get(1);
            this.drawn.add(new float[] {this.texturing ? this.bound : 0, this.translateX + this.scaleX * left,
                    this.translateY + this.scaleY * bottom, this.scaleX * (this.vertices.get(6) - left),
                    this.scaleY * (this.vertices.get(7) - bottom)});
            break;
        case "glGetString":
            final int name = (Integer) args[0];
            return name == GL10.GL_EXTENSIONS ? (this.drawTexture ? "GL_OES_draw_texture" : "")
                    : name == GL10.GL_VERSION ? "OpenGL ES-CM 1.1" : "GL stand-in";
        default:
            break;
        }
        final Class<?> type = method.getReturnType();
        return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
    }
}
