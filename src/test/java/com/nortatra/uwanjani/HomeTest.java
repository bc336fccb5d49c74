/*
 * Robolectric tests that log in as the seeded agent, wait for Home's outlet list, then drive
 * search, sort, pull-to-refresh, the drawer, the app menu, log out and the reset-password screen.
 * They check the list's adapter contents, dialogs, toasts and the next screen. setUp picks the
 * server with AppDriver.useServer and saves the uwanjani.server property before
 * AppDriver.freshProcess. restoreServer puts the property back after each test, because tests that
 * change what the server keeps call ownServer to point the app at a freshly seeded one. Most
 * checks read the ListAdapter's current list rather than rendered rows, so they see the submitted
 * data; outside a search its first item is a DashboardStatus header.
 */
package com.nortatra.uwanjani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevan.controls.SabianFloatLabel;
import com.dorbevan.modals.SabianListModal;
import com.nortatra.uwanjani.adapters.drawer.models.DrawerMenuItem;
import com.nortatra.uwanjani.adapters.home.models.DashboardStatus;
import com.nortatra.uwanjani.helpers.NortatraHelper;
import com.nortatra.uwanjani.structures.SabianOutlet;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubs.server.UwanjaniServer;

/** Home (outlet list, search, sort, sync, drawer and app menus), log out and reset password. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /** Outlets seeded in the plain user's regions (stubs/data/seed.json), oldest first. */
    private static final List<String> SEEDED = List.of("Mama Njeri Shop", "City Supermarket", "Westlands Wholesalers");
    /**
     * Every helper here that opens, starts or follows a screen goes through this one driver.
     */
    private final AppDriver driver = new AppDriver();
    /**
     * The server address in effect before the test. It is put back afterwards so an ownServer swap
     * cannot leak into later tests.
     */
    private String sharedServer;

    @Before
    public void setUp() throws Exception {
        AppDriver.useServer();
        // Read after useServer, so the saved address is the one in effect once that call has run.
        sharedServer = System.getProperty("uwanjani.server");
        AppDriver.freshProcess();
    }

    @After
    public void restoreServer() {
        System.setProperty("uwanjani.server", sharedServer);
    }

    /** A freshly seeded server for a test that changes what the server keeps. */
    private static String ownServer() throws IOException {
        // Each call starts a new seeded server, so outlets one test adds are never seen by
        // another. The property stays pointed at it until restoreServer.
        String base = UwanjaniServer.start();
        System.setProperty("uwanjani.server", base);
        return base;
    }

    private Home home() {
        // The first screen after logging in as the plain agent must be Home, otherwise the test
        // fails showing the class it got.
        Activity screen = driver.loggedIn("agent@demo.test", "agent123");
        assertEquals(Home.class, screen.getClass());
        Home home = (Home) screen;
        // The latest alert's title and message go into the failure text, so a login or load error
        // is visible.
        assertNotNull("Home shows no list: " + dialogText(), home.findViewById(R.id.rcl_HomeContentList));
        // Waits up to 15 s for all seeded outlets and for the app menu. search and sortBy both
        // need appMenu's menu. Extra outlets may also be present, since only containsAll is
        // checked.
        assertTrue("outlets not listed: " + AppDriver.describe(home), AppDriver.waitUntil(15000,
                () -> outlets(home).containsAll(SEEDED) && home.appMenu.getMenu() != null));
        return home;
    }

    private static List<Object> shown(Home home) {
        RecyclerView list = home.findViewById(R.id.rcl_HomeContentList);
        // Copies the adapter's current list so callers can filter or compare it freely. Items may
        // be outlets or the DashboardStatus header, and the cast assumes the adapter is a
        // ListAdapter.
        return new ArrayList<>(((ListAdapter<?, ?>) list.getAdapter()).getCurrentList());
    }

    private static List<String> outlets(Home home) {
        List<String> names = new ArrayList<>();
        // Keeps outlet names only, in list order, skipping the header and any other item type.
        for (Object item : shown(home)) if (item instanceof SabianOutlet) names.add(((SabianOutlet) item).name);
        return names;
    }

    private static void search(Home home, String query) {
        MenuItem item = home.appMenu.getMenu().findItem(R.id.action_search);
        // The search action is expanded first so its SearchView is live. setQuery with submit
        // false only changes the text, and the tests then wait for the list to follow it.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, false);
    }

    private static void sortBy(Home home, String title) {
        // Menu item 1019 must open a dialog whose first ListView holds SabianListModal items
        // titled with the sort names.
        shadowOf(home).clickMenuItem(1019);
        ListView list = AppDriver.views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
        // Clicks the first row whose title matches exactly, passing the index as both position and
        // id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((SabianListModal.ListItem) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no sort " + title);
    }

    private static AlertDialog modal() {
        // Waits up to 5 s for a showing alert, but returns the latest one regardless. Callers may
        // therefore get null or a hidden dialog if none showed.
        AppDriver.waitUntil(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String dialogText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Empty when no alert has appeared yet.
        return d == null ? "" : shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
    }

    /** The text of the app's last message (SabianToast shows it as the toast's view). */
    private static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        // Empty unless the latest toast exists and its view is a TextView.
        return t == null || !(t.getView() instanceof TextView) ? "" : ((TextView) t.getView()).getText().toString();
    }

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // Only rows the RecyclerView has bound exist as views, so only their texts are collected.
        for (TextView t : AppDriver.views(root, TextView.class)) out.add(t.getText().toString());
        return out;
    }

    @Test
    public void homeListsTheUsersOutlets() {
        Home home = home();
        List<String> seeded = outlets(home);
        // retainAll drops outlets that are not seeded and keeps list order. SEEDED is oldest
        // first, so the expected order is its reverse.
        seeded.retainAll(SEEDED);
        assertEquals("newest first", List.of("Westlands Wholesalers", "City Supermarket", "Mama Njeri Shop"), seeded);
        assertTrue(shown(home).get(0) instanceof DashboardStatus);
        RecyclerView list = home.findViewById(R.id.rcl_HomeContentList);
        // Scrolling to the last position makes the list bind its last row. The oldest outlet's
        // text must then appear among the views within 2 s.
        list.scrollToPosition(shown(home).size() - 1);
        String oldest = outlets(home).get(outlets(home).size() - 1);
        assertTrue(AppDriver.waitUntil(2000, () -> texts(list).contains(oldest)));
    }

    @Test
    public void searchNarrowsTheList() {
        Home home = home();
        // The lowercase query must still find "Mama Njeri Shop" as the only outlet, so the match
        // here ignores case.
        search(home, "njeri");
        assertTrue(AppDriver.waitUntil(5000, () -> outlets(home).equals(List.of("Mama Njeri Shop"))));
    }

    @Test
    public void searchWithoutMatchShowsNoResultsAndEmptyQueryRestoresAll() {
        Home home = home();
        // Taken before searching so the restored list is compared item for item, order included.
        List<String> all = outlets(home);
        search(home, "no such outlet");
        assertTrue(AppDriver.waitUntil(5000, () -> outlets(home).isEmpty()));
        TextView failed = home.findViewById(R.id.sct_OutletsFailedText);
        assertTrue(failed.getText().toString(), failed.getText().toString().contains("0 results found"));
        // An empty query must bring back every outlet, the header, and a hidden failure container.
        search(home, "");
        assertTrue(AppDriver.waitUntil(5000, () -> outlets(home).equals(all)));
        assertTrue(shown(home).get(0) instanceof DashboardStatus);
        assertEquals(View.GONE, home.findViewById(R.id.ll_OutletsFailedContainer).getVisibility());
    }

    private static List<String> sorted(List<String> names) {
        List<String> out = new ArrayList<>(names);
        // A null comparator uses natural String order, which is case-sensitive.
        out.sort(null);
        return out;
    }

    @Test
    public void sortReordersTheOutlets() {
        Home home = home();
        List<String> byName = sorted(outlets(home));
        // Guards the test: a default order that was already by name would prove nothing. Newest
        // first gives Westlands, City, Mama Njeri, which is not alphabetical.
        assertFalse("already by name", outlets(home).equals(byName));
        sortBy(home, "Name Ascending");
        assertTrue(AppDriver.waitUntil(5000, () -> outlets(home).equals(byName)));
        assertTrue(shown(home).get(0) instanceof DashboardStatus);
    }

    @Test
    public void sortDuringSearchKeepsTheSearchInTheNewOrder() {
        Home home = home();
        int all = outlets(home).size();
        // The wait requires the header to be gone and fewer outlets than before, which shows the
        // filter has applied. The query must match both outlets asserted next.
        search(home, "ve");
        assertTrue(AppDriver.waitUntil(5000, () -> shown(home).get(0) instanceof SabianOutlet && outlets(home).size() < all));
        List<String> found = outlets(home);
        assertTrue(found.containsAll(List.of("Westlands Wholesalers", "Mama Njeri Shop")));
        sortBy(home, "Name Ascending");
        // Sorting while filtered must keep exactly the found outlets, now in name order, still
        // with no header.
        assertTrue(AppDriver.waitUntil(5000, () -> outlets(home).equals(sorted(found))));
        assertTrue(shown(home).get(0) instanceof SabianOutlet);
    }

    @Test
    public void pullToSyncLoadsWhatTheServerNowHolds() throws Exception {
        // Uses its own server because this test adds an outlet there.
        String server = ownServer();
        Home home = home();
        // The outlet is added with the logged-in user's token, as that user's other device would.
        addOutletOnServer(server, NortatraHelper.getCurrentUser().Token, "Kona Corner Kiosk");
        SwipyRefreshLayout refresher = home.findViewById(R.id.srl_HomeRefreshItems);
        pull(refresher);
        // Refreshing must be under way right after the gesture and must end once the new data is
        // listed.
        assertTrue(refresher.isRefreshing());
        assertTrue(outlets(home) + " " + AppDriver.describe(home), AppDriver.waitUntil(15000, () -> outlets(home).contains("Kona Corner Kiosk")));
        // The added outlet is the newest, so it must head the outlet names.
        assertEquals("Kona Corner Kiosk", outlets(home).get(0));
        assertFalse(refresher.isRefreshing());
    }

    /** Scrolls the list to its top and pulls it down. */
    private static void pull(SwipyRefreshLayout refresher) {
        ((RecyclerView) refresher.findViewById(R.id.rcl_HomeContentList)).scrollToPosition(0);
        // A condition that never holds makes this wait the full 300 ms, letting the scroll settle
        // before the drag.
        AppDriver.waitUntil(300, () -> false);
        // One downTime for all four events makes a single gesture: down near the top, moves to 200
        // and 400 px, then up, a 390 px downward drag over 150 ms. The test needs this to be long
        // enough to start a refresh.
        long t = SystemClock.uptimeMillis();
        refresher.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        refresher.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        refresher.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        refresher.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    /** What another device of the same user would do: add an outlet through the server's API. */
    private static void addOutletOnServer(String server, String token, String name) throws IOException {
        // Posts form fields apiToken and outlet_data, both URL-encoded; outlet_data is a JSON
        // outlet in region 1.
        HttpURLConnection c = (HttpURLConnection) new URL(server + "/api/v1/outlets").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The name goes into the JSON as it stands, so it must hold no quote or backslash.
        String body = "apiToken=" + URLEncoder.encode(token, StandardCharsets.UTF_8) + "&outlet_data="
                + URLEncoder.encode("{\"Name\":\"" + name + "\",\"RegionID\":1}", StandardCharsets.UTF_8);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Any status but 200 fails the test before the app is asked to sync.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void drawerLogOutReturnsToLogin() {
        Home home = home();
        Toolbar toolbar = home.findViewById(R.id.tlb_SabianToolBar);
        // The first ImageButton in the toolbar is used as the drawer toggle.
        AppDriver.views(toolbar, ImageButton.class).get(0).performClick();
        clickDrawerItem(home, "Log out");
        AlertDialog confirm = modal();
        // Confirming log out must lead to LoginActivity within 5 s with no user logged in.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity next = driver.follow(5000);
        assertNotNull(next);
        assertEquals(LoginActivity.class, next.getClass());
        assertFalse(NortatraHelper.isUserLoggedIn());
    }

    private static void clickDrawerItem(Home home, String text) {
        RecyclerView drawer = home.findViewById(R.id.lst_SabianDrawerItems);
        // Scrolling to the last entry, then waiting 500 ms, lets the drawer bind its later rows.
        // Their nested ListViews hold DrawerMenuItem entries.
        drawer.scrollToPosition(drawer.getAdapter().getItemCount() - 1);
        AppDriver.waitUntil(500, () -> false);
        // Searches each bound group in turn and clicks the first item whose text matches exactly.
        for (ListView group : AppDriver.views(drawer, ListView.class)) {
            for (int i = 0; i < group.getAdapter().getCount(); i++) {
                if (text.equals(((DrawerMenuItem) group.getAdapter().getItem(i)).getText())) {
                    group.performItemClick(null, i, i);
                    return;
                }
            }
        }
        throw new AssertionError("no drawer item " + text);
    }

    @Test
    public void menuLogOutCancelledKeepsTheUser() {
        Home home = home();
        shadowOf(home).clickMenuItem(R.id.action_logout);
        modal().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling must open no screen within 2 s and must leave the user logged in and Home
        // running.
        assertNull(driver.follow(2000));
        assertTrue(NortatraHelper.isUserLoggedIn());
        assertFalse(home.isFinishing());
    }

    @Test
    public void menuLogOutLeavesNoScreenBehindLogin() {
        Home home = home();
        shadowOf(home).clickMenuItem(R.id.action_logout);
        modal().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity login = driver.follow(5000);
        assertEquals(LoginActivity.class, login.getClass());
        // Android clears the task only when a new task is asked for too; then back cannot reach the old screens.
        int cleared = android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with both flags requires each one. A login intent carrying only
        // FLAG_ACTIVITY_NEW_TASK would lack CLEAR_TASK in the masked value and fail.
        assertEquals(cleared, login.getIntent().getFlags() & cleared);
    }

    private Activity resetScreen() {
        // Starts LoginActivity directly, then clicks every button whose text is exactly "Forgot
        // password?".
        Activity login = driver.start(new android.content.Intent(AppDriver.app(), LoginActivity.class));
        for (Button b : AppDriver.views(login.getWindow().getDecorView(), Button.class)) {
            if ("Forgot password?".contentEquals(b.getText())) b.performClick();
        }
        // The reset screen must open within 3 s.
        Activity reset = driver.follow(3000);
        assertNotNull(reset);
        assertEquals(ResetPasswordActivity.class, reset.getClass());
        return reset;
    }

    /**
     * Fills all three fields and submits in one call. An empty string leaves that field blank,
     * which the refusal test relies on.
     */
    private static void fillReset(Activity reset, String user, String code, String phone) {
        ((SabianFloatLabel) reset.findViewById(R.id.sfl_ResetPasswordUserID)).setText(user);
        ((SabianFloatLabel) reset.findViewById(R.id.sfl_ResetPasswordCountryCode)).setText(code);
        ((SabianFloatLabel) reset.findViewById(R.id.sfl_ResetPasswordPhone)).setText(phone);
        reset.findViewById(R.id.btn_ResetPasswordSubmit).performClick();
    }

    @Test
    public void resetPasswordShowsTheServersAnswer() throws Exception {
        // Uses its own server because a reset changes what the server keeps for the agent.
        ownServer();
        Activity reset = resetScreen();
        fillReset(reset, "agent@demo.test", "+254", "0700000001");
        AlertDialog answer = modal();
        assertNotNull(answer);
        // The answer joins the country code and the phone number with one space.
        assertEquals("A new password has been sent to +254 0700000001", shadowOf(answer).getMessage().toString());
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the answer closes the reset screen.
        assertTrue(reset.isFinishing());
    }

    @Test
    public void resetSendsNothingWithAnEmptyFieldAndShowsARefusal() throws Exception {
        ownServer();
        Activity reset = resetScreen();
        fillReset(reset, "agent@demo.test", "+254", "");
        // With the phone blank, the refusal is a toast.
        assertEquals("Please fill in all the details", toast());
        // A full 1 s wait with a never-true condition, after which no alert may exist, meaning no
        // answer dialog came.
        AppDriver.waitUntil(1000, () -> false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Cancel stays usable after the local refusal.
        assertTrue(reset.findViewById(R.id.btn_ResetPasswordCancel).isEnabled());

        // A phone the seeded server does not match to this user brings the server's refusal as a
        // toast, not an alert. Submit is usable again afterwards.
        fillReset(reset, "agent@demo.test", "+254", "0799999999");
        assertTrue(AppDriver.waitUntil(5000, () -> toast().contains("No user with that ID and phone number")));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(reset.findViewById(R.id.btn_ResetPasswordSubmit).isEnabled());
    }
}
