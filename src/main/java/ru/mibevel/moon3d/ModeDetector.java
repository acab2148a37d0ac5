package ru.mibevel.moon3d;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ModeDetector {

    /**
     * Each mode is a distinct bit so modes can be OR-ed into one set.
     */
    public static int MODE_PHASE = 1;
    public static int MODE_EXPLORE = 2;
    public static int MODE_MONTH = 4;

    // Bit set of the modes already seen, stored in modes.dat
    private static int modes = 0;

    /**
     * Only one byte is stored, so the set holds at most eight modes. Any IOException, such as no
     * file existing yet, leaves the set empty, as does an empty file.
     */
    public static void init( Context context ) {
        try {
            FileInputStream f = context.openFileInput("modes.dat");
            modes = Math.max(f.read(), 0);
            f.close();
        } catch (IOException e) {

            e.printStackTrace();

        }
    }

    /**
     * Returns true only the first time a mode is seen, recording and saving it at that point.
     */
    public static boolean infoNeeded( Context context, int newMode ) {
        if ((modes & newMode) != 0) {
            return false;
        } else {
            modes |= newMode;

            try {
                FileOutputStream f = context.openFileOutput("modes.dat", Context.MODE_PRIVATE );
                f.write( modes );
                f.close();
            } catch (IOException e) {

                e.printStackTrace();

            }

            return true;
        }
    }
}
