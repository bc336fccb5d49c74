package com.nortatra.uwanjaniE.modules.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
@org.robolectric.annotation.Config(qualifiers = "w400dp-h2000dp")
public class FactoryTest {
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

    /**
     * Job 18: the factory manager's list (FactoryMainActivity, opened from the enterprise home's
     * "factory" dashboard key) lists the factory and the warehouses; a warehouse opens its stock
     * page, whose bottom menu opens issue, issued history, returns and variance.
     */
    @Test
    public void factoryManagerReachesWarehouseScreens() {
        logIn(driver, "factory@demo.test", "factory123");
        Activity main = driver.start(new android.content.Intent(AppDriver.app(),
                com.nortatra.uwanjaniE.modules.factory.activities.FactoryMainActivity.class));
        AppDriver.waitUntil(10000, () -> AppDriver.describe(main).contains("\"Nairobi Central Depot\""));
        assertTrue(AppDriver.describe(main).contains("\"Thika Road Plant\""));
        click(main, "Nairobi Central Depot");
        Activity single = driver.follow(10000);
        assertEquals(com.nortatra.uwanjaniE.modules.factory.activities.warehouse.FactoryWarehouseSingleActivity.class, single.getClass());
        AppDriver.waitUntil(5000, () -> AppDriver.describe(single).contains("\"Variance\""));
        String[][] menu = {{"Issue Item", "FactoryWarehouseIssueActivity"}, {"Issued", "FactoryWarehouseHistoryActivity"},
                {"Returns", "FactoryWarehouseReturnsActivity"}, {"Variance", "FactoryWarehouseVariantsActivity"}};
        for (String[] m : menu) {
            click(single, m[0]);
            Activity next = driver.follow(10000);
            assertNotNull(m[0], next);
            assertEquals(m[1], next.getClass().getSimpleName());
            AppDriver.waitUntil(3000, () -> false);
            assertTrue(AppDriver.describe(next), AppDriver.describe(next).contains("(Nairobi Central Depot)"));
        }
    }
}
