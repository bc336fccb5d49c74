package com.nortatra.uwanjaniE.modules.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Button;

import com.dorbevan.controls.SabianButtonText;
import com.nortatra.uwanjani.AppDriver;
import com.nortatra.uwanjani.UiSteps;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjaniE.modules.factory.activities.FactoryMainActivity;
import com.nortatra.uwanjaniE.modules.factory.activities.FactoryNewStockActivity;
import com.nortatra.uwanjaniE.modules.factory.activities.FactorySingleActivity;
import com.nortatra.uwanjaniE.modules.factory.activities.warehouse.FactoryWarehouseHistoryActivity;
import com.nortatra.uwanjaniE.modules.factory.activities.warehouse.FactoryWarehouseIssueActivity;
import com.nortatra.uwanjaniE.modules.factory.activities.warehouse.FactoryWarehouseSingleActivity;
import com.nortatra.uwanjaniE.modules.warehouse.WarehouseTest;
import com.nortatra.uwanjaniE.modules.warehouse.activities.WarehouseReceiveStockActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w400dp-h2000dp")
public class FactoryTest {
    private final AppDriver driver = new AppDriver();
    private Activity home;

    @Before
    public void setUp() throws Exception {
        AppDriver.freshProcess();
        // the factory manager's Home (DashboardObserver registers its "factory" key there)
        home = driver.loggedIn("factory@demo.test", "factory123");
    }

    /** FactoryMainActivity, as the Home's factory dashboard key starts it, with its list loaded. */
    private Activity main() {
        Activity main = driver.start(new Intent(AppDriver.app(), FactoryMainActivity.class));
        AppDriver.waitUntil(10000, () -> AppDriver.shows(main, "Nairobi Central Depot"));
        return main;
    }

    private Activity open(Activity from, String text) {
        AppDriver.click(from, text);
        Activity next = driver.follow(10000);
        assertNotNull(text + ": " + AppDriver.lastToast(), next);
        AppDriver.waitUntil(3000, () -> false);
        return next;
    }

    /** The factory's stock of its first line (500ml juice) as FactorySingleActivity shows it ("5000 Bottle"). */
    private long factoryUnits() {
        return units(open(main(), "Thika Road Plant"));
    }

    private static long units(Activity single) {
        return units(single, 0);
    }

    /** The stock of the page's row-th line (0: 500ml juice, 1: 1L juice). */
    private static long units(Activity single, int row) {
        AppDriver.waitUntil(8000, () -> single.findViewById(R.id.sct_EntStockItemViewCurrentUnitsValue) != null);
        android.widget.TextView line = AppDriver.views(single.getWindow().getDecorView(), android.widget.TextView.class).stream()
                .filter(t -> t.getId() == R.id.sct_EntStockItemViewCurrentUnitsValue).skip(row).findFirst().get();
        return Long.parseLong(line.getText().toString().split(" ")[0]);
    }

    private static Dialog dialog() {
        AppDriver.waitUntil(5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void press(Dialog d, String text) {
        for (Button b : AppDriver.views(d.getWindow().getDecorView(), Button.class))
            if (text.contentEquals(b.getText())) { b.performClick(); AppDriver.waitUntil(500, () -> false); return; }
        throw new AssertionError("no " + text);
    }

    /** Signs StoreConfirmStockModal's pad with one stroke and presses its confirm button. */
    private static void signAndConfirm() {
        Dialog modal = dialog();
        assertTrue("no confirmation: " + AppDriver.lastToast(), modal.findViewById(R.id.btn_WarehouseReceiveItemsProceed) != null);
        UiSteps.sign(modal);
        modal.findViewById(R.id.btn_WarehouseReceiveItemsProceed).performClick();
    }

    /** The issue screen of a depot with the quantity typed on its first row (500ml juice). */
    private Activity issueWith(String warehouse, String quantity) {
        Activity issue = open(open(main(), warehouse), "Issue Item");
        assertEquals(FactoryWarehouseIssueActivity.class, issue.getClass());
        AppDriver.waitUntil(8000, () -> AppDriver.shows(issue, "Thika Road Plant"));
        setFirstRow(issue, quantity);
        // an edited row is issued once it is ticked
        AppDriver.views(issue.findViewById(R.id.rcl_FactoryWarehouseIssueItems), android.widget.CheckBox.class).stream()
                .filter(b -> b.getId() == R.id.cb_EntStockItemMultiSelect).findFirst().get().performClick();
        AppDriver.waitUntil(1000, () -> false);
        issue.findViewById(R.id.sbl_FactoryWarehouseIssueItemsProceed).performClick();
        return issue;
    }

    private static void setFirstRow(Activity issue, String quantity) {
        AppDriver.views(issue.findViewById(R.id.rcl_FactoryWarehouseIssueItems), SabianButtonText.class).stream()
                .filter(b -> b.getId() == R.id.sbt_EntStockItemEditQuantity).findFirst().get().setText(quantity);
        AppDriver.waitUntil(1500, () -> false);
    }

    /**
     * The factory manager's list (FactoryMainActivity) lists the factory and the
     * warehouses; a warehouse opens its stock page, whose bottom menu opens issue, issued history,
     * returns and variance.
     */
    @Test
    public void factoryManagerReachesWarehouseScreens() {
        Activity main = main();
        assertTrue(AppDriver.shows(main, "Thika Road Plant"));
        View plant = WarehouseTest.rowShowing(main, R.id.rcl_EntFactoryWarehouseList, "Thika Road Plant");
        assertEquals("Contacts : Esther Njeri, Region Nairobi CBD", ((TextView) plant.findViewById(R.id.sct_ViewHolderWarehouseSuperSubTitle)).getText() + ", " + ((TextView) plant.findViewById(R.id.sct_ViewHolderWarehouseSuperTitle)).getText());
        Activity single = open(main, "Nairobi Central Depot");
        assertEquals(FactoryWarehouseSingleActivity.class, single.getClass());
        AppDriver.waitUntil(5000, () -> AppDriver.shows(single, "Variance"));
        String[][] menu = {{"Issue Item", "FactoryWarehouseIssueActivity"}, {"Issued", "FactoryWarehouseHistoryActivity"},
                {"Returns", "FactoryWarehouseReturnsActivity"}, {"Variance", "FactoryWarehouseVariantsActivity"}};
        for (String[] m : menu) {
            Activity next = open(single, m[0]);
            assertEquals(m[1], next.getClass().getSimpleName());
            assertTrue(AppDriver.describe(next), AppDriver.describe(next).contains("(Nairobi Central Depot)"));
        }
    }

    /** New stock: a row's "Add Stock" puts it in the cart, the cart opens FactoryNewStockActivity, its post raises the factory's stock. */
    @Test
    public void newStockFromTheCartRaisesTheFactoryStock() {
        Activity single = open(main(), "Thika Road Plant");
        assertEquals(FactorySingleActivity.class, single.getClass());
        long before = units(single);
        AppDriver.waitUntil(5000, () -> single.findViewById(R.id.ll_EntStockItemActionContainer) != null);
        single.findViewById(R.id.ll_EntStockItemActionContainer).performClick();
        Dialog add = dialog();
        SabianButtonText qty = add.findViewById(R.id.sbt_NewStockModalProductQTY);
        qty.setText("0");
        press(add, "Add To Cart");
        assertEquals("Quantity must be greater than 0", AppDriver.lastToast());
        qty.setText("40");
        press(add, "Add To Cart");
        assertTrue(AppDriver.lastToast(), AppDriver.lastToast().contains("Stock added successfully"));

        single.findViewById(R.id.ibv_LayoutMenuImageCounter).performClick();
        Activity newStock = driver.follow(5000);
        assertEquals(FactoryNewStockActivity.class, newStock.getClass());
        AppDriver.waitUntil(3000, () -> false);
        newStock.findViewById(R.id.sbl_FactoryStockItemsProceed).performClick();
        signAndConfirm();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(8000, newStock::isFinishing));
        assertEquals(before + 40, factoryUnits());
    }

    /** Issue: the amount leaves the factory's stock and the warehouse's "Issued" history lists it. */
    @Test
    public void issueLeavesTheFactoryAndShowsInTheWarehouseHistory() {
        long before = factoryUnits();
        Activity issue = issueWith("Nairobi Central Depot", "30");
        signAndConfirm();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(8000, issue::isFinishing));
        assertEquals(before - 30, factoryUnits());
        Activity history = open(open(main(), "Nairobi Central Depot"), "Issued");
        assertEquals(FactoryWarehouseHistoryActivity.class, history.getClass());
        assertTrue(AppDriver.describe(history), AppDriver.waitUntil(8000, () -> AppDriver.describe(history).contains("500ml")));
    }
    /** Issuing more than the factory holds is refused with the stock it has; nothing leaves the factory. */
    @Test
    public void issueAboveTheFactoryStockIsRefused() {
        Activity plant = open(main(), "Thika Road Plant");
        long before = units(plant), oneLitre = units(plant, 1);
        Activity issue = issueWith("Nairobi Central Depot", String.valueOf(before + 1));
        Dialog refusal = dialog();
        String text = AppDriver.views(refusal.getWindow().getDecorView(), android.widget.TextView.class).stream()
                .map(t -> t.getText().toString()).reduce("", (a, b) -> a + b + "\n");
        assertTrue(text, text.contains("Stock Exceeded"));
        assertTrue(text, text.contains("Available"));
        assertTrue(AppDriver.lastToast(), !issue.isFinishing());
        assertEquals(before, factoryUnits());
        // a second try, both rows typed at once (500ml 30, 1L 10), sends what was typed
        refusal.dismiss();
        java.util.List<SabianButtonText> rows = AppDriver.views(issue.findViewById(R.id.rcl_FactoryWarehouseIssueItems), SabianButtonText.class);
        rows.removeIf(b -> b.getId() != R.id.sbt_EntStockItemEditQuantity);
        rows.get(0).setText("30");
        rows.get(1).setText("10");
        AppDriver.views(issue.findViewById(R.id.rcl_FactoryWarehouseIssueItems), android.widget.CheckBox.class).stream()
                .filter(b -> b.getId() == R.id.cb_EntStockItemMultiSelect).skip(1).findFirst().get().performClick();
        AppDriver.waitUntil(1000, () -> false);
        issue.findViewById(R.id.sbl_FactoryWarehouseIssueItemsProceed).performClick();
        signAndConfirm();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(8000, issue::isFinishing));
        assertEquals(before - 30, factoryUnits());
        assertEquals(oneLitre - 10, units(open(main(), "Thika Road Plant"), 1));
    }

    /**
     * Variance: what the factory issued to Westlands Depot today against what the depot counted in on its
     * receive screen, a row a SKU in the app's words (the depot's older, undated delivery of 1L juice is
     * received too but lies in no range); a past week without deliveries lists nothing.
     */
    @Test
    public void varianceSetsIssuedAgainstReceivedUnits() throws Exception {
        Activity issue = issueWith("Westlands Depot", "30");
        signAndConfirm();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(8000, issue::isFinishing));

        AppDriver.freshProcess(); // the depot's user counts 25 of the 30 bottles of 500ml in
        driver.loggedIn("warehouse@demo.test", "warehouse123");
        Activity receive = driver.start(new Intent(AppDriver.app(), WarehouseReceiveStockActivity.class)
                .putExtra("intentWarehouse", 2L).putExtra("intentWarehouseName", "Westlands Depot"));
        WarehouseTest.items(receive, R.id.rcl_WarehouseReceiveItems);
        View counted = WarehouseTest.rowShowing(receive, R.id.rcl_WarehouseReceiveItems, "500ml");
        ((android.widget.EditText) counted.findViewById(R.id.edt_EntStockItemConfirmEditText)).setText("25");
        receive.findViewById(R.id.sbl_WarehouseReceiveItemsProceed).performClick();
        signAndConfirm();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(8000, receive::isFinishing));

        AppDriver.freshProcess();
        driver.loggedIn("factory@demo.test", "factory123");
        Activity variance = open(open(main(), "Westlands Depot"), "Variance");
        assertEquals(1, WarehouseTest.items(variance, R.id.rcl_FactoryWarehouseHistoryItems));
        assertEquals("30 25 Less 5 units", shown(WarehouseTest.rowShowing(variance, R.id.rcl_FactoryWarehouseHistoryItems, "500ml")));

        pick(variance, R.id.sbt_FactoryWarehouseHistoryDateFrom, 7);
        pick(variance, R.id.sbt_FactoryWarehouseHistoryDateTo, 1);
        assertTrue(AppDriver.describe(variance), AppDriver.waitUntil(8000, () -> AppDriver.shows(variance, "No results found")));
        assertTrue(AppDriver.describe(variance), !AppDriver.shows(variance, "500ml"));
    }

    /** A variance row's issued and received units and its variance. */
    private static String shown(View row) {
        return ((TextView) row.findViewById(R.id.sct_EntStockItemViewIssuingUnitsValue)).getText() + " "
                + ((TextView) row.findViewById(R.id.sct_EntStockItemViewReceivedUnitsValue)).getText() + " "
                + ((TextView) row.findViewById(R.id.sct_EntStockItemVariantValue)).getText();
    }

    /** Presses a date button and picks the day so many days back on the date picker it opens. */
    private static void pick(Activity screen, int button, int daysBack) {
        screen.findViewById(button).performClick();
        java.time.LocalDate day = java.time.LocalDate.now().minusDays(daysBack);
        com.nortatra.uwanjani.UiSteps.pickDay(screen, day.getYear(), day.getMonthValue(), day.getDayOfMonth());
        AppDriver.waitUntil(2000, () -> false);
    }

    /** The Home's drawer entry, tapped as the user does, and the depot picked on the list modal it shows. */
    private Activity fromDrawer(String entry, String title, String depot) {
        assertTrue(AppDriver.describe(home), AppDriver.waitUntil(10000, () -> AppDriver.shows(home, "Issue or view stock reports")));
        Dialog shown = ShadowDialog.getLatestDialog();
        com.nortatra.uwanjani.UiSteps.drawer(home, entry);
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(3000, () -> ShadowDialog.getLatestDialog() != shown)
                && com.nortatra.uwanjani.UiSteps.shows(dialog().getWindow().getDecorView(), title));
        com.nortatra.uwanjani.UiSteps.pick(depot);
        return driver.follow(10000);
    }

    /** Returns: the depot's pending return is confirmed by the factory manager and its amount rejoins the factory's stock. */
    @Test
    public void confirmedWarehouseReturnRejoinsTheFactoryStock() {
        long before = factoryUnits();
        Activity returns = fromDrawer("Warehouse Returns", "Warehouse With Returns", "Nairobi Central Depot (1 returns)");
        assertEquals("FactoryWarehouseReturnsActivity", returns.getClass().getSimpleName());
        assertTrue(AppDriver.describe(returns), AppDriver.waitUntil(8000, () -> AppDriver.describe(returns).contains("500ml")));
        returns.findViewById(R.id.sbl_WarehouseConfirmReturnItemsProceed).performClick();
        // the confirmation lists the 20 returned
        assertEquals("20", com.nortatra.uwanjaniE.modules.inventory.InventoryTest.confirmed(R.id.sct_EntStockConfirmReturnTotal));
        signAndConfirm();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(8000, returns::isFinishing));
        assertEquals(before + 20, factoryUnits());
    }

    /**
     * Orders: a depot's unapproved order opens from the Home drawer's "Warehouse Orders" list, and the
     * confirmed order (24 of 1L) leaves the factory's stock, goes out to the depot and is no longer pending.
     */
    @Test
    public void warehouseOrderIsConfirmed() {
        long before = units(open(main(), "Thika Road Plant"), 1);
        Activity orders = fromDrawer("Warehouse Orders", "Warehouse With Orders", "Nairobi Central Depot (1 orders)");
        assertEquals("FactoryWarehouseOrdersActivity", orders.getClass().getSimpleName());
        assertTrue(AppDriver.describe(orders), AppDriver.waitUntil(8000, () -> AppDriver.describe(orders).contains("Issue Stock (Nairobi Central Depot)")
                && AppDriver.shows(orders, "1L") && AppDriver.shows(orders, "Mango juice")));
        AppDriver.views(orders.findViewById(R.id.rcl_FactoryWarehouseIssueItems), android.widget.CheckBox.class).stream()
                .filter(b -> b.getId() == R.id.cb_EntStockItemMultiSelect).findFirst().get().performClick();
        AppDriver.waitUntil(1000, () -> false);
        orders.findViewById(R.id.sbl_FactoryWarehouseIssueItemsProceed).performClick();
        signAndConfirm();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(8000, orders::isFinishing));
        assertEquals("Submitted successfully", AppDriver.lastToast());
        assertEquals(before - 24, units(open(main(), "Thika Road Plant"), 1));
        Activity history = open(open(main(), "Nairobi Central Depot"), "Issued");
        assertTrue(AppDriver.describe(history), AppDriver.waitUntil(8000, () -> AppDriver.describe(history).contains("Mango juice 1L")));
        Activity again = driver.start(orders.getIntent());
        assertTrue(AppDriver.describe(again), AppDriver.waitUntil(8000, () -> AppDriver.shows(again, "No items found in stock")));
    }

    /** Inventory: FactoryInventoryMainActivity (the inventory dashboard's factory key) lists the factory, which opens its inventory stock. */
    @Test
    public void factoryInventoryListsTheFactoryStock() {
        Activity main = driver.start(new Intent(AppDriver.app(), com.nortatra.uwanjaniE.modules.factory.inventory.activities.FactoryInventoryMainActivity.class));
        AppDriver.waitUntil(10000, () -> AppDriver.shows(main, "Thika Road Plant"));
        Activity single = open(main, "Thika Road Plant");
        assertEquals("FactoryInventorySingleActivity", single.getClass().getSimpleName());
        // the factory's catalog item of the seed, with its count (HolderInventoryStockItem binds it)
        assertTrue(AppDriver.describe(single), AppDriver.waitUntil(8000, () -> AppDriver.shows(single, "Display Fridge") && AppDriver.shows(single, "8")));
    }
}
