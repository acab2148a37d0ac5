/*
 * Draws an indexed triangle mesh, after applying the inherited translation and rotation, from
 * buffers that subclasses fill in.
 */
package ru.mibevel.clockwork;

import android.opengl.GLES10;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class Mesh3D extends Object3D {

    protected FloatBuffer vertexBuffer;
    protected FloatBuffer textureBuffer;
    protected FloatBuffer normalBuffer;
    protected ShortBuffer indexBuffer;

    @Override
    public void draw() {
        super.draw();
        GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
        GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
        GLES10.glEnableClientState(GLES10.GL_NORMAL_ARRAY);

        GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, vertexBuffer);
        GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, textureBuffer);
        GLES10.glNormalPointer(GLES10.GL_FLOAT, 0, normalBuffer);
        // The index count comes from the buffer's capacity, so the index buffer must hold exactly
        // the indices to draw, three per triangle, read as unsigned shorts.
        GLES10.glDrawElements(GLES10.GL_TRIANGLES, indexBuffer.capacity(), GLES10.GL_UNSIGNED_SHORT, indexBuffer);
    }
}
