package com.nortatra.uwanjani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.nortatra.uwanjani.outlets.OutletAttendanceActivity;
import com.nortatra.uwanjani.outlets.SingleOutletActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job 4: outlets (check in and out, add and update, one outlet's page, the outlet maps). */
@RunWith(RobolectricTestRunner.class)
public class OutletsTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.useServer();
        AppDriver.freshProcess();
        FieldSteps.grantPermissions();
    }

    @Test
    public void checkInAndOutOfAnOutletFromHome() {
        FieldSteps.deviceAt(-1.2860, 36.8170);
        Activity home = driver.loggedIn("agent@demo.test", "agent123");
        int checkIns = FieldSteps.serverHistory().get("totalCheckIns").getAsInt();

        FieldSteps.tapOutlet(home, "Mama Njeri Shop");
        Activity outlet = driver.follow(5000);
        assertNotNull("the outlet's page did not open:\n" + AppDriver.describe(home), outlet);
        assertEquals(SingleOutletActivity.class, outlet.getClass());

        FieldSteps.button(outlet.getWindow().getDecorView(), "Check In").performClick();
        Dialog checkIn = FieldSteps.dialog();
        FieldSteps.button(checkIn.getWindow().getDecorView(), "Check In").performClick();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(10000, () -> AppDriver.lastToast().equals("Checked in")));
        assertEquals(checkIns + 1, FieldSteps.serverHistory().get("totalCheckIns").getAsInt());

        FieldSteps.button(outlet.getWindow().getDecorView(), "Check Out").performClick();
        Dialog checkOut = FieldSteps.dialog();
        FieldSteps.button(checkOut.getWindow().getDecorView(), "Check Out").performClick();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(10000, outlet::isFinishing));
        ShadowActivity shadow = shadowOf(outlet);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(1L, shadow.getResultIntent().getLongExtra(OutletAttendanceActivity.INTENT_OUTLET_ID_CHECKED_OUT, -1));
    }
}
