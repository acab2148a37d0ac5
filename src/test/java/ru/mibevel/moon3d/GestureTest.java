/*
 * Drives PanGestureDetector and PinchGestureDetector directly with touch events built by
 * AppTest.touch. The pan helper's listener answers onPanBegin with the given flag and counts onPan
 * and onPanEnd calls in the fields pans and ends, so one test can check a refused pan and another
 * an accepted one. The pinch test counts onScaleEnd in a one-element array, since the anonymous
 * class can only capture a final local.
 */
package ru.mibevel.moon3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;

public class GestureTest extends AppTest {

	/**
	 * JUnit makes a new instance for each test, so both counters start at zero.
	 */
	private int pans, ends;

	private PanGestureDetector pan(final boolean begin) {
		return new PanGestureDetector(new PanGestureDetector.SimpleOnPanGestureListener() {
			@Override
			public boolean onPanBegin(PanGestureDetector d) {
				return begin;
			}

			@Override
			public boolean onPan(PanGestureDetector d) {
				pans++;
				return true;
			}

			@Override
			public void onPanEnd(PanGestureDetector d) {
				ends++;
			}
		});
	}

	@Test
	public void aRefusedPanIgnoresItsMoves() {
		PanGestureDetector d = pan(false);
		// After a false onPanBegin the detector reports the down and the next move as not handled,
		// and neither onPan nor onPanEnd is called.
		assertFalse(d.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0)));
		assertFalse(d.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 0)));
		d.onTouchEvent(touch(MotionEvent.ACTION_UP, 50, 0));
		assertEquals(0, pans + ends);
	}

	@Test
	public void aPanMeasuresItsMovesAndEndsOnASecondFinger() throws Exception {
		PanGestureDetector d = pan(true);
		// The detector reads the wall clock
		long start = System.currentTimeMillis();
		assertTrue(d.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10)));
		Thread.sleep(100);
		assertTrue(d.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, -10)));
		long most = System.currentTimeMillis() - start;
		// The 50 px move took between 100 ms and most ms, so the x velocity must lie between 50 /
		// most and 50 / 100 = 0.5 px per ms.
		assertTrue(d.getVelocityX() <= 0.5f && d.getVelocityX() >= 50f / most);
		// The move is -20 px in y against 50 px in x, so the velocities keep the ratio -20 / 50 =
		// -0.4.
		assertEquals(-0.4, d.getVelocityY() / d.getVelocityX(), 1e-6);

		// A second pointer ends the pan: progress stops and onPanEnd runs once, after the single
		// earlier onPan.
		d.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, -10, 100, 100));
		assertFalse(d.isInProgress());
		assertEquals(1, pans);
		assertEquals(1, ends);
	}

	@Test
	public void aPinchBeginsOnTheSecondFingerAndEndsWhenOneLifts() {
		final int[] ends = new int[1];
		PinchGestureDetector d = new PinchGestureDetector(new PinchGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public void onScaleEnd(PinchGestureDetector d) {
				ends[0]++;
			}
		});
		assertFalse(d.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0)));
		// Pointer index 1 goes down 200 px from the first; the pinch begins here with scale factor
		// 1.
		assertTrue(d.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 0, 0, 200)));
		assertEquals(1, d.getScaleFactor(), 0);
		d.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, 0, 300));
		// The span grows from 200 to 300, so the factor is 300 / 200 = 1.5, and the focus is the
		// midpoint, y = (0 + 300) / 2 = 150.
		assertEquals(1.5, d.getScaleFactor(), 1e-6);
		assertEquals(150, d.getFocusY(), 0);

		// Once a move arrives with a single pointer the pinch ends, so the event is not handled
		// and onScaleEnd runs once.
		assertFalse(d.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0)));
		assertEquals(1, ends[0]);
	}
}
