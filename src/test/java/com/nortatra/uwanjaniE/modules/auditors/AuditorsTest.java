package com.nortatra.uwanjaniE.modules.auditors;

import static com.nortatra.uwanjani.AppDriver.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.nortatra.uwanjani.AppDriver;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjaniE.modules.auditors.activities.AuditorMainActivity;
import com.nortatra.uwanjaniE.modules.auditors.activities.AuditorWarehouseActivity;
import com.nortatra.uwanjaniE.modules.auditors.modals.AuditConfirmStockModal;
import com.nortatra.uwanjaniE.modules.auditors.strucutres.ProductAuditStock;
import com.nortatra.uwanjaniE.structures.ProductReturnType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 21: the auditor's stock take of the warehouses and factories the server assigns. */
@RunWith(RobolectricTestRunner.class)
public class AuditorsTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.freshProcess();
    }

    /** Scrolls the list until a row shows the text; false when none does. */
    static boolean scrollTo(RecyclerView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppDriver.waitUntil(300, () -> false);
            for (TextView t : AppDriver.views(list, TextView.class))
                if (text.contentEquals(t.getText())) return true;
        }
        return false;
    }

    private Activity warehouseStockTake() {
        Activity home = driver.loggedIn("auditor@demo.test", "auditor123");
        assertTrue(AppDriver.describe(home), AppDriver.waitUntil(10000, () -> AppDriver.shows(home, "Stock take and adjustments")));
        click(home, "Stock take and adjustments");
        Activity main = driver.follow(10000);
        assertEquals(AuditorMainActivity.class, main.getClass());

        // The server's answer lists the auditor's factory and warehouses, grouped under headers.
        RecyclerView places = main.findViewById(R.id.rcl_EntAuditorWarehouseList);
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

    /** Signs the modal's pad with one stroke. */
    private static void sign(Dialog modal) {
        for (SignaturePad pad : AppDriver.views(modal.getWindow().getDecorView(), SignaturePad.class)) {
            long t = SystemClock.uptimeMillis();
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 40, 30, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 80, 20, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 80, 20, 0));
        }
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void stockTakeIsSignedThenSent() {
        Activity audit = warehouseStockTake();
        // The counted stock matches the books: no variance.
        audit.findViewById(R.id.sbl_AuditWarehouseItemsProceed).performClick();
        assertTrue(AppDriver.waitUntil(5000, () -> ShadowDialog.getLatestDialog() instanceof AuditConfirmStockModal));
        Dialog modal = ShadowDialog.getLatestDialog();
        assertEquals(text(modal, R.id.sct_AuditReceiveItemsAvailableStock), text(modal, R.id.sct_AuditReceiveItemsConfirmedStock));
        assertEquals("0", text(modal, R.id.sct_AuditReceiveItemsVariantsStock));

        // Unsigned: refused, nothing sent.
        modal.findViewById(R.id.btn_WarehouseReceiveItemsProceed).performClick();
        assertTrue(AppDriver.waitUntil(3000, () -> AppDriver.lastToast().equals("No signature : Please attach signature")));
        assertFalse(audit.isFinishing());

        sign(modal);
        modal.findViewById(R.id.btn_WarehouseReceiveItemsProceed).performClick();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(10000, audit::isFinishing));
        assertEquals("Audited successfully", AppDriver.lastToast());
    }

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
        assertEquals(-10, line.getVariance());

        List<ProductReturnType> types = new ArrayList<>(List.of(type(5, true), type(7, false)));
        line.stockTypes = new ArrayList<>(types);
        assertEquals(-5, line.getVariance());
        assertEquals(-5, line.variance);
    }
}
