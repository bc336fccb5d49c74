/*
 * Foreground service that tracks the device location and runs until a stop intent arrives. A start
 * intent with no action begins location updates and shows an ongoing notification whose button
 * sends the stop intent back to this service. Each location callback stores the coordinates
 * asynchronously and posts a `LocationChangedEvent` on the default EventBus. The location getter
 * is static: it is created on the first tracking start, reused by later starts and cleared in
 * `onDestroy`.
 */
package com.nortatra.uwanjani.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.busevents.LocationChangedEvent;
import com.nortatra.uwanjani.helpers.NortatraLocationHelper;
import com.nortatra.uwanjani.helpers.NortatraSystem;
import com.nortatra.uwanjani.operations.NortatraLocationGetter;
import com.nortatra.uwanjani.services.notifications.NortatraNotificationChannel;
import com.nortatra.uwanjani.utilities.location.realtime.OnLocationListener;

import org.greenrobot.eventbus.EventBus;

public class UwanjaniGeoService extends Service implements OnLocationListener
{
	/**
	 * The only action that `onStartCommand` treats as a stop request.
	 */
	public static final String INTENT_STOP_TRACKING_SERVICE = "uwanjani_geo_stop";
	/**
	 * Id of the foreground notification. `startForeground` requires a non-zero id.
	 */
	public static final int INTENT_TRACKING_SERVICE_NOTIFICATION = 6000;

	/**
	 * Static so repeated start commands reuse a single getter. `onDestroy` resets it to null, so
	 * the next start builds a fresh one.
	 */
	private static NortatraLocationGetter locationGetter;

	@Override
	public IBinder onBind(Intent intent)
	{
		// Binding is not supported; the service is used only in started mode.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Any intent that carries an action returns without starting tracking. Only the stop
		// action actually stops the service; any other action is ignored.
		if (intent != null && !SabianUtilities.IsStringEmpty(intent.getAction()))
		{
			if (intent.getAction().equals(INTENT_STOP_TRACKING_SERVICE))
			{
				stopForeground(true);
				stopSelf();
			}

			return START_NOT_STICKY;
		}

		// Runs on every start without an action, including the null intent that the system
		// redelivers after a `START_STICKY` restart.
		initLocationTracker();

		// Below Android O the empty id is passed to the builder, which has no channels to use it
		// with there.
		String channelId = "";

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			channelId = NortatraNotificationChannel.createSilentChannel(getApplicationContext());
		}

		//add the pending intent which will stop the tracking
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, getStopIntent(getApplicationContext()),
				NortatraServices.Config.getPendingIntentFlags());

		// The stop button wraps `getStopIntent` in `PendingIntent.getService` with request code 0.
		// Tapping it delivers the stop action to `onStartCommand` above.
		Notification notification = new NotificationCompat.Builder(this, channelId)
				.setSound(NortatraSystem.getDefaultNotificationSound())
				.setContentTitle(getString(R.string.service_location_tracking_title))
				.setContentText(getString(R.string.service_location_tracking_content))
				.setSmallIcon(R.mipmap.ic_logo_2019)
				.setOngoing(true)
				.addAction(R.mipmap.ic_communication_stop_18,
						getString(R.string.service_location_tracking_stop), pendingIntent)
				.build();

		startForeground(INTENT_TRACKING_SERVICE_NOTIFICATION, notification);
		// `START_STICKY` lets the system recreate the service after it is killed. The null intent
		// it then receives falls through to the tracking path.
		return START_STICKY;
	}

	private void initLocationTracker()
	{
		if (locationGetter == null)
		{
			locationGetter = new NortatraLocationGetter(this);
			locationGetter.setDistanceBetweenUpdates(20);
			locationGetter.setTimeIntervalBetweenUpdates(2000);
			locationGetter.setIncludeLocationUpdater(true);
			locationGetter.setOnLocationListener(this);
		}

		// Called even when the getter already exists, so each plain start command calls
		// `startUpdates` again.
		locationGetter.startUpdates();
	}

	/**
	 * Shared with `NortatraServices.stopGeoService` and with the notification's stop button.
	 */
	public static Intent getStopIntent(Context context)
	{
		Intent intent = new Intent(context, UwanjaniGeoService.class);
		intent.setAction(INTENT_STOP_TRACKING_SERVICE);
		return intent;
	}

	@Override
	public void onLocationSuccess(double lat, double lon)
	{
		// Success and change callbacks do the same three steps, so listeners see the first fix and
		// later moves alike.
		NortatraLocationHelper.storeCurrentCoordinatesAsync(getApplicationContext(), lat, lon);
		EventBus.getDefault().post(new LocationChangedEvent(lat, lon));
		SabianUtilities.WriteLog("Service : Current coordinates found as latitude" + lat + " longitude " + lon);
	}

	@Override
	public void onLocationFailed(Exception e)
	{
		SabianUtilities.WriteLog("Service : Failed to load location " + e.getMessage());
	}

	@Override
	public void onLocationChanged(double lat, double lon)
	{
		NortatraLocationHelper.storeCurrentCoordinatesAsync(getApplicationContext(), lat, lon);
		EventBus.getDefault().post(new LocationChangedEvent(lat, lon));
		SabianUtilities.WriteLog("Service : Current coordinates changed as latitude" + lat + " longitude " + lon);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// The check covers a destroy that comes before any tracking start created the getter.
		if (locationGetter != null)
		{
			locationGetter.stopUpdates();
			locationGetter = null;
		}
	}
}
