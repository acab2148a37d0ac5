/*
 * Wraps one fixed-function GL light. draw places the light at the object's position, update
 * uploads its colours, and setEnabled switches it on or off.
 */
package ru.mibevel.clockwork;

import android.opengl.GLES10;

import ru.mibevel.moon3d.BufferUtils;

public class Light3D extends Object3D {

    public float[] ambient = {0.2f, 0.2f, 0.2f, 1.0f};
    public float[] diffuse = {1.0f, 1.0f, 1.0f, 1.0f};
    public boolean directional = true;

    private int glLight;

    private Light3D( int n ) {
        super();

        // n is an offset from GL_LIGHT0, so n=0 selects GL_LIGHT0 and n=1 selects GL_LIGHT1.
        glLight = n+GLES10.GL_LIGHT0;
    }

    @Override
    public void draw() {
        super.draw();
        // A w of 0 makes GL treat the position as a direction, and 1 makes it a point light; GL
        // transforms it by the current modelview matrix.
        GLES10.glLightfv(glLight, GLES10.GL_POSITION, BufferUtils.getFloatBuffer(
                new float[]{x, y, z, directional ? 0 : 1}));
    }

    public void setEnabled( boolean value ) {
        if (value)
            GLES10.glEnable(glLight);
        else
            GLES10.glDisable(glLight);
    }

    public void update( boolean enable ) {
        GLES10.glLightfv(glLight, GLES10.GL_AMBIENT, BufferUtils.getFloatBuffer(ambient));
        GLES10.glLightfv(glLight, GLES10.GL_DIFFUSE, BufferUtils.getFloatBuffer(diffuse));

        // Passing false leaves the enabled state as it was rather than disabling the light.
        if (enable)
            setEnabled(enable);
    }

    public static Light3D create( int n ) {
        return new Light3D( n );
    }

}
