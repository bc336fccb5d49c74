/*
 * Robolectric tests that drive the sales module through its screens, one feature per test: editing
 * a customer, a direct retail sale, receipts, the new-customer form, the prompt to sync offline
 * records, Bluetooth printer setup and a stockist's current stock. Each test first reaches the
 * sales home through the salesHome helper, or through the inventory dashboard for the stockist,
 * using the shared SalesTest fixture and its driver. Dialogs are found with
 * ShadowDialog.getLatestDialog, so each step acts on whichever dialog opened last. Each wait is
 * bounded by a timeout in milliseconds.
 */
package com.nortatra.uwanjaniE.modules.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.nortatra.uwanjani.AppDriver;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.services.UwanjaniSyncService;
import com.nortatra.uwanjaniE.activities.EnterpriseHomeTest;
import com.nortatra.uwanjaniE.modules.sales.activities.SalesActivity;
import com.nortatra.uwanjaniE.modules.sales.activities.SalesHomeActivity;
import com.nortatra.uwanjaniE.modules.sales.modals.SalesEditCustomerModal;
import com.nortatra.uwanjaniE.modules.sales.activities.SalesSellActivity;
import com.nortatra.uwanjaniE.modules.sales.activities.customers.SalesNewCustomerActivity;
import com.nortatra.uwanjaniE.modules.sales.features.printer.PrinterSetUp;
import com.nortatra.uwanjaniE.modules.sales.features.receipts.activities.SalesReceiptsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

/** The sales features the sales user's account switches on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class SalesFeaturesTest {
    /**
     * JUnit 4 builds a new test-class instance for each test method, so every test gets its own
     * fixture.
     */
    private final SalesTest sales = new SalesTest();

    @Before
    public void setUp() throws Exception {
        // The fixture has to be ready before any test uses its driver or helpers.
        sales.setUp();
    }

    /** Log in, check in at the user's depot, then its customer list (the sales home). */
    private Activity salesHome() {
        Activity dash = sales.depotDashboard();
        SalesTest.checkIn(dash);
        AppDriver.click(dash, "Retail");
        // The Retail click should start the sales home, and the driver takes the next started
        // activity within 10000 ms.
        Activity home = sales.driver().follow(10000);
        assertEquals(SalesHomeActivity.class, home.getClass());
        // The customer name appearing is the sign that the list has loaded; if it never appears,
        // the screen description becomes the failure message.
        assertTrue(AppDriver.describe(home), AppDriver.waitUntil(15000, () -> AppDriver.shows(home, "City Supermarket")));
        return home;
    }

    /**
     * Returns true only when a dialog has been shown, is still showing and contains the text; the
     * null check covers the time before any dialog has opened.
     */
    private static boolean dialogShows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && SalesTest.dialogText(d).contains(text);
    }

    @Test
    public void receiptsAndDirectRetailAreOfferedOnTheSalesHome() {
        Activity home = salesHome();
        // A customer row's edit button opens the edit form with the customer's details.
        home.findViewById(R.id.btn_EntHolderSalesCustomerEdit).performClick();
        // The edit button's modal is polled for up to 5000 ms, until it is both the latest dialog
        // and showing.
        assertTrue(AppDriver.waitUntil(5000, () -> ShadowDialog.getLatestDialog() instanceof SalesEditCustomerModal && ShadowDialog.getLatestDialog().isShowing()));
        Dialog edit = ShadowDialog.getLatestDialog();
        assertTrue(SalesTest.dialogText(edit), SalesTest.dialogText(edit).contains("City Supermarket"));
        edit.dismiss();
        // Direct retail: its button lists every customer to sell to (here closed once and opened again).
        AppDriver.click(home, "Direct Retail");
        AppDriver.waitUntil(3000, () -> dialogShows("All Customers"));
        // Backing out of the list and opening it again checks that Direct Retail can show the list
        // a second time.
        ShadowDialog.getLatestDialog().onBackPressed();
        AppDriver.click(home, "Direct Retail");
        AppDriver.waitUntil(3000, () -> dialogShows("All Customers"));
        Dialog customers = ShadowDialog.getLatestDialog();
        assertTrue(SalesTest.dialogText(customers), AppDriver.waitUntil(5000, () -> SalesTest.dialogText(customers).contains("Mama Njeri Shop")));
        // A picked customer is offered the user's direct retail options; Sales opens its sell screen.
        com.nortatra.uwanjani.UiSteps.tap(customers.getWindow().getDecorView(), "Mama Njeri Shop");
        AppDriver.waitUntil(5000, () -> dialogShows("Select Option"));
        com.nortatra.uwanjani.UiSteps.pick("Sales");
        Activity sell = sales.driver().follow(5000);
        assertEquals(SalesSellActivity.class, sell.getClass());
        // The default of -1 tells a missing extra apart from the expected customer id of 1.
        assertEquals(1L, sell.getIntent().getLongExtra(SalesActivity.PARAM_CUSTOMER_ID, -1));
        assertFalse("the customer list stays open over the sell screen", customers.isShowing());
        SalesTest.printerLater();
        SalesTest.addItem(sell, "500ml", "2", "Cash Sale");
        SalesTest.proceedPastPayment(sell);
        assertTrue(AppDriver.waitUntil(5000, () -> dialogShows("Sales Summary")));
        Dialog confirm = ShadowDialog.getLatestDialog();
        com.nortatra.uwanjani.UiSteps.sign(confirm);
        com.nortatra.uwanjani.UiSteps.tap(confirm.getWindow().getDecorView(), "Confirm Sale");
        // The sell screen finishing within 10000 ms shows that the sale went through, and the last
        // toast is the failure message if it doesn't; the toast text is then checked exactly.
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(10000, sell::isFinishing));
        assertEquals("Sale has been placed successfully", AppDriver.lastToast());
        // Receipts: the drawer's pending receipts entry opens the receipts list.
        SalesTest.menu(home, "Pending Receipts");
        Activity receipts = sales.driver().follow(5000);
        assertEquals(SalesReceiptsActivity.class, receipts.getClass());
    }

    @Test
    public void newCustomerGoesToTheDepotAndIsOfferedCustomerInventory() {
        Activity home = salesHome();
        home.findViewById(R.id.btn_SalesHomeContentAdd).performClick();
        Activity form = sales.driver().follow(8000);
        assertEquals(SalesNewCustomerActivity.class, form.getClass());
        // The fridge field appearing is the sign that the form has loaded before its spinners are
        // read.
        assertTrue(AppDriver.describe(form), AppDriver.waitUntil(5000, () -> AppDriver.shows(form, "Type of Fridge")));
        // Retail depot: the depot checked in at is the only warehouse offered, in place of the region.
        Spinner depots = form.findViewById(R.id.spn_NewCustomerWarehouse);
        // Exactly one warehouse entry is expected, the checked-in depot, and the region picker is
        // hidden.
        assertEquals(1, depots.getAdapter().getCount());
        assertTrue(AppDriver.shows(form, "Nairobi Central Depot"));
        assertEquals(View.GONE, form.findViewById(R.id.ll_AssignRegionContainer).getVisibility());
        // Customer inventory: the server's issuable inventory, with its types.
        Spinner types = form.findViewById(R.id.spn_AssignInventoryTypeOfItem);
        // The inventory type spinner is expected to hold exactly two entries.
        assertEquals(2, types.getAdapter().getCount());
    }

    @Test
    public void sellingWithOfflineRecordsAsksToSyncThemFirst() {
        Activity home = salesHome();
        // An offline record is staged before the sell screen starts, so that it shows the "Offline
        // sales found" dialog.
        EnterpriseHomeTest.offlineRecord();
        // The intent the customer's Sales action builds.
        Intent intent = new Intent(home, SalesSellActivity.class)
                .putExtra(SalesActivity.PARAM_CUSTOMER_ID, 1L)
                .putExtra(SalesActivity.PARAM_CUSTOMER_NAME, "Mama Njeri Shop");
        // The sell screen is started straight from the built intent, without tapping through the
        // customer list.
        Activity sell = sales.driver().start(intent);
        assertTrue(AppDriver.waitUntil(5000, () -> ShadowDialog.getLatestDialog() != null
                && SalesTest.dialogText(ShadowDialog.getLatestDialog()).contains("Offline sales found")));

        SalesTest.clickIn(ShadowDialog.getLatestDialog(), "Sync now");
        assertTrue(AppDriver.waitUntil(3000, sell::isFinishing));
        Intent started;
        // Started services are taken one at a time until the sync-online action turns up or none
        // are left; the loop body is empty on purpose, and started ends up null when no match was
        // found.
        while ((started = shadowOf(AppDriver.app()).getNextStartedService()) != null
                && !UwanjaniSyncService.INTENT_ACTION_SYNC_ONLINE.equals(started.getAction())) { }
        assertTrue("the sync was not started", started != null);
    }

    @Test
    public void printerSetUpRegistersThePairedPrinter() {
        // The adapter is enabled and the bonded device set before the sales home opens, so the
        // printer feature finds this device when it lists paired printers.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("Receipt Printer");
        shadowOf(adapter).setBondedDevices(Set.of(printer));

        salesHome();
        // The receipt printer feature asks the first time to set up a printer, then lists the paired ones.
        assertTrue(AppDriver.waitUntil(10000, () -> dialogShows("Set up a Bluetooth printer to print receipts.")));
        SalesTest.clickIn(ShadowDialog.getLatestDialog(), "Proceed");
        assertTrue(AppDriver.waitUntil(10000, () -> dialogShows("Select Bluetooth Printer")));
        assertTrue(dialogShows("Receipt Printer"));
        // Position 0 is the only bonded device, "Receipt Printer".
        AppDriver.views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0).performItemClick(null, 0, 0);

        assertTrue(AppDriver.waitUntil(10000, () -> dialogShows("The printer is set up.")));
        assertEquals("Receipt Printer", PrinterSetUp.Companion.getConnectionKey(AppDriver.app()));
    }
    @Test
    public void stockistsCurrentStockListsTheInventoryTheyHold() {
        // This test logs in with the stockist account rather than the fixture's sales user, and
        // skips the depot check-in.
        sales.driver().loggedIn("stockist@demo.test", "stockist123");
        // The Home's inventory tile, then the customer inventory module's Retail entry (InventoryDashboardObserver).
        Activity dash = sales.driver().start(new Intent(AppDriver.app(), com.nortatra.uwanjaniE.modules.inventory.activities.InventoryDashboardActivity.class));
        assertTrue(AppDriver.describe(dash), AppDriver.waitUntil(8000, () -> AppDriver.shows(dash, "Retail")));
        AppDriver.click(dash, "Retail");
        Activity home = sales.driver().follow(10000);
        assertTrue(AppDriver.describe(home), AppDriver.waitUntil(8000, () -> AppDriver.shows(home, "City Supermarket")));
        SalesTest.menu(home, "Current Stock");
        Activity stock = sales.driver().follow(5000);
        // Current Stock is expected to open SalesInventorySingleActivity, which then lists the
        // item the stockist holds.
        assertEquals(com.nortatra.uwanjaniE.modules.sales.inventory.SalesInventorySingleActivity.class, stock.getClass());
        assertTrue(AppDriver.describe(stock), AppDriver.waitUntil(8000, () -> AppDriver.shows(stock, "Branded Umbrella")));
    }
}
