/*
 * Renders the home-screen moon widget: onUpdate decodes the phase image for the current time,
 * flips it for the southern hemisphere, picks a caption from the widgetText setting and pushes the
 * same picture and text to every requested widget id. Each widget opens MoonActivity when its
 * image is tapped. Settings come from Shared, which onUpdate initialises before reading them.
 * onReceive reruns the whole update for all instances of this provider when the SETTINGS_UPDATE
 * broadcast arrives.
 */
package ru.mibevel.moon3d;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.RemoteViews;

public class MoonWidgetProvider extends AppWidgetProvider {

	public static enum WidgetText {
		NONE,
		PHASE,
		VISIBILITY,
		SYZYGY
	}

	@Override
	public void onUpdate( Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds ) {

		Log.d( "MOON", "Widget onUpdate");

		long time = System.currentTimeMillis();

		final int N = appWidgetIds.length;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Skips density scaling so the bitmap keeps the pixel size of the resource.
		opts.inScaled = false;
		// Picks one of 32 phase images. Rounding a value near 1 can give 32, e.g. 0.99 * 32 =
		// 31.68 rounds to 32, and % PHASES wraps that back to image 0.
		Bitmap moon = BitmapFactory.decodeResource(
		                  context.getResources(),
		                  MonthActivity.phaseIDs[Math.round(LunarCalendar.getPhase(time) * MonthActivity.PHASES) % MonthActivity.PHASES],
		                  opts );

		// Must run before upsideDown and widgetText are read below; it loads preferences only
		// while prefs is still unset.
		Shared.initPrefs( context );
		
		if (Shared.upsideDown) {
			Matrix mat = new Matrix();
			mat.postRotate( 180 );
			Bitmap rotated = Bitmap.createBitmap( 
				moon,
				0, 0,
				moon.getWidth(), moon.getHeight(),
				mat, false );
			moon.recycle();
			moon = rotated;
		}
		
		String text = "";
		// valueOf needs the stored string to match a constant name exactly, otherwise it throws
		// IllegalArgumentException.
		switch (WidgetText.valueOf( Shared.widgetText )) {
		case NONE:
			text = "";
			break;
		case PHASE:
			text = LunarCalendar.getPhaseName( context.getResources(), time );
			break;
		case VISIBILITY:
			// A visibility of 0.456 becomes 45.6, rounds to 46 and is shown as 46%.
			text = Math.round( LunarCalendar.getVisibility( time ) * 100 ) + "%";
			break;
		case SYZYGY:
			text = DateFormat.getDateFormat( context ).format(
				LunarCalendar.getNextSyzygy( time ) );
			break;
		}

		for (int i=0; i < N; i++) {
			RemoteViews widget = new RemoteViews( context.getPackageName(), R.layout.widget );
			widget.setImageViewBitmap( R.id.image, moon );
			widget.setTextViewText( R.id.text, text );

			Intent intent = new Intent( context, MoonActivity.class );
			PendingIntent pIntent = PendingIntent.getActivity( context, 0, intent, 0 );
			widget.setOnClickPendingIntent( R.id.image, pIntent );

			appWidgetManager.updateAppWidget( appWidgetIds[i], widget );
		}

		// Released only after every widget has been handed its views.
		moon.recycle();
	}
	
	@Override
	public void onReceive( Context context, Intent intent ) {
		super.onReceive( context, intent );
		Log.d( "MOON", "Widget onReceive: " + intent.toString() );
		// Refreshes every instance of this provider, not only the ids named in the intent.
		if (intent.getAction().equals( Shared.SETTINGS_UPDATE )) {
			AppWidgetManager m = AppWidgetManager.getInstance( context );
			this.onUpdate( 
				context,
				m,
				m.getAppWidgetIds(
					new ComponentName( context, MoonWidgetProvider.class ) ) );
		}
	}
}
