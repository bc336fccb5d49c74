package com.nortatra.uwanjaniE.modules.merchandisers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.nortatra.uwanjani.AppDriver;
import static com.nortatra.uwanjani.AppDriver.click;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 20: merchandisers. */
@RunWith(RobolectricTestRunner.class)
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
    public void explore() {
        Activity home = driver.loggedIn("merchandiser@demo.test", "merch123");
        AppDriver.waitUntil(5000, () -> false);
        System.out.println(AppDriver.describe(home));
        click(home, "Merchandising");
        Activity main = driver.follow(10000);
        assertNotNull(main);
        AppDriver.waitUntil(5000, () -> false);
        System.out.println(AppDriver.describe(main));
        System.out.println("TOAST " + AppDriver.lastToast());
    }
}
