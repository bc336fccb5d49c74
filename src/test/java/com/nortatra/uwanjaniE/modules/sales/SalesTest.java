package com.nortatra.uwanjaniE.modules.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nortatra.uwanjani.AppDriver;
import com.nortatra.uwanjani.services.UwanjaniSyncService;
import com.nortatra.uwanjaniE.activities.EOfflineActivity;
import com.nortatra.uwanjaniE.activities.EOfflineTroubleShootActivity;
import com.nortatra.uwanjaniE.modules.sales.activities.SalesHomeActivity;
import com.nortatra.uwanjaniE.modules.sales.activities.deposits.SalesDepositsActivity;
import com.nortatra.uwanjaniE.modules.sales.activities.expenses.SalesExpensesActivity;
import com.nortatra.uwanjaniE.modules.sales.activities.warehouse.SalesWarehouseDashboardActivity;
import com.nortatra.uwanjaniE.modules.sales.activities.warehouse.reports.SalesWarehouseReportListActivity;
import com.nortatra.uwanjaniE.modules.warehouse.activities.WarehouseSingleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job 14: a sales user's depot attendance, customer list and the sales screens its menus open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class SalesTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.useServer();
        AppDriver.freshProcess();
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACTIVITY_RECOGNITION,
                Manifest.permission.CAMERA);
        // The offline screens bind the app's sync service, as Android would hand it to them.
        shadowOf(AppDriver.app()).setComponentNameAndServiceForBindService(
                new ComponentName(AppDriver.app(), UwanjaniSyncService.class),
                Robolectric.buildService(UwanjaniSyncService.class).create().get().onBind(new Intent()));
    }

    /** Log in, Retail on the enterprise Home, then the user's depot: its dashboard. */
    Activity depotDashboard() {
        Activity home = driver.loggedIn("sales@demo.test", "sales123");
        assertTrue(AppDriver.waitUntil(10000, () -> AppDriver.shows(home, "Retail")));
        AppDriver.click(home, "Retail");
        Activity depots = driver.follow(10000);
        assertTrue(AppDriver.waitUntil(10000, () -> AppDriver.shows(depots, "Nairobi Central Depot")));
        AppDriver.click(depots, "Nairobi Central Depot");
        Activity dash = driver.follow(10000);
        assertEquals(SalesWarehouseDashboardActivity.class, dash.getClass());
        assertTrue(AppDriver.waitUntil(10000, () -> AppDriver.shows(dash, "Check In")));
        return dash;
    }

    /** Checks in at the depot through the check-in modal. */
    static void checkIn(Activity dash) {
        AppDriver.click(dash, "Check In");
        AppDriver.waitUntil(3000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        clickIn(ShadowDialog.getLatestDialog(), "Check In");
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(10000, () -> AppDriver.lastToast().contains("Checked in successfully")));
    }

    /** The sales home (customer list) of the depot the user checked in at. */
    Activity salesHome() {
        Activity dash = depotDashboard();
        checkIn(dash);
        AppDriver.click(dash, "Retail");
        Activity home = driver.follow(10000);
        assertEquals(SalesHomeActivity.class, home.getClass());
        assertTrue(AppDriver.describe(home), AppDriver.waitUntil(10000, () -> AppDriver.shows(home, "Mama Njeri Shop")));
        return home;
    }

    static String dialogText(Dialog d) {
        StringBuilder b = new StringBuilder();
        for (TextView t : AppDriver.views(d.getWindow().getDecorView(), TextView.class)) b.append(t.getText()).append('\n');
        return b.toString();
    }

    static void clickIn(Dialog d, String text) {
        for (TextView t : AppDriver.views(d.getWindow().getDecorView(), TextView.class))
            if (text.contentEquals(t.getText()) && t.hasOnClickListeners()) {
                t.performClick();
                return;
            }
        throw new AssertionError("no " + text + " in\n" + dialogText(d));
    }

    /** Taps a drawer menu entry (the drawer lists its entries in a ListView). */
    static void menu(Activity a, String text) {
        for (ListView l : AppDriver.views(a.getWindow().getDecorView(), ListView.class))
            for (int i = 0; i < l.getAdapter().getCount(); i++) {
                View row = l.getAdapter().getView(i, null, l);
                for (TextView t : AppDriver.views(row, TextView.class))
                    if (text.contentEquals(t.getText())) {
                        l.performItemClick(row, i, i);
                        return;
                    }
            }
        throw new AssertionError("no menu entry " + text);
    }

    AppDriver driver() {
        return driver;
    }

    @Test
    public void checkInAtDepotOpensItsCustomers() {
        Activity dash = depotDashboard();
        // Retail needs a check-in first: the app asks for one.
        AppDriver.click(dash, "Retail");
        AppDriver.waitUntil(3000, () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("Please check in to proceed"));
        assertFalse(AppDriver.waitUntil(500, () -> shadowOf(AppDriver.app()).peekNextStartedActivity() != null));
        ShadowDialog.getLatestDialog().dismiss();

        checkIn(dash);
        // A second check-in is refused.
        AppDriver.click(dash, "Check In");
        assertTrue(AppDriver.waitUntil(3000, () -> AppDriver.lastToast().contains("already checked in")
                || dialogText(ShadowDialog.getLatestDialog()).contains("already checked in")));

        AppDriver.click(dash, "Retail");
        Activity home = driver.follow(10000);
        assertEquals(SalesHomeActivity.class, home.getClass());
        // The depot's region's customers; another region's are not listed.
        assertTrue(AppDriver.waitUntil(10000, () -> AppDriver.shows(home, "Mama Njeri Shop")));
        assertTrue(AppDriver.shows(home, "City Supermarket"));
        assertFalse(AppDriver.shows(home, "Westlands Wholesalers"));
    }

    @Test
    public void drawerOpensStockDepositsExpensesReportsAndOffline() {
        Activity home = salesHome();
        Object[][] entries = {
                {"Sales Deposits", SalesDepositsActivity.class},
                {"Expenses", SalesExpensesActivity.class},
                {"Sales Reports", SalesWarehouseReportListActivity.class},
                {"Offline records", EOfflineActivity.class},
                {"Troubleshoot offline records", EOfflineTroubleShootActivity.class},
                {"Current Stock", WarehouseSingleActivity.class}};
        for (Object[] e : entries) {
            menu(home, (String) e[0]);
            Activity next = driver.follow(5000);
            assertEquals((String) e[0], e[1], next == null ? null : next.getClass());
            AppDriver.waitUntil(1000, () -> false);
        }
    }
}
