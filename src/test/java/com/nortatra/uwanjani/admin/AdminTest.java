/*
 * Tests the admin home's report tiles and filter chips. Every test begins with adminHome, which
 * logs in as admin and answers the welcome dialog. It then confirms that today's report shows 0
 * check-ins and moves the From Date filter back until check-ins appear. chip scrolls the chip row
 * until the named option is bound and taps it. checkIns reads the Check Ins tile's number, giving
 * -1 while the tile is not shown, so the waits can tell a report not yet loaded from an empty one.
 * The tests then change the user, route and outlet filters and watch the count drop to zero or
 * rise again.
 */
package com.nortatra.uwanjani.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nortatra.uwanjani.AppDriver;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.UiSteps;
import com.nortatra.uwanjani.history.AttendanceHistoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The admin home, its report tiles and its user, region and outlet filters. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.freshProcess();
    }

    /**
     * Logs the admin in and answers the welcome question with Yes; today's report holds none of the seeded
     * check-ins (2025-03-03), so the From Date picker goes back to their day. Returns the loaded admin home.
     */
    private Activity adminHome() {
        Activity home = driver.loggedIn("admin@demo.test", "admin123");
        assertEquals(AdminHomeActivity.class, home.getClass());
        UiSteps.answer("Yes");
        // The condition is not expected to hold, since today's count is 0. This gives the report
        // up to 3000 ms to load before that 0 is asserted.
        AppDriver.waitUntil(3000, () -> checkIns(home) > 0);
        assertEquals(0, checkIns(home));
        chip(home, "From Date");
        UiSteps.pickDay(home, 2025, 3, 3);
        assertTrue(AppDriver.describe(home), AppDriver.waitUntil(8000, () -> checkIns(home) > 0));
        return home;
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Taps a filter chip, scrolling the chip row to it as a user swipes. */
    private static void chip(Activity home, String title) {
        RecyclerView chips = home.findViewById(R.id.rcl_HistorySelectOptions);
        // Tries each chip position in turn, idling the main looper after each scroll so the chip
        // there is bound before it is searched for.
        for (int i = 0; i < chips.getAdapter().getItemCount(); i++) {
            chips.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            if (UiSteps.option(chips, title) != null) {
                UiSteps.tapOption(chips, title);
                return;
            }
        }
        throw new AssertionError("no filter " + title);
    }

    private static int checkIns(Activity home) {
        String shown = UiSteps.tile(root(home), "Check Ins");
        // -1 stands for no tile shown, which none of the waits treats as loaded. Integer.parseInt
        // throws if the tile shows anything other than a whole number.
        return shown == null ? -1 : Integer.parseInt(shown);
    }

    @Test
    public void adminLoadsTheReportsAndOpensTheCheckIns() {
        Activity home = adminHome();
        int shown = checkIns(home);

        UiSteps.tapTile(root(home), "Check Ins");
        Activity list = driver.follow(8000);
        assertNotNull("the Check Ins tile opens nothing", list);
        assertEquals(AttendanceHistoryActivity.class, list.getClass());
        // The opened list holds one row per check-in counted on the tile.
        assertEquals(shown, ((RecyclerView) list.findViewById(R.id.rcl_HistoryCheckInList)).getAdapter().getItemCount());
    }

    @Test
    public void userFilterNarrowsTheReportToThatUser() {
        Activity home = adminHome();

        chip(home, "User");
        // The condition never holds, so the user list modal gets the full 5000 ms to load before
        // an entry is picked.
        AppDriver.waitUntil(5000, () -> false);
        UiSteps.pick("Brian Kamau");
        // A user with none of the seeded check-ins brings the count to 0, and the next pick brings
        // it back above 0, showing that the filter is applied both ways.
        assertTrue(AppDriver.waitUntil(8000, () -> checkIns(home) == 0));

        chip(home, "User");
        AppDriver.waitUntil(5000, () -> false);
        UiSteps.pick("Amina Otieno");
        assertTrue(AppDriver.waitUntil(8000, () -> checkIns(home) > 0));
    }

    @Test
    public void outletFilterAsksForARouteFirst() {
        Activity home = adminHome();

        chip(home, "Outlet");
        AppDriver.waitUntil(500, () -> false);
        // With no route chosen, the Outlet chip only shows this toast.
        assertEquals("Please select route", UiSteps.toast());

        // The route narrows the report: the seeded check-ins are at a Nairobi CBD outlet.
        chip(home, "Route");
        AppDriver.waitUntil(5000, () -> false);
        UiSteps.pick("Westlands");
        assertTrue(AppDriver.waitUntil(8000, () -> checkIns(home) == 0));
        chip(home, "Route");
        AppDriver.waitUntil(5000, () -> false);
        UiSteps.pick("Nairobi CBD");
        assertTrue(AppDriver.waitUntil(8000, () -> checkIns(home) > 0));
        // With a route chosen, the Outlet chip now offers that route's outlets.
        chip(home, "Outlet");
        AppDriver.waitUntil(5000, () -> false);
        UiSteps.pick("Mama Njeri Shop");
        assertTrue(AppDriver.describe(home), AppDriver.waitUntil(3000, () -> UiSteps.shows(root(home), "Mama Njeri Shop")));
    }
}
