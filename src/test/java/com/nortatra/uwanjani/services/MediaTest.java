/*
 * Runs the location tracking service and the connectivity receiver under Robolectric, driving them
 * through shadow system services instead of real hardware. startTracking enables the GPS provider
 * and starts UwanjaniGeoService. fix builds freshly stamped GPS fixes that are fed in through the
 * shadow LocationManager, and storedLatitude reads back what the helper kept. The network test
 * toggles the shadow active network so a posted attendance becomes an offline record. It then
 * broadcasts a connectivity change and uses syncStarted to drain the queue of started services,
 * looking for the online sync request.
 */
package com.nortatra.uwanjani.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.nortatra.uwanjani.AppDriver;
import com.nortatra.uwanjani.helpers.NortatraLocationHelper;
import com.nortatra.uwanjani.helpers.offline.UwanjaniOfflineHelper;
import com.nortatra.uwanjani.repositories.OutletAttendanceRepository;
import com.nortatra.uwanjani.structures.SabianAttendance;
import com.nortatra.uwanjani.structures.SabianOutlet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.HashMap;

/** Location tracking (UwanjaniGeoService through NortatraLocationGetter) and the network receiver. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.freshProcess();
    }

    /**
     * Stamps the fix with the current wall clock and elapsed-realtime clock, so a fix built after
     * ShadowSystemClock.advanceBy carries the later time.
     */
    private static Location fix(double lat, double lon, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    private static double storedLatitude() {
        // Reads the stored coordinates back as a map keyed by "latitude" and "longitude"; the
        // tests compare against it with a 1e-9 tolerance.
        return NortatraLocationHelper.getCurrentCoordinates(AppDriver.app(), true).get("latitude");
    }

    private static ServiceController<UwanjaniGeoService> startTracking() {
        LocationManager lm = (LocationManager) AppDriver.app().getSystemService(Context.LOCATION_SERVICE);
        // GPS is switched on in the shadow manager before the service is built, so the fixes
        // simulated later arrive through an enabled provider.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // startCommand(0, 1) passes no flags and start id 1; the stop test later sends its stop
        // intent as start id 2.
        return Robolectric.buildService(UwanjaniGeoService.class, new Intent(AppDriver.app(), UwanjaniGeoService.class))
                .create().startCommand(0, 1);
    }

    @Test
    public void trackingStoresAccurateFixesAndDropsVagueOnes() {
        ServiceController<UwanjaniGeoService> geo = startTracking();
        // A started tracker must run in the foreground under its own notification id, posted on
        // the silent channel.
        assertEquals(UwanjaniGeoService.INTENT_TRACKING_SERVICE_NOTIFICATION,
                shadowOf(geo.get()).getLastForegroundNotificationId());
        assertEquals("uwanjani_silent", shadowOf(geo.get()).getLastForegroundNotification().getChannelId());

        LocationManager lm = (LocationManager) AppDriver.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix(-1.3051, 36.8021, 200f));
        // A condition that never holds turns waitUntil into a fixed 1.5 s pause, giving the 200 m
        // fix time to be handled before checking that it was not kept.
        AppDriver.waitUntil(1500, () -> false);
        assertNotEquals(-1.3051, storedLatitude(), 1e-9);

        // Tracking asks for a fix every 2 s at most.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        // An accuracy of 12 m is accepted where 200 m was refused, so the stored latitude becomes
        // -1.2921 and the longitude 36.8219.
        shadowOf(lm).simulateLocation(fix(-1.2921, 36.8219, 12f));
        assertTrue(AppDriver.waitUntil(5000, () -> Math.abs(storedLatitude() - -1.2921) < 1e-9));
        assertEquals(36.8219, NortatraLocationHelper.getCurrentCoordinates(AppDriver.app(), true).get("longitude"), 1e-9);
        geo.destroy();
    }

    @Test
    public void stopActionEndsTracking() {
        ServiceController<UwanjaniGeoService> geo = startTracking();
        // Sends the stop intent to the running instance, which must both stop itself and leave the
        // foreground.
        geo.withIntent(UwanjaniGeoService.getStopIntent(AppDriver.app())).startCommand(0, 2);
        assertTrue(shadowOf(geo.get()).isStoppedBySelf());
        assertTrue(shadowOf(geo.get()).isForegroundStopped());
        geo.destroy();
    }

    /**
     * Consumes the started-services queue up to the first start of UwanjaniSyncService with the
     * online sync action. Entries that are read are gone, so a later call sees only starts made
     * after it.
     */
    private static boolean syncStarted() {
        Intent started;
        while ((started = shadowOf(AppDriver.app()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(UwanjaniSyncService.class.getName())
                    && UwanjaniSyncService.INTENT_ACTION_SYNC_ONLINE.equals(started.getAction())) return true;
        }
        return false;
    }

    @Test
    public void networkComingBackStartsTheSyncOnlyWhenRecordsWait() {
        driver.loggedIn("agent@demo.test", "agent123");
        // Starts queued during log in are cleared, so only starts caused by the broadcasts below
        // are seen.
        shadowOf(AppDriver.app()).clearStartedServices();
        AppDriver.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.waitUntil(500, () -> false);
        // With no offline record waiting, a connectivity broadcast must not start the sync.
        assertTrue(!syncStarted());

        ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the posted attendance is kept as an offline record; the network
        // is put back only after the count reaches exactly 1.
        shadowOf(cm).setActiveNetworkInfo(null);
        SabianAttendance attendance = new SabianAttendance();
        attendance.UserID = 1;
        attendance.OutletID = 2;
        new OutletAttendanceRepository(AppDriver.app()).post(attendance, new SabianOutlet().setOutletID(2), new HashMap<>());
        assertTrue(AppDriver.waitUntil(5000, () -> UwanjaniOfflineHelper.getOfflineActionCount() == 1));
        shadowOf(cm).setActiveNetworkInfo(network);

        // The same broadcast now finds one waiting record and must start the online sync.
        AppDriver.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.waitUntil(500, () -> false);
        assertTrue(syncStarted());
    }
}
