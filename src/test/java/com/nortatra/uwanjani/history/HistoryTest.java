package com.nortatra.uwanjani.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nortatra.uwanjani.AppDriver;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.UiSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9: the agent's history (attendance, audits, orders, outlets) from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private final AppDriver driver = new AppDriver();
    private android.net.NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        AppDriver.freshProcess();
        network = connectivity().getActiveNetworkInfo();
    }

    @After
    public void tearDown() {
        shadowOf(connectivity()).setActiveNetworkInfo(network);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private Activity openHistory() {
        Activity home = driver.loggedIn("agent@demo.test", "agent123");
        UiSteps.drawer(home, "History");
        Activity history = driver.follow(10000);
        assertNotNull("History opens nothing", history);
        assertEquals(HistoryActivity.class, history.getClass());
        return history;
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static int count(Activity history, String tile) {
        String shown = UiSteps.tile(root(history), tile);
        return shown == null ? -1 : Integer.parseInt(shown);
    }

    /** The seeded report (check-ins and orders of past days) has arrived. */
    private static boolean loaded(Activity history) {
        return count(history, "Check Ins") > 0;
    }

    @Test
    public void agentSeesHisCountsAndOpensHisCheckIns() {
        Activity history = openHistory();
        assertTrue(AppDriver.describe(history), AppDriver.waitUntil(8000, () -> loaded(history)));
        assertTrue(count(history, "Check Outs") >= 1);
        assertTrue(count(history, "Audits") >= 1);
        // Orders and wins add up each entry's counts (3 + 2 orders, 1 + 0 wins), not the entries.
        assertEquals("5", UiSteps.tile(root(history), "Orders"));
        RecyclerView grid = history.findViewById(R.id.rcl_HistoryItems);
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        AppDriver.waitUntil(1000, () -> UiSteps.tile(root(history), "Wins") != null);
        assertEquals("1", UiSteps.tile(root(history), "Wins"));
        grid.scrollToPosition(0);
        AppDriver.waitUntil(1000, () -> UiSteps.tile(root(history), "Check Ins") != null);

        int shown = count(history, "Check Ins");
        UiSteps.tapTile(root(history), "Check Ins");
        Activity checkIns = driver.follow(5000);
        assertEquals(AttendanceHistoryActivity.class, checkIns.getClass());
        RecyclerView list = checkIns.findViewById(R.id.rcl_HistoryCheckInList);
        assertEquals(shown, list.getAdapter().getItemCount());
    }

    @Test
    public void routeFilterOffersAllRegionsAndShowsTheChoice() {
        Activity history = openHistory();
        AppDriver.waitUntil(8000, () -> loaded(history));

        UiSteps.tapOption(root(history), "Route");
        UiSteps.pick("All Regions");
        AppDriver.waitUntil(2000, () -> "All Regions".equals(UiSteps.option(root(history), "Route")));
        assertEquals("All Regions", UiSteps.option(root(history), "Route"));

        // The list is rebuilt from the report, so a second opening offers "All Regions" once.
        AppDriver.waitUntil(5000, () -> loaded(history));
        UiSteps.tapOption(root(history), "Route");
        UiSteps.pick("Westlands");
        AppDriver.waitUntil(2000, () -> "Westlands".equals(UiSteps.option(root(history), "Route")));
        assertEquals("Westlands", UiSteps.option(root(history), "Route"));
    }

    @Test
    public void withoutNetworkTheReportOffersRetry() {
        Activity home = driver.loggedIn("agent@demo.test", "agent123");
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        UiSteps.drawer(home, "History");
        Activity history = driver.follow(10000);
        AppDriver.waitUntil(2000, () -> false);
        assertEquals("0", UiSteps.tile(root(history), "Check Ins"));

        shadowOf(connectivity()).setActiveNetworkInfo(network);
        UiSteps.answer("Retry");
        assertTrue(AppDriver.waitUntil(8000, () -> loaded(history)));
    }
}
