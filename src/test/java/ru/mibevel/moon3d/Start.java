/*
 * Finds the launcher activity from the package's launch intent and builds it with Robolectric. It
 * then prints every visible TextView in its window, plus the message of the latest alert dialog if
 * that dialog is still showing. print walks the view tree depth-first.
 */
package ru.mibevel.moon3d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as the launcher does and prints what its screen shows. The default test run skips
 * it: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launcher class is loaded by name, so the launch intent alone decides which activity
		// starts.
		Class<? extends Activity> main =
			Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup carries the activity through its lifecycle until it is resumed and visible.
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();

		System.out.println("Started " + main.getSimpleName() + "; its screen shows:");
		print(activity.getWindow().getDecorView());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The isShowing check skips a dialog that has already been dismissed.
		if (dialog != null && dialog.isShowing())
			System.out.println("Dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
	}

	private static void print(View v) {
		// isShown is false if this view or any ancestor is hidden, so hidden text is left out. A
		// view with no id prints only its text.
		if (v instanceof TextView && v.isShown())
			System.out.println("  " + (v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId()) + ": ")
				+ ((TextView) v).getText());
		// Recurses into each child in order, so the output follows the layout's nesting.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
