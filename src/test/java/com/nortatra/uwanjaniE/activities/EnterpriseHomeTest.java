/*
 * Drives a sales user from log in to the enterprise Home and on to its Retail depot list, its
 * offline-records sync screen and its offline troubleshooter. Offline records are made by nulling
 * the shadow active network and posting an attendance or a sale through the real repositories. The
 * helpers wait for the offline action count to rise by one, then restore the network. setUp keeps
 * the network active after freshProcess and tearDown puts it back, so a test that fails while
 * offline does not leave the next one without a network. The sync test builds UwanjaniSyncService
 * itself, binds it for the app and delivers its start intent by hand.
 */
package com.nortatra.uwanjaniE.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.nortatra.uwanjani.AppDriver;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.UiSteps;
import com.nortatra.uwanjani.broadcasters.ActionHelpers;
import com.nortatra.uwanjani.broadcasters.ActionUserSessionLoad;
import com.nortatra.uwanjani.helpers.offline.UwanjaniOfflineHelper;
import com.nortatra.uwanjani.repositories.OutletAttendanceRepository;
import com.nortatra.uwanjani.services.UwanjaniSyncService;
import com.nortatra.uwanjani.structures.SabianAttendance;
import com.nortatra.uwanjani.structures.SabianOutlet;
import com.nortatra.uwanjaniE.helpers.EnterpriseHelper;
import com.nortatra.uwanjani.structures.SabianProduct;
import com.nortatra.uwanjani.structures.SabianProductSku;
import com.nortatra.uwanjaniE.modules.sales.SalesTest;
import com.nortatra.uwanjaniE.modules.sales.observers.UserSessionObserver;
import com.nortatra.uwanjaniE.modules.sales.activities.warehouse.SalesWarehousesActivity;
import com.nortatra.uwanjaniE.modules.sales.repositories.SalesRepository;
import com.nortatra.uwanjaniE.modules.sales.structures.Customer;
import com.nortatra.uwanjaniE.structures.ProductSaleType;
import com.nortatra.uwanjaniE.structures.ProductSell;
import com.nortatra.uwanjaniE.structures.SalesPerson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The enterprise Home a sales user reaches after log in, its user terms and its offline screens. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseHomeTest {
    private final AppDriver driver = new AppDriver();
    /**
     * The active network saved in setUp; offlineSale restores this one, and tearDown restores it
     * after every test.
     */
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        AppDriver.freshProcess();
        network = connectivity().getActiveNetworkInfo();
    }

    @After
    public void tearDown() {
        shadowOf(connectivity()).setActiveNetworkInfo(network);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** A check-in made with no network, kept as an offline record. */
    public static void offlineRecord() {
        // Being static, this helper keeps its own copy of the network and restores it once the
        // record exists.
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        SabianAttendance attendance = new SabianAttendance();
        attendance.UserID = 3;
        attendance.OutletID = 1;
        // Waiting for the count to rise by one from its value here, instead of reaching a fixed
        // number, lets records already held stay in place.
        long before = UwanjaniOfflineHelper.getOfflineActionCount();
        new OutletAttendanceRepository(AppDriver.app()).post(attendance, new SabianOutlet().setOutletID(1), new HashMap<>());
        assertTrue(AppDriver.waitUntil(5000, () -> UwanjaniOfflineHelper.getOfflineActionCount() == before + 1));
        shadowOf(connectivity()).setActiveNetworkInfo(network);
    }

    /** A sale of the rep's own stock (no depot) made with no network, kept as an offline record. */
    private void offlineSale(long skuId, int quantity) throws Exception {
        // Restoring uses the network saved in setUp, so this must run inside a test of this class.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        ProductSell line = new ProductSell();
        line.sku = new SabianProductSku();
        line.sku.ID = skuId;
        // Of this line, only the sku id and quantity are checked after the sync, through the rep's
        // held units.
        line.sku.price = 80;
        line.product = new SabianProduct();
        line.product.ID = 1;
        line.saleType = new ProductSaleType();
        line.saleType.ID = 1;
        line.quantity = quantity;
        Customer customer = new Customer();
        customer.setOutletID(1);
        long before = UwanjaniOfflineHelper.getOfflineActionCount();
        // the repository with its own managers: Kotlin's constructor for the defaulted parameters (1-3)
        SalesRepository sales = null;
        // Picks the six-parameter public constructor. 14 is 0b1110, setting the mask bits of the
        // second to fourth parameters so they take their defaults, while the first gets the app
        // and the last null fills the marker slot. If no constructor has six parameters, sales
        // stays null and the post below throws.
        for (java.lang.reflect.Constructor<?> c : SalesRepository.class.getConstructors())
            if (c.getParameterCount() == 6) sales = (SalesRepository) c.newInstance(AppDriver.app(), null, null, null, 14, null);
        // Posted with no network, the sale becomes one offline action.
        sales.post(new SalesPerson(), customer, new ArrayList<>(List.of(line)), new HashMap<>(), false);
        assertTrue(AppDriver.waitUntil(5000, () -> UwanjaniOfflineHelper.getOfflineActionCount() == before + 1));
        shadowOf(connectivity()).setActiveNetworkInfo(network);
    }

    @Test
    public void salesUserOpensRetailFromEnterpriseHome() {
        Activity home = driver.loggedIn("sales@demo.test", "sales123");
        // The logged-in sales user must land on the enterprise Home class.
        assertEquals(Home.class, home.getClass());
        assertTrue(AppDriver.describe(home), AppDriver.waitUntil(10000, () -> AppDriver.shows(home, "Retail")));
        // User terms: the server's names for things are kept and used ("Customers" is its plural term).
        assertEquals("Customers", EnterpriseHelper.getGlobalTermFor("Customer", true));

        AppDriver.click(home, "Retail");
        Activity depots = driver.follow(10000);
        // The retail depot feature asks for a warehouse first: only the user's own are offered.
        assertEquals(SalesWarehousesActivity.class, depots.getClass());
        assertTrue(AppDriver.waitUntil(10000, () -> AppDriver.shows(depots, "Nairobi Central Depot")));
        // Westlands Depot is a depot that the list must not offer to this user.
        assertFalse(AppDriver.shows(depots, "Westlands Depot"));

        // The sales module's session observer is removed by its ID.
        ActionUserSessionLoad session = ActionHelpers.getActionUserSessionLoad();
        // This is the count before deletion. Removing by the ID of a fresh UserSessionObserver
        // must drop exactly one, so that ID matches the observer the module registered.
        int observers = session.countObservers();
        session.deleteObserver(new UserSessionObserver().getID());
        assertEquals(observers - 1, session.countObservers());
    }

    @Test
    public void offlineRecordsAreSyncedFromTheHomeDrawer() throws Exception {
        Activity home = driver.loggedIn("sales@demo.test", "sales123");
        offlineRecord();
        // These are the units of sku 1 the rep holds before the offline sale of 2.
        long held = SalesTest.repUnits(1);
        offlineSale(1, 2);
        // The sync service is created here and its binder registered for bindService, so the
        // offline screen binds to this instance and the test can deliver its start intent.
        ServiceController<UwanjaniSyncService> sync = Robolectric.buildService(UwanjaniSyncService.class).create();
        shadowOf(AppDriver.app()).setComponentNameAndServiceForBindService(
                new ComponentName(AppDriver.app(), UwanjaniSyncService.class), sync.get().onBind(new Intent()));

        UiSteps.drawer(home, "Offline records");
        Activity offline = driver.follow(8000);
        assertEquals(EOfflineActivity.class, offline.getClass());
        // Waits for the sync container to become visible before the button inside it is pressed.
        assertTrue(AppDriver.waitUntil(5000, () -> offline.findViewById(R.id.ll_OfflineSyncContainer).getVisibility() == View.VISIBLE));

        offline.findViewById(R.id.btn_OfflineSync).performClick();
        // Drains started services until the online sync start; the empty loop body is intended,
        // and a drained queue leaves started null.
        Intent started;
        while ((started = shadowOf(AppDriver.app()).getNextStartedService()) != null
                && !UwanjaniSyncService.INTENT_ACTION_SYNC_ONLINE.equals(started.getAction())) { }
        assertTrue("the sync service was not started", started != null);
        // Robolectric records a startService call without running it, so the captured intent is
        // delivered to the controller by hand.
        sync.withIntent(started).startCommand(0, 1);
        // Both the attendance and the sale must be sent, taking the offline count to zero.
        assertTrue(AppDriver.waitUntil(15000, () -> UwanjaniOfflineHelper.getOfflineActionCount() == 0));
        assertTrue(AppDriver.waitUntil(5000, () -> offline.getString(R.string.offline_sync_button_success)
                .contentEquals(((TextView) offline.findViewById(R.id.btn_OfflineSync)).getText())));
        // The synced sale is kept as an online sale is: its units leave the rep's stock.
        assertEquals(held - 2, SalesTest.repUnits(1));
    }

    @Test
    public void troubleshooterClearsOfflineRecordsOnceConfirmed() {
        Activity home = driver.loggedIn("sales@demo.test", "sales123");
        offlineRecord();
        UiSteps.drawer(home, "Troubleshoot offline records");
        Activity screen = driver.follow(8000);
        assertEquals(EOfflineTroubleShootActivity.class, screen.getClass());
        assertTrue(AppDriver.waitUntil(5000, () -> screen.findViewById(R.id.ll_OfflineTroubleShootContainer).getVisibility() == View.VISIBLE));

        screen.findViewById(R.id.btn_OfflineTroubleShootClear).performClick();
        // The clear button only asks for confirmation; the records remain until Yes is answered.
        assertTrue(UwanjaniOfflineHelper.getOfflineActionCount() > 0);
        UiSteps.answer("Yes");
        assertTrue(AppDriver.waitUntil(8000, () -> UwanjaniOfflineHelper.getOfflineActionCount() == 0));
        // After clearing, the troubleshooter closes itself.
        assertTrue(AppDriver.waitUntil(3000, screen::isFinishing));
    }
}
