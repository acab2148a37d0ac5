/*
 * Computes the moon phase and the times of the next full and new moons from one reference full
 * moon and a fixed synodic month, all in epoch milliseconds. getPhase is the base that the
 * visibility, the phase name and the next new moon are built on.
 */
package ru.mibevel.moon3d;

import android.content.res.Resources;
import android.util.FloatMath;

import java.util.Date;

public class LunarCalendar {

    private final static float PI = (float)Math.PI;

    // Length of the synodic month in milliseconds
    private final static long SYNODIC_MONTH = 2551442800L;
    private final static long FULL_MOON = Date.parse( "15 Jul 2011 06:40 GMT+0000" );

    public static float getPhase( long now ) {
        // The result is 0 at full moon and 0.5 at new moon. Java's % keeps the dividend's sign, so
        // times before the reference give a negative value, which is shifted into [0,1).
        float phase = ((now - FULL_MOON) % SYNODIC_MONTH) / (float)SYNODIC_MONTH;
        if (phase < 0)
            phase += 1;
        return phase;
    }

    public static float getVisibility( long now ) {
        // The cosine maps phase 0 to 1 (fully lit) and 0.5 to 0.
        return 0.5f * (FloatMath.cos(2*PI * getPhase(now)) + 1);
    }

    public static String getPhaseName( Resources res, long time ) {
        float phase = getPhase( time );
        float visibility = getVisibility( time );

        // A phase above 0.5 means new moon has passed and full is approaching, so it counts as
        // waxing.
        return
            visibility < 0.02 ?         res.getString( R.string.new_moon ) :
            visibility < 0.45 ?
                phase > 0.5 ?           res.getString( R.string.waxing_crescent ) :
                                        res.getString( R.string.waning_crescent )
            : visibility < 0.55 ?
                phase > 0.5 ?           res.getString( R.string.first_quarter ) :
                                        res.getString( R.string.last_quarter )
            : visibility < 0.98 ?
                phase > 0.5 ?           res.getString( R.string.waxing_gibbous ) :
                                        res.getString( R.string.waning_gibbous )
            : res.getString( R.string.full_moon ) ;
    }

    public static long getNextFullMoon( long now ) {
        // ceil rounds up to a whole number of months, so a time exactly on a full moon returns
        // that same instant.
        return FULL_MOON + (long)(SYNODIC_MONTH * Math.ceil((now - FULL_MOON) / (double)SYNODIC_MONTH));
    }

    public static long getNextNewMoon( long now ) {
        float phase = getPhase( now );
        long next = getNextFullMoon( now );
        // Below 0.5 the new moon still lies ahead, half a month before the next full moon;
        // otherwise it comes half a month after it.
        return phase < 0.5 ? next - SYNODIC_MONTH / 2 : next + SYNODIC_MONTH / 2;
    }

    public static long getNextSyzygy( long now ) {
        // The earlier of the next full and new moon
        return Math.min( getNextFullMoon( now ), getNextNewMoon( now ) );
    }
}
