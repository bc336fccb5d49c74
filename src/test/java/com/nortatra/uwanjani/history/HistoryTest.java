/*
 * Tests the agent's History screen and the lists it opens. openHistory logs in, opens History from
 * the drawer, checks that today's report shows 0 check-ins and moves the Date option to the seeded
 * day. The tests then wait for loaded, which becomes true once the Check Ins tile shows a count
 * above 0. openTile scrolls the tile grid until the named tile is bound, taps it and returns the
 * activity it opens. setUp saves the active network info and tearDown restores it, because one
 * test clears it to reach the retry path.
 */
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

import com.dorbevan.modals.grid.SabianGridModal;
import com.nortatra.uwanjani.AppDriver;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.UiSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The agent's history (attendance, audits, orders, outlets) from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private final AppDriver driver = new AppDriver();
    /**
     * The network info as it was before the test, restored in tearDown.
     */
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
        // Today's report holds none of the seeded records (2025-03-03): the Date option goes back to their day.
        AppDriver.waitUntil(3000, () -> loaded(history));
        // The wait above ends on its timeout, because today's count is 0 and loaded needs more
        // than 0.
        assertEquals(0, count(history, "Check Ins"));
        seededDay(history);
        return history;
    }

    private static void seededDay(Activity history) {
        UiSteps.tapOption(root(history), "Date");
        UiSteps.pickDay(history, 2025, 3, 3);
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static int count(Activity history, String tile) {
        String shown = UiSteps.tile(root(history), tile);
        // Gives -1 while the tile is not shown, so loaded stays false until the tile exists and
        // shows a positive count.
        return shown == null ? -1 : Integer.parseInt(shown);
    }

    /** The seeded report (check-ins and orders of past days) has arrived. */
    private static boolean loaded(Activity history) {
        return count(history, "Check Ins") > 0;
    }

    @Test
    public void agentSeesHisCountsAndOpensHisCheckIns() {
        Activity history = openHistory();
        // openHistory only picks the seeded day, so the test waits here for that report to arrive.
        assertTrue(AppDriver.describe(history), AppDriver.waitUntil(8000, () -> loaded(history)));
        assertTrue(count(history, "Check Outs") >= 1);
        assertTrue(count(history, "Audits") >= 1);
        // Orders and wins add up each entry's counts (3 + 2 orders, 1 + 0 wins), not the entries.
        assertEquals("5", UiSteps.tile(root(history), "Orders"));
        RecyclerView grid = history.findViewById(R.id.rcl_HistoryItems);
        // The grid is scrolled to its last tile so Wins is bound, then back to the top so Check
        // Ins is bound again.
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
        // The opened list holds one row per check-in counted on the tile.
        assertEquals(shown, list.getAdapter().getItemCount());
        assertTrue(AppDriver.waitUntil(3000, () -> AppDriver.shows(checkIns, "Owner: Njeri Wambui") && AppDriver.shows(checkIns, "Phone: 0711000001")));
    }

    @Test
    public void routeFilterOffersAllRegionsAndShowsTheChoice() {
        Activity history = openHistory();
        AppDriver.waitUntil(8000, () -> loaded(history));

        UiSteps.tapOption(root(history), "Route");
        UiSteps.pick("All Regions");
        // The chosen route's name becomes the value shown under the Route option.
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
        // The network is cut after login, so only the history request runs without a connection.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        UiSteps.drawer(home, "History");
        Activity history = driver.follow(10000);
        AppDriver.waitUntil(2000, () -> false);
        // Without a network the Check Ins tile is still shown, with 0.
        assertEquals("0", UiSteps.tile(root(history), "Check Ins"));
        seededDay(history);

        // The network comes back before Retry, so the retried request can load the seeded day.
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        // Taps Retry on the latest dialog, the one the failed request left open.
        UiSteps.answer("Retry");
        assertTrue(AppDriver.waitUntil(8000, () -> loaded(history)));
    }

    /**
     * Joins the text of each TextView in the dialog, one per line, so the checks can look for
     * substrings.
     */
    private static String texts(android.app.Dialog dialog) {
        StringBuilder out = new StringBuilder();
        for (android.widget.TextView t : AppDriver.views(dialog.getWindow().getDecorView(), android.widget.TextView.class))
            out.append(t.getText()).append('\n');
        return out.toString();
    }

    private Activity openTile(Activity history, String tile) {
        RecyclerView grid = history.findViewById(R.id.rcl_HistoryItems);
        // Scrolls one position at a time until the tile is bound or the grid runs out. If it never
        // appears, tapTile below throws.
        for (int i = 0; UiSteps.tile(root(history), tile) == null && i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            AppDriver.waitUntil(300, () -> UiSteps.tile(root(history), tile) != null);
        }
        UiSteps.tapTile(root(history), tile);
        Activity opened = driver.follow(5000);
        assertNotNull(tile + " opens nothing", opened);
        // Gives the opened activity 500 ms to fill its list before the caller counts rows.
        AppDriver.waitUntil(500, () -> false);
        return opened;
    }

    @Test
    public void auditsListTheirProductsAndCompetitors() {
        Activity history = openHistory();
        assertTrue(AppDriver.waitUntil(8000, () -> loaded(history)));
        Activity audits = openTile(history, "Audits");
        assertEquals(AuditHistoryActivity.class, audits.getClass());
        RecyclerView list = audits.findViewById(R.id.rcl_HistoryAuditList);
        // Only audits holding product audits are listed (an audit sent empty is left out).
        assertEquals(1, list.getAdapter().getItemCount());

        // The audits area of the only row opens a grid modal listing that audit's products.
        list.findViewById(R.id.ll_HolderHistoryAuditAudits).performClick();
        android.app.Dialog grid = ShadowDialog.getLatestDialog();
        assertTrue(grid instanceof SabianGridModal);
        String shown = texts(grid);
        assertTrue(shown, shown.contains("Audits( Mama Njeri Shop )") && shown.contains("Mango juice") && shown.contains("1L"));

        list.findViewById(R.id.ll_HolderHistoryAuditCompetitors).performClick();
        // The competitors may arrive after the tap, so the test waits for the latest dialog's text
        // to name the competitor product.
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(2000, () -> texts(ShadowDialog.getLatestDialog()).contains("Tropical Mango")));
    }

    @Test
    public void ordersAndWinsListOnlyEntriesWithThemAndNewOutletsAreListed() {
        Activity history = openHistory();
        assertTrue(AppDriver.waitUntil(8000, () -> loaded(history)));
        Activity orders = openTile(history, "Orders");
        assertEquals(OrderHistoryActivity.class, orders.getClass());
        RecyclerView list = orders.findViewById(R.id.rcl_HistoryAuditList);
        assertEquals(2, list.getAdapter().getItemCount());
        // getChildAt(0) is the first row bound in the list; its audits area opens that order's
        // products.
        list.getChildAt(0).findViewById(R.id.ll_HolderHistoryAuditAudits).performClick();
        String shown = texts(ShadowDialog.getLatestDialog());
        assertTrue(shown, shown.contains("Orders( Mama Njeri Shop )") && shown.contains("500ml") && shown.contains("12"));

        // Wins share the screen: only the order with a win is listed, and it shows its wins.
        Activity wins = openTile(history, "Wins");
        // Wins opens the same kind of list screen as orders, and the action bar title tells them
        // apart.
        assertEquals("Wins History", ((androidx.appcompat.app.AppCompatActivity) wins).getSupportActionBar().getTitle());
        RecyclerView winList = wins.findViewById(R.id.rcl_HistoryAuditList);
        assertEquals(1, winList.getAdapter().getItemCount());
        winList.findViewById(R.id.ll_HolderHistoryAuditCompetitors).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Salted potato crisps"));

        Activity outlets = openTile(history, "New Outlets");
        assertEquals(OutletHistoryActivity.class, outlets.getClass());
        RecyclerView outletList = outlets.findViewById(R.id.rcl_HistoryOutletList);
        // The row count must match the New Outlets tile, read from the history screen after the
        // list has opened.
        assertEquals(count(history, "New Outlets"), outletList.getAdapter().getItemCount());
        assertTrue(AppDriver.waitUntil(2000, () -> UiSteps.shows(outletList, "City Supermarket")));
    }
}
