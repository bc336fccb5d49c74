package com.nortatra.uwanjaniE.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.nortatra.uwanjani.AppDriver;
import com.nortatra.uwanjaniE.modules.sales.activities.warehouse.SalesWarehousesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 13: the enterprise Home a sales user reaches after log in, and the retail entry it offers. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseHomeTest {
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
    public void salesUserOpensRetailFromEnterpriseHome() {
        Activity home = driver.loggedIn("sales@demo.test", "sales123");
        assertEquals(Home.class, home.getClass());
        assertTrue(AppDriver.describe(home), AppDriver.waitUntil(10000, () -> AppDriver.shows(home, "Retail")));

        AppDriver.click(home, "Retail");
        Activity depots = driver.follow(10000);
        // The retail depot feature asks for a warehouse first: only the user's own are offered.
        assertEquals(SalesWarehousesActivity.class, depots.getClass());
        assertTrue(AppDriver.waitUntil(10000, () -> AppDriver.shows(depots, "Nairobi Central Depot")));
        assertFalse(AppDriver.shows(depots, "Westlands Depot"));
    }
}
