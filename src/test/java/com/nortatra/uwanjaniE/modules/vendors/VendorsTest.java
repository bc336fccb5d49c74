package com.nortatra.uwanjaniE.modules.vendors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortatra.uwanjani.AppDriver;
import com.nortatra.uwanjani.UiSteps;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.helpers.NortatraLocationHelper;
import com.nortatra.uwanjaniE.modules.vendors.activities.VendorIssueActivity;
import com.nortatra.uwanjaniE.modules.vendors.activities.VendorReturnActivity;
import com.nortatra.uwanjaniE.modules.vendors.activities.VendorSingleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** A vendor supervisor's vendor page (VendorSingleActivity): attendance, issue and return. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class VendorsTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.freshProcess();
        // the supervisor stands by the seed vendor's pitch, inside the Nairobi CBD region
        NortatraLocationHelper.storeCurrentCoordinatesAsync(AppDriver.app(), -1.2850, 36.8200);
        assertTrue(AppDriver.waitUntil(5000, () -> {
            Map<String, Double> c = NortatraLocationHelper.getCurrentCoordinates(AppDriver.app(), true);
            return c != null && c.get("latitude") == -1.2850;
        }));
    }

    /**
     * Log in, Retail on the enterprise Home, then the vendor customer's row: its page. A customer is
     * checked in once a day (its day's check-in count), so each test visits its own vendor.
     */
    private Activity vendorPage(String vendor) {
        Activity home = driver.loggedIn("vendor@demo.test", "vendor123");
        assertTrue(AppDriver.waitUntil(10000, () -> AppDriver.shows(home, "Retail")));
        AppDriver.click(home, "Retail");
        Activity customers = driver.follow(10000);
        assertTrue(AppDriver.waitUntil(10000, () -> AppDriver.shows(customers, vendor)));
        AppDriver.click(customers, vendor);
        Activity page = driver.follow(10000);
        assertNotNull(dialogText(), page);
        assertEquals(VendorSingleActivity.class, page.getClass());
        // the page loads the vendor's stock behind a loading dialog
        assertTrue(dialogText(), AppDriver.waitUntil(15000, () -> AppDriver.shows(page, "Check In")
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing())));
        return page;
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null) return "no dialog";
        StringBuilder b = new StringBuilder(d.isShowing() ? "" : "(closed) ");
        for (TextView t : AppDriver.views(d.getWindow().getDecorView(), TextView.class)) b.append(t.getText()).append('|');
        return b.toString();
    }

    private static Dialog dialog() {
        AppDriver.waitUntil(5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void press(Dialog d, String text) {
        for (TextView t : AppDriver.views(d.getWindow().getDecorView(), TextView.class))
            if (text.contentEquals(t.getText()) && t.hasOnClickListeners()) { t.performClick(); return; }
        throw new AssertionError("no " + text + " in " + dialogText());
    }

    private static void checkIn(Activity page) {
        AppDriver.click(page, "Check In");
        assertTrue(dialogText(), AppDriver.waitUntil(5000, () -> dialogText().startsWith("Check In") || dialogText().contains("|Check In|")));
        press(dialog(), "Check In");
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(10000, () -> AppDriver.lastToast().contains("Checked in successfully")));
    }

    /**
     * With the merchandiser module on, the page has six menu items: the bar keeps three and "More",
     * whose pop-up lists Audit, Order and Check Out. Taps "More" and the pop-up's row named text.
     */
    private static void moreMenu(Activity page, String text) {
        AppDriver.click(page, "More");
        ListView list;
        try {
            java.lang.reflect.Field f = com.nortatra.uwanjaniE.activities.EnterpriseActivity.class.getDeclaredField("bottomMenu");
            f.setAccessible(true);
            Object menu = f.get(page);
            java.lang.reflect.Field l = com.nortatra.uwanjaniE.operations.BottomMenu.class.getDeclaredField("extraList");
            l.setAccessible(true);
            list = (ListView) l.get(menu);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        assertNotNull("no pop-up", list);
        assertTrue(AppDriver.waitUntil(3000, () -> list.getChildCount() == 3));
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (TextView t : AppDriver.views(list, TextView.class)) if (t.getId() == R.id.txt_HorizontalMenuText) rows.add(t.getText().toString());
        assertEquals(java.util.Arrays.asList("Audit", "Order", "Check Out"), rows);
        int i = rows.indexOf(text);
        list.performItemClick(list.getChildAt(i), i, i);
    }

    /** Checks out through the check-out modal: the page closes and hands the vendor back to the list. */
    private static void checkOut(Activity page) {
        moreMenu(page, "Check Out");
        assertTrue(dialogText(), AppDriver.waitUntil(5000, () -> dialogText().contains("|Check Out|") || dialogText().startsWith("Check Out")));
        press(dialog(), "Check Out");
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(10000, page::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    /** Types the units on the first row of a stock list and ticks it. */
    private static void firstRow(Activity screen, int list, String units) {
        RecyclerView rows = screen.findViewById(list);
        assertTrue(AppDriver.describe(screen) + dialogText(), AppDriver.waitUntil(8000, () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0
                && !AppDriver.views(rows, EditText.class).isEmpty()));
        AppDriver.views(rows, EditText.class).stream().filter(e -> e.getId() == R.id.scet_EntStockItemIssuingUnits).findFirst().get().setText(units);
        AppDriver.waitUntil(1500, () -> false);
        AppDriver.views(rows, CheckBox.class).stream().filter(b -> b.getId() == R.id.cb_EntStockItemMultiSelect).findFirst().get().performClick();
        AppDriver.waitUntil(1000, () -> false);
    }

    /** Signs each pad of the confirmation modal and presses its confirm button. */
    private static void signAndConfirm() {
        Dialog modal = dialog();
        assertTrue("no confirmation: " + dialogText() + AppDriver.lastToast(), modal.findViewById(R.id.btn_WarehouseReceiveItemsProceed) != null);
        UiSteps.sign(modal);
        modal.findViewById(R.id.btn_WarehouseReceiveItemsProceed).performClick();
    }

    /**
     * The vendor's page lists its stock; issuing needs a check-in first; once checked in,
     * the issue screen moves stock from the depot to the vendor, and checking out closes the page.
     */
    @Test
    public void vendorIsCheckedInIssuedStockAndCheckedOut() {
        Activity page = vendorPage("Kamau Street Vendor");
        assertTrue(AppDriver.describe(page), AppDriver.describe(page).contains("(Kamau Street Vendor)"));
        AppDriver.click(page, "Issue Item");
        assertTrue(dialogText(), AppDriver.waitUntil(3000, () -> dialogText().contains("Please check in to proceed")));
        ShadowDialog.getLatestDialog().dismiss();
        checkIn(page);

        Activity issue = issueScreen(page);
        long depot = held("warehouse/1", "currentStock", 1);
        long depot1L = held("warehouse/1", "currentStock", 2);
        firstRow(issue, R.id.rcl_SingleSalesItemsList, "6");
        // 6 units of 10 items each: the units are what is issued
        AppDriver.views(issue.findViewById(R.id.rcl_SingleSalesItemsList), EditText.class).stream()
                .filter(e -> e.getId() == R.id.scet_EntStockItemIssuingItems).findFirst().get().setText("10");
        AppDriver.waitUntil(1500, () -> false);
        // a second item through the new-item search: 2 of the 1L (12 items a unit); the 500ml row keeps its own amounts
        issue.findViewById(R.id.rll_SingleSalesIssueNewItem).performClick();
        Dialog search = dialog();
        ((EditText) search.findViewById(R.id.edt_StockSearchModalSearch)).setText("1L");
        ((ListView) search.findViewById(R.id.lsv_StockSearchModalItems)).performItemClick(null, 0, 0);
        assertTrue(AppDriver.waitUntil(5000, () -> ShadowDialog.getLatestDialog() != search && ShadowDialog.getLatestDialog().isShowing()));
        Dialog form = ShadowDialog.getLatestDialog();
        ((com.dorbevan.controls.SabianButtonText) form.findViewById(R.id.sbt_SalesModalIssueStockIssuingUnits)).setText("2");
        press(form, "Save");
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(5000, () -> AppDriver.lastToast().contains("Item has been added")));
        AppDriver.waitUntil(1500, () -> false);
        issue.findViewById(R.id.sbl_SingleSalesItemsProceed).performClick();
        // the lines sent, as the confirmation lists them: SKU, units, items per unit
        assertTrue(dialogText(), AppDriver.waitUntil(5000, () -> dialogText().contains("|500ml|6|10|") && dialogText().contains("|1L|2|12|")));
        signAndConfirm();
        assertTrue(AppDriver.lastToast() + dialogText(), AppDriver.waitUntil(8000, issue::isFinishing));
        assertEquals("Items have been confirmed", AppDriver.lastToast());
        assertEquals(depot - 6, held("warehouse/1", "currentStock", 1));
        assertEquals(depot1L - 2, held("warehouse/1", "currentStock", 2));
        shadowOf(page).receiveResult(new android.content.Intent(page, VendorIssueActivity.class), Activity.RESULT_OK, null);
        // the page reloads: the vendor's 30 bottles of the seed and the 6 issued
        assertTrue(AppDriver.describe(page), AppDriver.waitUntil(8000, () -> AppDriver.shows(page, "36 items")));
        checkOut(page);
    }

    private Activity issueScreen(Activity page) {
        AppDriver.click(page, "Issue Item");
        Activity issue = driver.follow(8000);
        assertNotNull(dialogText(), issue);
        assertEquals(VendorIssueActivity.class, issue.getClass());
        assertTrue(AppDriver.describe(issue), AppDriver.waitUntil(8000, () -> AppDriver.shows(issue, "Nairobi Central Depot")));
        return issue;
    }

    /** The return screen that the (checked-in) vendor's page opens, with the vendor's stock loaded. */
    private Activity returns(Activity page) {
        AppDriver.click(page, "Returns");
        Activity ret = driver.follow(8000);
        assertNotNull(dialogText(), ret);
        assertEquals(VendorReturnActivity.class, ret.getClass());
        assertTrue(AppDriver.describe(ret) + dialogText(), AppDriver.waitUntil(10000, () -> showsStartingWith(ret, "Current Stock : ")));
        return ret;
    }

    /** Types an amount under the first return type (Damaged) of the vendor's first line and proceeds. */
    private static void returnDamaged(Activity ret, String amount) {
        AppDriver.views(ret.findViewById(R.id.rcl_WarehouseReturnItems), com.dorbevan.controls.SabianButtonText.class).stream()
                .filter(b -> b.getId() == R.id.sbt_EntStockReturnTypeAmount).findFirst().get().setText(amount);
        AppDriver.waitUntil(1500, () -> false);
        ret.findViewById(R.id.sbl_WarehouseConfirmReturnItemsProceed).performClick();
    }

    /**
     * Stock rules: issuing more than the depot holds is refused, and so is returning more than the
     * vendor holds; a return within its stock is confirmed.
     */
    @Test
    public void issuesAndReturnsAreBoundByTheStockHeld() {
        Activity page = vendorPage("Luthuli Avenue Vendor");
        checkIn(page);
        Activity issue = issueScreen(page);
        firstRow(issue, R.id.rcl_SingleSalesItemsList, "100000");
        issue.findViewById(R.id.sbl_SingleSalesItemsProceed).performClick();
        assertTrue(dialogText(), AppDriver.waitUntil(5000, () -> dialogText().contains("Stock Exceeded")));
        ShadowDialog.getLatestDialog().dismiss();
        issue.finish();

        Activity ret = returns(page);
        int held = AppDriver.views(ret.getWindow().getDecorView(), TextView.class).stream().map(t -> t.getText().toString())
                .filter(t -> t.startsWith("Current Stock : ")).mapToInt(t -> Integer.parseInt(t.substring(16).trim())).findFirst().getAsInt();
        returnDamaged(ret, String.valueOf(held + 1));
        assertTrue(dialogText(), AppDriver.waitUntil(5000, () -> dialogText().contains("greater than the current stock")));
        ShadowDialog.getLatestDialog().dismiss();
        long own = held("sales", "currentStock", 1);
        returnDamaged(ret, "4");
        signAndConfirm();
        assertTrue(AppDriver.lastToast() + dialogText(), AppDriver.waitUntil(8000, ret::isFinishing));
        assertEquals("Items have been confirmed", AppDriver.lastToast());
        // the server moved the 4 returned, not the vendor's whole stock
        assertEquals(held - 4, held("sales/5?action=issues&", "issues", 1));
        assertEquals(own + 4, held("sales", "currentStock", 1));
        checkOut(page);
    }

    /** The units of a SKU the server holds in a list of an enterprise read (the logged-in user's). */
    private static long held(String read, String list, long skuId) {
        String token = com.nortatra.uwanjani.helpers.NortatraHelper.getCurrentUser().Token;
        try (java.io.InputStream in = new java.net.URL(System.getProperty("uwanjani.server") + "/uwanjani/api/v1/enterprise/"
                + read + (read.endsWith("&") ? "" : "?") + "apiToken=" + token).openStream()) {
            for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(new String(in.readAllBytes(),
                    java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray(list))
                if (e.getAsJsonObject().get("SkuID").getAsLong() == skuId) return e.getAsJsonObject().get("currentStock").getAsLong();
            return 0;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean showsStartingWith(Activity a, String prefix) {
        return AppDriver.views(a.getWindow().getDecorView(), TextView.class).stream().anyMatch(t -> t.getText().toString().startsWith(prefix));
    }
}
