/*
 * Owns one GL texture name, generated at construction, and configures it. Each setter binds the
 * texture first, so it changes this texture whatever was bound before and leaves it bound.
 */
package ru.mibevel.clockwork;

import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLUtils;

public class Texture2D {
    public int glName;

    public Texture2D() {
        super();

        int[] textures = new int[1];
        GLES10.glGenTextures(1, textures, 0);
        glName = textures[0];
    }

    public void bind() {
        GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, glName);
    }

    public void setFiltering( int min, int mag ) {
        bind();
        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, min);
        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, mag);

        // For a mipmapped min filter, GL_GENERATE_MIPMAP is switched on so that mipmaps are built
        // when level 0 is uploaded; call this before setBitmap.
        if (min == GLES10.GL_LINEAR_MIPMAP_NEAREST ||
                min == GLES10.GL_LINEAR_MIPMAP_LINEAR ||
                min == GLES10.GL_NEAREST_MIPMAP_NEAREST ||
                min == GLES10.GL_NEAREST_MIPMAP_LINEAR)
            GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES11.GL_GENERATE_MIPMAP, GLES10.GL_TRUE);
    }

    public void setWrap( int hor, int ver ) {
        bind();
        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, hor);
        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, ver);
    }

    public void setBitmap( Bitmap bm ) {
        bind();
        // Uploads the bitmap as mip level 0 with no border, taking its format and type from the
        // bitmap.
        GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bm, 0);
    }
}
