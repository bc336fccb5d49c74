package com.nortatra.uwanjaniE.modules.vendors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.nortatra.uwanjani.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VendorsTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppDriver.useServer();
        AppDriver.freshProcess();
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACTIVITY_RECOGNITION,
                Manifest.permission.CAMERA);
    }

    static void click(Activity a, String text) {
        for (TextView t : AppDriver.views(a.getWindow().getDecorView(), TextView.class)) {
            if (text.contentEquals(t.getText())) {
                View v = t;
                while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
                if (v != null) { v.performClick(); return; }
            }
        }
        throw new AssertionError("no clickable " + text + "\n" + AppDriver.describe(a));
    }

    /** Logs in through LoginActivity; returns the intent of the screen the app opens next. */
    static android.content.Intent logIn(AppDriver driver, String user, String password) {
        Activity login = driver.start(new android.content.Intent(AppDriver.app(), com.nortatra.uwanjani.LoginActivity.class));
        AppDriver.logIn(login, user, password);
        android.content.Intent[] n = new android.content.Intent[1];
        AppDriver.waitUntil(15000, () -> (n[0] = shadowOf(AppDriver.app()).getNextStartedActivity()) != null);
        assertNotNull("no screen after log in: " + AppDriver.lastToast(), n[0]);
        return n[0];
    }

    @Test
    public void explore() {
        logIn(driver, "vendor@demo.test", "vendor123");
        // the intent CustomerActionObserver builds for a vendor customer
        android.content.Intent open = new android.content.Intent(AppDriver.app(), com.nortatra.uwanjaniE.modules.vendors.activities.VendorSingleActivity.class);
        open.putExtra("intentCustomerID", 4L);
        open.putExtra("intentCustomerName", "Kamau Street Vendor");
        Activity single = driver.start(open);
        AppDriver.waitUntil(8000, () -> false);
        System.out.println(AppDriver.describe(single));
        System.out.println("TOAST " + AppDriver.lastToast());
    }
}
