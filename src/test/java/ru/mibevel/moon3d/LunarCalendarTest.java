/*
 * Checks LunarCalendar against the reference full moon and month length defined in AppTest: the
 * phase as a fraction of the month since full moon, the lit fraction at a quarter, the phase names
 * at chosen phases, and the searches for the next full moon, new moon and syzygy.
 */
package ru.mibevel.moon3d;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LunarCalendarTest extends AppTest {

	@Test
	public void phaseRunsFromFullMoonAndWrapsBeforeTheReference() {
		assertEquals(0, LunarCalendar.getPhase(REFERENCE), 1e-4);
		// A quarter month after full moon the phase is 0.25.
		assertEquals(0.25, LunarCalendar.getPhase(REFERENCE + MONTH / 4), 1e-4);
		// Long before the reference full moon of 2011
		assertEquals(0.75, LunarCalendar.getPhase(REFERENCE - 300 * MONTH - MONTH / 4), 1e-4);
		// A quarter month on, half the disc is lit.
		assertEquals(0.5, LunarCalendar.getVisibility(REFERENCE + MONTH / 4), 1e-3);
	}

	@Test
	public void phaseNamesChangeAtTheirVisibilityBounds() {
		// Each entry sits just inside a name's range, so the table fixes where names change: 0.04
		// is still full moon and 0.05 already waning gibbous, while 0.96 is full moon again.
		Object[][] phaseAndName = {
			{ 0.04, R.string.full_moon }, { 0.05, R.string.waning_gibbous },
			{ 0.25, R.string.last_quarter }, { 0.4, R.string.waning_crescent },
			{ 0.48, R.string.new_moon }, { 0.6, R.string.waxing_crescent },
			{ 0.75, R.string.first_quarter }, { 0.9, R.string.waxing_gibbous },
			{ 0.96, R.string.full_moon },
		};
		for (Object[] p : phaseAndName)
			assertEquals("phase " + p[0], app.getString((Integer) p[1]),
				LunarCalendar.getPhaseName(app.getResources(), atPhase((Double) p[0]).getTimeInMillis()));
	}

	@Test
	public void nextFullAndNewMoon() {
		// Waning is a quarter month past the reference and waxing three quarters; from both the
		// next full moon is one month on, checked within one second.
		long waning = REFERENCE + MONTH / 4, waxing = REFERENCE + 3 * MONTH / 4;
		assertEquals(REFERENCE + MONTH, LunarCalendar.getNextFullMoon(waning), 1000);
		assertEquals(REFERENCE + MONTH / 2, LunarCalendar.getNextNewMoon(waning), 1000);
		assertEquals(REFERENCE + MONTH, LunarCalendar.getNextFullMoon(waxing), 1000);
		assertEquals(REFERENCE + 3 * MONTH / 2, LunarCalendar.getNextNewMoon(waxing), 1000);
		// The nearer of the two, also from just past a full moon as the month's search asks
		assertEquals(REFERENCE + MONTH / 2, LunarCalendar.getNextSyzygy(waning), 1000);
		// From 10 ms past a full moon the search skips that full moon and returns the new moon
		// half a month later.
		assertEquals(REFERENCE + MONTH / 2, LunarCalendar.getNextSyzygy(REFERENCE + 10), 1000);
	}
}
