/*
 * Base scene node holding a position and a Y rotation, which draw applies to the current GL
 * matrix.
 */
package ru.mibevel.clockwork;

import android.opengl.GLES10;

public class Object3D {

    public float x;
    public float y;
    public float z;

    public float rotationY;

    public Object3D() {
        super();

        x = 0;
        y = 0;
        z = 0;

        rotationY = 0;
    }

    public void draw() {
        GLES10.glTranslatef( x, y, z );
        GLES10.glRotatef( rotationY, 0, 1, 0 );
    }
}
