package com.nortatra.uwanjaniE.modules.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.nortatra.uwanjani.AppDriver;
import com.nortatra.uwanjaniE.modules.sales.features.receipts.activities.SalesReceiptsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job 15: the sales features the sales user's account switches on (receipts, direct retail). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class SalesFeaturesTest {
    private final SalesTest sales = new SalesTest();

    @Before
    public void setUp() throws Exception {
        sales.setUp();
    }

    @Test
    public void receiptsAndDirectRetailAreOfferedOnTheSalesHome() {
        Activity home = sales.salesHome();
        // Direct retail: its button lists every customer to sell to.
        AppDriver.click(home, "Direct Retail");
        AppDriver.waitUntil(3000, () -> ShadowDialog.getLatestDialog() != null);
        Dialog customers = ShadowDialog.getLatestDialog();
        assertTrue(SalesTest.dialogText(customers), SalesTest.dialogText(customers).contains("All Customers"));
        customers.dismiss();
        // Receipts: the drawer's pending receipts entry opens the receipts list.
        SalesTest.menu(home, "Pending Receipts");
        Activity receipts = sales.driver().follow(5000);
        assertEquals(SalesReceiptsActivity.class, receipts.getClass());
    }
}
