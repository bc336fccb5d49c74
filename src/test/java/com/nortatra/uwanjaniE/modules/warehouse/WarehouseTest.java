/*
 * Robolectric tests that drive the warehouse screens as a demo user and check stock on the server
 * before and after each operation. A test logs in with logIn or driver.loggedIn, starts a screen
 * with an intent from forWarehouse or reaches it by tapping rows, and reads counts through stockOf
 * or listed, which take the screen's view model by reflection and read its getStock LiveData. An
 * operation follows a set order: fill amounts, press the proceed button, then signAndConfirm, then
 * wait for the screen to finish, then read the stock again. Results are compared as differences
 * from a starting count read in the same test, not as fixed totals.
 */
package com.nortatra.uwanjaniE.modules.warehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbevan.controls.SabianButtonText;
import com.nortatra.uwanjani.AppDriver;
import com.nortatra.uwanjani.LoginActivity;
import com.nortatra.uwanjani.UiSteps;
import com.nortatra.uwanjaniE.modules.warehouse.activities.WarehouseMainActivity;
import com.nortatra.uwanjaniE.modules.warehouse.activities.WarehouseOrderActivity;
import com.nortatra.uwanjaniE.modules.warehouse.activities.WarehouseReturnStockActivity;
import com.nortatra.uwanjaniE.modules.warehouse.activities.retail.SalesIssueActivity;
import com.nortatra.uwanjaniE.modules.warehouse.activities.retail.SalesReturnActivity;
import com.nortatra.uwanjaniE.modules.warehouse.activities.retail.SalesSingleActivity;
import com.nortatra.uwanjaniE.modules.warehouse.activities.WarehouseReceiveStockActivity;
import com.nortatra.uwanjaniE.modules.warehouse.activities.WarehouseSingleActivity;
import com.nortatra.uwanjaniE.modules.warehouse.activities.transfers.WarehouseTransferStockActivity;
import com.nortatra.uwanjaniE.modules.warehouse.activities.transfers.WarehouseTransferStockConfirmActivity;
import com.nortatra.uwanjaniE.structures.ProductStock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The warehouse user's warehouses, one warehouse's stock, and stock moved between warehouses. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class WarehouseTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own driver; start,
     * follow and loggedIn all go through it.
     */
    private final AppDriver driver = new AppDriver();

    /**
     * Runs before each test, so every test begins from a fresh AppDriver process rather than from
     * the previous test's screens.
     */
    @Before
    public void setUp() throws Exception {
        AppDriver.freshProcess();
    }

    /** Logs in through LoginActivity; the app answers with the enterprise Home. */
    public static void logIn(AppDriver driver, String user, String password) {
        // Only LoginActivity is actually started here; under Robolectric, the screen the login
        // goes on to start is recorded as an intent and not created.
        Activity login = driver.start(new Intent(AppDriver.app(), LoginActivity.class));
        AppDriver.logIn(login, user, password);
        // A one-element array lets the lambda below store the intent it finds, because a lambda
        // may only capture effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity returns and removes the next recorded intent, so polling stops as
        // soon as login has started something, within 15 s.
        AppDriver.waitUntil(15000, () -> (next[0] = shadowOf(AppDriver.app()).getNextStartedActivity()) != null);
        // If login starts nothing, the message includes the last toast, where a refusal would
        // show.
        assertNotNull("no screen after log in: " + AppDriver.lastToast(), next[0]);
        // Home is matched by its class name as a string; the test ends on the intent and never
        // opens Home.
        assertEquals("com.nortatra.uwanjaniE.activities.Home", next[0].getComponent().getClassName());
    }

    /** The intent the app builds for one warehouse's screens (WarehouseMainActivity, DataDownloadObserver). */
    static Intent forWarehouse(Class<?> screen, long id, String name) {
        // The warehouse id is put as a long and the display name as a string; every screen started
        // for one warehouse in these tests gets both extras.
        return new Intent(AppDriver.app(), screen).putExtra("intentWarehouse", id).putExtra("intentWarehouseName", name);
    }

    /**
     * Gives the number of rows in a RecyclerView once it has filled.
     */
    public static int items(Activity a, int listId) {
        // Waits up to 8 s for the first non-empty adapter and returns as soon as it has any rows.
        // If the adapter is still null or empty when time runs out, it returns 0, and the caller's
        // assertEquals reports that.
        RecyclerView list = a.findViewById(listId);
        AppDriver.waitUntil(8000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The stock of a warehouse as its screen loads it from the server. */
    @SuppressWarnings("unchecked")
    List<ProductStock> stockOf(long warehouse, String name) throws Exception {
        // Opens the warehouse's stock screen afresh, so each call reads the server's current
        // counts rather than a list shown earlier.
        Activity single = driver.start(forWarehouse(WarehouseSingleActivity.class, warehouse, name));
        // The wait for rows makes sure the LiveData has a value before it is read.
        items(single, com.nortatra.uwanjani.R.id.rcl_FactoryItems);
        Object vm = viewModel(single);
        // getStock is looked up by name on whatever class the view model has, and its LiveData
        // value is cast unchecked to the stock list.
        return (List<ProductStock>) ((androidx.lifecycle.LiveData<?>) vm.getClass().getMethod("getStock").invoke(vm)).getValue();
    }

    /**
     * Returns the current stock of the first row whose SKU id matches.
     */
    static long units(List<ProductStock> stock, long skuId) {
        for (ProductStock s : stock) if (s.sku.ID == skuId) return s.currentStock;
        // A SKU missing from the list counts as 0, so a before-and-after difference still works
        // when the item first appears after the operation.
        return 0;
    }

    /**
     * Finds a screen's view model without knowing its class.
     */
    public static Object viewModel(Activity a) throws Exception {
        // Fields are searched from the screen's own class up through its superclasses, so a
        // matching field in the subclass is taken before one higher up.
        for (Class<?> c = a.getClass(); c != null; c = c.getSuperclass())
            for (java.lang.reflect.Field f : c.getDeclaredFields())
                if (f.getName().toLowerCase().contains("viewmodel") && kotlin.Lazy.class.isAssignableFrom(f.getType())) {
                    // The field matches if its name contains "viewmodel" in any letter case and
                    // its type is a kotlin.Lazy. getValue on that Lazy creates the view model if
                    // nothing has read it yet.
                    f.setAccessible(true);
                    return ((kotlin.Lazy<?>) f.get(a)).getValue();
                }
        // The search reached Object without a match.
        throw new AssertionError("no view model in " + a);
    }

    /** Signs the confirmation modal's pad with one stroke and presses its confirm button. */
    public static void signAndConfirm() {
        // Waits up to 8 s for a dialog that is showing. The result of the wait is not checked;
        // only the null test below can fail here.
        AppDriver.waitUntil(8000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog modal = ShadowDialog.getLatestDialog();
        // Fails only when no dialog has ever been shown, and the message carries the last toast,
        // which explains why no confirmation opened.
        assertNotNull("no confirmation modal: " + AppDriver.lastToast(), modal);
        UiSteps.sign(modal);
        // The transfer, receive, order, issue and return confirmations in these tests are all
        // pressed through this one button id.
        modal.findViewById(com.nortatra.uwanjani.R.id.btn_WarehouseReceiveItemsProceed).performClick();
    }

    /**
     * Reads the same getStock LiveData as stockOf, but from a screen that is already open, typed
     * to whatever ProductStock subtype the caller expects.
     */
    @SuppressWarnings("unchecked")
    static <S extends ProductStock> List<S> listed(Activity a) throws Exception {
        Object vm = viewModel(a);
        return (List<S>) ((androidx.lifecycle.LiveData<?>) vm.getClass().getMethod("getStock").invoke(vm)).getValue();
    }

    /**
     * Opens the warehouse list and one warehouse, and checks the row counts the seed data gives.
     */
    @Test
    public void warehouseUserOpensAWarehouseAndSeesItsStock() {
        logIn(driver, "warehouse@demo.test", "warehouse123");
        // the Home's "Warehouse" tile starts WarehouseMainActivity (DashboardObserver)
        Activity main = driver.start(new Intent(AppDriver.app(), WarehouseMainActivity.class));
        // both warehouses under their header, then the sales people under theirs
        assertEquals(8, items(main, com.nortatra.uwanjani.R.id.rcl_WarehouseItems));
        // The depot's row is found by its text, and tapping it starts the single-warehouse screen,
        // which follow then picks up.
        AppDriver.click(main, "Nairobi Central Depot");
        Activity single = driver.follow(10000);
        assertEquals(WarehouseSingleActivity.class, single.getClass());
        // The depot holds three stocked items in the seed.
        assertEquals(3, items(single, com.nortatra.uwanjani.R.id.rcl_FactoryItems));
        // The header names the warehouse, which shows the name extra reached the screen.
        assertTrue(AppDriver.describe(single), AppDriver.describe(single).contains("Current Stock Level (Nairobi Central Depot)"));
    }

    /**
     * A transfer leaves the sender as soon as it is sent, and reaches the receiver only after the
     * receiver confirms it.
     */
    @Test
    public void transferLeavesTheSenderAndItsConfirmationRaisesTheReceiver() throws Exception {
        // the sender works at Nairobi Central Depot only
        logIn(driver, "inventory@demo.test", "inventory123");
        // Starting counts of SKU 1 at both depots, read fresh from each depot's stock screen.
        long sentFrom = units(stockOf(1, "Nairobi Central Depot"), 1);
        long heldAt = units(stockOf(2, "Westlands Depot"), 1);

        // The transfer screen is started directly for depot 1, skipping navigation.
        Activity transfer = driver.start(forWarehouse(WarehouseTransferStockActivity.class, 1, "Nairobi Central Depot"));
        items(transfer, com.nortatra.uwanjani.R.id.rcl_WarehouseTransferItems);
        // A condition that never holds makes waitUntil a fixed 2 s pause, which gives the screen
        // time to choose the only other warehouse.
        AppDriver.waitUntil(2000, () -> false);
        // Westlands Depot is the only other warehouse, chosen for the user; more 1L juice than held is refused
        List<SabianButtonText> amounts = AppDriver.views(transfer.findViewById(com.nortatra.uwanjani.R.id.rcl_WarehouseTransferItems), SabianButtonText.class);
        // The second row's amount is set far above any stock so the send is refused.
        amounts.get(1).setText("100000");
        // Pauses before proceeding so the typed amount has been taken in.
        AppDriver.waitUntil(1500, () -> false);
        transfer.findViewById(com.nortatra.uwanjani.R.id.sbl_WarehouseTransferItemsProceed).performClick();
        // The refusal comes as a toast, not a dialog.
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(3000, () -> AppDriver.lastToast().contains("available stock for the current Warehouse (")));
        // then, typed at once, 20 units of the 500ml juice and none of the 1L go
        amounts.get(0).setText("20");
        // The refused row is set back to 0 together with 20 on the first row, so only the 500 ml
        // line goes out.
        amounts.get(1).setText("0");
        AppDriver.waitUntil(1500, () -> false);
        transfer.findViewById(com.nortatra.uwanjani.R.id.sbl_WarehouseTransferItemsProceed).performClick();
        // Sending needs the signed confirmation; without it the screen stays open and the stock
        // does not change.
        signAndConfirm();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(8000, transfer::isFinishing));
        // For example, with 100 units at the sender before, 80 should be left after.
        assertEquals(sentFrom - 20, units(stockOf(1, "Nairobi Central Depot"), 1));
        // The receiver's count is still the starting value while the transfer waits for
        // confirmation.
        assertEquals("not received before it is confirmed", heldAt, units(stockOf(2, "Westlands Depot"), 1));

        // Westlands Depot's user, on another phone, finds it under the drawer's "Transfers"
        AppDriver.freshProcess();
        // A second login, now as the Westlands user, after a fresh process so nothing from the
        // sender's session is left.
        Activity home = driver.loggedIn("warehouse@demo.test", "warehouse123");
        // the Home's tiles show once its answer is read, the drawer's counts with it (MainViewModel.init)
        assertTrue(AppDriver.describe(home), AppDriver.waitUntil(10000, () -> AppDriver.shows(home, "Manage stock movement")));
        // Keeps the loading dialog showing now so the wait below can tell when a different dialog,
        // the warehouse picker, has opened.
        Dialog loader = ShadowDialog.getLatestDialog();
        UiSteps.drawer(home, "Transfers");
        // Waits for the picker to replace the loader.
        AppDriver.waitUntil(3000, () -> ShadowDialog.getLatestDialog() != loader);
        // The picker's row text includes the number of pending transfers, so exactly one is
        // waiting here.
        UiSteps.pick("Westlands Depot (1 transfers)");
        Activity confirm = driver.follow(10000);
        assertEquals(WarehouseTransferStockConfirmActivity.class, confirm.getClass());
        // One line, the 20 units of 500 ml, waits to be confirmed.
        assertEquals(1, items(confirm, com.nortatra.uwanjani.R.id.rcl_WarehouseTransferItems));
        confirm.findViewById(com.nortatra.uwanjani.R.id.sbl_WarehouseTransferItemsProceed).performClick();
        signAndConfirm();
        // The receiving screen finishes once the confirmation is accepted.
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(8000, confirm::isFinishing));
        // Only now does the receiver gain the 20 units.
        assertEquals(heldAt + 20, units(stockOf(2, "Westlands Depot"), 1));
    }

    /**
     * Confirms a pending factory delivery into Westlands Depot and checks that it cannot be
     * received twice.
     */
    @Test
    public void receivingConfirmsThePendingDeliveryIntoStockOnce() throws Exception {
        logIn(driver, "warehouse@demo.test", "warehouse123");
        // Starting count of SKU 2, the 1L juice, at Westlands Depot.
        long held = units(stockOf(2, "Westlands Depot"), 2);
        // the single warehouse's "receive_items" key (WarehouseSingleActivity)
        Activity receive = driver.start(forWarehouse(WarehouseReceiveStockActivity.class, 2, "Westlands Depot"));
        // Waits for the pending delivery rows to load.
        items(receive, com.nortatra.uwanjani.R.id.rcl_WarehouseReceiveItems);
        // The delivered amount is read from the receive screen's own list, not from the
        // warehouse's stock.
        long delivered = units(listed(receive), 2);
        assertTrue("the factory's delivery of 1L juice waits", delivered > 0);
        // Proceeding opens the confirmation that signAndConfirm signs.
        receive.findViewById(com.nortatra.uwanjani.R.id.sbl_WarehouseReceiveItemsProceed).performClick();
        signAndConfirm();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(8000, receive::isFinishing));
        // For example, 40 held and 24 delivered must read 64 afterwards.
        assertEquals(held + delivered, units(stockOf(2, "Westlands Depot"), 2));

        // A second receive screen shows the empty message, because the delivery was used up once
        // it was received.
        Activity again = driver.start(forWarehouse(WarehouseReceiveStockActivity.class, 2, "Westlands Depot"));
        assertTrue("a received delivery is not offered again", AppDriver.waitUntil(8000, () -> AppDriver.shows(again, "No items found in stock")));
    }

    /** The list's row that shows this text. */
    public static View rowShowing(Activity a, int listId, String text) {
        // Only the rows the RecyclerView has laid out are searched, so a row that is not laid out
        // is not found.
        RecyclerView list = a.findViewById(listId);
        // Each row's text views are checked for an exact match, and the row's root view is
        // returned so callers can reach its fields by id.
        for (int i = 0; i < list.getChildCount(); i++)
            for (TextView t : AppDriver.views(list.getChildAt(i), TextView.class))
                if (text.contentEquals(t.getText())) return list.getChildAt(i);
        // The failure message includes a description of the whole screen.
        throw new AssertionError("no row shows " + text + "\n" + AppDriver.describe(a));
    }

    /** The texts of the dialog on top. */
    public static String dialogText() {
        // Waits until the top dialog is showing and no longer shows "Please wait", so a loading
        // dialog is skipped in favour of the answer that replaces it.
        AppDriver.waitUntil(5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !shownText(ShadowDialog.getLatestDialog()).contains("Please wait"));
        // After 5 s, it reads whatever the latest dialog is, even if the wait did not succeed.
        return shownText(ShadowDialog.getLatestDialog());
    }

    /**
     * Joins every TextView in the dialog's window, in view order, with " | " between them.
     */
    private static String shownText(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        for (TextView t : AppDriver.views(dialog.getWindow().getDecorView(), TextView.class))
            out.append(t.getText()).append(" | ");
        return out.toString();
    }

    /** Main → the sales person's stock (SalesSingleActivity), as the warehouse user reaches it. */
    Activity salesPerson(String names) {
        // Starts the warehouse list again each time, so calling this after an operation shows the
        // sales person's stock as the server holds it then.
        Activity main = driver.start(new Intent(AppDriver.app(), WarehouseMainActivity.class));
        items(main, com.nortatra.uwanjani.R.id.rcl_WarehouseItems);
        // Sales people are listed by their names in the same list as the warehouses.
        AppDriver.click(main, names);
        Activity single = driver.follow(10000);
        // The row opens the sales person's stock screen, not a warehouse's.
        assertEquals(SalesSingleActivity.class, single.getClass());
        return single;
    }

    /**
     * Adds an item to the cart, places the order, and checks that the cart is empty afterwards.
     */
    @Test
    public void anOrderPlacedFromTheStockListIsSentAndLeavesTheCart() {
        logIn(driver, "warehouse@demo.test", "warehouse123");
        Activity single = driver.start(forWarehouse(WarehouseSingleActivity.class, 1, "Nairobi Central Depot"));
        items(single, com.nortatra.uwanjani.R.id.rcl_FactoryItems);
        // Place Order opens a modal whose quantity field is read below.
        AppDriver.click(single, "Place Order");
        AppDriver.waitUntil(3000, () -> ShadowDialog.getLatestDialog() != null);
        SabianButtonText qty = ShadowDialog.getLatestDialog().findViewById(com.nortatra.uwanjani.R.id.sbt_WarehouseModalOrderStockProductQTY);
        // A zero quantity is refused with a toast and nothing goes into the cart.
        qty.setText("0");
        UiSteps.answer("Add To Cart");
        assertEquals("Quantity must be greater than 0", AppDriver.lastToast());
        // With 40 the same button adds the item.
        qty.setText("40");
        UiSteps.answer("Add To Cart");
        AppDriver.waitUntil(2000, () -> false);

        // The counter icon in the menu opens the cart, which is the order screen.
        single.findViewById(com.nortatra.uwanjani.R.id.ibv_LayoutMenuImageCounter).performClick();
        Activity order = driver.follow(10000);
        assertEquals(WarehouseOrderActivity.class, order.getClass());
        // Exactly one line, the 40 units just added, is in the cart.
        assertEquals(1, items(order, com.nortatra.uwanjani.R.id.rcl_WarehouseOrderItems));
        order.findViewById(com.nortatra.uwanjani.R.id.sbl_WarehouseOrderItemsProceed).performClick();
        signAndConfirm();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(8000, order::isFinishing));
        // The success toast comes after the signed confirmation.
        assertEquals("Order has been placed successfully", AppDriver.lastToast());

        // Reopening the order screen for the same depot shows the empty-cart message.
        Activity again = driver.start(forWarehouse(WarehouseOrderActivity.class, 1, "Nairobi Central Depot"));
        assertTrue("the cart is empty once ordered", AppDriver.waitUntil(5000, () -> AppDriver.shows(again, "You have no items placed to order")));
    }

    /**
     * An issue to a sales person takes stock from the chosen warehouse and adds it to hers, and an
     * issue above the warehouse's stock is refused.
     */
    @Test
    public void issuingToASalesPersonMovesWarehouseStockToThemButNeverMoreThanItHolds() throws Exception {
        // the enterprise Home loads the user's data, the products among it
        driver.loggedIn("warehouse@demo.test", "warehouse123");
        // The result of this wait is not checked; it only gives Home time to load before stock is
        // read.
        AppDriver.waitUntil(10000, () -> AppDriver.lastToast().startsWith("Welcome Back"));
        // Starting count of SKU 1 at the depot the issue will come from.
        long inWarehouse = units(stockOf(1, "Nairobi Central Depot"), 1);
        Activity single = salesPerson("Cynthia Wanjiru");
        // the stock she holds: the 500ml juice and the crisps
        assertEquals(2, items(single, com.nortatra.uwanjani.R.id.rcl_SalesItems));
        // Her starting count of SKU 1.
        long held = units(listed(single), 1);
        AppDriver.click(single, "Issue Item");
        Activity issue = driver.follow(10000);
        assertEquals(SalesIssueActivity.class, issue.getClass());
        // The issue screen lists the same two items she holds.
        assertEquals(2, items(issue, com.nortatra.uwanjani.R.id.rcl_SingleSalesItemsList));
        // a product she doesn't hold: the search modal, then the issue form for it (WarehouseSalesStockAddModal)
        issue.findViewById(com.nortatra.uwanjani.R.id.rll_SingleSalesIssueNewItem).performClick();
        // Waits for the search modal that the new-item row opens.
        assertTrue(AppDriver.waitUntil(5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(com.nortatra.uwanjani.R.id.edt_StockSearchModalSearch)).setText("1L");
        // Searching "1L" leaves one match in the list.
        ListView found = search.findViewById(com.nortatra.uwanjani.R.id.lsv_StockSearchModalItems);
        assertEquals(1, found.getAdapter().getCount());
        // Clicking position 0 with no view picks that single match.
        found.performItemClick(null, 0, 0);
        // The issue form is a new dialog, so the wait is for any shown dialog other than the
        // search.
        assertTrue(AppDriver.waitUntil(5000, () -> ShadowDialog.getLatestDialog() != search && ShadowDialog.getLatestDialog().isShowing()));
        String form = dialogText();
        assertTrue(form, form.contains("1L"));
        // The form is only checked for the product name and then dismissed; the 1L is not issued.
        ShadowDialog.getLatestDialog().dismiss();
        // The source warehouse is chosen through a picker; the pause lets it open before
        // UiSteps.pick chooses a row.
        issue.findViewById(com.nortatra.uwanjani.R.id.sbt_WarehouseSalesIssueSelectWarehouse).performClick();
        AppDriver.waitUntil(2000, () -> false);
        UiSteps.pick("Nairobi Central Depot");

        // The 500 ml row is found by its text and given more units than the depot holds.
        EditText units = rowShowing(issue, com.nortatra.uwanjani.R.id.rcl_SingleSalesItemsList, "500ml").findViewById(com.nortatra.uwanjani.R.id.scet_EntStockItemIssuingUnits);
        units.setText("100000");
        AppDriver.waitUntil(1500, () -> false);
        // The row is ticked so it is part of the issue.
        rowShowing(issue, com.nortatra.uwanjani.R.id.rcl_SingleSalesItemsList, "500ml").findViewById(com.nortatra.uwanjani.R.id.cb_EntStockItemMultiSelect).performClick();
        AppDriver.waitUntil(1500, () -> false);
        issue.findViewById(com.nortatra.uwanjani.R.id.sbl_SingleSalesItemsProceed).performClick();
        // The refusal is a dialog, so dialogText waits for it and skips any loader.
        String refused = dialogText();
        assertTrue(refused + AppDriver.lastToast(), refused.contains("Stock Exceeded"));
        // Dismissing keeps the issue screen open with the row still ticked, so only the units need
        // changing.
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) rowShowing(issue, com.nortatra.uwanjani.R.id.rcl_SingleSalesItemsList, "500ml").findViewById(com.nortatra.uwanjani.R.id.scet_EntStockItemIssuingUnits)).setText("12");
        // Pauses so the new count of 12 is taken in before proceeding.
        AppDriver.waitUntil(1500, () -> false);
        issue.findViewById(com.nortatra.uwanjani.R.id.sbl_SingleSalesItemsProceed).performClick();
        signAndConfirm();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(8000, issue::isFinishing));
        // For example, 100 at the depot becomes 88.
        assertEquals(inWarehouse - 12, units(stockOf(1, "Nairobi Central Depot"), 1));
        Activity after = salesPerson("Cynthia Wanjiru");
        items(after, com.nortatra.uwanjani.R.id.rcl_SalesItems);
        // Her stock is read from a newly opened screen, so it reflects the server.
        assertEquals(held + 12, units(listed(after), 1));
    }

    /**
     * A fractional number of issuing units is refused on the new-item form before it is saved.
     */
    @Test
    public void aDecimalIssuingUnitIsRefusedOnTheIssueForm() {
        driver.loggedIn("warehouse@demo.test", "warehouse123");
        // Gives Home time to load; the result is not checked.
        AppDriver.waitUntil(10000, () -> AppDriver.lastToast().startsWith("Welcome Back"));
        Activity single = salesPerson("Cynthia Wanjiru");
        items(single, com.nortatra.uwanjani.R.id.rcl_SalesItems);
        AppDriver.click(single, "Issue Item");
        Activity issue = driver.follow(10000);
        items(issue, com.nortatra.uwanjani.R.id.rcl_SingleSalesItemsList);
        issue.findViewById(com.nortatra.uwanjani.R.id.rll_SingleSalesIssueNewItem).performClick();
        assertTrue(AppDriver.waitUntil(5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(com.nortatra.uwanjani.R.id.edt_StockSearchModalSearch)).setText("1L");
        ((ListView) search.findViewById(com.nortatra.uwanjani.R.id.lsv_StockSearchModalItems)).performItemClick(null, 0, 0);
        assertTrue(AppDriver.waitUntil(5000, () -> ShadowDialog.getLatestDialog() != search && ShadowDialog.getLatestDialog().isShowing()));
        ((SabianButtonText) ShadowDialog.getLatestDialog().findViewById(com.nortatra.uwanjani.R.id.sbt_SalesModalIssueStockIssuingUnits)).setText("1.5");
        // Save on the form shows the refusal toast, checked below.
        UiSteps.answer("Save");
        assertEquals("Issuing units must be a whole number", AppDriver.lastToast());
    }

    /**
     * Her juice is priced at the retail price, not at another category's wholesale price.
     */
    @Test
    public void aSalesPersonsStockIsPricedAtTheRetailPriceNotAnotherCategorysWholesale() throws Exception {
        driver.loggedIn("warehouse@demo.test", "warehouse123");
        AppDriver.waitUntil(10000, () -> AppDriver.lastToast().startsWith("Welcome Back"));
        Activity single = salesPerson("Cynthia Wanjiru");
        items(single, com.nortatra.uwanjani.R.id.rcl_SalesItems);
        // Holds the row for SKU 1 if one is listed; the loop below keeps the last match.
        ProductStock juice = null;
        for (ProductStock s : WarehouseTest.<ProductStock>listed(single)) if (s.sku.ID == 1) juice = s;
        // the retail 80, not the 70 wholesale price of the other customer category
        assertEquals(80.0, juice.sku.price, 0.001);
    }

    /**
     * A return from a sales person adds the amount to the chosen warehouse and removes it from
     * her, and a return above what she holds is refused.
     */
    @Test
    public void aSalesReturnComesBackIntoTheWarehouseButNeverMoreThanWasHeld() throws Exception {
        logIn(driver, "warehouse@demo.test", "warehouse123");
        // Starting counts: the depot's SKU 1 and then hers.
        long inWarehouse = units(stockOf(1, "Nairobi Central Depot"), 1);
        Activity single = salesPerson("Cynthia Wanjiru");
        items(single, com.nortatra.uwanjani.R.id.rcl_SalesItems);
        long held = units(listed(single), 1);
        AppDriver.click(single, "Returns");
        Activity returns = driver.follow(10000);
        assertEquals(SalesReturnActivity.class, returns.getClass());
        // Both items she holds appear as return rows.
        assertEquals(2, items(returns, com.nortatra.uwanjani.R.id.rcl_WarehouseReturnItems));
        // The warehouse that receives the return is chosen through a picker, with a pause first so
        // it can open.
        returns.findViewById(com.nortatra.uwanjani.R.id.sbt_WarehouseSalesReturnSelectWarehouse).performClick();
        AppDriver.waitUntil(2000, () -> false);
        UiSteps.pick("Nairobi Central Depot");

        // the first return type (Damaged) of the 500ml juice: one more than she holds
        ((SabianButtonText) rowShowing(returns, com.nortatra.uwanjani.R.id.rcl_WarehouseReturnItems, "500ml").findViewById(com.nortatra.uwanjani.R.id.sbt_EntStockReturnTypeAmount)).setText(String.valueOf(held + 1));
        // Pauses so the amount, one above what she holds (31 if she holds 30), is taken in.
        AppDriver.waitUntil(1500, () -> false);
        returns.findViewById(com.nortatra.uwanjani.R.id.sbl_WarehouseConfirmReturnItemsProceed).performClick();
        // The refusal is a dialog, not a toast.
        String refused = dialogText();
        assertTrue(refused + AppDriver.lastToast(), refused.contains("greater than the current stock"));
        ShadowDialog.getLatestDialog().dismiss();

        ((SabianButtonText) rowShowing(returns, com.nortatra.uwanjani.R.id.rcl_WarehouseReturnItems, "500ml").findViewById(com.nortatra.uwanjani.R.id.sbt_EntStockReturnTypeAmount)).setText("6");
        // Six units is within her stock, so this attempt gets through to the confirmation.
        AppDriver.waitUntil(1500, () -> false);
        returns.findViewById(com.nortatra.uwanjani.R.id.sbl_WarehouseConfirmReturnItemsProceed).performClick();
        signAndConfirm();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(8000, returns::isFinishing));
        // For example, a depot count of 100 becomes 106 and her 30 becomes 24.
        assertEquals(inWarehouse + 6, units(stockOf(1, "Nairobi Central Depot"), 1));
        Activity after = salesPerson("Cynthia Wanjiru");
        items(after, com.nortatra.uwanjani.R.id.rcl_SalesItems);
        assertEquals(held - 6, units(listed(after), 1));
    }

    /**
     * A return to the factory takes the counted amount out of the warehouse's stock.
     */
    @Test
    public void aReturnToTheFactoryTakesTheCountedStockOutOfTheWarehouse() throws Exception {
        // the enterprise Home loads the user's data, the factories among it
        driver.loggedIn("warehouse@demo.test", "warehouse123");
        // Gives Home time to load the factories before the return screen needs them; the result is
        // not checked.
        AppDriver.waitUntil(10000, () -> AppDriver.lastToast().startsWith("Welcome Back"));
        // Starting count of SKU 1 at the depot.
        long held = units(stockOf(1, "Nairobi Central Depot"), 1);
        // the single warehouse's "returns" key (WarehouseSingleActivity)
        Activity returns = driver.start(forWarehouse(WarehouseReturnStockActivity.class, 1, "Nairobi Central Depot"));
        // The message arguments are built before the comparison, so dialogText and its wait of up
        // to 5 s run even when the count is right.
        assertEquals(AppDriver.describe(returns) + dialogText(), 3, items(returns, com.nortatra.uwanjani.R.id.rcl_WarehouseReturnItems));
        // the only factory is chosen for the user
        assertTrue(AppDriver.describe(returns), AppDriver.shows(returns, "Thika Road Plant"));
        ((SabianButtonText) rowShowing(returns, com.nortatra.uwanjani.R.id.rcl_WarehouseReturnItems, "500ml").findViewById(com.nortatra.uwanjani.R.id.sbt_EntStockReturnTypeAmount)).setText("5");
        // Five units of 500 ml are entered under the row's first return amount field.
        AppDriver.waitUntil(1500, () -> false);
        returns.findViewById(com.nortatra.uwanjani.R.id.sbl_WarehouseConfirmReturnItemsProceed).performClick();
        signAndConfirm();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(8000, returns::isFinishing));
        // For example, 100 becomes 95 once the return is confirmed.
        assertEquals(held - 5, units(stockOf(1, "Nairobi Central Depot"), 1));
    }

    /**
     * Returning from the warehouse screen and handing the result back makes that screen reload its
     * stock.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void aReturnMadeFromTheWarehouseScreenReloadsItsStock() throws Exception {
        driver.loggedIn("warehouse@demo.test", "warehouse123");
        AppDriver.waitUntil(10000, () -> AppDriver.lastToast().startsWith("Welcome Back"));
        Activity single = driver.start(forWarehouse(WarehouseSingleActivity.class, 1, "Nairobi Central Depot"));
        items(single, com.nortatra.uwanjani.R.id.rcl_FactoryItems);
        // The same view model, and below the same LiveData object, are kept instead of a copied
        // value, so later reads see any reload.
        Object vm = viewModel(single);
        androidx.lifecycle.LiveData<?> stock = (androidx.lifecycle.LiveData<?>) vm.getClass().getMethod("getStock").invoke(vm);
        long held = units((List<ProductStock>) stock.getValue(), 1);
        // Returns is opened from the warehouse screen itself, so the warehouse screen is the one
        // waiting for its result.
        AppDriver.click(single, "Returns");
        Activity returns = driver.follow(10000);
        assertEquals(WarehouseReturnStockActivity.class, returns.getClass());
        items(returns, com.nortatra.uwanjani.R.id.rcl_WarehouseReturnItems);
        ((SabianButtonText) rowShowing(returns, com.nortatra.uwanjani.R.id.rcl_WarehouseReturnItems, "500ml").findViewById(com.nortatra.uwanjani.R.id.sbt_EntStockReturnTypeAmount)).setText("5");
        AppDriver.waitUntil(1500, () -> false);
        returns.findViewById(com.nortatra.uwanjani.R.id.sbl_WarehouseConfirmReturnItemsProceed).performClick();
        signAndConfirm();
        // Robolectric does not pass an activity's result back on its own, so the next step hands
        // over the return screen's intent and result code by hand.
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(8000, returns::isFinishing));
        // back on the warehouse screen, which started the return
        shadowOf(single).receiveResult(returns.getIntent(), shadowOf(returns).getResultCode(), null);
        // Passes only after the kept LiveData shows 5 fewer units than before, which happens only
        // if the warehouse screen reloads.
        assertTrue(AppDriver.waitUntil(8000, () -> units((List<ProductStock>) stock.getValue(), 1) == held - 5));
    }
}
