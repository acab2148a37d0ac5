/*
 * Groups child objects so each one is drawn inside this container's own translation and rotation.
 */
package ru.mibevel.clockwork;

import android.opengl.GLES10;

import java.util.ArrayList;
import java.util.List;

public class Container3D extends Object3D {

    List<Object3D> children = new ArrayList<Object3D>();

    private Container3D() {
        super();
    }

    @Override
    public void draw() {
        super.draw();
        for (int i=0; i < children.size(); i++) {
            // Pushing and popping around each child stops one child's translation and rotation
            // from carrying over into the next sibling.
            GLES10.glPushMatrix();
            children.get(i).draw();
            GLES10.glPopMatrix();
        }
    }

    public void add(Object3D obj) {
        children.add(obj);
    }

    public void remove(Object3D obj) {
        children.remove(obj);
    }

    public static Container3D create() {

        return new Container3D();

    }

}
