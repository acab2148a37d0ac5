package ru.mibevel.moon3d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import ru.mibevel.clockwork.Container3D;
import ru.mibevel.clockwork.Light3D;
import ru.mibevel.clockwork.Sphere3D;
import ru.mibevel.clockwork.Texture2D;

public class MoonActivity extends Activity {

	// Days passed by a pan across the whole screen width
	private static final int DAYS_PER_WIDTH = 30;
	// Degrees the moon turns by a pan across the whole screen width
	private static final float DEGREES_PER_WIDTH = 180;
	// Camera distance from the moon's centre, and its bounds for zooming
	static final float DISTANCE = 4, NEAR = 2.5f, FAR = 10;

	// The moon and its renderer
	private GLSurfaceView glView;
	MoonRenderer renderer;

	// Content: the root, the date panel on top and the next syzygies panel
	private ViewGroup root;
	private View controls;

	private PanGestureDetector panDetector;
	private PinchGestureDetector pinchDetector;

	// Listens to the orientation sensor
	// Opens MonthActivity when the device is turned to landscape position
	private OrientationEventListener orientationListener;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Shared.initPrefs(this);
		ModeDetector.init(this);

		// MonthActivity sizes its rows from the portrait width
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Shared.screenWidth = Math.min(dm.widthPixels, dm.heightPixels);

		setContentView(R.layout.moon);
		root = (ViewGroup) findViewById(R.id.root);

		// The moon goes behind the panels
		renderer = new MoonRenderer();
		glView = new GLSurfaceView(this);
		glView.setRenderer(renderer);
		root.addView(glView, 0);

		controls = getLayoutInflater().inflate(R.layout.date, root, false);
		root.addView(controls);

		panDetector = new PanGestureDetector(new PanListener());
		pinchDetector = new PinchGestureDetector(new PinchListener());

		orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int orientation) {
				// 90 and 270 degrees are the two landscape positions, and this fires within 30
				// degrees either side of them.
				if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN)
					if (Math.abs(orientation % 180 - 90) < 30)
						// Move to mode of month
						startActivity(new Intent(MoonActivity.this, MonthActivity.class));
			}
		};
	}

	// Refreshes the texts, the view and the sensor listener
	@Override
	protected void onResume() {
		super.onResume();
		// MonthActivity may have changed the date
		updateTexts();
		glView.onResume();

		// Disable action of sensor of orientation when auto-turn option is off
		if (Shared.rotationLaunch)
			orientationListener.enable();
		else
			orientationListener.disable();

		// Guidance information
		showInfoOnce();
	}

	@Override
	protected void onPause() {
		super.onPause();
		glView.onPause();
		orientationListener.disable();
		Shared.saveDate();
	}

	// Leads to the motion of the date or the moon
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A second finger ends the pan, so a pinch never moves the moon as well.
		if (Shared.exploring)
			pinchDetector.onTouchEvent(event);
		panDetector.onTouchEvent(event);
		return true;
	}

	// initialization of menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.options, menu);
		return true;
	}

	// Only the other mode is offered, and the month only without rotation launch
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.exploration_mode).setVisible(!Shared.exploring);
		menu.findItem(R.id.phase_mode).setVisible(Shared.exploring);
		menu.findItem(R.id.month_mode).setVisible(!Shared.rotationLaunch);
		return super.onPrepareOptionsMenu(menu);
	}

	// Handle selected menu item
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.exploration_mode:
			setMode(true);
			return true;
		case R.id.phase_mode:
			setMode(false);
			return true;
		case R.id.month_mode:
			startActivity(new Intent(this, MonthActivity.class));
			return true;
		case R.id.settings:
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		case R.id.info:
			showInfo();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// Switches the mode, the moon facing the viewer from its usual distance
	private void setMode(boolean exploring) {
		Shared.exploring = exploring;
		renderer.rotation = 0;
		renderer.distance = DISTANCE;
		Toast.makeText(this, exploring ? R.string.toast_exploring : R.string.toast_phase,
				Toast.LENGTH_SHORT).show();
		showInfoOnce();
	}

	// Shows the guidance of the current mode on its first visit
	private void showInfoOnce() {
		if (ModeDetector.infoNeeded(this,
				Shared.exploring ? ModeDetector.MODE_EXPLORE : ModeDetector.MODE_PHASE))
			showInfo();
	}

	private void showInfo() {
		new AlertDialog.Builder(this)
			.setTitle(Shared.exploring ? R.string.toast_exploring : R.string.toast_phase)
			.setMessage(Shared.exploring ? R.string.info_exploring : R.string.info_phase)
			.show();
	}

	// Replaces the date panel by a new one sliding in from the side the date moved to
	private void slideDate(boolean later) {
		View old = controls;
		old.startAnimation(AnimationUtils.loadAnimation(this,
				later ? R.anim.slide_out_left : R.anim.slide_out_right));
		// The animation keeps the removed panel drawn until it has slid out.
		root.removeView(old);

		controls = getLayoutInflater().inflate(R.layout.date, root, false);
		controls.startAnimation(AnimationUtils.loadAnimation(this,
				later ? R.anim.slide_in_right : R.anim.slide_in_left));
		root.addView(controls);
		updateTexts();
	}

	// Shows the date, its phase and the next two syzygies
	private void updateTexts() {
		long time = Shared.curDate.getTimeInMillis();

		int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
		if (Shared.dayOfWeek)
			flags |= DateUtils.FORMAT_SHOW_WEEKDAY;
		((TextView) controls.findViewById(R.id.date)).setText(DateUtils.formatDateTime(this, time, flags));
		((TextView) controls.findViewById(R.id.phase)).setText(LunarCalendar.getPhaseName(getResources(), time));

		long next = LunarCalendar.getNextSyzygy(time);
		boolean full = next == LunarCalendar.getNextFullMoon(time);
		showSyzygy(R.id.next_phase, R.id.next_date, next, full);
		// The syzygy after it, searched from just past it
		showSyzygy(R.id.next_after_next_phase, R.id.next_after_next_date,
				LunarCalendar.getNextSyzygy(next + 10), !full);
	}

	private void showSyzygy(int imageId, int dateId, long time, boolean full) {
		((ImageView) findViewById(imageId)).setImageResource(full ? R.drawable.small_full : R.drawable.small_new);
		((TextView) findViewById(dateId)).setText(DateUtils.formatDateTime(this, time,
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));
	}

	// Moves the date in phase mode and turns the moon in exploration mode
	private class PanListener extends PanGestureDetector.SimpleOnPanGestureListener {

		// The date when the pan began
		private long startTime;

		@Override
		public boolean onPanBegin(PanGestureDetector d) {
			startTime = Shared.curDate.getTimeInMillis();
			return true;
		}

		@Override
		public boolean onPan(PanGestureDetector d) {
			if (Shared.exploring) {
				renderer.rotation += d.getDeltaX() * DEGREES_PER_WIDTH / Shared.screenWidth;
				return true;
			}
			// A leftward pan goes to later days. Less than a day is not consumed, so it adds up
			// with the next move.
			int days = (int) (-d.getDeltaX() * DAYS_PER_WIDTH / Shared.screenWidth);
			if (days == 0)
				return false;
			// The renderer reads the date each frame, so the lighting follows at once.
			Shared.curDate.add(Calendar.DAY_OF_MONTH, days);
			return true;
		}

		@Override
		public void onPanEnd(PanGestureDetector d) {
			long time = Shared.curDate.getTimeInMillis();
			if (time != startTime)
				slideDate(time > startTime);
		}
	}

	// Zooms in exploration mode
	private class PinchListener extends PinchGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(PinchGestureDetector d) {
			// Spreading the fingers brings the camera closer.
			renderer.distance = Math.max(NEAR, Math.min(FAR, renderer.distance / d.getScaleFactor()));
			return true;
		}
	}

	// Draws the moon lit by the sun as at Shared.curDate
	class MoonRenderer implements GLSurfaceView.Renderer {

		// Turn of the moon about its Y axis in degrees, and the camera distance
		float rotation = 0;
		float distance = DISTANCE;

		Container3D scene;
		Sphere3D moon;
		Light3D sun;

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			GLES10.glEnable(GLES10.GL_LIGHTING);
			GLES10.glEnable(GLES10.GL_TEXTURE_2D);
			GLES10.glEnable(GLES10.GL_DEPTH_TEST);

			boolean low = "LOW".equals(Shared.graphicsQuality);

			Texture2D texture = new Texture2D();
			texture.setWrap(GLES10.GL_REPEAT, GLES10.GL_CLAMP_TO_EDGE);
			texture.setFiltering(low ? GLES10.GL_LINEAR : GLES10.GL_LINEAR_MIPMAP_LINEAR, GLES10.GL_LINEAR);
			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.raw.moonmap);
			texture.setBitmap(bm);
			bm.recycle();

			moon = low ? Sphere3D.create(16, 16) : Sphere3D.create();
			sun = Light3D.create(0);
			sun.update(true);

			// The sun comes first, so its direction is set before the moon is drawn.
			scene = Container3D.create();
			scene.add(sun);
			scene.add(moon);
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			GLES10.glViewport(0, 0, width, height);
			GLES10.glMatrixMode(GLES10.GL_PROJECTION);
			GLES10.glLoadIdentity();
			float ratio = (float) width / height;
			GLES10.glFrustumf(-ratio / 2, ratio / 2, -0.5f, 0.5f, 1, 2 * FAR);
			GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT | GLES10.GL_DEPTH_BUFFER_BIT);
			GLES10.glLoadIdentity();
			// The southern hemisphere sees the moon turned over
			if (Shared.upsideDown)
				GLES10.glRotatef(180, 0, 0, 1);
			GLES10.glTranslatef(0, 0, -distance);

			// The viewer looks along -Z. Phase 0 (full) lights the moon from the viewer, 0.5 (new)
			// from behind, and a waxing moon (above 0.5) from the right.
			float angle = 2 * (float) Math.PI * LunarCalendar.getPhase(Shared.curDate.getTimeInMillis());
			sun.x = -(float) Math.sin(angle);
			sun.z = (float) Math.cos(angle);
			moon.rotationY = rotation;

			scene.draw();
		}
	}
}
