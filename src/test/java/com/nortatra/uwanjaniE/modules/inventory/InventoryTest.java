/*
 * Robolectric tests cover the inventory officer's and the stockist's screens: the dashboard tiles,
 * the checks on the new-item form, issuing to and receiving from sales people and customers, a
 * customer audit, and transfers between warehouses. Tests that move stock read a count from a
 * screen first, act, then reopen the screen and compare. When more is asked than is held, they
 * check the refusal by reading the dialog's text. The public static helpers pick, issue, count,
 * confirmed and shown are also used by FactoryInventoryTest. issue and count type an amount on the
 * item's row, then go through tickAndProceed to tick the row and press proceed; the caller then
 * signs and confirms. Each test resets the app process in setUp and logs in as the role it needs.
 */
package com.nortatra.uwanjaniE.modules.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorbevan.controls.SabianButtonText;
import com.nortatra.uwanjani.AppDriver;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.UiSteps;
import com.nortatra.uwanjaniE.modules.inventory.activities.InventoryCustomerHomeActivity;
import com.nortatra.uwanjaniE.modules.inventory.activities.InventoryNewActivity;
import com.nortatra.uwanjaniE.modules.inventory.activities.issue.InventoryIssueCustomerActivity;
import com.nortatra.uwanjaniE.modules.inventory.activities.issue.InventoryIssueMainActivity;
import com.nortatra.uwanjaniE.modules.inventory.activities.issue.InventoryIssueSalesActivity;
import com.nortatra.uwanjaniE.modules.inventory.activities.returns.InventoryReturnCustomerActivity;
import com.nortatra.uwanjaniE.modules.inventory.activities.returns.InventoryReturnMainActivity;
import com.nortatra.uwanjaniE.modules.inventory.activities.single.InventorySingleCustomerActivity;
import com.nortatra.uwanjaniE.modules.inventory.activities.returns.InventoryReturnSalesActivity;
import com.nortatra.uwanjaniE.modules.warehouse.inventory.activities.WarehouseInventoryIssueActivity;
import com.nortatra.uwanjaniE.modules.warehouse.inventory.activities.WarehouseInventoryReturnActivity;
import com.nortatra.uwanjaniE.modules.warehouse.inventory.activities.WarehouseInventorySingleActivity;
import com.nortatra.uwanjaniE.modules.warehouse.inventory.activities.retail.WarehouseSalesInventoryIssueActivity;
import com.nortatra.uwanjaniE.modules.warehouse.inventory.activities.retail.WarehouseSalesInventoryReturnActivity;
import com.nortatra.uwanjaniE.modules.warehouse.inventory.activities.retail.WarehouseSalesInventorySingleActivity;
import com.nortatra.uwanjaniE.modules.inventory.activities.InventoryDashboardActivity;
import com.nortatra.uwanjaniE.modules.warehouse.WarehouseTest;
import com.nortatra.uwanjaniE.modules.warehouse.inventory.activities.WarehouseSalesInventoryMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The inventory officer's dashboard and what it opens, and the warehouse's inventory. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class InventoryTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        // No login here: each test logs in itself, since the tests use different users.
        AppDriver.freshProcess();
    }

    @Test
    public void inventoryOfficerOpensWarehouseInventoryFromTheDashboard() {
        WarehouseTest.logIn(driver, "inventory@demo.test", "inventory123");
        // the Home's inventory tile starts InventoryDashboardActivity (inventory DashboardObserver)
        Activity dash = driver.start(new Intent(AppDriver.app(), InventoryDashboardActivity.class));
        // The officer's dashboard lists exactly one tile, the Warehouse one clicked next.
        assertEquals(1, WarehouseTest.items(dash, com.nortatra.uwanjani.R.id.rcl_EntInventoryDashboardList));
        AppDriver.click(dash, "Warehouse");
        Activity warehouses = driver.follow(10000);
        assertEquals(WarehouseSalesInventoryMainActivity.class, warehouses.getClass());
        assertTrue(WarehouseTest.items(warehouses, com.nortatra.uwanjani.R.id.rcl_WarehouseItems) > 0);
        // a warehouse's inventory: the display fridges it holds
        AppDriver.click(warehouses, "Nairobi Central Depot");
        Activity single = driver.follow(10000);
        assertEquals(WarehouseInventorySingleActivity.class, single.getClass());
        assertTrue(AppDriver.describe(single), AppDriver.waitUntil(8000, () -> AppDriver.shows(single, "Display Fridge")));
        // a sales person's inventory: the umbrellas Cynthia holds
        AppDriver.click(warehouses, "Cynthia Wanjiru");
        Activity person = driver.follow(10000);
        assertEquals(WarehouseSalesInventorySingleActivity.class, person.getClass());
        assertTrue(AppDriver.describe(person), AppDriver.waitUntil(8000, () -> AppDriver.shows(person, "Branded Umbrella")));
        // her page's menu: issue to her, take back from her
        String[][] menu = {{"Issue Item", "WarehouseSalesInventoryIssueActivity"}, {"Returns", "WarehouseSalesInventoryReturnActivity"}};
        // Each menu entry is clicked on the person's page, which stays open underneath. Each must
        // open the screen with that simple class name, and that screen must list the umbrellas.
        for (String[] m : menu) {
            AppDriver.click(person, m[0]);
            Activity next = driver.follow(10000);
            assertEquals(m[1], next.getClass().getSimpleName());
            assertTrue(AppDriver.describe(next), AppDriver.waitUntil(8000, () -> AppDriver.shows(next, "Branded Umbrella")));
        }
    }

    @Test
    public void stockistOpensTheCustomersWhoseInventoryTheyKeep() {
        WarehouseTest.logIn(driver, "stockist@demo.test", "stockist123");
        Activity dash = driver.start(new Intent(AppDriver.app(), InventoryDashboardActivity.class));
        // The tile count is not checked here; the dashboard only needs to have listed its tiles
        // before Retail is clicked.
        WarehouseTest.items(dash, com.nortatra.uwanjani.R.id.rcl_EntInventoryDashboardList);
        // the sales module's tile (sales InventoryDashboardObserver) under the retail term
        AppDriver.click(dash, "Retail");
        Activity home = driver.follow(10000);
        assertEquals(InventoryCustomerHomeActivity.class, home.getClass());
        assertTrue(AppDriver.describe(home), AppDriver.waitUntil(8000, () -> AppDriver.shows(home, "City Supermarket")));
    }

    @Test
    public void aNewInventoryItemNeedsANameAndIsThenKept() {
        WarehouseTest.logIn(driver, "inventory@demo.test", "inventory123");
        Activity form = driver.start(new Intent(AppDriver.app(), InventoryNewActivity.class));
        // Submitting with nothing filled must be refused with the name prompt, and the form stays
        // open.
        form.findViewById(com.nortatra.uwanjani.R.id.btn_EntNewInventorySubmit).performClick();
        assertEquals("Please provide name", AppDriver.lastToast());
        ((SabianButtonText) form.findViewById(com.nortatra.uwanjani.R.id.sbt_EntNewInventoryName)).setText("Shelf Rack");
        ((SabianButtonText) form.findViewById(com.nortatra.uwanjani.R.id.sbt_EntNewInventoryCost)).setText("2500");
        ((SabianButtonText) form.findViewById(com.nortatra.uwanjani.R.id.sbt_EntNewInventoryCurrentStock)).setText("4");
        // With the name, cost and stock filled, the form finishes and then reports success.
        form.findViewById(com.nortatra.uwanjani.R.id.btn_EntNewInventorySubmit).performClick();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(8000, form::isFinishing));
        assertEquals("Submitted Successfully", AppDriver.lastToast());
    }

    /** A cost typed and then cleared is refused, not sent as a price of 1.0. */
    @Test
    public void aNewInventoryItemWithItsCostClearedIsRefused() {
        WarehouseTest.logIn(driver, "inventory@demo.test", "inventory123");
        Activity form = driver.start(new Intent(AppDriver.app(), InventoryNewActivity.class));
        ((SabianButtonText) form.findViewById(com.nortatra.uwanjani.R.id.sbt_EntNewInventoryName)).setText("Shelf Rack");
        SabianButtonText cost = form.findViewById(com.nortatra.uwanjani.R.id.sbt_EntNewInventoryCost);
        // Typing and then clearing matters: the field held a value once and is now empty.
        cost.setText("2500");
        cost.setText("");
        form.findViewById(com.nortatra.uwanjani.R.id.btn_EntNewInventorySubmit).performClick();
        // Up to 2 s are allowed for the form to close, so a submit that was wrongly accepted would
        // show as finishing below.
        AppDriver.waitUntil(2000, form::isFinishing);
        assertEquals("Please provide valid cost", AppDriver.lastToast());
        assertTrue(!form.isFinishing());
    }

    @Test
    public void issuingAndReceivingListTheSalesPeopleAndCustomersAndOpenTheirInventory() {
        WarehouseTest.logIn(driver, "inventory@demo.test", "inventory123");
        // the umbrellas she holds, as the receive screen lists them
        int held = Integer.parseInt(shown(customer(InventoryReturnMainActivity.class, "Cynthia Wanjiru"), LIST, "Branded Umbrella", R.id.sct_HolderInventoryReturnItemCurrentStock));
        Activity issue = driver.start(new Intent(AppDriver.app(), InventoryIssueMainActivity.class));
        // the sales people under the retail header, the customers under the vendor header
        WarehouseTest.items(issue, com.nortatra.uwanjani.R.id.rcl_EntInventoryUsersList);
        // One list holds both kinds of entry, so both names must be shown.
        assertTrue(AppDriver.describe(issue), AppDriver.shows(issue, "Cynthia Wanjiru") && AppDriver.shows(issue, "Mama Njeri Shop"));
        AppDriver.click(issue, "Cynthia Wanjiru");
        Activity toSales = driver.follow(10000);
        assertEquals(InventoryIssueSalesActivity.class, toSales.getClass());
        assertTrue(AppDriver.describe(toSales), AppDriver.waitUntil(8000, () -> AppDriver.shows(toSales, "Branded Umbrella")));
        // the officer's umbrellas, as a refusal of more tells them
        issue(toSales, "Branded Umbrella", "1000");
        String refused = WarehouseTest.dialogText();
        assertTrue(refused, refused.contains(" has "));
        // The regex keeps the digits between " has " and " of" in the refusal, which is the
        // officer's own count. (?s) lets .* cross line breaks, so a text with "... has 40 of ..."
        // gives 40.
        int officer = Integer.parseInt(refused.replaceAll("(?s).* has (\\d+) of.*", "$1"));
        // Dismissing the refusal lets the same screen issue again.
        ShadowDialog.getLatestDialog().dismiss();
        // 3 go out: the summary lists the 3
        issue(toSales, "Branded Umbrella", "3");
        // The first row of the confirmation must show 3; the dialog's text is the failure message.
        assertEquals(WarehouseTest.dialogText(), "3", confirmed(R.id.sct_HolderInventoryIssueConfirmItemQuantity));
        WarehouseTest.signAndConfirm();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(8000, toSales::isFinishing));

        Activity receive = driver.start(new Intent(AppDriver.app(), InventoryReturnMainActivity.class));
        WarehouseTest.items(receive, com.nortatra.uwanjani.R.id.rcl_EntInventoryUsersList);
        AppDriver.click(receive, "Cynthia Wanjiru");
        Activity fromSales = driver.follow(10000);
        assertEquals(InventoryReturnSalesActivity.class, fromSales.getClass());
        // The receive screen now shows held + 3 for the sales person; for example 5 before gives
        // 8.
        assertEquals(String.valueOf(held + 3), shown(fromSales, LIST, "Branded Umbrella", R.id.sct_HolderInventoryReturnItemCurrentStock));
        // the officer has 3 fewer
        Activity again = customer(InventoryIssueMainActivity.class, "Cynthia Wanjiru");
        AppDriver.waitUntil(8000, () -> AppDriver.shows(again, "Branded Umbrella"));
        // Asking for 1000 again reads the officer's count from the new refusal, which must have
        // dropped by exactly 3.
        issue(again, "Branded Umbrella", "1000");
        refused = WarehouseTest.dialogText();
        assertTrue(refused, refused.contains("has " + (officer - 3) + " of"));
    }

    /** The text of the view on the confirmation modal's first row. */
    public static String confirmed(int id) {
        // Waits until the latest dialog contains the view, since the confirmation appears only
        // after proceed's work. The text comes from the first view with that id found in the
        // dialog.
        AppDriver.waitUntil(5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void receivingFromASalesPersonTakesBackWhatTheyHoldButNoMore() {
        WarehouseTest.logIn(driver, "inventory@demo.test", "inventory123");
        Activity receive = driver.start(new Intent(AppDriver.app(), InventoryReturnMainActivity.class));
        WarehouseTest.items(receive, com.nortatra.uwanjani.R.id.rcl_EntInventoryUsersList);
        AppDriver.click(receive, "Cynthia Wanjiru");
        Activity fromSales = driver.follow(10000);
        AppDriver.waitUntil(8000, () -> AppDriver.shows(fromSales, "Branded Umbrella"));
        // The return screen looks up its rows in the same list id as the issue screen, the same
        // value as LIST.
        int list = com.nortatra.uwanjani.R.id.rcl_EntInventoryIssueItemsList;
        // one more umbrella than she holds, in good condition, is refused
        int held = Integer.parseInt(shown(fromSales, list, "Branded Umbrella", R.id.sct_HolderInventoryReturnItemCurrentStock));
        ((SabianButtonText) WarehouseTest.rowShowing(fromSales, list, "Branded Umbrella").findViewById(com.nortatra.uwanjani.R.id.sbt_EntStockReturnTypeAmount)).setText(String.valueOf(held + 1));
        // Pauses let the amount reach the row before the box is ticked and before proceed reads
        // the rows.
        AppDriver.waitUntil(1500, () -> false);
        WarehouseTest.rowShowing(fromSales, list, "Branded Umbrella").findViewById(com.nortatra.uwanjani.R.id.cb_HolderInventoryReturnItem).performClick();
        AppDriver.waitUntil(1500, () -> false);
        fromSales.findViewById(com.nortatra.uwanjani.R.id.sbl_EntInventoryIssueItemsProceed).performClick();
        String refused = WarehouseTest.dialogText();
        // The toast is added to the message, so a refusal that came as a toast still shows when
        // the check fails.
        assertTrue(refused + AppDriver.lastToast(), refused.contains("greater than the current stock"));
        ShadowDialog.getLatestDialog().dismiss();

        ((SabianButtonText) WarehouseTest.rowShowing(fromSales, list, "Branded Umbrella").findViewById(com.nortatra.uwanjani.R.id.sbt_EntStockReturnTypeAmount)).setText("1");
        AppDriver.waitUntil(1500, () -> false);
        fromSales.findViewById(com.nortatra.uwanjani.R.id.sbl_EntInventoryIssueItemsProceed).performClick();
        WarehouseTest.signAndConfirm();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(8000, fromSales::isFinishing));

        // The list is reopened so that the count comes fresh from the server; it should be held -
        // 1.
        Activity again = driver.start(new Intent(AppDriver.app(), InventoryReturnMainActivity.class));
        WarehouseTest.items(again, com.nortatra.uwanjani.R.id.rcl_EntInventoryUsersList);
        AppDriver.click(again, "Cynthia Wanjiru");
        Activity after = driver.follow(10000);
        AppDriver.waitUntil(8000, () -> AppDriver.shows(after, "Branded Umbrella"));
        TextView left = WarehouseTest.rowShowing(after, list, "Branded Umbrella").findViewById(com.nortatra.uwanjani.R.id.sct_HolderInventoryReturnItemCurrentStock);
        assertEquals(String.valueOf(held - 1), left.getText().toString());
    }

    /**
     * This id is shared by the issue, return and audit screens; issue, count and tickAndProceed
     * find their rows in it.
     */
    private static final int LIST = R.id.rcl_EntInventoryIssueItemsList;

    /** Picks the entry on the list modal the screen opens. */
    public static void pick(String entry) {
        // Waits for a showing dialog whose window contains a ListView, so the pick does not act on
        // an earlier dialog or before the entries exist.
        AppDriver.waitUntil(5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !AppDriver.views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).isEmpty());
        UiSteps.pick(entry);
        // A short pause lets the screen apply the choice before the next step.
        AppDriver.waitUntil(1000, () -> false);
    }

    /** On an issue screen: types the amount on the item's row, picks its condition (Good), ticks it and proceeds. */
    public static void issue(Activity a, String item, String amount) {
        ((SabianButtonText) WarehouseTest.rowShowing(a, LIST, item).findViewById(R.id.sbt_HolderInventoryIssueItemQuantity)).setText(amount);
        // A pause lets the quantity reach the row before the condition spinner is set to position
        // 1, Good, on the row found again.
        AppDriver.waitUntil(1500, () -> false);
        ((Spinner) WarehouseTest.rowShowing(a, LIST, item).findViewById(R.id.spn_HolderInventoryIssueItemCondition)).setSelection(1);
        // With the condition chosen, the row is ticked and the screen's proceed is pressed.
        tickAndProceed(a, item, R.id.cb_HolderInventoryIssueItem);
    }

    /** On a return or audit screen: types the amount in the item's Good condition, ticks it and proceeds. */
    public static void count(Activity a, String item, String amount, int tick) {
        ((SabianButtonText) WarehouseTest.rowShowing(a, LIST, item).findViewById(R.id.sbt_EntStockReturnTypeAmount)).setText(amount);
        // Unlike issue, no condition spinner is set: the amount goes straight into the Good amount
        // field. tick is the id of the return or audit checkbox.
        tickAndProceed(a, item, tick);
    }

    /**
     * The row is found again after each pause rather than held across it, so each step acts on the
     * row the list is showing at that moment.
     */
    private static void tickAndProceed(Activity a, String item, int tick) {
        AppDriver.waitUntil(1500, () -> false);
        CheckBox box = WarehouseTest.rowShowing(a, LIST, item).findViewById(tick);
        // The box is clicked only when it is unchecked, because clicking a ticked box would untick
        // it, as after a refused try on the same row.
        if (!box.isChecked()) box.performClick();
        AppDriver.waitUntil(1500, () -> false);
        a.findViewById(R.id.sbl_EntInventoryIssueItemsProceed).performClick();
    }

    /** The count a stock screen's row shows for the item. */
    public static String shown(Activity a, int list, String item, int count) {
        // Waits up to 8 s for the item to appear before reading the count view on its row.
        AppDriver.waitUntil(8000, () -> AppDriver.shows(a, item));
        return ((TextView) WarehouseTest.rowShowing(a, list, item).findViewById(count)).getText().toString();
    }

    /**
     * Opens the given user-list screen, clicks the named sales person or customer, and returns the
     * screen that click starts after a 3 s pause for its items.
     */
    private Activity customer(Class<? extends Activity> main, String name) {
        Activity list = driver.start(new Intent(AppDriver.app(), main));
        WarehouseTest.items(list, R.id.rcl_EntInventoryUsersList);
        AppDriver.click(list, name);
        Activity screen = driver.follow(10000);
        AppDriver.waitUntil(3000, () -> false);
        return screen;
    }

    /** Issue to a customer takes the stock from the issuing officer (5 fridges), not more; receiving from the customer takes it back. */
    @Test
    public void issuingToACustomerMovesTheOfficersStockAndReceivingTakesItBack() {
        WarehouseTest.logIn(driver, "inventory@demo.test", "inventory123");
        Activity toCustomer = customer(InventoryIssueMainActivity.class, "Mama Njeri Shop");
        assertEquals(InventoryIssueCustomerActivity.class, toCustomer.getClass());
        AppDriver.waitUntil(8000, () -> AppDriver.shows(toCustomer, "Display Fridge"));
        // 6 is one more than the officer's 5 fridges, so the refusal must name 5.
        issue(toCustomer, "Display Fridge", "6");
        String refused = WarehouseTest.dialogText();
        assertTrue(refused, refused.contains("Stock unavailable") && refused.contains("has 5 of"));
        ShadowDialog.getLatestDialog().dismiss();
        issue(toCustomer, "Display Fridge", "2");
        // the summary lists the fridges going out
        String summary = WarehouseTest.dialogText();
        // Waits for the summary dialog to show the fridge row; the text read above is the failure
        // message.
        assertTrue(summary, AppDriver.waitUntil(5000, () -> UiSteps.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Display Fridge")));
        WarehouseTest.signAndConfirm();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(8000, toCustomer::isFinishing));

        Activity fromCustomer = customer(InventoryReturnMainActivity.class, "Mama Njeri Shop");
        assertEquals(InventoryReturnCustomerActivity.class, fromCustomer.getClass());
        // The customer now holds 3: the 2 just issued plus 1 it held before. Receiving 1 then
        // leaves 2.
        assertEquals("3", shown(fromCustomer, LIST, "Display Fridge", R.id.sct_HolderInventoryReturnItemCurrentStock));
        count(fromCustomer, "Display Fridge", "1", R.id.cb_HolderInventoryReturnItem);
        WarehouseTest.signAndConfirm();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(8000, fromCustomer::isFinishing));
        Activity after = customer(InventoryReturnMainActivity.class, "Mama Njeri Shop");
        assertEquals("2", shown(after, LIST, "Display Fridge", R.id.sct_HolderInventoryReturnItemCurrentStock));
    }

    /** The stockist's customer page lists what the customer holds; its menu opens issue, returns and audit, and an audit sets the count. */
    @Test
    public void stockistAuditsACustomersInventory() {
        WarehouseTest.logIn(driver, "stockist@demo.test", "stockist123");
        Activity home = driver.start(new Intent(AppDriver.app(), InventoryCustomerHomeActivity.class));
        AppDriver.waitUntil(8000, () -> AppDriver.shows(home, "City Supermarket"));
        // at the customer: the app opens a customer only inside its region and the customer's radius
        com.nortatra.uwanjani.helpers.NortatraLocationHelper.storeCurrentCoordinatesAsync(AppDriver.app(), -1.2870, 36.8180);
        // The coordinates are stored in the background, so this pause lets the write finish before
        // the click checks them.
        AppDriver.waitUntil(1000, () -> false);
        AppDriver.click(home, "City Supermarket");
        Activity single = driver.follow(10000);
        // A failed start reports the last toast and any dialog text, such as a refusal because of
        // the location.
        assertTrue(AppDriver.lastToast() + (ShadowDialog.getLatestDialog() == null ? "" : WarehouseTest.dialogText()), single != null);
        assertEquals(InventorySingleCustomerActivity.class, single.getClass());
        int units = R.id.sct_EntStockItemViewCurrentUnitsValue;
        // The customer holds 3 umbrellas before the audit.
        assertEquals("3", shown(single, R.id.rcl_InventoryItems, "Branded Umbrella", units));
        String[][] menu = {{"Issue Item", "InventoryIssueCustomerActivity"}, {"Returns", "InventoryReturnCustomerActivity"}, {"Audit", "InventoryAuditCustomerActivity"}};
        // Keeps the last screen the loop opens; Audit comes last in the menu, so this ends as the
        // audit screen.
        Activity audit = null;
        // Each entry is clicked on the customer page, which stays open underneath. Each must open
        // the screen with that simple name, and the umbrellas must be listed there.
        for (String[] m : menu) {
            AppDriver.click(single, m[0]);
            Activity next = driver.follow(10000);
            assertEquals(m[1], next.getClass().getSimpleName());
            assertTrue(AppDriver.describe(next), AppDriver.waitUntil(8000, () -> AppDriver.shows(next, "Branded Umbrella")));
            audit = next;
        }
        // The audit counts 4, one more than the 3 held; the reload below shows the count becomes
        // 4, not 3 + 4.
        count(audit, "Branded Umbrella", "4", R.id.cb_HolderInventoryAuditItem);
        WarehouseTest.signAndConfirm();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(8000, audit::isFinishing));
        // Restarting with the page's original intent reloads its counts from the server.
        Activity again = driver.start(single.getIntent());
        assertEquals("4", shown(again, R.id.rcl_InventoryItems, "Branded Umbrella", units));
    }

    /**
     * Starts a warehouse's inventory page directly, with the id and name extras used throughout
     * this test.
     */
    private Activity warehouse(long id, String name) {
        return driver.start(new Intent(AppDriver.app(), WarehouseInventorySingleActivity.class)
                .putExtra("intentWarehouse", id).putExtra("intentWarehouseName", name));
    }

    /** A depot's inventory goes to the warehouse picked (none picked and more than held refused), and back with the receive screen. */
    @Test
    public void warehouseInventoryIsTransferredAndReturned() {
        WarehouseTest.logIn(driver, "inventory@demo.test", "inventory123");
        int units = R.id.sct_EntStockItemViewCurrentUnitsValue;
        // Warehouse 1 is the first depot; its fridge count bounds the transfer.
        Activity single = warehouse(1, "Nairobi Central Depot");
        int held = Integer.parseInt(shown(single, R.id.rcl_InventoryItems, "Display Fridge", units));
        AppDriver.click(single, "Transfer Items");
        Activity transfer = driver.follow(10000);
        assertEquals(WarehouseInventoryIssueActivity.class, transfer.getClass());
        AppDriver.waitUntil(8000, () -> AppDriver.shows(transfer, "Display Fridge"));
        issue(transfer, "Display Fridge", "1");
        // Issuing before a target warehouse is picked must be refused with a toast asking for one.
        assertTrue(AppDriver.waitUntil(3000, () -> AppDriver.lastToast().contains("Please select Warehouse")));
        transfer.findViewById(R.id.sbt_EntFactoryInventorySelectFactory).performClick();
        pick("Westlands Depot");
        // With a target picked, one more than held must be refused as unavailable.
        issue(transfer, "Display Fridge", String.valueOf(held + 1));
        String refused = WarehouseTest.dialogText();
        assertTrue(refused, refused.contains("Stock unavailable"));
        ShadowDialog.getLatestDialog().dismiss();
        issue(transfer, "Display Fridge", "2");
        assertEquals(WarehouseTest.dialogText(), "2", confirmed(R.id.sct_HolderInventoryIssueConfirmItemQuantity));
        WarehouseTest.signAndConfirm();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(8000, transfer::isFinishing));
        // Depot 1 now shows held - 2; for example 6 becomes 4.
        assertEquals(String.valueOf(held - 2), shown(warehouse(1, "Nairobi Central Depot"), R.id.rcl_InventoryItems, "Display Fridge", units));

        // the receive screen, as the depot page's "Receive Items" key builds it: one fridge goes back to Nairobi
        Activity back = driver.start(new Intent(AppDriver.app(), WarehouseInventoryReturnActivity.class)
                .putExtra("intentWarehouse", 2L).putExtra("intentWarehouseName", "Westlands Depot"));
        // The receiving depot shows exactly the 2 just transferred, so it held no fridges before.
        assertEquals("2", shown(back, LIST, "Display Fridge", R.id.sct_HolderInventoryReturnItemCurrentStock));
        back.findViewById(R.id.sbt_EntFactoryInventorySelectFactory).performClick();
        pick("Nairobi Central Depot");
        count(back, "Display Fridge", "1", R.id.cb_HolderInventoryReturnItem);
        WarehouseTest.signAndConfirm();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(8000, back::isFinishing));
        // After 1 comes back, depot 1 shows held - 1, and depot 2 keeps 2 - 1 = 1.
        assertEquals(String.valueOf(held - 1), shown(warehouse(1, "Nairobi Central Depot"), R.id.rcl_InventoryItems, "Display Fridge", units));
        // and it leaves Westlands
        assertEquals("1", shown(warehouse(2, "Westlands Depot"), R.id.rcl_InventoryItems, "Display Fridge", units));
    }

    /** A sales person's return offers every depot, also the one whose ID is the person's user ID. */
    @Test
    public void aSalesPersonsIssueAndReturnOfferEveryWarehouse() {
        WarehouseTest.logIn(driver, "inventory@demo.test", "inventory123");
        // the intents a sales person's page builds for its "Issue" and "Returns" keys, for the user with ID 1
        for (Class<?> screen : new Class<?>[]{WarehouseSalesInventoryIssueActivity.class, WarehouseSalesInventoryReturnActivity.class}) {
            // Each screen gets only a user id; it must still open the warehouse picker and accept
            // the depot picked.
            Activity back = driver.start(new Intent(AppDriver.app(), screen).putExtra("intentUserID", 1L));
            AppDriver.waitUntil(3000, () -> false);
            back.findViewById(R.id.sbt_EntFactoryInventorySelectFactory).performClick();
            pick("Nairobi Central Depot");
            // User id 1 matches warehouse 1's id, the depot picked here, which must still be
            // offered and then shown on the screen.
            assertTrue(AppDriver.describe(back), AppDriver.shows(back, "Nairobi Central Depot"));
        }
    }
}
