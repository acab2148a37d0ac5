/*
 * Builds a flat grid of a by b cells, spanning (0,0) to (sizeX,sizeY) in the XY plane and facing
 * -Z, then draws it as indexed triangles. The constructor fills the vertex, normal, texture and
 * index arrays once and copies them into direct buffers. draw applies the inherited transform and
 * passes those buffers to GL.
 */
package ru.mibevel.clockwork;

import android.opengl.GLES10;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import ru.mibevel.moon3d.BufferUtils;

public class Plane3D extends Object3D {

    private FloatBuffer vertexBuffer;
    private FloatBuffer textureBuffer;
    private FloatBuffer normalBuffer;
    private ShortBuffer indexBuffer;

    private Plane3D( float sizeX, float sizeY, int a, int b  ) {
        super();

        // Each of the b+1 rows holds a+1 vertices; the default 1 by 1 plane gets 4 vertices and 6
        // indices.
        float[] vertex = new float[3 * (a+1)*(b+1)];
        float[] normal = new float[3 * (a+1)*(b+1)];
        float[] texture = new float[2 * (a+1)*(b+1)];
        short[] index = new short[6 * a*b];

        for (int i=0; i <= b; i++) {
            for (int j=0; j <= a; j++) {
                // Vertex (i,j) sits in slot (a+1)*i+j; with a=2, vertex i=1, j=1 is slot 4, so its
                // x starts at array index 12.
                vertex[((a+1)*i+j)*3+0] = j * sizeX / a;
                vertex[((a+1)*i+j)*3+1] = i * sizeY / b;
                vertex[((a+1)*i+j)*3+2] = 0;

                normal[((a+1)*i+j)*3+0] = 0;
                normal[((a+1)*i+j)*3+1] = 0;
                normal[((a+1)*i+j)*3+2] = -1;

                // Texture coordinates fall from 1 to 0 as j and i grow, so both texture axes run
                // opposite to the vertex axes.
                texture[((a+1)*i+j)*2+0] = 1 - (float)j / a;
                texture[((a+1)*i+j)*2+1] = 1 - (float)i / b;
            }
        }

        for (short i=0; i < b; i++) {
            for (short j=0; j < a; j++) {
                // Each cell becomes two triangles, (i,j),(i,j+1),(i+1,j) and
                // (i+1,j+1),(i+1,j),(i,j+1); vertex numbers must fit in 16 bits because GL reads
                // them as unsigned shorts.
                index[6*(i*a+j)+0] = (short)((a+1)*i+j);
                index[6*(i*a+j)+1] = (short)((a+1)*i+j+1);
                index[6*(i*a+j)+2] = (short)((a+1)*(i+1)+j);

                index[6*(i*a+j)+3] = (short)((a+1)*(i+1)+j+1);
                index[6*(i*a+j)+4] = (short)((a+1)*(i+1)+j);
                index[6*(i*a+j)+5] = (short)((a+1)*i+j+1);
            }
        }

        vertexBuffer = BufferUtils.getFloatBuffer( vertex );
        textureBuffer = BufferUtils.getFloatBuffer( texture );
        normalBuffer = BufferUtils.getFloatBuffer( normal );
        indexBuffer = BufferUtils.getShortBuffer( index );
    }

    @Override
    public void draw() {
        super.draw();
        GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
        GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
        GLES10.glEnableClientState(GLES10.GL_NORMAL_ARRAY);

        GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, vertexBuffer);
        GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, textureBuffer);
        GLES10.glNormalPointer(GLES10.GL_FLOAT, 0, normalBuffer);
        GLES10.glDrawElements(GLES10.GL_TRIANGLES, indexBuffer.capacity(), GLES10.GL_UNSIGNED_SHORT, indexBuffer);
    }

    public static Plane3D create() {
        return new Plane3D( 1, 1, 1, 1 );
    }

    public static Plane3D create(float sizeX, float sizeY) {
        return new Plane3D( sizeX, sizeY, 1, 1 );
    }

    public static Plane3D create(float sizeX, float sizeY, int a, int b) {
        return new Plane3D(sizeX, sizeY, a, b);
    }

}
