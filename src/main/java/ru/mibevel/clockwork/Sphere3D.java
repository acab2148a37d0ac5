/*
 * Builds a sphere mesh with a longitude steps and b latitude steps, and leaves drawing to Mesh3D.
 * The constructor samples a grid of points, gives each a unit normal equal to its unit position,
 * and stitches each grid cell into two triangles. The static flipTexture is read only during
 * construction, so it must be set before create to affect a sphere.
 */
package ru.mibevel.clockwork;

import android.util.FloatMath;

import ru.mibevel.moon3d.BufferUtils;

public class Sphere3D extends Mesh3D {

    public static boolean flipTexture = false;

    private static int DEFAULT_A = 40;
    private static int DEFAULT_B = 40;

    private Sphere3D( int a, int b, float radius ) {
        super();

        float[] vertex = new float[3 * (a+1)*(b+1)];
        float[] normal = new float[3 * (a+1)*(b+1)];
        float[] texture = new float[2 * (a+1)*(b+1)];
        short[] index = new short[6 * a*b];

        for (int i=0; i <= b; i++) {
            // B runs from -π/2 at i=0 to +π/2 at i=b; with b=40, i=20 gives B=0, the equator,
            // where cosB=1.
            float B = (float)Math.PI*i/b - (float)Math.PI/2;
            float cosB = FloatMath.cos(B);
            float sinB = FloatMath.sin(B);
            for (int j=0; j <= a; j++) {
                // A sweeps a full turn, so j=0 and j=a land on the same point but get texture U
                // values of 1 and 0, which keeps the seam from wrapping backwards.
                float A = 2*(float)Math.PI*j / a;
                float cosA = FloatMath.cos(A);
                float sinA = FloatMath.sin(A);

                float x = cosA * cosB;
                float y = sinB;
                float z = sinA * cosB;

                vertex[((a+1)*i+j)*3+0] = x * radius;
                vertex[((a+1)*i+j)*3+1] = y * radius;
                vertex[((a+1)*i+j)*3+2] = z * radius;

                normal[((a+1)*i+j)*3+0] = x;
                normal[((a+1)*i+j)*3+1] = y;
                normal[((a+1)*i+j)*3+2] = z;

                texture[((a+1)*i+j)*2+0] = 1 - (float)j / a;
                // When flipped, V rises from 0 at the bottom pole to 1 at the top; otherwise it
                // falls from 1 to 0.
                if ( flipTexture ) {
                    texture[((a+1)*i+j)*2+1] = (float)i / b;
                } else {
                    texture[((a+1)*i+j)*2+1] = 1 - (float)i / b;
                }
            }
        }

        for (short i=0; i < b; i++) {
            for (short j=0; j < a; j++) {
                // Vertex numbers must fit in 16 bits since GL reads them as unsigned shorts; the
                // default 40 by 40 grid uses 41*41=1681 vertices.
                index[6*(i*a+j)+0] = (short)((a+1)*i+j);
                index[6*(i*a+j)+1] = (short)((a+1)*(i+1)+j);
                index[6*(i*a+j)+2] = (short)((a+1)*i+j+1);

                index[6*(i*a+j)+3] = (short)((a+1)*(i+1)+j+1);
                index[6*(i*a+j)+4] = (short)((a+1)*i+j+1);
                index[6*(i*a+j)+5] = (short)((a+1)*(i+1)+j);
            }
        }

        vertexBuffer = BufferUtils.getFloatBuffer( vertex );
        textureBuffer = BufferUtils.getFloatBuffer( texture );
        normalBuffer = BufferUtils.getFloatBuffer( normal );
        indexBuffer = BufferUtils.getShortBuffer( index );
    }

    public static Sphere3D create() {
        return new Sphere3D( DEFAULT_A, DEFAULT_B, 1 );
    }

    public static Sphere3D create(int a, int b) {
        return new Sphere3D(a, b, 1);
    }

    public static Sphere3D create( float radius ) {
        return new Sphere3D( DEFAULT_A, DEFAULT_B, radius );
    }

}
