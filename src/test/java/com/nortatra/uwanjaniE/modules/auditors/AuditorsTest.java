/*
 * Walks an auditor through stock takes and inventory audits against the server's demo data, screen
 * by screen, from the Home tiles to the list of assigned places and people and on to each audit.
 * The private helpers build that path in order: fromHome or inventoryAudits opens the list, open
 * clicks an entry and checks which screen starts, and loaded waits for the items. Next, count and
 * counted enter amounts and reach the summary dialog through proceed, send signs and submits, and
 * held reopens an audit to read the stock the server kept. Each test reads its results back
 * through dialogs, screens and toasts, except the last, which checks ProductAuditStock's variance
 * directly.
 */
package com.nortatra.uwanjaniE.modules.auditors;

import static com.nortatra.uwanjani.AppDriver.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbevan.controls.SabianButtonText;
import com.nortatra.uwanjani.AppDriver;
import com.nortatra.uwanjani.UiSteps;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjaniE.modules.auditors.activities.AuditorFactoryActivity;
import com.nortatra.uwanjaniE.modules.auditors.activities.AuditorMainActivity;
import com.nortatra.uwanjaniE.modules.auditors.activities.AuditorWarehouseActivity;
import com.nortatra.uwanjaniE.modules.auditors.inventory.AuditorInventoryFactoryActivity;
import com.nortatra.uwanjaniE.modules.auditors.inventory.AuditorInventoryMainActivity;
import com.nortatra.uwanjaniE.modules.auditors.inventory.AuditorInventorySalesActivity;
import com.nortatra.uwanjaniE.modules.auditors.inventory.AuditorInventoryWarehouseActivity;
import com.nortatra.uwanjaniE.modules.auditors.modals.AuditConfirmStockModal;
import com.nortatra.uwanjaniE.modules.auditors.strucutres.ProductAuditStock;
import com.nortatra.uwanjaniE.modules.inventory.activities.InventoryDashboardActivity;
import com.nortatra.uwanjaniE.modules.warehouse.WarehouseTest;
import com.nortatra.uwanjaniE.structures.ProductReturnType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The auditor's stock take of the warehouses and factories the server assigns, and the audit of their inventory. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class AuditorsTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.freshProcess();
    }

    /** Scrolls the list until a row shows the text; false when none does. */
    static boolean scrollTo(RecyclerView list, String text) {
        // Walks every adapter position in turn, re-reading the adapter on each pass, and after a
        // 300 ms pause per scroll scans the TextViews now laid out for an exact match. A list of n
        // items can take n × 300 ms before returning false, and a null adapter returns false at
        // once.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppDriver.waitUntil(300, () -> false);
            for (TextView t : AppDriver.views(list, TextView.class))
                if (text.contentEquals(t.getText())) return true;
        }
        return false;
    }

    /** Log in, then the Home tile that leads on (driver follows each screen the app starts). */
    private Activity fromHome(String tile) {
        Activity home = driver.loggedIn("auditor@demo.test", "auditor123");
        // The tile must appear within 10 s; otherwise the failure message describes the Home
        // screen.
        assertTrue(AppDriver.describe(home), AppDriver.waitUntil(10000, () -> AppDriver.shows(home, tile)));
        click(home, tile);
        return driver.follow(10000);
    }

    /** Clicks a place or person on the auditor's list and returns the screen it opens. */
    private Activity open(Activity main, String name, Class<?> screen) {
        // The entry is scrolled into view before click looks for it by its text.
        assertTrue(AppDriver.describe(main), scrollTo(main.findViewById(R.id.rcl_EntAuditorWarehouseList), name));
        click(main, name);
        Activity next = driver.follow(10000);
        assertEquals(screen, next.getClass());
        return next;
    }

    private static RecyclerView loaded(Activity audit, int list) {
        RecyclerView stock = audit.findViewById(list);
        // Waits for items in the adapter and at least one laid-out child, since callers go on to
        // read getChildAt(0) or rows by their text.
        assertTrue(AppDriver.describe(audit), AppDriver.waitUntil(15000,
                () -> stock.getAdapter() != null && stock.getAdapter().getItemCount() > 0 && stock.getChildCount() > 0));
        return stock;
    }

    /** Proceeds to the confirmation modal. */
    private static Dialog proceed(Activity audit, int button) {
        audit.findViewById(button).performClick();
        // The dialog counts only once it is showing and holds the proceed button; if it never
        // appears, the last toast is the failure message, showing why the screen refused.
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(5000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_WarehouseReceiveItemsProceed) != null));
        return ShadowDialog.getLatestDialog();
    }

    private Activity warehouseStockTake() {
        Activity main = fromHome("Stock take and adjustments");
        assertEquals(AuditorMainActivity.class, main.getClass());

        // The server's answer lists the auditor's factory and warehouses, grouped under headers.
        RecyclerView places = main.findViewById(R.id.rcl_EntAuditorWarehouseList);
        // The list is filled from the server's answer, so the adapter is awaited before scrolling.
        assertTrue(AppDriver.waitUntil(10000, () -> places.getAdapter() != null));
        assertTrue(scrollTo(places, "Thika Road Plant"));
        assertTrue(AppDriver.describe(main), scrollTo(places, "Nairobi Central Depot"));
        click(main, "Nairobi Central Depot");

        Activity audit = driver.follow(10000);
        assertEquals(AuditorWarehouseActivity.class, audit.getClass());
        RecyclerView stock = audit.findViewById(R.id.rcl_AuditWarehouseItems);
        assertTrue(AppDriver.describe(audit), AppDriver.waitUntil(15000,
                () -> stock.getAdapter() != null && stock.getAdapter().getItemCount() == 3));
        return audit;
    }

    @Test
    public void auditorOpensAWarehouseStockTake() {
        warehouseStockTake();
    }
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void stockTakeIsSignedThenSent() {
        Activity audit = warehouseStockTake();
        // The counted stock matches the books: no variance.
        audit.findViewById(R.id.sbl_AuditWarehouseItemsProceed).performClick();
        // The warehouse proceed opens an AuditConfirmStockModal, checked here by its type instead
        // of through proceed.
        assertTrue(AppDriver.waitUntil(5000, () -> ShadowDialog.getLatestDialog() instanceof AuditConfirmStockModal));
        Dialog modal = ShadowDialog.getLatestDialog();
        // Untouched counts stay at the booked stock, so available and confirmed read the same and
        // the variance is 0.
        assertEquals(text(modal, R.id.sct_AuditReceiveItemsAvailableStock), text(modal, R.id.sct_AuditReceiveItemsConfirmedStock));
        assertEquals("0", text(modal, R.id.sct_AuditReceiveItemsVariantsStock));

        // Unsigned: refused, nothing sent.
        modal.findViewById(R.id.btn_WarehouseReceiveItemsProceed).performClick();
        // An unsigned submit must only warn and keep the audit screen open.
        assertTrue(AppDriver.waitUntil(3000, () -> AppDriver.lastToast().equals("No signature : Please attach signature")));
        assertFalse(audit.isFinishing());

        // After signing, the same button sends the stock take and the screen finishes.
        UiSteps.sign(modal);
        modal.findViewById(R.id.btn_WarehouseReceiveItemsProceed).performClick();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(10000, audit::isFinishing));
        assertEquals("Audited successfully", AppDriver.lastToast());
    }

    @Test
    public void factoryStockTakeNeedsNoSignatureAndSetsTheCountedStock() {
        Activity main = fromHome("Stock take and adjustments");
        RecyclerView places = main.findViewById(R.id.rcl_EntAuditorWarehouseList);
        assertTrue(AppDriver.waitUntil(10000, () -> places.getAdapter() != null));
        Activity audit = open(main, "Thika Road Plant", AuditorFactoryActivity.class);
        // Reads the first row's counted amount, which starts at the booked stock.
        SabianButtonText counted = loaded(audit, R.id.rcl_AuditWarehouseItems).getChildAt(0).findViewById(R.id.sbt_EntStockItemAuditAmount);
        int books = Integer.parseInt(counted.getText());
        // Lowering it by 10, for example from 50 to 40, must show a variance of -10; the pause
        // lets the change be taken up before proceeding.
        counted.setText(String.valueOf(books - 10));
        AppDriver.waitUntil(1500, () -> false);

        Dialog modal = proceed(audit, R.id.sbl_AuditWarehouseItemsProceed);
        assertEquals("-10", text(modal, R.id.sct_AuditReceiveItemsVariantsStock));
        // unlike a warehouse's, a factory's stock take is sent unsigned
        modal.findViewById(R.id.btn_WarehouseReceiveItemsProceed).performClick();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(10000, audit::isFinishing));
        assertEquals("Audited successfully", AppDriver.lastToast());

        // Reopening the same factory must show the counted value, books - 10, as its stock.
        Activity again = open(main, "Thika Road Plant", AuditorFactoryActivity.class);
        SabianButtonText now = loaded(again, R.id.rcl_AuditWarehouseItems).getChildAt(0).findViewById(R.id.sbt_EntStockItemAuditAmount);
        assertEquals(String.valueOf(books - 10), now.getText());
    }

    /**
     * Item list and proceed button ids used on all three inventory audit screens.
     */
    private static final int ITEMS = R.id.rcl_EntInventoryIssueItemsList;
    private static final int PROCEED = R.id.sbl_EntInventoryIssueItemsProceed;

    /** Home's inventory tile, then the inventory dashboard's audit tile: the places and people to audit. */
    private Activity inventoryAudits() {
        Activity dash = fromHome("Manage inventory");
        assertEquals(InventoryDashboardActivity.class, dash.getClass());
        // The dashboard must show the audit tile before the click on "Audit".
        assertTrue(AppDriver.describe(dash), AppDriver.waitUntil(10000, () -> AppDriver.shows(dash, "Manage Inventory for Audit")));
        click(dash, "Audit");
        Activity main = driver.follow(10000);
        assertEquals(AuditorInventoryMainActivity.class, main.getClass());
        RecyclerView places = main.findViewById(R.id.rcl_EntAuditorWarehouseList);
        assertTrue(AppDriver.waitUntil(10000, () -> places.getAdapter() != null));
        return main;
    }

    /** Enters the count of an item in one condition. */
    private static void count(Activity audit, String item, String condition, int amount) {
        // Finds the item's row by its text, then the row's condition sub-rows. Only the sub-row
        // whose title equals the condition gets the amount, and an unmatched condition sets
        // nothing.
        ViewGroup rows = WarehouseTest.rowShowing(audit, ITEMS, item).findViewById(R.id.ll_HolderInventoryAuditItemConditionsContainer);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (condition.contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.sct_EntStockReturnTypeTitle)).getText()))
                ((SabianButtonText) rows.getChildAt(i).findViewById(R.id.sbt_EntStockReturnTypeAmount)).setText(String.valueOf(amount));
        // A fixed pause, so the entered amount is taken up before the next step.
        AppDriver.waitUntil(1500, () -> false);
    }

    /** Counts an item as good and damaged, ticks it and proceeds to the summary. */
    private static Dialog counted(Activity audit, String item, int good, int damaged) {
        count(audit, item, "Good", good);
        count(audit, item, "Damaged", damaged);
        // The item must be ticked, because proceeding with none ticked is refused.
        WarehouseTest.rowShowing(audit, ITEMS, item).findViewById(R.id.cb_HolderInventoryAuditItem).performClick();
        AppDriver.waitUntil(1500, () -> false);
        Dialog modal = proceed(audit, PROCEED);
        // The summary totals both conditions, so 4 good and 1 damaged read 5.
        assertEquals(String.valueOf(good + damaged), text(modal, R.id.sct_EntInventoryConfirmIssueTotalUnits));
        return modal;
    }

    /** Signs the summary for both sides and sends the audit. */
    private static void send(Activity audit, Dialog modal) {
        UiSteps.sign(modal);
        modal.findViewById(R.id.btn_WarehouseReceiveItemsProceed).performClick();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(10000, audit::isFinishing));
        assertEquals("Items have been confirmed", AppDriver.lastToast());
    }

    /** Opens the item's audit again and reads the stock the server now holds. */
    private String held(Activity main, String name, Class<?> screen, String item) {
        // Reopens the place or person from the list and reads the item's current stock from the
        // newly loaded screen.
        Activity again = open(main, name, screen);
        loaded(again, ITEMS);
        return ((TextView) WarehouseTest.rowShowing(again, ITEMS, item).findViewById(R.id.sct_HolderInventoryAuditItemCurrentStock)).getText().toString();
    }

    @Test
    public void warehouseInventoryAuditSetsTheCountEvenAboveTheBooks() {
        Activity main = inventoryAudits();
        Activity audit = open(main, "Nairobi Central Depot", AuditorInventoryWarehouseActivity.class);
        loaded(audit, ITEMS);
        // Proceeding before any item is ticked is refused with a toast.
        audit.findViewById(PROCEED).performClick();
        assertTrue(AppDriver.waitUntil(3000, () -> "No items selected".equals(AppDriver.lastToast())));

        // the books hold 3 fridges; an audit, unlike an issue, takes what was counted
        send(audit, counted(audit, "Display Fridge", 4, 1));
        // 4 good plus 1 damaged gives 5, which becomes the held stock.
        assertEquals("5", held(main, "Nairobi Central Depot", AuditorInventoryWarehouseActivity.class, "Display Fridge"));
    }

    @Test
    public void factoryAndSalesPersonInventoryAuditsNeedBothSignatures() {
        Activity main = inventoryAudits();
        Activity factory = open(main, "Thika Road Plant", AuditorInventoryFactoryActivity.class);
        loaded(factory, ITEMS);
        Dialog summary = counted(factory, "Display Fridge", 5, 2);
        // Sent before signing, the factory summary is refused and the screen stays open.
        summary.findViewById(R.id.btn_WarehouseReceiveItemsProceed).performClick();
        assertTrue(AppDriver.waitUntil(3000, () -> "Please input both signatures".equals(AppDriver.lastToast())));
        assertFalse(factory.isFinishing());
        send(factory, summary);

        // The sales person's audit goes through the same count, summary and signing steps.
        Activity person = open(main, "Cynthia Wanjiru", AuditorInventorySalesActivity.class);
        loaded(person, ITEMS);
        send(person, counted(person, "Branded Umbrella", 1, 0));

        // 5 good plus 2 damaged give the factory 7 fridges; 1 good and 0 damaged give the sales
        // person 1 umbrella.
        assertEquals("7", held(main, "Thika Road Plant", AuditorInventoryFactoryActivity.class, "Display Fridge"));
        assertEquals("1", held(main, "Cynthia Wanjiru", AuditorInventorySalesActivity.class, "Branded Umbrella"));
    }

    /**
     * Builds a stock condition from its amount and whether it counts in an audit.
     */
    private static ProductReturnType type(int amount, boolean auditable) {
        ProductReturnType t = new ProductReturnType();
        t.amount = amount;
        t.canBeAudited = auditable;
        return t;
    }

    @Test
    public void varianceCountsOnlyAuditableNonSaleables() {
        ProductAuditStock line = new ProductAuditStock();
        line.currentStock = 100;
        line.confirmedStock = 90;
        // Without stock types the variance is confirmed minus current: 90 - 100 = -10.
        assertEquals(-10, line.getVariance());

        List<ProductReturnType> types = new ArrayList<>(List.of(type(5, true), type(7, false)));
        line.stockTypes = new ArrayList<>(types);
        // With an auditable condition of 5 and a non-auditable one of 7, the expected -5 is -10 +
        // 5: only the auditable amount counts, since adding the 7 as well would give 2.
        assertEquals(-5, line.getVariance());
        // The variance field is read after getVariance and must hold the same -5.
        assertEquals(-5, line.variance);
    }
}
