package com.nortatra.uwanjaniE.modules.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.nortatra.uwanjani.AppDriver;
import com.nortatra.uwanjaniE.modules.inventory.activities.InventoryDashboardActivity;
import com.nortatra.uwanjaniE.modules.warehouse.WarehouseTest;
import com.nortatra.uwanjaniE.modules.warehouse.inventory.activities.WarehouseSalesInventoryMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 17 (and job 16's warehouse inventory): the inventory officer's dashboard and what it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class InventoryTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.useServer();
        AppDriver.freshProcess();
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACTIVITY_RECOGNITION,
                Manifest.permission.CAMERA);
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
    }
}
