/*
 * Tracks a one-finger drag from raw MotionEvents and reports it to a listener as begin, pan and
 * end calls. Position, per-step delta and velocity live in fields that the callbacks read through
 * the getters. The listener's return values steer it: onPanBegin decides whether the drag is
 * tracked, and onPan decides whether the reference point moves forward.
 */
package ru.mibevel.moon3d;

import android.view.MotionEvent;

public class PanGestureDetector {
	
	private boolean inProgress;
	private OnPanGestureListener listener;
	private float prevX, prevY, currentX, currentY, velocityX, velocityY;
	private long prevT, currentT;
	
	public PanGestureDetector( OnPanGestureListener listener ) {
		this.listener = listener;
		inProgress = false;
	}
	
	public boolean onTouchEvent( MotionEvent e ) {
		int action = e.getAction();
		
		boolean result = false;
		
		currentX = e.getX();
		currentY = e.getY();
		currentT = System.currentTimeMillis();
				
		if (action == MotionEvent.ACTION_DOWN) {
			prevX = currentX;
			prevY = currentY;
			prevT = currentT;
			velocityX = 0;
			velocityY = 0;
			// Set before the callback so isInProgress reads true inside onPanBegin.
			inProgress = true;
			inProgress = listener.onPanBegin( this );
			result = inProgress;
		} else if (inProgress) {
			if (action == MotionEvent.ACTION_MOVE && e.getPointerCount() == 1) {
				long deltaT = currentT - prevT;
				if (deltaT != 0) {
					// Pixels per millisecond since the last accepted point, e.g. 30 px in 15 ms
					// gives 2.0; a zero interval keeps the previous velocity.
					velocityX = (currentX - prevX) / deltaT;
					velocityY = (currentY - prevY) / deltaT;
				}
				// When onPan returns false the reference point stays put, so the deltas keep
				// growing from it until the listener accepts one.
				if (listener.onPan( this )) {
					prevX = currentX;
					prevY = currentY;
					prevT = currentT;
				}
				result = true;
			} else {
				// Any other action ends the pan, including a second pointer, because the action is
				// compared unmasked.
				inProgress = false;
				listener.onPanEnd( this );
			}
		}

		return result;
	}
	
	public float getCurrentX() {
		return currentX;
	}
	
	public float getCurrentY() {
		return currentY;
	}
	
	public float getDeltaX() {
		return currentX - prevX;
	}

	public float getDeltaY() {
		return currentY - prevY;
	}
	
	public float getVelocityX() {
		return velocityX;
	}

	public float getVelocityY() {
		return velocityY;
	}
	
	public boolean isInProgress() {
		return inProgress;
	}
	
	public static interface OnPanGestureListener {		
		boolean onPanBegin( PanGestureDetector d );
		boolean onPan( PanGestureDetector d );
		void onPanEnd( PanGestureDetector d );
	}
	
	public static class SimpleOnPanGestureListener implements OnPanGestureListener { 
		@Override
		public boolean onPanBegin( PanGestureDetector d ) {
			return true;
		}

		@Override
		public boolean onPan( PanGestureDetector d ) {
			return true;
		}
		
		@Override
		public void onPanEnd( PanGestureDetector d ) {
		}		
	}
}
