package com.nortatra.uwanjaniE.modules.merchandisers;

import static com.nortatra.uwanjani.AppDriver.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.nortatra.uwanjani.AppDriver;
import com.nortatra.uwanjaniE.modules.merchandisers.activities.MerchandiserMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 20: the merchandiser's customers and their audits. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class MerchandisersTest {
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
    public void merchandiserOpensTheirCustomers() {
        Activity home = driver.loggedIn("merchandiser@demo.test", "merch123");
        assertTrue(AppDriver.describe(home), AppDriver.waitUntil(10000, () -> AppDriver.shows(home, "Merchandising")));
        click(home, "Merchandising");
        Activity main = driver.follow(10000);
        assertEquals(MerchandiserMainActivity.class, main.getClass());
        assertTrue(AppDriver.describe(main), AppDriver.waitUntil(15000, () -> AppDriver.shows(main, "Mama Njeri Shop")));
    }
}
