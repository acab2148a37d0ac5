/*
 * Checks that ModeDetector asks for a mode's guidance only once, and that this survives a restart:
 * clearing its static modes and calling init again reads the modes already seen back.
 */
package ru.mibevel.moon3d;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ModeDetectorTest extends AppTest {

	@Test
	public void infoIsNeededOnceAMode() throws Exception {
		ModeDetector.init(app);
		assertTrue(ModeDetector.infoNeeded(app, ModeDetector.MODE_MONTH));
		assertFalse(ModeDetector.infoNeeded(app, ModeDetector.MODE_MONTH));

		// A new process reads the modes seen back
		set(ModeDetector.class, "modes", 0);
		ModeDetector.init(app);
		assertFalse(ModeDetector.infoNeeded(app, ModeDetector.MODE_MONTH));
		assertTrue(ModeDetector.infoNeeded(app, ModeDetector.MODE_EXPLORE));
	}
}
