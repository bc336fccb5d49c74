/*
 * Robolectric tests drive the factory inventory screens as a factory user, logged in before each
 * test. In the first test, new stock added through a row's dialog and the cart screen raises the
 * factory's fridge count. In the second, a depot issues fridges from the factory and then returns
 * one. The checks mostly read a count first, act, then reopen the page and compare, so they work
 * whatever stock the server starts with. The helpers chain together: page opens the factory list,
 * clicks a named entry and follows to its page, fridges reads the fridge count there, and open
 * starts an issue or receive screen from that page.
 */
package com.nortatra.uwanjaniE.modules.factory.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Spinner;

import com.dorbevan.controls.SabianButtonText;
import com.nortatra.uwanjani.AppDriver;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.UiSteps;
import com.nortatra.uwanjaniE.modules.factory.inventory.activities.FactoryInventoryMainActivity;
import com.nortatra.uwanjaniE.modules.factory.inventory.activities.FactoryInventoryNewStockActivity;
import com.nortatra.uwanjaniE.modules.factory.inventory.activities.warehouses.FactoryInventoryWarehouseIssueActivity;
import com.nortatra.uwanjaniE.modules.factory.inventory.activities.warehouses.FactoryInventoryWarehouseReturnActivity;
import com.nortatra.uwanjaniE.modules.inventory.InventoryTest;
import com.nortatra.uwanjaniE.modules.warehouse.WarehouseTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The factory manager's factory inventory (new stock) and a warehouse's issue from and return to the factory. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class FactoryInventoryTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.freshProcess();
        // The session made here is what every screen opened later relies on; no test logs in
        // again.
        driver.loggedIn("factory@demo.test", "factory123");
    }

    /** The inventory page of a factory or warehouse, opened from FactoryInventoryMainActivity as the inventory dashboard's factory key starts it. */
    private Activity page(String name) {
        Activity main = driver.start(new Intent(AppDriver.app(), FactoryInventoryMainActivity.class));
        // The list loads in the background, so the entry is clicked only once it is shown, within
        // 10 s.
        AppDriver.waitUntil(10000, () -> AppDriver.shows(main, name));
        AppDriver.click(main, name);
        Activity page = driver.follow(10000);
        // The condition never holds, so this is a plain 3 s pause that lets the page load its
        // items before callers read counts from it.
        AppDriver.waitUntil(3000, () -> false);
        return page;
    }

    private static int fridges(Activity page) {
        // Reads the current-units text on the fridge row and parses it as an int, so a blank or
        // non-numeric value fails the test with NumberFormatException.
        return Integer.parseInt(InventoryTest.shown(page, R.id.rcl_InventoryItems, "Display Fridge", R.id.sct_EntStockItemViewCurrentUnitsValue));
    }

    private Activity open(Activity page, String key) {
        AppDriver.click(page, key);
        Activity next = driver.follow(10000);
        // Waiting for the fridge row makes sure the next screen's list has loaded before issue or
        // count touch its rows.
        AppDriver.waitUntil(8000, () -> AppDriver.shows(next, "Display Fridge"));
        return next;
    }

    /** A row's "Add Stock" puts new stock in the cart (no more than the catalog item's 20); the cart's screen adds it to the factory. */
    @Test
    public void newStockRaisesTheFactoryInventory() {
        Activity factory = page("Thika Road Plant");
        // The count before is kept so that the end check is before + 2, whatever the server held
        // at the start.
        int before = fridges(factory);
        // Clicks the first action container in the page's layout, the fridge row's Add Stock, and
        // then waits for the dialog it opens.
        factory.findViewById(R.id.ll_EntStockItemActionContainer).performClick();
        AppDriver.waitUntil(3000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog add = ShadowDialog.getLatestDialog();
        ((Spinner) add.findViewById(R.id.spn_HolderInventoryIssueItemCondition)).setSelection(1);
        // The spinner above is set to position 1, the Good condition, as InventoryTest.issue also
        // does.
        SabianButtonText quantity = add.findViewById(R.id.sbt_HolderInventoryIssueItemQuantity);
        // 21 is one over the catalog item's 20, so Add must be refused with the toast below, and
        // the dialog stays open for a second try.
        quantity.setText("21");
        AppDriver.waitUntil(1000, () -> false);
        UiSteps.answer("Add");
        assertEquals("Display Fridge has only 20 in stock.", AppDriver.lastToast());
        // The same dialog, now within the limit: 2 go to the cart.
        quantity.setText("2");
        UiSteps.answer("Add");
        AppDriver.waitUntil(1000, () -> false);

        // The counter icon on the page's menu opens the cart, which must be the new stock screen.
        factory.findViewById(R.id.ibv_LayoutMenuImageCounter).performClick();
        Activity newStock = driver.follow(5000);
        assertEquals(FactoryInventoryNewStockActivity.class, newStock.getClass());
        AppDriver.waitUntil(5000, () -> AppDriver.shows(newStock, "Display Fridge"));
        newStock.findViewById(R.id.sbl_EntInventoryIssueItemsProceed).performClick();
        // the 2 added, not the 8 held
        assertEquals(WarehouseTest.dialogText(), "2", InventoryTest.confirmed(R.id.sct_HolderInventoryIssueConfirmItemQuantity));
        // Signing and confirming commits the stock; the screen finishing is the sign of success,
        // and the last toast explains a failure.
        WarehouseTest.signAndConfirm();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(8000, newStock::isFinishing));
        // page() reopens the list, so the count is fresh from the server; for example 8 before
        // gives 10.
        assertEquals(before + 2, fridges(page("Thika Road Plant")));
    }

    /** A warehouse's "Issue Items" takes stock from the factory picked (not more than it holds); "Receive Items" sends it back. */
    @Test
    public void warehouseIssuedFromTheFactoryAndReturned() {
        // The factory's own count bounds the issue: asking for one more than it holds must be
        // refused.
        int factoryHeld = fridges(page("Thika Road Plant"));
        Activity depot = page("Nairobi Central Depot");
        int held = fridges(depot);
        Activity issue = open(depot, "Issue Items");
        assertEquals(FactoryInventoryWarehouseIssueActivity.class, issue.getClass());
        // The selector opens a list modal; the factory has to be picked before any issue is sent.
        issue.findViewById(R.id.sbt_EntFactoryInventorySelectFactory).performClick();
        InventoryTest.pick("Thika Road Plant");
        InventoryTest.issue(issue, "Display Fridge", String.valueOf(factoryHeld + 1));
        String refused = WarehouseTest.dialogText();
        assertTrue(refused, refused.contains("Stock unavailable"));
        // Dismissing the refusal lets the same screen retry with 3.
        ShadowDialog.getLatestDialog().dismiss();
        InventoryTest.issue(issue, "Display Fridge", "3");
        WarehouseTest.signAndConfirm();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(8000, issue::isFinishing));
        // The 3 moved both ways: for example, a depot at 4 and a factory at 10 become 7 and 7.
        assertEquals(held + 3, fridges(page("Nairobi Central Depot")));
        assertEquals(factoryHeld - 3, fridges(page("Thika Road Plant")));

        // Returning 1 from the depot leaves the factory at factoryHeld - 3 + 1, which is the
        // factoryHeld - 2 checked at the end.
        Activity back = open(page("Nairobi Central Depot"), "Receive Items");
        assertEquals(FactoryInventoryWarehouseReturnActivity.class, back.getClass());
        back.findViewById(R.id.sbt_EntFactoryInventorySelectFactory).performClick();
        InventoryTest.pick("Thika Road Plant");
        // count types 1 into the Good amount, ticks the return box and presses proceed.
        InventoryTest.count(back, "Display Fridge", "1", R.id.cb_HolderInventoryReturnItem);
        WarehouseTest.signAndConfirm();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(8000, back::isFinishing));
        assertEquals(factoryHeld - 2, fridges(page("Thika Road Plant")));
    }
}
