/*
 * Tests of work saved while the network is off and sent later. A check-in or an audit is queued as
 * an offline action, then synced either from the offline screen's button or by
 * UwanjaniOfflineHelper.sync. The sync service is then run by hand with the intent the app started
 * it with. setUp saves the active network and the uwanjani.server property, and tearDown restores
 * both, since tests cut the network and one points the app at an unreachable address. Other tests
 * cover a failed upload that keeps the records, and the troubleshooter that reports none or clears
 * them.
 */
package com.nortatra.uwanjani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.nortatra.uwanjani.helpers.offline.OfflineSyncDeleter;
import com.nortatra.uwanjani.helpers.offline.UwanjaniOfflineHelper;
import com.nortatra.uwanjani.repositories.OutletAttendanceRepository;
import com.nortatra.uwanjani.services.SyncedData;
import com.nortatra.uwanjani.services.UwanjaniSyncService;
import com.nortatra.uwanjani.structures.SabianAttendance;
import com.nortatra.uwanjani.structures.SabianOutlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;

/** Work kept offline, the offline screen's sync, the sync service and the troubleshooter. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
    private final AppDriver driver = new AppDriver();
    private NetworkInfo network;
    private String server;

    @Before
    public void setUp() throws Exception {
        AppDriver.freshProcess();
        // Saved before any test cuts the network, so checkInOffline and tearDown can restore it.
        network = connectivity().getActiveNetworkInfo();
        server = System.getProperty("uwanjani.server");
    }

    @After
    public void tearDown() {
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        System.setProperty("uwanjani.server", server);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Checks the agent in at outlet 1 with no network, as the outlet screen's repository does. */
    private void checkInOffline() {
        // With no active network, posting through the repository is expected to queue the check-in
        // rather than send it.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        SabianOutlet outlet = new SabianOutlet().setOutletID(1);
        SabianAttendance attendance = new SabianAttendance();
        attendance.UserID = 1;
        attendance.OutletID = 1;
        long before = UwanjaniOfflineHelper.getOfflineActionCount();
        new OutletAttendanceRepository(AppDriver.app()).post(attendance, outlet, new HashMap<>());
        // The count must grow by exactly one within 5 s, so a check-in that was sent, or queued
        // twice, fails here.
        assertTrue(AppDriver.waitUntil(5000, () -> UwanjaniOfflineHelper.getOfflineActionCount() == before + 1));
        // The network comes back right away so a later sync can reach the server.
        shadowOf(connectivity()).setActiveNetworkInfo(network);
    }

    /** Runs the sync service with the intent the app last started it with, as Android would. */
    private static void runStartedSyncService(ServiceController<UwanjaniSyncService> service) {
        Intent started;
        // Drains the started-service queue, skipping other services and other actions, and runs
        // the first online-sync start it finds. Starts taken from the queue before it are
        // consumed.
        while ((started = shadowOf(AppDriver.app()).getNextStartedService()) != null) {
            if (UwanjaniSyncService.class.getName().equals(started.getComponent().getClassName())
                    && UwanjaniSyncService.INTENT_ACTION_SYNC_ONLINE.equals(started.getAction())) {
                // The service receives the app's own intent, so it sees the same action and
                // extras.
                service.withIntent(started).startCommand(0, 1);
                return;
            }
        }
        throw new AssertionError("the sync service was not started");
    }

    /** The sync service as Android runs it: one instance, bound by screens and started by the app. */
    private static ServiceController<UwanjaniSyncService> syncService() {
        // Created once and its binder registered, so a screen's bindService reaches this same
        // instance rather than a new one.
        ServiceController<UwanjaniSyncService> service = Robolectric.buildService(UwanjaniSyncService.class).create();
        shadowOf(AppDriver.app()).setComponentNameAndServiceForBindService(
                new ComponentName(AppDriver.app(), UwanjaniSyncService.class), service.get().onBind(new Intent()));
        return service;
    }

    /** Starts from no offline records, clearing what an earlier test left, as the troubleshooter does. */
    private static void noOfflineRecords() {
        // Deletes every offline record, given an empty SyncedData and no callback, then waits up
        // to 5 s for the count to reach 0.
        new OfflineSyncDeleter(AppDriver.app(), new SyncedData(), null).delete();
        assertTrue(AppDriver.waitUntil(5000, () -> UwanjaniOfflineHelper.getOfflineActionCount() == 0));
    }

    private static Notification syncNotification() {
        NotificationManager manager = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when nothing has been posted under the sync notification id.
        return shadowOf(manager).getNotification(UwanjaniSyncService.ONLINE_NOTIFICATION_SYNC_ID);
    }

    private static String title(Notification n) {
        // String.valueOf turns a missing title into "null", which never equals a real title.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void offlineCheckInIsSyncedFromTheOfflineScreen() {
        Activity home = driver.loggedIn("agent@demo.test", "agent123");
        checkInOffline();
        // Registered before the offline screen opens so that screen's bind reaches this instance.
        ServiceController<UwanjaniSyncService> sync = syncService();

        UiSteps.drawer(home, "Offline records");
        Activity offline = driver.follow(8000);
        assertEquals(OfflineActivity.class, offline.getClass());
        // Waits for the sync container, then asserts on it, so a timeout fails here.
        AppDriver.waitUntil(5000, () -> offline.findViewById(R.id.ll_OfflineSyncContainer).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.ll_OfflineSyncContainer).getVisibility());

        // Robolectric records started services without running them, so after the click the
        // recorded start is run by hand.
        offline.findViewById(R.id.btn_OfflineSync).performClick();
        runStartedSyncService(sync);

        // The queue must empty within 15 s. Afterwards the notification shows the success title,
        // syncing has stopped, and the button shows its success text.
        assertTrue(AppDriver.waitUntil(15000, () -> UwanjaniOfflineHelper.getOfflineActionCount() == 0));
        assertTrue(AppDriver.waitUntil(5000, () -> AppDriver.app().getString(R.string.offline_sync_notification_success_title)
                .equals(title(syncNotification()))));
        assertTrue(!UwanjaniSyncService.isSyncingToOnline());
        assertEquals(offline.getString(R.string.offline_sync_button_success),
                ((android.widget.TextView) offline.findViewById(R.id.btn_OfflineSync)).getText().toString());
    }

    @Test
    public void auditTakenOfflineReachesTheServerWithItsProductsAndCompetitors() {
        // Fixes the device's position and clears any audit in progress before logging in.
        FieldSteps.deviceAt(-1.2860, 36.8170);
        com.nortatra.uwanjani.helpers.UwanjaniAuditHelper.resetAudit();
        Activity home = driver.loggedIn("agent@demo.test", "agent123");
        noOfflineRecords();
        Activity audit = AuditsTest.auditOfMamaNjeri(driver, home);
        android.app.Dialog send = AuditsTest.tickProductsAndPickCompetitors(driver, audit);
        // The network is cut just before the final send, so the audit is kept offline. The audit
        // screen must still finish.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        send.findViewById(R.id.btn_ModalAddCompetitorProceed).performClick();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(10000, audit::isFinishing));
        // The whole audit counts as exactly one offline action.
        assertEquals(1, UwanjaniOfflineHelper.getOfflineActionCount());
        shadowOf(connectivity()).setActiveNetworkInfo(network);

        // Syncing from the helper must start the service. Once the queue is empty, the server must
        // hold the audit.
        UwanjaniOfflineHelper.sync(AppDriver.app());
        runStartedSyncService(syncService());
        assertTrue(AppDriver.waitUntil(15000, () -> UwanjaniOfflineHelper.getOfflineActionCount() == 0));
        AuditsTest.serverHoldsTheAudit();
    }

    @Test
    public void failedUploadKeepsTheRecordsAndOffersRetry() {
        driver.loggedIn("agent@demo.test", "agent123");
        checkInOffline();
        long waiting = UwanjaniOfflineHelper.getOfflineActionCount();
        // Points the app at an address where uploading fails, after the check-in has been queued;
        // tearDown restores the address.
        System.setProperty("uwanjani.server", "http://127.0.0.1:9");

        UwanjaniOfflineHelper.sync(AppDriver.app());
        runStartedSyncService(syncService());

        String failed = AppDriver.app().getString(R.string.offline_sync_notification_failed_title);
        // The failed title must replace the notification within 15 s, with three actions attached.
        assertTrue(AppDriver.waitUntil(15000, () -> failed.equals(title(syncNotification()))));
        assertEquals(3, syncNotification().actions.length);
        // The queued records stay and syncing has stopped.
        assertEquals(waiting, UwanjaniOfflineHelper.getOfflineActionCount());
        assertTrue(!UwanjaniSyncService.isSyncingToOnline());
    }

    @Test
    public void troubleshooterWithNothingOfflineSaysSoAndCloses() {
        Activity home = driver.loggedIn("agent@demo.test", "agent123");
        noOfflineRecords();
        UiSteps.drawer(home, "Troubleshoot offline records");
        Activity screen = driver.follow(8000);
        assertEquals(OfflineTroubleShooterActivity.class, screen.getClass());
        // A full 3 s wait with a never-true condition lets the screen find no records and show its
        // message.
        AppDriver.waitUntil(3000, () -> false);

        // Answering "Okay" must close the troubleshooter.
        UiSteps.answer("Okay");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void troubleshooterClearsTheRecordsOnceConfirmed() {
        Activity home = driver.loggedIn("agent@demo.test", "agent123");
        checkInOffline();
        UiSteps.drawer(home, "Troubleshoot offline records");
        Activity screen = driver.follow(8000);
        // The clear container appears only once the screen has found records.
        AppDriver.waitUntil(3000, () -> screen.findViewById(R.id.ll_OfflineTroubleShootContainer).getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.btn_OfflineTroubleShootClear).performClick();
        // Clearing asks first: the records are still queued until "Yes" is answered.
        assertTrue(UwanjaniOfflineHelper.getOfflineActionCount() > 0);
        UiSteps.answer("Yes");

        // After confirming, the queue must empty within 8 s, the screen must close, and the last
        // toast must confirm the clearing.
        assertTrue(AppDriver.waitUntil(8000, () -> UwanjaniOfflineHelper.getOfflineActionCount() == 0));
        assertTrue(AppDriver.waitUntil(3000, screen::isFinishing));
        assertEquals("Data has been cleared", UiSteps.toast());
    }
}
