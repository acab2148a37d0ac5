package ru.mibevel.moon3d;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class BufferUtils {

    /**
     * Uses a direct buffer in native byte order so GL can read the floats in place; Float.SIZE/8
     * is 4 bytes per float. put advances the position, so it is reset to 0 for GL to read from the
     * start.
     */
    public static FloatBuffer getFloatBuffer( float[] data ) {
        ByteBuffer buffer = ByteBuffer.allocateDirect( data.length * Float.SIZE/8 );
        buffer.order(ByteOrder.nativeOrder());

        FloatBuffer buf = buffer.asFloatBuffer();
        buf.put( data );
        ((Buffer)buf).position(0);

        return buf;

    }

    public static ShortBuffer getShortBuffer( short[] data ) {
        // Short.SIZE/8 is 2 bytes per short.
        ByteBuffer buffer = ByteBuffer.allocateDirect(data.length * Short.SIZE/8);
        buffer.order(ByteOrder.nativeOrder());

        ShortBuffer buf = buffer.asShortBuffer();
        buf.put( data );
        ((Buffer)buf).position(0);

        return buf;

    }

}
