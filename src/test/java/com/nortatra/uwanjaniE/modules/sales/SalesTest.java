/*
 * Drives the app's sales module end to end under Robolectric. Each test logs in through the shared
 * driver, walks from the enterprise home to a depot or a rep's customer list, and acts by tapping
 * visible text, dialog buttons and drawer rows. The helpers chain in a fixed order: depotDashboard
 * feeds salesHome, which feeds customerScreen, and addItem, proceedPastPayment and
 * confirmSignedSale then work on one sell screen. Stock effects are checked against the server's
 * current-stock JSON before and after each action, while offline sale records and check-ins are
 * read straight from the app's SQLite database. customerScreen stores the customer dashboard and
 * sales home in fields that later steps of the same test reuse.
 */
package com.nortatra.uwanjaniE.modules.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbevan.controls.SabianButtonText;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.UiSteps;
import com.nortatra.uwanjaniE.modules.sales.activities.customers.SalesCustomerDashboardActivity;
import com.nortatra.uwanjaniE.modules.sales.activities.deposits.SalesNewDepositActivity;
import com.nortatra.uwanjaniE.modules.sales.activities.expenses.SalesNewExpenseActivity;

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

/** A sales user's depot attendance, customer list and the sales screens its menus open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class SalesTest {
    /**
     * One driver per test instance. Helpers that call driver.follow rely on it seeing the activity
     * that the preceding tap launched, so every screen step in a test goes through this same
     * driver.
     */
    private final AppDriver driver = new AppDriver();

    /**
     * Runs before every test. The binder handed to the offline screens is the one the sync
     * service's own onBind returns for an empty intent. The service is built through Robolectric's
     * lifecycle with create(), so it is initialised before that binder is taken.
     */
    @Before
    public void setUp() throws Exception {
        AppDriver.freshProcess();
        // The offline screens bind the app's sync service, as Android would hand it to them.
        shadowOf(AppDriver.app()).setComponentNameAndServiceForBindService(
                new ComponentName(AppDriver.app(), UwanjaniSyncService.class),
                Robolectric.buildService(UwanjaniSyncService.class).create().get().onBind(new Intent()));
    }

    /** Log in, Retail on the enterprise Home, then the user's depot: its dashboard. */
    Activity depotDashboard() {
        // Each step waits up to ten seconds for its text before tapping, because the screens fill
        // in after they start. follow then returns the activity the tap launched.
        Activity home = driver.loggedIn("sales@demo.test", "sales123");
        assertTrue(AppDriver.waitUntil(10000, () -> AppDriver.shows(home, "Retail")));
        AppDriver.click(home, "Retail");
        Activity depots = driver.follow(10000);
        assertTrue(AppDriver.waitUntil(10000, () -> AppDriver.shows(depots, "Nairobi Central Depot")));
        AppDriver.click(depots, "Nairobi Central Depot");
        Activity dash = driver.follow(10000);
        // Checking the class here catches a tap that opened some other screen, before the wait for
        // the check-in button can time out on the wrong activity.
        assertEquals(SalesWarehouseDashboardActivity.class, dash.getClass());
        assertTrue(AppDriver.waitUntil(10000, () -> AppDriver.shows(dash, "Check In")));
        return dash;
    }

    /** Checks in at the depot through the check-in modal. */
    static void checkIn(Activity dash) {
        // Check-in takes two taps. The dashboard's button opens a modal, and the modal's own
        // clickable "Check In" confirms it. clickIn skips any same-worded text view that has no
        // click listener. The assertion message is the last toast, so a failed check-in reports
        // what the app said.
        AppDriver.click(dash, "Check In");
        AppDriver.waitUntil(3000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        clickIn(ShadowDialog.getLatestDialog(), "Check In");
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(10000, () -> AppDriver.lastToast().contains("Checked in successfully")));
    }

    /** The sales home (customer list) of the depot the user checked in at. */
    Activity salesHome() {
        // The check-in must come before Retail, otherwise the app shows its "Please check in to
        // proceed" prompt instead of opening the list, as the first test shows.
        Activity dash = depotDashboard();
        checkIn(dash);
        AppDriver.click(dash, "Retail");
        Activity home = driver.follow(10000);
        assertEquals(SalesHomeActivity.class, home.getClass());
        // The customer list gets the longest wait of these helpers. On failure, describe(home) is
        // used as the message so the screen's contents appear in the report.
        assertTrue(AppDriver.describe(home), AppDriver.waitUntil(30000, () -> AppDriver.shows(home, "Mama Njeri Shop")));
        return home;
    }

    /**
     * Joins the text of every TextView under the dialog's decor view, one per line, for example
     * "Sales Summary\nConfirm Sale\n". Tests use it both to look for wording in a dialog and as a
     * failure message. A dialog with no text views gives an empty string.
     */
    static String dialogText(Dialog d) {
        StringBuilder b = new StringBuilder();
        for (TextView t : AppDriver.views(d.getWindow().getDecorView(), TextView.class)) b.append(t.getText()).append('\n');
        return b.toString();
    }

    /**
     * Clicks only the first text view whose characters equal the given text exactly and that has a
     * click listener. contentEquals compares characters, so styled CharSequence text still
     * matches. When nothing matches, the AssertionError lists the dialog's texts.
     */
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
        // Rows are built fresh from the adapter with a null convertView instead of being read from
        // the ListView's laid-out children. Entries that are off-screen or in a closed drawer are
        // therefore still found. Every ListView in the window is searched, and the first row
        // containing the text wins.
        for (ListView l : AppDriver.views(a.getWindow().getDecorView(), ListView.class))
            for (int i = 0; i < l.getAdapter().getCount(); i++) {
                View row = l.getAdapter().getView(i, null, l);
                for (TextView t : AppDriver.views(row, TextView.class))
                    if (text.contentEquals(t.getText())) {
                        // The position is passed as both the position and the row id, so a
                        // listener that reads either gets the same index.
                        l.performItemClick(row, i, i);
                        return;
                    }
            }
        throw new AssertionError("no menu entry " + text);
    }

    /**
     * Exposes this instance's driver to code that holds a SalesTest.
     */
    AppDriver driver() {
        return driver;
    }

    @Test
    public void checkInAtDepotOpensItsCustomers() throws Exception {
        Activity dash = depotDashboard();
        // Retail needs a check-in first: the app asks for one.
        AppDriver.click(dash, "Retail");
        // This wait is not asserted. The next line fails with a clearer message if no prompt
        // appeared.
        AppDriver.waitUntil(3000, () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("Please check in to proceed"));
        // Nothing may be started within half a second of tapping Retail. The prompt alone must
        // answer the tap.
        assertFalse(AppDriver.waitUntil(500, () -> shadowOf(AppDriver.app()).peekNextStartedActivity() != null));
        ShadowDialog.getLatestDialog().dismiss();

        checkIn(dash);
        // A second check-in is refused.
        AppDriver.click(dash, "Check In");
        // The refusal is accepted either as a toast or as text in the latest dialog, so the test
        // holds whichever way the app reports it.
        assertTrue(AppDriver.waitUntil(3000, () -> AppDriver.lastToast().contains("already checked in")
                || dialogText(ShadowDialog.getLatestDialog()).contains("already checked in")));

        AppDriver.click(dash, "Retail");
        Activity home = driver.follow(10000);
        assertEquals(SalesHomeActivity.class, home.getClass());
        // The depot's region's customers; another region's are not listed.
        assertTrue(AppDriver.waitUntil(30000, () -> AppDriver.shows(home, "Mama Njeri Shop")));
        assertTrue(AppDriver.shows(home, "City Supermarket"));
        assertFalse(AppDriver.shows(home, "Westlands Wholesalers"));

        // The synced distributor, loaded and saved again, keeps its region.
        android.database.sqlite.SQLiteDatabase db = com.nortatra.uwanjani.database.NortatraDatabase.getInstance(AppDriver.app()).getWritableDatabase();
        // The manager is built on the same writable database as the app, with a
        // ProductStockManager that is given null as its third argument. Distributor 1 is loaded,
        // written back with update(), and loaded again to compare its RegionID.
        com.nortatra.uwanjani.operations.managers.DistributorManager distributors = new com.nortatra.uwanjani.operations.managers.DistributorManager(
                AppDriver.app(), db, new com.nortatra.uwanjaniE.utilities.ProductStockManager(AppDriver.app(), db, null));
        distributors.get(1L, false, true).update();
        assertEquals(1, distributors.get(1L, false, true).RegionID);
    }

    @Test
    public void drawerOpensStockDepositsExpensesReportsAndOffline() {
        Activity home = salesHome();
        // Each row pairs a drawer entry's label with the activity class it must start. All entries
        // are tapped on the same sales home.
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
            // The entry's label is the failure message. A null from follow is compared as null
            // instead of dereferenced, so an entry that opens nothing fails with its name.
            assertEquals((String) e[0], e[1], next == null ? null : next.getClass());
            // A condition that never holds turns this into a one-second pause before the next
            // entry is tapped.
            AppDriver.waitUntil(1000, () -> false);
        }
    }

    /** Answers "Later" to the receipt printer's first-time set-up prompt, when the app shows it. */
    static void printerLater() {
        // The pause gives the prompt time to appear. When the latest dialog is not showing or is
        // not the printer prompt, nothing is tapped, so callers can call this whether or not the
        // prompt comes up.
        AppDriver.waitUntil(1000, () -> false);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && dialogText(d).contains("Printer set-up")) clickIn(d, "Later");
    }

    /**
     * Set by customerScreen. The customer dashboard's intent is reused to open that dashboard
     * again, and the sales home is refreshed by the check-in reload test.
     */
    Activity dashboard;
    Activity home;

    /** The customer's Sales or Orders screen; the app asks for a check-in at the customer first. */
    Activity customerScreen(String tile) {
        // Assigns both the local variable and the field, so later steps can reach the sales home
        // through the field.
        Activity home = this.home = salesHome();
        AppDriver.click(home, "Mama Njeri Shop");
        Activity customer = dashboard = driver.follow(10000);
        assertEquals(SalesCustomerDashboardActivity.class, customer.getClass());
        // The tile is awaited before the printer prompt is answered, because the prompt can appear
        // once the dashboard has loaded.
        assertTrue(AppDriver.describe(customer), AppDriver.waitUntil(10000, () -> AppDriver.shows(customer, tile)));
        printerLater();
        AppDriver.click(customer, tile);
        // A short wait is used because a null result is expected when the app shows its check-in
        // prompt instead of opening the tile.
        Activity next = driver.follow(3000);
        if (next == null) {
            Dialog ask = ShadowDialog.getLatestDialog();
            assertTrue(dialogText(ask), dialogText(ask).contains("Please check in to proceed"));
            clickIn(ask, "Check In");
            // The second dialog must be a different instance from the prompt. The first "Check In"
            // tap on the prompt opens the check-in modal itself, whose "Check In" is then tapped.
            assertTrue(AppDriver.waitUntil(3000, () -> ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog().isShowing()));
            clickIn(ShadowDialog.getLatestDialog(), "Check In");
            // Five-second pause for the customer check-in to be recorded before the tile is tapped
            // again.
            AppDriver.waitUntil(5000, () -> false);
            AppDriver.click(customer, tile);
            next = driver.follow(10000);
        }
        Activity screen = next;
        // The last toast is the failure message, so a screen that never opened reports what the
        // app said.
        assertTrue(AppDriver.lastToast(), screen != null);
        // The toast is awaited but not asserted, which lets the products load before items are
        // searched.
        AppDriver.waitUntil(10000, () -> AppDriver.lastToast().contains("Products have been updated"));
        // The opened screen can show the printer prompt too, so it is answered again.
        printerLater();
        return screen;
    }

    /** Adds an item as the user does: the search modal, then the add-item modal's quantity and sale type. */
    static void addItem(Activity sell, String search, String quantity, String saleType) {
        // Opens the stock search modal. Each later dialog is told apart from the one before by
        // instance, since ShadowDialog only exposes the latest.
        sell.findViewById(R.id.rll_SalesSellNewItem).performClick();
        assertTrue(AppDriver.waitUntil(5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog searchModal = ShadowDialog.getLatestDialog();
        ((EditText) searchModal.findViewById(R.id.edt_StockSearchModalSearch)).setText(search);
        ListView found = searchModal.findViewById(R.id.lsv_StockSearchModalItems);
        // At least one stock row must match the search text. The dialog's texts are the failure
        // message.
        assertTrue(dialogText(searchModal), found.getAdapter().getCount() > 0);
        // A null view with position and id 0 selects the first search result.
        found.performItemClick(null, 0, 0);
        assertTrue(AppDriver.waitUntil(5000, () -> ShadowDialog.getLatestDialog() != searchModal && ShadowDialog.getLatestDialog().isShowing()));
        Dialog add = ShadowDialog.getLatestDialog();
        ((SabianButtonText) add.findViewById(R.id.sbt_SalesModalSellStockProductQTY)).getEditText().setText(quantity);
        // A null sale type leaves the type unset, which is how the missing-type validation is
        // reached.
        if (saleType != null) {
            add.findViewById(R.id.sbt_SalesModalSellStockProductSaleType).performClick();
            // Waits for the sale-type picker to replace the add-item dialog as the latest one
            // before UiSteps picks the option.
            AppDriver.waitUntil(3000, () -> ShadowDialog.getLatestDialog() != add);
            UiSteps.pick(saleType);
        }
        UiSteps.tap(add.getWindow().getDecorView(), "Add Item");
        // Pauses one second after "Add Item". When the app refuses the item, the add dialog stays
        // open, and callers dismiss it themselves.
        AppDriver.waitUntil(1000, () -> false);
    }
    /** Proceeds from the sell, order or delivery screen and passes the payment step. */
    public static void proceedPastPayment(Activity screen) {
        // The screen's proceed control opens the payment details dialog. The wait passes only once
        // that dialog's own proceed button can be found, and that button is then clicked.
        screen.findViewById(R.id.sbl_SalesSellItemsProceed).performClick();
        assertTrue(AppDriver.waitUntil(5000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_EntOrderPaymentDetailsPaymentProceed) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_EntOrderPaymentDetailsPaymentProceed).performClick();
    }

    /** Proceeds from the sell screen through payment to the summary, signs it and confirms the sale. */
    static void confirmSignedSale(Activity sell) {
        // Items must already be on the screen. The summary is recognised by its "Sales Summary"
        // text, signed with UiSteps.sign, and confirmed. Success means the sell screen finishing
        // within ten seconds.
        proceedPastPayment(sell);
        assertTrue(AppDriver.waitUntil(5000, () -> dialogText(ShadowDialog.getLatestDialog()).contains("Sales Summary")));
        Dialog confirm = ShadowDialog.getLatestDialog();
        UiSteps.sign(confirm);
        UiSteps.tap(confirm.getWindow().getDecorView(), "Confirm Sale");
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(10000, sell::isFinishing));
    }

    /** The units of a SKU the server holds for the depot or the rep (the reads the app's stock screens make). */
    static long units(String read, long skuId) {
        // Uses the logged-in user's token and the server base URL from the "uwanjani.server"
        // system property. The "currentStock" array is scanned for the matching SkuID. For
        // example, with entries {SkuID 1, currentStock 20} and {SkuID 3, currentStock 8},
        // units(read, 1) is 20, and units(read, 2) is 0 because no entry matches. A failed read
        // becomes an AssertionError.
        String token = com.nortatra.uwanjani.helpers.NortatraHelper.getCurrentUser().Token;
        try (java.io.InputStream in = new java.net.URL(System.getProperty("uwanjani.server")
                + "/uwanjani/api/v1/enterprise/" + read + "?apiToken=" + token).openStream()) {
            com.google.gson.JsonObject w = com.google.gson.JsonParser.parseString(
                    new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
            for (com.google.gson.JsonElement e : w.getAsJsonArray("currentStock"))
                if (e.getAsJsonObject().get("SkuID").getAsLong() == skuId) return e.getAsJsonObject().get("currentStock").getAsLong();
            return 0;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    static long depotUnits(long skuId) {
        // Reads the server's stock for warehouse 1, where the sales user checks in.
        return units("warehouse/1", skuId);
    }

    public static long repUnits(long skuId) {
        // Reads the logged-in rep's own stock instead of a depot's.
        return units("sales", skuId);
    }

    @Test
    public void saleNeedsASaleTypeAQuantityAndTheDepotsStock() {
        Activity sell = customerScreen("Sales");
        addItem(sell, "500ml", "5", null);
        // After each refused item, the add dialog is still showing and is dismissed so the next
        // addItem starts from the sell screen.
        assertEquals("Please select sale stock type", AppDriver.lastToast());
        ShadowDialog.getLatestDialog().dismiss();
        addItem(sell, "500ml", "0", "Cash Sale");
        assertEquals("Quantity must be greater than 0", AppDriver.lastToast());
        ShadowDialog.getLatestDialog().dismiss();

        long held = depotUnits(1);
        // One unit more than the depot holds: if it holds 20, 21 are added. addItem accepts the
        // row, and the check comes only on proceeding.
        addItem(sell, "500ml", String.valueOf(held + 1), "Cash Sale");
        sell.findViewById(R.id.sbl_SalesSellItemsProceed).performClick();
        assertTrue(AppDriver.waitUntil(5000, () -> dialogText(ShadowDialog.getLatestDialog()).contains("is out of stock")));
        assertFalse(sell.isFinishing());
        // A refused sale must leave the server's depot stock exactly as it was read before.
        assertEquals(held, depotUnits(1));
    }

    @Test
    public void unsignedSaleIsNotSent() {
        Activity sell = customerScreen("Sales");
        long held = depotUnits(1);
        addItem(sell, "500ml", "5", "Cash Sale");
        proceedPastPayment(sell);
        assertTrue(AppDriver.waitUntil(5000, () -> dialogText(ShadowDialog.getLatestDialog()).contains("Sales Summary")));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Unsigned, the sale is not sent.
        UiSteps.tap(confirm.getWindow().getDecorView(), "Confirm Sale");
        // There is no finishing screen to wait for when the sale is refused, so a fixed
        // three-second pause lets the toast appear.
        AppDriver.waitUntil(3000, () -> false);
        assertEquals("Please attach sales signature", AppDriver.lastToast());
        assertEquals(held, depotUnits(1));
    }

    @Test
    public void signedSaleIsSentWithItsItems() throws Exception {
        // A thread-safe list, because the observers are registered on the "io" channel and may
        // append while the test thread reads and streams the list.
        java.util.List<String> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        for (String channel : new String[]{"on.receipt.created", "on.receipt.tax_id.created", "on.receipt.tax_id.failed", "on.receipt.printed", "on.receipt.printed.failed"})
            com.nortatra.uwanjaniE.modules.sales.features.receipts.SaleReceiptNotificationCenter.Companion.getInstance().observe(channel,
                    (com.nortatra.uwanjaniE.structures.receipts.SaleReceiptRecord r) -> {
                        // Each event is stored as its channel and the receipt's tax signature id.
                        // The printed channels also append the failure reason, for example
                        // "on.receipt.printed.failed <id> <reason>".
                        events.add(channel + " " + r.taxSignatureID + (channel.contains("printed") ? " " + r.reasonForFailMessage : ""));
                        // Returns Kotlin's Unit, because the observer is a Kotlin function type
                        // called from Java.
                        return kotlin.Unit.INSTANCE;
                    }, "io");
        Activity sell = customerScreen("Sales");
        // A Kiosk price for the crisps in Westlands only: Mama Njeri's Kiosk in Nairobi CBD pays the retail 50.
        com.nortatra.uwanjani.structures.pricing.SabianProductPricing westlands = new com.nortatra.uwanjani.structures.pricing.SabianProductPricing();
        westlands.ID = 9; westlands.SkuID = 3; westlands.productID = 2; westlands.regionID = 2; westlands.customerTypeID = 2; westlands.price = 40; westlands.type = "Wholesale";
        // Creates the pricing row for region 2 only. The price shown on the sell screen must still
        // be the retail one.
        westlands.create(false, false);
        long held = depotUnits(1);
        addItem(sell, "500ml", "3", "Cash Sale");
        // A second row of another sale type leaves the first row's type as it was.
        addItem(sell, "100g", "4", "Credit Sale");
        assertTrue(AppDriver.describe(sell), AppDriver.shows(sell, "KES 50.00") && !AppDriver.shows(sell, "KES 40.00"));
        confirmSignedSale(sell);
        assertEquals("Sale has been placed successfully", AppDriver.lastToast());
        // Only the 500ml item's three units leave SKU 1. The 100g item is a different product, so
        // 20 held becomes 17.
        assertEquals(held - 3, depotUnits(1));
        // The sale's receipt gets its tax id from the tax endpoint, then goes to the printer (Bluetooth is off here).
        assertTrue(events.toString(), AppDriver.waitUntil(10000, () -> events.stream().anyMatch(e -> e.startsWith("on.receipt.printed"))));
        // The receipt is created before it has a tax id, so its event carries "null".
        assertTrue(events.toString(), events.contains("on.receipt.created null"));
        String printed = events.stream().filter(e -> e.startsWith("on.receipt.printed")).findFirst().get();
        assertTrue(events.toString(), printed.startsWith("on.receipt.printed.failed CU") && printed.contains("Bluetooth is off"));
        // The second word of the printed event is the tax id. The same id must have been announced
        // by the tax-id event, which ties the printed receipt to the taxed one.
        assertTrue(events.toString(), events.contains("on.receipt.tax_id.created " + printed.split(" ")[1]));

        // The sale shows in the rep's sale type report and its list (the intent the app builds for sales_report).
        Activity reports = driver.start(new Intent(AppDriver.app(), com.nortatra.uwanjaniE.modules.sales.activities.reports.SalesReportListActivity.class));
        assertTrue(AppDriver.waitUntil(5000, () -> AppDriver.shows(reports, "Sale Items Reports")));
        AppDriver.click(reports, "Sale Items Reports");
        Activity types = driver.follow(5000);
        // Both sale type rows must show, together with the quantities 3 and 4 that were sold under
        // them.
        assertTrue(AppDriver.describe(types), AppDriver.waitUntil(5000, () -> AppDriver.shows(types, "Cash Sale") && AppDriver.shows(types, "3")
                && AppDriver.shows(types, "Credit Sale") && AppDriver.shows(types, "4")));
        AppDriver.click(types, "Cash Sale");
        Activity history = driver.follow(5000);
        assertEquals(com.nortatra.uwanjaniE.modules.sales.history.SalesHistorySellActivity.class, history.getClass());
        androidx.recyclerview.widget.RecyclerView sold = history.findViewById(R.id.rcl_SalesHistoryItemsList);
        // The cash-sale history holds exactly one item row, for the customer and the 500ml
        // product.
        assertTrue(AppDriver.describe(history), AppDriver.waitUntil(5000, () -> sold.getAdapter() != null && sold.getAdapter().getItemCount() == 1
                && AppDriver.shows(history, "Mama Njeri Shop") && AppDriver.shows(history, "Sunrise Juice 500ml")));
    }

    @Test
    public void twoSalesOfTheSameProductKeepTheirItems() {
        Activity screen = customerScreen("Sales");
        // Two sales of the same product, with quantities 1 then 2. The first uses the screen
        // customerScreen opened. The second reopens the customer dashboard from a copy of its
        // stored intent and opens Sales again.
        for (int n = 1; n <= 2; n++) {
            if (n == 2) {
                Activity again = driver.start(new Intent(dashboard.getIntent()));
                assertTrue(AppDriver.describe(again), AppDriver.waitUntil(10000, () -> AppDriver.shows(again, "Sales")));
                printerLater();
                AppDriver.click(again, "Sales");
                screen = driver.follow(10000);
                printerLater();
            }
            addItem(screen, "500ml", String.valueOf(n), "Cash Sale");
            confirmSignedSale(screen);
        }
        // The sales the device keeps for offline use each keep their own item row.
        java.util.List<com.nortatra.uwanjaniE.modules.sales.structures.sales.SaleRecord> kept =
                new com.nortatra.uwanjaniE.modules.sales.operations.managers.sales.SalesRecordsManager(AppDriver.app(),
                        com.nortatra.uwanjani.database.NortatraDatabase.getInstance(AppDriver.app()).getWritableDatabase()).getAll(new kotlin.Pair[0]);
        // At least two, since the store may hold records besides the two sales made here. Each
        // record must still have a non-empty item array.
        assertTrue(String.valueOf(kept.size()), kept.size() >= 2);
        for (com.nortatra.uwanjaniE.modules.sales.structures.sales.SaleRecord r : kept)
            assertTrue("sale " + r.ID + " lost its items", r.sales != null && r.sales.length > 0);
    }

    /** Taps OK on the date or time picker the app shows (materialdatetimepicker's dialog fragment). */
    static void pickerOk(Activity a, Class<?> type) {
        // Pauses so the picker fragment is attached before the fragment manager is searched.
        AppDriver.waitUntil(3000, () -> false);
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) {
                if (f instanceof com.wdullaer.materialdatetimepicker.date.DatePickerDialog) {
                    // Tomorrow is chosen so the delivery date lies ahead. Calendar.add rolls over
                    // month and year ends, for example 31 January becomes 1 February. The month is
                    // passed as Calendar's zero-based value. A time picker keeps its preset time,
                    // and only OK is tapped.
                    java.util.Calendar tomorrow = java.util.Calendar.getInstance();
                    tomorrow.add(java.util.Calendar.DATE, 1);
                    ((com.wdullaer.materialdatetimepicker.date.DatePickerDialog) f).onDayOfMonthSelected(
                            tomorrow.get(java.util.Calendar.YEAR), tomorrow.get(java.util.Calendar.MONTH), tomorrow.get(java.util.Calendar.DATE));
                }
                for (TextView t : AppDriver.views(f.requireView(), TextView.class))
                    if (t.getText().toString().equalsIgnoreCase("ok")) {
                        t.performClick();
                        return;
                    }
            }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void orderIsNotHeldToStockAndWaitsForDelivery() {
        Activity order = customerScreen("Orders");
        assertEquals(com.nortatra.uwanjaniE.modules.sales.activities.orders.SalesOrderActivity.class, order.getClass());
        long held = depotUnits(1);
        // Ten units above the depot's stock are accepted on an order, because stock is checked
        // only when the order is delivered.
        addItem(order, "500ml", String.valueOf(held + 10), "Cash Sale");
        proceedPastPayment(order);
        assertTrue(AppDriver.waitUntil(5000, () -> dialogText(ShadowDialog.getLatestDialog()).contains("Confirm Order")));
        Dialog confirm = ShadowDialog.getLatestDialog();
        UiSteps.sign(confirm);
        // An order needs a delivery date and time.
        UiSteps.tap(confirm.getWindow().getDecorView(), "Confirm Order");
        // Fixed pause so the refusal toast for the missing delivery date and time has appeared
        // before it is checked.
        AppDriver.waitUntil(2000, () -> false);
        assertEquals("Please attach delivery date and time", AppDriver.lastToast());
        confirm.findViewById(R.id.sbt_SalesReceiveItemsDeliveryDate).performClick();
        pickerOk(order, com.wdullaer.materialdatetimepicker.date.DatePickerDialog.class);
        confirm.findViewById(R.id.sbt_SalesReceiveItemsDeliveryTime).performClick();
        pickerOk(order, com.wdullaer.materialdatetimepicker.time.TimePickerDialog.class);
        UiSteps.tap(confirm.getWindow().getDecorView(), "Confirm Order");
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(10000, order::isFinishing));
        assertTrue(AppDriver.lastToast(), AppDriver.lastToast().contains("Order has been placed successfully"));
        assertEquals("an order leaves the stock until it is delivered", held, depotUnits(1));

        // Opened again, the customer's Orders offers its pending orders, which list it.
        Activity again = driver.start(new Intent(dashboard.getIntent()));
        assertTrue(AppDriver.describe(again), AppDriver.waitUntil(10000, () -> AppDriver.shows(again, "Orders")));
        AppDriver.click(again, "Orders");
        AppDriver.waitUntil(3000, () -> ShadowDialog.getLatestDialog() != null && dialogText(ShadowDialog.getLatestDialog()).contains("Select Option"));
        // The option text includes the pending count, so exactly one order must be pending.
        UiSteps.pick("View Pending Orders (1) orders");
        Activity pending = driver.follow(5000);
        androidx.recyclerview.widget.RecyclerView orders = pending.findViewById(R.id.rcl_SalesOrderItemsList);
        assertTrue(AppDriver.describe(pending), AppDriver.waitUntil(8000, () -> orders.getAdapter() != null && orders.getAdapter().getItemCount() > 0));
        // The order went with its item; its delivery is confirmed on the pending order's screen.
        assertTrue(AppDriver.describe(pending), AppDriver.shows(pending, "Product Items : 1"));
        pending.findViewById(R.id.bf_EntHolderSalesOrderView).performClick();
        Activity delivery = driver.follow(5000);
        assertEquals(com.nortatra.uwanjaniE.modules.sales.activities.orders.SalesPendingOrderActivity.class, delivery.getClass());
        assertTrue(AppDriver.describe(delivery), AppDriver.shows(delivery, "Confirm Delivery (Mama Njeri Shop)"));
        androidx.recyclerview.widget.RecyclerView items = delivery.findViewById(R.id.rcl_SalesSellItems);
        assertTrue(AppDriver.describe(delivery), AppDriver.waitUntil(10000, () -> items.getAdapter() != null && items.getAdapter().getItemCount() == 1
                && AppDriver.shows(delivery, "500ml")));
        // Delivering more than the depot holds is refused.
        delivery.findViewById(R.id.sbl_SalesSellItemsProceed).performClick();
        assertTrue(AppDriver.describe(delivery), AppDriver.waitUntil(5000, () -> dialogText(ShadowDialog.getLatestDialog()).contains("is out of stock")));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(held, depotUnits(1));

        // Lowered within the depot's stock, the delivery is confirmed and leaves the depot.
        ((EditText) items.getChildAt(0).findViewById(R.id.edt_EntStockItemSellQuantity)).setText("3");
        AppDriver.waitUntil(2000, () -> false);
        proceedPastPayment(delivery);
        // Delivery is confirmed on a receive-items dialog, recognised by its proceed button,
        // rather than on a sales summary.
        assertTrue(AppDriver.waitUntil(5000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_WarehouseReceiveItemsProceed) != null));
        Dialog deliver = ShadowDialog.getLatestDialog();
        UiSteps.sign(deliver);
        deliver.findViewById(R.id.btn_WarehouseReceiveItemsProceed).performClick();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(10000, delivery::isFinishing));
        // Only the three delivered units leave the depot, not the larger quantity originally
        // ordered.
        assertEquals(held - 3, depotUnits(1));
    }

    @Test
    public void depotReportsOpenKpiSummaryAndReturns() {
        Activity home = salesHome();
        menu(home, "Sales Reports");
        Activity list = driver.follow(5000);
        assertTrue(AppDriver.waitUntil(5000, () -> AppDriver.shows(list, "KPI Reports")));
        // Each row holds a report's label, its activity class, and a text that proves it loaded.
        // The depot's name must also show on each report.
        Object[][] reports = {
                {"KPI Reports", com.nortatra.uwanjaniE.modules.sales.activities.warehouse.reports.SalesWarehouseKPIReportActivity.class, "Total Units Sold"},
                {"Summary Reports", com.nortatra.uwanjaniE.modules.sales.activities.warehouse.reports.SalesWarehouseReportSummaryActivity.class, "Check Ins"},
                {"Returns Reports", com.nortatra.uwanjaniE.modules.sales.activities.warehouse.reports.SalesWarehouseReturnsReportActivity.class, "Damaged"}};
        for (Object[] r : reports) {
            AppDriver.click(list, (String) r[0]);
            Activity report = driver.follow(5000);
            assertEquals(r[1], report.getClass());
            assertTrue(AppDriver.describe(report), AppDriver.waitUntil(5000, () -> AppDriver.shows(report, (String) r[2])
                    && AppDriver.shows(report, "Nairobi Central Depot")));
        }
        // Each report's entries open their history lists; the depot's check-in is listed with the depot as its place, its contact person as owner.
        Object[][] lists = {
                {"Summary Reports", "Check Ins", com.nortatra.uwanjani.history.AttendanceHistoryActivity.class, "Nairobi Central Depot", "Owner: David Mwangi", "Phone: 0700000004"},
                {"Summary Reports", "Issued Items", com.nortatra.uwanjaniE.modules.sales.history.SalesHistoryIssuesActivity.class},
                {"Summary Reports", "Sales Items", com.nortatra.uwanjaniE.modules.sales.history.SalesHistorySellActivity.class},
                {"Returns Reports", "Damaged", com.nortatra.uwanjaniE.modules.sales.activities.warehouse.reports.SalesWarehouseHistoryReturnsListActivity.class}};
        for (Object[] l : lists) {
            // The report is reopened from the list for each row, because the previous iteration
            // left a history screen on top of it.
            AppDriver.click(list, (String) l[0]);
            Activity report = driver.follow(5000);
            // The summary is loaded once it counts the depot's check-in.
            assertTrue(AppDriver.describe(report), AppDriver.waitUntil(5000, () -> AppDriver.shows(report, (String) l[1])
                    && (!"Summary Reports".equals(l[0]) || !"0".equals(UiSteps.tile(report.getWindow().getDecorView(), "Check Ins")))));
            AppDriver.click(report, (String) l[1]);
            Activity history = driver.follow(5000);
            assertEquals(l[2], history == null ? null : history.getClass());
            // The list binds its rows, or says it has none.
            androidx.recyclerview.widget.RecyclerView rows = AppDriver.views(history.getWindow().getDecorView(), androidx.recyclerview.widget.RecyclerView.class).get(0);
            // Rows with extra strings require each of them. Otherwise the list passes when it
            // shows "No results found" or has bound at least one child view.
            assertTrue(AppDriver.describe(history), AppDriver.waitUntil(3000, () -> l.length > 3 ? java.util.Arrays.stream(l, 3, l.length).allMatch(t -> AppDriver.shows(history, (String) t))
                    : AppDriver.shows(history, "No results found") || rows.getAdapter() != null && rows.getChildCount() > 0));
        }
    }

    @Test
    public void repReportsOpenSummaryReturnsAndSaleItems() {
        // Sales Reports without a depot context: a rep without the depot feature, from Retail's drawer.
        Activity start = driver.loggedIn("rep@demo.test", "rep123");
        assertTrue(AppDriver.waitUntil(10000, () -> AppDriver.shows(start, "Retail")));
        AppDriver.click(start, "Retail");
        Activity home = driver.follow(10000);
        menu(home, "Sales Reports");
        Activity list = driver.follow(5000);
        assertTrue(AppDriver.waitUntil(5000, () -> AppDriver.shows(list, "Sale Items Reports")));
        Object[][] reports = {
                {"Summary Reports", com.nortatra.uwanjaniE.modules.sales.activities.reports.SalesReportSummaryActivity.class},
                {"Returns Reports", com.nortatra.uwanjaniE.modules.sales.activities.reports.SalesReturnsReportActivity.class},
                {"Sale Items Reports", com.nortatra.uwanjaniE.modules.sales.activities.reports.SaleTypesReportActivity.class}};
        for (Object[] r : reports) {
            // Each report is opened from the same list. Only the class of the started activity is
            // checked.
            AppDriver.click(list, (String) r[0]);
            Activity report = driver.follow(5000);
            assertEquals(r[1], report.getClass());
        }
        // A return type on the rep's returns report opens their returns list.
        AppDriver.click(list, "Returns Reports");
        Activity returns = driver.follow(5000);
        assertTrue(AppDriver.describe(returns), AppDriver.waitUntil(5000, () -> AppDriver.shows(returns, "Damaged")));
        AppDriver.click(returns, "Damaged");
        Activity history = driver.follow(5000);
        // Compares classes null-safely, so a tap that opened nothing fails on this assertion
        // instead of later.
        assertEquals(com.nortatra.uwanjaniE.modules.sales.history.SalesHistoryReturnsListActivity.class, history == null ? null : history.getClass());
        assertTrue(AppDriver.describe(history), AppDriver.waitUntil(3000, () -> AppDriver.shows(history, "No results found")
                || AppDriver.views(history.getWindow().getDecorView(), androidx.recyclerview.widget.RecyclerView.class).get(0).getChildCount() > 0));
    }

    @Test
    public void expenseNeedsACategoryAndAmountAndIsListedOnceSent() {
        Activity home = salesHome();
        menu(home, "Expenses");
        Activity expenses = driver.follow(5000);
        // The expenses list must start empty, so the later check that it is no longer empty proves
        // the new expense was added.
        assertTrue(AppDriver.waitUntil(5000, () -> AppDriver.shows(expenses, "No expenses")));
        expenses.findViewById(R.id.rll_SalesExpenseNewItem).performClick();
        Activity newExpense = driver.follow(5000);
        assertEquals(SalesNewExpenseActivity.class, newExpense.getClass());
        newExpense.findViewById(R.id.rll_SalesExpenseNewItem).performClick();
        AppDriver.waitUntil(2000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog modal = ShadowDialog.getLatestDialog();
        UiSteps.tap(modal.getWindow().getDecorView(), "Submit");
        // Submitting with neither a category nor an amount gives the combined refusal straight
        // away.
        assertEquals("Select a category and enter an amount", AppDriver.lastToast());
        modal.findViewById(R.id.sbt_SalesModalExpenseSelectCategory).performClick();
        // Waits for the category picker to replace the modal as the latest dialog before "Fuel" is
        // picked.
        AppDriver.waitUntil(2000, () -> ShadowDialog.getLatestDialog() != modal);
        UiSteps.pick("Fuel");
        ((EditText) modal.findViewById(R.id.edt_SalesModalExpenseAmount)).setText("350");
        UiSteps.tap(modal.getWindow().getDecorView(), "Submit");
        // The second Submit adds the expense to the new-expense screen. The proceed button then
        // sends it, and success is that screen finishing.
        newExpense.findViewById(R.id.sbl_SalesExpenseItemsProceed).performClick();
        assertTrue(AppDriver.waitUntil(8000, newExpense::isFinishing));
        assertEquals("Expense has been captured successfully", AppDriver.lastToast());
        // The list reloads when the new-expense screen returns.
        org.robolectric.shadows.ShadowActivity.IntentForResult sent = shadowOf(expenses).getNextStartedActivityForResult();
        shadowOf(expenses).receiveResult(sent.intent, Activity.RESULT_OK, new Intent());
        assertTrue(AppDriver.describe(expenses), AppDriver.waitUntil(8000, () -> !AppDriver.shows(expenses, "No expenses")
                && AppDriver.views(expenses.findViewById(R.id.rcl_SalesExpenseItems), TextView.class).size() > 0));
    }

    @Test
    public void depositNeedsAnAmountAndAPaymentImage() throws java.io.IOException {
        Activity home = salesHome();
        menu(home, "Sales Deposits");
        Activity deposits = driver.follow(5000);
        assertTrue(AppDriver.waitUntil(5000, () -> AppDriver.shows(deposits, "No deposits")));
        deposits.findViewById(R.id.rll_SalesDepositNewItem).performClick();
        Activity newDeposit = driver.follow(5000);
        assertEquals(SalesNewDepositActivity.class, newDeposit.getClass());
        newDeposit.findViewById(R.id.rll_SalesDepositNewItem).performClick();
        AppDriver.waitUntil(2000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog modal = ShadowDialog.getLatestDialog();
        // Validation runs amount first and image second: the empty submit asks for the amount, and
        // once 100 is entered it asks for the image, with the modal still open.
        modal.findViewById(R.id.btn_SalesModalDepositSubmit).performClick();
        assertEquals("Please enter amount deposited", AppDriver.lastToast());
        ((SabianButtonText) modal.findViewById(R.id.sbt_SalesModalDepositCashDeposited)).getEditText().setText("100");
        modal.findViewById(R.id.btn_SalesModalDepositSubmit).performClick();
        assertEquals("Please attach payment image", AppDriver.lastToast());
        assertTrue(modal.isShowing());

        // The payment image is chosen from the gallery; the added deposit's attachment shows it.
        modal.findViewById(R.id.rll_SalesModalDepositCapturePhoto).performClick();
        AppDriver.waitUntil(2000, () -> ShadowDialog.getLatestDialog() != modal);
        UiSteps.pick("Choose From Gallery");
        // The gallery request is taken from the new-deposit screen's started-for-result record and
        // answered below with a file Uri.
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(newDeposit).getNextStartedActivityForResult();
        java.io.File picture = new java.io.File(newDeposit.getCacheDir(), "slip.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            // A 40 by 30 PNG is written to the cache directory to stand as the payment slip picked
            // from the gallery.
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(newDeposit).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        modal.findViewById(R.id.btn_SalesModalDepositSubmit).performClick();
        // With an amount and an image, the submit closes the modal. The last toast is the message
        // if it stays open.
        assertFalse(AppDriver.lastToast(), modal.isShowing());
        androidx.recyclerview.widget.RecyclerView added = newDeposit.findViewById(R.id.rcl_SalesDepositItems);
        assertTrue(AppDriver.waitUntil(3000, () -> added.getChildCount() == 1));
        added.getChildAt(0).findViewById(R.id.sct_SalesDepositAttachment).performClick();
        assertTrue(AppDriver.waitUntil(3000, () -> ShadowDialog.getLatestDialog() instanceof com.dorbevan.modals.SabianImageModal
                && ShadowDialog.getLatestDialog().isShowing()));
        android.widget.ImageView shown = AppDriver.views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ImageView.class).get(0);
        // A width of 40 shows that the attachment preview is the very bitmap written above.
        assertEquals(40, ((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void repReturnsStockWithinWhatTheyHold() {
        // A rep without the depot feature: Retail opens their customers, whose drawer's Current Stock is their own.
        Activity start = driver.loggedIn("rep@demo.test", "rep123");
        assertTrue(AppDriver.waitUntil(10000, () -> AppDriver.shows(start, "Retail")));
        AppDriver.click(start, "Retail");
        Activity home = driver.follow(10000);
        // This rep's Retail opens the sales home directly, with no depot list or check-in in
        // between.
        assertEquals(AppDriver.describe(home), SalesHomeActivity.class, home.getClass());
        menu(home, "Current Stock");
        Activity stock = driver.follow(5000);
        assertEquals(com.nortatra.uwanjaniE.modules.sales.activities.SalesCurrentStockActivity.class, stock.getClass());
        long held = repUnits(1);
        // The stock screen must show the server's count for SKU 1, for example "20 items".
        assertTrue(AppDriver.waitUntil(5000, () -> AppDriver.shows(stock, held + " items")));
        AppDriver.click(stock, "Returns");
        Activity returns = driver.follow(5000);
        assertEquals(com.nortatra.uwanjaniE.modules.sales.activities.SalesReturnStockActivity.class, returns.getClass());
        assertTrue(AppDriver.waitUntil(5000, () -> AppDriver.shows(returns, "Current Stock : " + held)));
        SabianButtonText damaged = AppDriver.views(returns.findViewById(R.id.rcl_WarehouseReturnItems), SabianButtonText.class).get(0);
        // One more than the rep holds is entered in the first return row's field. Proceeding must
        // be refused, with the server stock untouched.
        damaged.getEditText().setText(String.valueOf(held + 1));
        returns.findViewById(R.id.sbl_WarehouseConfirmReturnItemsProceed).performClick();
        assertTrue(AppDriver.waitUntil(5000, () -> dialogText(ShadowDialog.getLatestDialog()).contains("greater than the current stock")));
        ShadowDialog.getLatestDialog().dismiss();

        damaged.getEditText().setText("2");
        returns.findViewById(R.id.sbl_WarehouseConfirmReturnItemsProceed).performClick();
        // Fixed five-second pause for the return confirmation dialog, which is then signed.
        AppDriver.waitUntil(5000, () -> false);
        Dialog confirm = ShadowDialog.getLatestDialog();
        UiSteps.sign(confirm);
        View proceed = confirm.findViewById(R.id.btn_WarehouseReceiveItemsProceed);
        // The proceed button is clicked only when the dialog has one. Either way, the confirmation
        // toast is required.
        if (proceed != null) proceed.performClick();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(8000, () -> AppDriver.lastToast().contains("Items have been confirmed")));
        // Two units were returned, so 20 held becomes 18 in the rep's stock on the server.
        assertEquals(held - 2, repUnits(1));
    }

    @Test
    public void customerCheckInIsKeptWhenTheCustomersReload() {
        customerScreen("Sales");
        android.database.sqlite.SQLiteDatabase db = com.nortatra.uwanjani.database.NortatraDatabase.getInstance(AppDriver.app()).getWritableDatabase();
        // Counts rows in the Checkins table for outlet 1 each time it is called, so the same
        // supplier can be read before and after the reload.
        java.util.function.LongSupplier checkIns = () -> android.database.DatabaseUtils.queryNumEntries(db, "Checkins", "OutletID = 1");
        // Exactly one check-in row, the one customerScreen made at the customer.
        assertEquals(1, checkIns.getAsLong());
        // The server's customers carry no check-ins: reloading them keeps the customer's check-in.
        ((SalesHomeActivity) home).refresh();
        // This wait succeeds only if the reload deletes the row. It gives the reload up to eight
        // seconds to act before the count is required to still be 1.
        AppDriver.waitUntil(8000, () -> checkIns.getAsLong() == 0);
        assertEquals(1, checkIns.getAsLong());
    }
}
