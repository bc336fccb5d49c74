package com.nortatra.uwanjaniE.modules.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dorbevan.controls.SabianButtonText;
import com.nortatra.uwanjani.AppDriver;
import com.nortatra.uwanjaniE.modules.inventory.activities.InventoryCustomerHomeActivity;
import com.nortatra.uwanjaniE.modules.inventory.activities.InventoryNewActivity;
import com.nortatra.uwanjaniE.modules.inventory.activities.issue.InventoryIssueMainActivity;
import com.nortatra.uwanjaniE.modules.inventory.activities.issue.InventoryIssueSalesActivity;
import com.nortatra.uwanjaniE.modules.inventory.activities.returns.InventoryReturnMainActivity;
import com.nortatra.uwanjaniE.modules.inventory.activities.returns.InventoryReturnSalesActivity;
import com.nortatra.uwanjaniE.modules.warehouse.inventory.activities.WarehouseInventorySingleActivity;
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

/** Job 17 (and job 16's warehouse inventory): the inventory officer's dashboard and what it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class InventoryTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.freshProcess();
    }

    @Test
    public void inventoryOfficerOpensWarehouseInventoryFromTheDashboard() {
        WarehouseTest.logIn(driver, "inventory@demo.test", "inventory123");
        // the Home's inventory tile starts InventoryDashboardActivity (inventory DashboardObserver)
        Activity dash = driver.start(new Intent(AppDriver.app(), InventoryDashboardActivity.class));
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
    }

    @Test
    public void stockistOpensTheCustomersWhoseInventoryTheyKeep() {
        WarehouseTest.logIn(driver, "stockist@demo.test", "stockist123");
        Activity dash = driver.start(new Intent(AppDriver.app(), InventoryDashboardActivity.class));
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
        form.findViewById(com.nortatra.uwanjani.R.id.btn_EntNewInventorySubmit).performClick();
        assertEquals("Please provide name", AppDriver.lastToast());
        ((SabianButtonText) form.findViewById(com.nortatra.uwanjani.R.id.sbt_EntNewInventoryName)).setText("Shelf Rack");
        ((SabianButtonText) form.findViewById(com.nortatra.uwanjani.R.id.sbt_EntNewInventoryCost)).setText("2500");
        ((SabianButtonText) form.findViewById(com.nortatra.uwanjani.R.id.sbt_EntNewInventoryCurrentStock)).setText("4");
        form.findViewById(com.nortatra.uwanjani.R.id.btn_EntNewInventorySubmit).performClick();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(8000, form::isFinishing));
        assertEquals("Submitted Successfully", AppDriver.lastToast());
    }

    @Test
    public void issuingAndReceivingListTheSalesPeopleAndCustomersAndOpenTheirInventory() {
        WarehouseTest.logIn(driver, "inventory@demo.test", "inventory123");
        Activity issue = driver.start(new Intent(AppDriver.app(), InventoryIssueMainActivity.class));
        // the sales people under the retail header, the customers under the vendor header
        WarehouseTest.items(issue, com.nortatra.uwanjani.R.id.rcl_EntInventoryUsersList);
        assertTrue(AppDriver.describe(issue), AppDriver.shows(issue, "Cynthia Wanjiru") && AppDriver.shows(issue, "Mama Njeri Shop"));
        AppDriver.click(issue, "Cynthia Wanjiru");
        Activity toSales = driver.follow(10000);
        assertEquals(InventoryIssueSalesActivity.class, toSales.getClass());
        assertTrue(AppDriver.describe(toSales), AppDriver.waitUntil(8000, () -> AppDriver.shows(toSales, "Branded Umbrella")));

        Activity receive = driver.start(new Intent(AppDriver.app(), InventoryReturnMainActivity.class));
        WarehouseTest.items(receive, com.nortatra.uwanjani.R.id.rcl_EntInventoryUsersList);
        AppDriver.click(receive, "Cynthia Wanjiru");
        Activity fromSales = driver.follow(10000);
        assertEquals(InventoryReturnSalesActivity.class, fromSales.getClass());
        assertTrue(AppDriver.describe(fromSales), AppDriver.waitUntil(8000, () -> AppDriver.shows(fromSales, "Branded Umbrella")));
    }

    @Test
    public void receivingFromASalesPersonTakesBackWhatTheyHoldButNoMore() {
        WarehouseTest.logIn(driver, "inventory@demo.test", "inventory123");
        Activity receive = driver.start(new Intent(AppDriver.app(), InventoryReturnMainActivity.class));
        WarehouseTest.items(receive, com.nortatra.uwanjani.R.id.rcl_EntInventoryUsersList);
        AppDriver.click(receive, "Cynthia Wanjiru");
        Activity fromSales = driver.follow(10000);
        AppDriver.waitUntil(8000, () -> AppDriver.shows(fromSales, "Branded Umbrella"));
        int list = com.nortatra.uwanjani.R.id.rcl_EntInventoryIssueItemsList;
        // she holds 2 umbrellas: 3 in good condition are refused
        ((SabianButtonText) WarehouseTest.rowShowing(fromSales, list, "Branded Umbrella").findViewById(com.nortatra.uwanjani.R.id.sbt_EntStockReturnTypeAmount)).setText("3");
        AppDriver.waitUntil(1500, () -> false);
        WarehouseTest.rowShowing(fromSales, list, "Branded Umbrella").findViewById(com.nortatra.uwanjani.R.id.cb_HolderInventoryReturnItem).performClick();
        AppDriver.waitUntil(1500, () -> false);
        fromSales.findViewById(com.nortatra.uwanjani.R.id.sbl_EntInventoryIssueItemsProceed).performClick();
        String refused = WarehouseTest.dialogText();
        assertTrue(refused + AppDriver.lastToast(), refused.contains("greater than the current stock"));
        ShadowDialog.getLatestDialog().dismiss();

        ((SabianButtonText) WarehouseTest.rowShowing(fromSales, list, "Branded Umbrella").findViewById(com.nortatra.uwanjani.R.id.sbt_EntStockReturnTypeAmount)).setText("1");
        AppDriver.waitUntil(1500, () -> false);
        fromSales.findViewById(com.nortatra.uwanjani.R.id.sbl_EntInventoryIssueItemsProceed).performClick();
        WarehouseTest.signAndConfirm();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(8000, fromSales::isFinishing));

        Activity again = driver.start(new Intent(AppDriver.app(), InventoryReturnMainActivity.class));
        WarehouseTest.items(again, com.nortatra.uwanjani.R.id.rcl_EntInventoryUsersList);
        AppDriver.click(again, "Cynthia Wanjiru");
        Activity after = driver.follow(10000);
        AppDriver.waitUntil(8000, () -> AppDriver.shows(after, "Branded Umbrella"));
        TextView held = WarehouseTest.rowShowing(after, list, "Branded Umbrella").findViewById(com.nortatra.uwanjani.R.id.sct_HolderInventoryReturnItemCurrentStock);
        assertEquals("1", held.getText().toString());
    }
}
