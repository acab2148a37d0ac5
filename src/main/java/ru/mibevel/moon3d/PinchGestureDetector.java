/*
 * Tracks a two-finger pinch from raw MotionEvents, measuring the distance between the pointers and
 * their midpoint, and reports begin, scale and end calls to a listener. A second pointer going
 * down starts it, and any later event with other than two pointers ends it. The listener's return
 * values decide whether the pinch continues after onScaleBegin and whether the previous span
 * advances after onScale.
 */
package ru.mibevel.moon3d;

import android.util.FloatMath;
import android.view.MotionEvent;

public class PinchGestureDetector {
	
	private boolean inProgress, scaled;
	private OnScaleGestureListener listener;
	private float previousSpan, currentSpan, focusX, focusY;
	
	public PinchGestureDetector( OnScaleGestureListener listener ) {
		this.listener = listener;
		inProgress = false;
	}
	
	public boolean onTouchEvent( MotionEvent e ) {
		int action = e.getAction() & MotionEvent.ACTION_MASK;

		boolean justDown = false;
		final int count = e.getPointerCount();
		
		if (action == MotionEvent.ACTION_POINTER_DOWN && count == 2) {
			inProgress = true;
			justDown = true;
		} else if (inProgress) {
			if (count != 2) {
				// At the end, the focus becomes the position of the remaining first pointer.
				focusX = e.getX( 0 );
				focusY = e.getY( 0 );
				listener.onScaleEnd( this );
				inProgress = false;
			}
		}
		
		if (inProgress) {
			
			if (scaled) {
				// The base span moves forward only when the last onScale accepted its step; e.g.
				// spans of 200 then 250 give a factor of 1.25, and if that step was declined, a
				// next span of 260 gives 1.3.
				previousSpan = currentSpan;
			}
			
			float x = e.getX( 0 ) - e.getX( 1 );
			float y = e.getY( 0 ) - e.getY( 1 );
			currentSpan = FloatMath.sqrt( x * x + y * y );
			
			// Midpoint between the two pointers
			focusX = (e.getX( 0 ) + e.getX( 1 ))/2;
			focusY = (e.getY( 0 ) + e.getY( 1 ))/2;
			
			if (justDown) {
				// Makes the factor exactly 1 for onScaleBegin.
				previousSpan = currentSpan;
			}
			
			if (justDown) {
				inProgress = listener.onScaleBegin( this );
			} else {
				scaled = listener.onScale( this );
			}
		}
				
		return inProgress;
	}
		
	public float getCurrentSpan() {
		return currentSpan;
	}

	public float getPreviousSpan() {
		return previousSpan;
	}
	
	public float getScaleFactor() {
		return currentSpan / previousSpan;
	}
	
	public float getFocusX() {
		return focusX;
	}
	
	public float getFocusY() {
		return focusY;
	}

	public boolean isInProgress() {
		return inProgress;
	}
	
	public static interface OnScaleGestureListener {		
		boolean onScaleBegin( PinchGestureDetector d );
		boolean onScale( PinchGestureDetector d );
		void onScaleEnd( PinchGestureDetector d );
	}
	
	public static class SimpleOnScaleGestureListener implements OnScaleGestureListener { 
		@Override
		public boolean onScaleBegin( PinchGestureDetector d ) {
			return true;
		}

		@Override
		public boolean onScale( PinchGestureDetector d ) {
			return true;
		}
		
		@Override
		public void onScaleEnd( PinchGestureDetector d ) {
		}		
	}
}
