package ru.mibevel.moon3d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class MonthActivity extends Activity {
	
	// Bitmaps holders
	private Bitmap[] bitmaps;
	
	// Icon sets
	public static final int PHASES = 32;
	/**
	 * Frame i shows phase i/32 of a lunation, and the order must match the index computed in
	 * createContent.
	 */
	public static final int[] phaseIDs = {
		R.drawable.phase0, R.drawable.phase1, R.drawable.phase2, R.drawable.phase3,
		R.drawable.phase4, R.drawable.phase5, R.drawable.phase6, R.drawable.phase7,
		R.drawable.phase8, R.drawable.phase9, R.drawable.phase10, R.drawable.phase11,
		R.drawable.phase12, R.drawable.phase13, R.drawable.phase14, R.drawable.phase15,
		R.drawable.phase16, R.drawable.phase17, R.drawable.phase18, R.drawable.phase19,
		R.drawable.phase20, R.drawable.phase21, R.drawable.phase22, R.drawable.phase23,
		R.drawable.phase24, R.drawable.phase25, R.drawable.phase26, R.drawable.phase27,
		R.drawable.phase28, R.drawable.phase29, R.drawable.phase30, R.drawable.phase31
	};
	
	// Whether the bitmaps are currently rotated by 180 degrees
	private boolean upsideDown;
	// Listens to the orientation sensor
	// Opens MoonActivity when the device is turned back to upright position
	private OrientationEventListener orientationListener;
	
	// Content and its inflater
	private TableLayout table;
	private LayoutInflater inflater;
	
	// Cells backgrounds colors
	private int colorSelectedBG, colorNonselectedBg;
	private int colorWeekday, colorWeekend, colorOut;
	
	// A cell which is selected at the moment
	private CalendarCell selected;
	// A cell that is tapped
	private CalendarCell touched;
	
	// Swipe listener
	// Switches months on horizontal fling
	private GestureDetector swipeDetector;
	
	// Toast with the name of the shown month
	private Toast lastToast;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.month);
        
        Resources r = getResources();
        
        // Load Bitmaps
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Images are decoded at their pixel size without density scaling.
        opt.inScaled = false;
        bitmaps = new Bitmap[PHASES];
        for (int i = 0; i < PHASES; i++)
        	bitmaps[i] = BitmapFactory.decodeResource(r, phaseIDs[i], opt);
        
        upsideDown = false;
        
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        colorSelectedBG = r.getColor(R.color.selected);
        colorNonselectedBg = r.getColor(R.color.not_selected);
        colorWeekday = r.getColor(R.color.weekday);
        colorWeekend = r.getColor(R.color.weekend);
        colorOut = r.getColor(R.color.out);
        
        table = (TableLayout) findViewById(R.id.calendar);
        
        swipeDetector = new GestureDetector(this, new SwipeListener());
        
        // Listener of sensor orientation
        // Detects when the device is held close to upright
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
        	@Override
            public void onOrientationChanged(int orientation) {
            	// 0 degrees is upright, so this fires within 30 degrees either side of it.
            	if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN)
            		if (orientation < 30 || orientation > 330)
            			// Move to mode of touch
            			startActivity(new Intent(MonthActivity.this, MoonActivity.class));
            }
        };
        

    }
    
    // Free up the memory
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	for (int i = 0; i < PHASES; i++)
    		bitmaps[i].recycle();
    }
    
    // Refreshes the table, the bitmaps orientation and the sensor listener
    @Override
    protected void onResume() {
		super.onResume();
		// Month offsets are relative to Shared.curDate, so resuming always returns to that date's
		// month.
		monthShift = 0;
		boolean update = getBlock(Shared.curDate);
		// Each mismatch rotates by 180 degrees, so flipping back and forth keeps the images
		// consistent with Shared.upsideDown.
		if (Shared.upsideDown != upsideDown) {
			// Rotate bitmaps
	        Matrix mat = new Matrix();
	        mat.postRotate(180);
	        for (int i = 0; i < PHASES; i++) {
	        	Bitmap old = bitmaps[i];
	        	bitmaps[i] = Bitmap.createBitmap(old, 0, 0, old.getWidth(), old.getHeight(), mat, false);
	        	// The existing cells still show the old, now recycled bitmaps, so the table must
	        	// be rebuilt in this branch.
	        	old.recycle();
	        }
			
			upsideDown = Shared.upsideDown;
			
			// Rebuild table with rotated bitmaps
			buildTable();
    	} else if (update)
    		buildTable();
    	
    	// Disable action of sensor of orientation when auto-turn option is off
    	if (Shared.rotationLaunch)
    		orientationListener.enable();
    	else
    		orientationListener.disable();

		showMonth(Shared.curDate);
		
		// Guidance information
		if (ModeDetector.infoNeeded(this, ModeDetector.MODE_MONTH))
			new AlertDialog.Builder(this)
				.setTitle(R.string.toast_month)
				.setMessage(R.string.info_month)
				.show();
    }
    
    // Disable action of sensor of orientation
    @Override
    protected void onPause() {
    	super.onPause();
    	orientationListener.disable();
    	// The chosen date is persisted whenever the activity leaves the foreground.
    	Shared.saveDate();
    }
    
    // Leads to the motion in months
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeDetector.onTouchEvent(event);
    }
    
    // An event handler for keypad
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        
        // A held key changes the month only once.
        if (event.getRepeatCount() == 0) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            	// Switch the month
            	if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
            		monthShift--;
            	else
            		monthShift++;
        		// The offset is applied to a copy, so Shared.curDate stays unchanged while
        		// browsing.
        		Calendar cal = (Calendar) Shared.curDate.clone();
        		cal.add(Calendar.MONTH, monthShift);
        		
        		getBlock(cal);
        		buildTable();
        		showMonth(cal);
        		
        		handled = true;
            }
        }
        
        if (!handled) 
            return super.onKeyDown(keyCode, event);
        else
            return true;
    }
    
    // On push the 'Back' - send the task to background
    @Override
    public void onBackPressed() {
    	// The task is sent to the background instead of finishing this activity.
    	moveTaskToBack(true);
    }
	
    // initialization of menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	getMenuInflater().inflate(R.menu.options, menu);
    	return true;
    }
    
	// Some mode options are hidden
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	// Mode items are hidden while rotation launch is on, and this screen's own item is always
    	// hidden.
    	menu.findItem(R.id.exploration_mode).setVisible(!Shared.rotationLaunch && Shared.exploring);
    	menu.findItem(R.id.phase_mode).setVisible(!Shared.rotationLaunch && !Shared.exploring);
    	menu.findItem(R.id.month_mode).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	// Handle selected menu item
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		
		switch (item.getItemId()) {
		case R.id.exploration_mode:
		case R.id.phase_mode:
			// Move to mode of touch
			startActivity(new Intent(this, MoonActivity.class));
			handled = true;
			break;
		case R.id.settings:
			// Move to settings
			startActivity(new Intent(this, SettingsActivity.class));
			handled = true;
			break;
		case R.id.info:
			new AlertDialog.Builder(this)
				.setTitle(R.string.toast_month)
				.setMessage(R.string.info_month)
				.show();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}
	
	// Offset of months from initial
	private int monthShift;
	
	// Block of dates for table filling
	private Calendar shownBlock;
	// Month that is shown in the table
	// May differ from the month of shownBlock, which starts at the beginning of a week
	private int shownMonth;
	
	// Make table and full content
	private void buildTable() {

		// Refresh content
		table.removeAllViews();
		
		// First day of the block, shifted by 12 hours
		Calendar cal = (Calendar) shownBlock.clone();
		// Phase images are sampled at midday of each day. isSameDate compares only the calendar
		// fields, so the hour does not affect syzygy matching.
		cal.add(Calendar.HOUR, 12);
		
		// Nearest new or full moon
		Calendar nextSyzygy = (Calendar) shownBlock.clone();
		// The earlier of the next full and new moon is the first event that can fall inside the
		// block.
		nextSyzygy.setTimeInMillis(LunarCalendar.getNextSyzygy(shownBlock.getTimeInMillis()));
		
		selected = null;
		
		// 6 rows of 7 days give 42 cells. That covers any month, because up to 6 leading days plus
		// 31 days is 37.
		for (int i = 0; i < 6; i++) {
			
			TableRow row = new TableRow(this);
			
			for (int j = 0; j < 7; j++) {
				// Check phases
				boolean syzygy = isSameDate(cal, nextSyzygy);
				// Once a cell takes the event, the search restarts 10 ms past it so that it moves
				// on to the following syzygy. This assumes at most one syzygy per day.
				if (syzygy)
					nextSyzygy.setTimeInMillis(LunarCalendar.getNextSyzygy(nextSyzygy.getTimeInMillis() + 10));
				
				// Make a cell for current date
				CalendarCell ccell = new CalendarCell(cal, syzygy);
				
				// Adding the cell in current row
				row.addView(ccell.content, 0, Shared.screenWidth / 6);
				
				// Move to next day
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
			
			// Adding the row in table
			table.addView(row);
			
		}
		
	}
	
	// Shows month's name and year in notice
	private void showMonth(Calendar date) {
		if (lastToast != null)
			lastToast.cancel();

		String s = DateUtils.getMonthString(date.get(Calendar.MONTH), DateUtils.LENGTH_SHORT);
		// The first letter is uppercased, for example "jan" becomes "Jan".
		s = s.substring(0, 1).toUpperCase() + s.substring(1);
		s += " " + date.get(Calendar.YEAR);
		lastToast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
		lastToast.show();
	}
	
	// Finds the first block that includes date and its table limits
	private boolean getBlock(Calendar date) {
		
		int y = date.get(Calendar.YEAR);
		int m = date.get(Calendar.MONTH);
		int d = date.get(Calendar.DAY_OF_MONTH);
		
		// Rebuilding from year, month and day drops the time of day, so equal blocks compare equal
		// in the check below.
		Calendar cal = new GregorianCalendar(y, m, d);
		shownMonth = m;
		
		// Moves left bound of table to begin of appropriate week
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// This walks back from the 1st to the locale's first day of the week, at most 6 steps.
		while (cal.get(Calendar.DAY_OF_WEEK) != cal.getFirstDayOfWeek())
			cal.add(Calendar.DAY_OF_MONTH, -1);
		
		// This is true on the first call, when shownBlock is still null, and whenever the block
		// start moves. onResume uses it to skip needless rebuilds.
		boolean update = !cal.equals(shownBlock);
		shownBlock = cal;
		
		return update;
		
	}
	
	private static boolean isSameDate(Calendar d1, Calendar d2) {
		return d1.get(Calendar.YEAR) == d2.get(Calendar.YEAR) &&
				d1.get(Calendar.MONTH) == d2.get(Calendar.MONTH) &&
				d1.get(Calendar.DAY_OF_MONTH) == d2.get(Calendar.DAY_OF_MONTH);
	}

	// Cell of a table - one day
	private class CalendarCell implements View.OnTouchListener {
		
		// Current date
		private Calendar date;
		
		public View content;
		
		public CalendarCell(Calendar date, boolean syzygy) {
			// The caller keeps advancing its calendar, so each cell needs its own copy.
			this.date = (Calendar) date.clone();
			createContent(syzygy);
		}
		
		private void createContent(boolean syzygy) {
			
			// Load content for cell
			content = inflater.inflate(R.layout.cell, null);
			TextView txt = (TextView) content.findViewById(R.id.date);
			ImageView img = (ImageView) content.findViewById(R.id.phase);
			
			// Set the date in cell
			txt.setText(Integer.toString(date.get(Calendar.DAY_OF_MONTH)));
			
			// If this a cell that is out of current month
			if (date.get(Calendar.MONTH) != shownMonth) {
				
				// Out-of-month cells get no phase image and no touch listener, so they cannot be
				// chosen.
				txt.setTextColor(colorOut);
				select(false);
			
			} else {
				
				// Weekend days get their own color
				int dow = date.get(Calendar.DAY_OF_WEEK);
				if (dow == Calendar.SATURDAY || dow == Calendar.SUNDAY)
					txt.setTextColor(colorWeekend);
				else
					txt.setTextColor(colorWeekday);
				
				select(isSameDate(date, Shared.curDate));
				
				float phase = LunarCalendar.getPhase(date.getTimeInMillis());
				// The rounding can reach PHASES itself (a phase of 0.99 gives round(31.68) = 32),
				// so the modulo wraps it back to frame 0, the same image as phase 0.
				int index = Math.round(phase * PHASES) % PHASES;
				img.setImageBitmap(bitmaps[index]);
				
				if (syzygy)
					txt.setBackgroundResource(R.drawable.syzygy);
				
				content.setOnTouchListener(this);
			}
			
		}
		
		// Sets the cell background and remembers it as selected
		public void select(boolean flag) {
			// Deselecting does not clear selected. Only a later select(true) replaces it.
			content.setBackgroundColor(flag ? colorSelectedBG : colorNonselectedBg);
			if (flag)
				selected = this;
		}
		
		// Recognized tap
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The cell is remembered so that onSingleTapUp knows which date was tapped. Touches
			// outside cells leave it null.
			touched = this;
			return swipeDetector.onTouchEvent(event);
		}
	}
	
	private class SwipeListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// This returns true so that the detector keeps receiving the gesture and can report
			// flings and taps.
			return true;
		}
		
		// Switch the month
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			
			int h = table.getHeight();
			
			// The fling threshold is half the table height in pixels per second.
			if (Math.abs(velocityX) > h/2) {
				// A rightward fling (positive velocity) goes to the previous month.
				monthShift -= Math.signum(velocityX);
				Calendar cal = (Calendar) Shared.curDate.clone();
				cal.add(Calendar.MONTH, monthShift);
				
				getBlock(cal);
				buildTable();
				showMonth(cal);
			}
			
			return true;
		}
		
		// Cell choice
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			
			if (touched != null) {
				
				// A copy of the cell's date becomes the current date, carrying the midday time, and
				// month offsets count from it.
				Shared.curDate = (Calendar) touched.date.clone();
				monthShift = 0;
				
				// With rotation launch on, a tap only moves the highlight. Otherwise it opens
				// MoonActivity.
				if (Shared.rotationLaunch) {
					if (selected != null)
						selected.select(false);
					touched.select(true);
				} else
					startActivity(new Intent(MonthActivity.this, MoonActivity.class));
				
				// Clearing it stops a later tap outside the cells from reusing this cell.
				touched = null;
			}
			
			return true;
		}
		
	}
	
}
