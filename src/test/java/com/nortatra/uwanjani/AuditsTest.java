/*
 * Drives the agent's audit of the outlet Mama Njeri Shop end to end: log in, open the outlet from
 * Home, open its audit, tick SKUs, pick competitors on CompetitorsActivity and send. Each test
 * reads the server's totalAudits count through the report endpoint before and after the send, so
 * the check holds whatever audits the server already has. The static helpers take the driver and
 * the Home screen as arguments and run in order: auditOfMamaNjeri, then
 * tickProductsAndPickCompetitors, then a click on the returned modal's proceed button, then
 * serverHoldsTheAudit.
 */
package com.nortatra.uwanjani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.nortatra.uwanjani.modals.auditors.competitors.AddCompetitorModal;
import com.nortatra.uwanjani.outlets.AuditActivity;
import com.nortatra.uwanjani.outlets.CompetitorsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An outlet's audit (one tab per product category), its competitors, and the audit sent. */
@RunWith(RobolectricTestRunner.class)
public class AuditsTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.freshProcess();
        // Places the device at a fixed point before log in and waits until the app has stored it.
        FieldSteps.deviceAt(-1.2860, 36.8170);
        // statics outlive a test in the sandbox; a fresh process starts with no product ticked or competitor picked
        com.nortatra.uwanjani.helpers.UwanjaniAuditHelper.resetAudit();
    }

    /**
     * Set by the private auditOfMamaNjeri so the history check can open the drawer from the same
     * Home screen.
     */
    private Activity home;

    private Activity auditOfMamaNjeri() {
        home = driver.loggedIn("agent@demo.test", "agent123");
        return auditOfMamaNjeri(driver, home);
    }

    /** Opens Mama Njeri Shop's page from Home and its audit, as the agent does. */
    static Activity auditOfMamaNjeri(AppDriver driver, Activity home) {
        FieldSteps.tapOutlet(home, "Mama Njeri Shop");
        Activity outlet = driver.follow(5000);
        assertNotNull("the outlet's page did not open: " + FieldSteps.lastDialog(), outlet);
        FieldSteps.button(outlet.getWindow().getDecorView(), "Audit").performClick();
        Activity audit = driver.follow(5000);
        assertNotNull("the audit did not open: " + AppDriver.lastToast(), audit);
        assertEquals(AuditActivity.class, audit.getClass());
        return audit;
    }

    @Test
    public void emptyAuditIsConfirmedAndSent() {
        Activity audit = auditOfMamaNjeri();
        // The count before the audit, so the check after the send does not depend on the audits
        // the server was seeded with.
        int audits = FieldSteps.serverHistory().get("totalAudits").getAsInt();
        String tabs = FieldSteps.texts(audit.findViewById(R.id.stl_AuditTab));
        assertTrue(tabs, tabs.contains("Beverages") && tabs.contains("Snacks"));

        // The audit menu action first shows AddCompetitorModal; with no competitor picked, its
        // title reads Add Competitor.
        shadowOf(audit).clickMenuItem(R.id.action_audit);
        Dialog competitors = FieldSteps.dialog();
        assertTrue(competitors instanceof AddCompetitorModal);
        assertEquals("Add Competitor",
                ((TextView) competitors.findViewById(R.id.txt_ModalAuditAddCompetitorText)).getText().toString());

        // Nothing audited: the send waits for the user's confirmation; Cancel sends nothing.
        competitors.findViewById(R.id.btn_ModalAddCompetitorProceed).performClick();
        Dialog confirm = FieldSteps.dialog();
        assertTrue(FieldSteps.texts(confirm.getWindow().getDecorView()).contains(
                audit.getString(R.string.uwanjani_audit_empty_message)));
        FieldSteps.button(confirm.getWindow().getDecorView(), "Cancel").performClick();
        // Runs the looper for half a second with a condition that never holds, giving any request
        // that Cancel might have sent time to reach the server before the count is read.
        AppDriver.waitUntil(500, () -> false);
        assertEquals(audits, FieldSteps.serverHistory().get("totalAudits").getAsInt());

        shadowOf(audit).clickMenuItem(R.id.action_audit);
        FieldSteps.dialog().findViewById(R.id.btn_ModalAddCompetitorProceed).performClick();
        FieldSteps.button(FieldSteps.dialog().getWindow().getDecorView(), "Okay").performClick();
        // Waits up to 10 s for the audit screen to finish; if it does not, the last toast becomes
        // the failure message.
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(10000, audit::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(audit).getResultCode());
        assertEquals(audits + 1, FieldSteps.serverHistory().get("totalAudits").getAsInt());
    }

    /**
     * Ticks both SKUs of Beverages and the one of Snacks on their tabs, picks a competitor on each
     * tab of the competitors screen, as a user does on an opened audit; returns the modal that sends it.
     */
    static Dialog tickProductsAndPickCompetitors(AppDriver driver, Activity audit) {
        java.util.List<android.view.View> cells = new java.util.ArrayList<>();
        for (android.view.View v : AppDriver.views(audit.getWindow().getDecorView(), android.view.View.class))
            if (v.getId() == R.id.rll_HolderAuditContainer && v.isEnabled()) cells.add(v);
        // Cells from every tab are counted from one view tree, so the three enabled ones cover
        // both tabs: two on Beverages and one on Snacks.
        assertEquals(AppDriver.describe(audit), 3, cells.size());
        for (android.view.View cell : cells) cell.performClick();

        shadowOf(audit).clickMenuItem(R.id.action_audit);
        // Picking competitors goes through the modal's add area, which starts CompetitorsActivity
        // for a result.
        FieldSteps.dialog().findViewById(R.id.vg_ModalAuditAddCompetitor).performClick();
        Activity competitors = driver.follow(5000);
        assertNotNull(competitors);
        assertEquals(CompetitorsActivity.class, competitors.getClass());
        android.view.View page = competitors.getWindow().getDecorView();
        assertTrue(AppDriver.describe(competitors), AppDriver.waitUntil(3000, () -> UiSteps.shows(page, "Tropical Mango")));
        UiSteps.tap(page, "Tropical Mango");
        // Tapping the Snacks tab swaps the list; the wait below lets Golden Crisps appear before
        // it is tapped.
        UiSteps.tap(page, "Snacks");
        assertTrue(AppDriver.describe(competitors), AppDriver.waitUntil(3000, () -> UiSteps.shows(page, "Golden Crisps")));
        UiSteps.tap(page, "Golden Crisps");
        shadowOf(competitors).clickMenuItem(R.id.action_save_competitor);
        assertTrue(competitors.isFinishing());
        // Robolectric does not hand a finished activity's result back on its own, so the
        // competitors' result code and intent are delivered to the audit through the intent it
        // started.
        shadowOf(audit).receiveResult(shadowOf(audit).getNextStartedActivityForResult().intent,
                shadowOf(competitors).getResultCode(), shadowOf(competitors).getResultIntent());
        Dialog modal = FieldSteps.dialog();
        // The modal titled Edit Competitors shows the audit took in the picked competitors.
        assertEquals("Edit Competitors",
                ((TextView) modal.findViewById(R.id.txt_ModalAuditAddCompetitorText)).getText().toString());
        return modal;
    }

    /** The last audit the server stores holds the three SKUs ticked and the two competitors picked. */
    static void serverHoldsTheAudit() {
        com.google.gson.JsonArray sent = FieldSteps.serverHistory().getAsJsonArray("audits");
        // The newest audit is the last array entry; its toString is searched so a name counts
        // wherever it sits in the JSON.
        com.google.gson.JsonObject last = sent.get(sent.size() - 1).getAsJsonObject();
        assertEquals(last.toString(), 3, last.getAsJsonArray("audits").size());
        for (String shown : new String[]{"500ml", "1L", "100g", "Tropical Mango", "Golden Crisps"})
            assertTrue(shown + " not in " + last, last.toString().contains("\"" + shown + "\""));
        assertEquals(2, last.getAsJsonArray("competitors").size());
        assertEquals(3, last.get("AuditsCount").getAsInt());
    }

    @Test
    public void productsAndCompetitorsAuditedOnTwoTabsAreSentAndListedInHistory() {
        Activity audit = auditOfMamaNjeri();
        int audits = FieldSteps.serverHistory().get("totalAudits").getAsInt();
        // With SKUs ticked, the test clicks proceed and goes straight to waiting for the finish,
        // with no confirmation step.
        tickProductsAndPickCompetitors(driver, audit).findViewById(R.id.btn_ModalAddCompetitorProceed).performClick();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(10000, audit::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(audit).getResultCode());
        assertEquals(audits + 1, FieldSteps.serverHistory().get("totalAudits").getAsInt());
        serverHoldsTheAudit();

        // History → Audits lists it: today's history (the seeded audit lies on another day; an empty audit is counted, not listed).
        UiSteps.drawer(home, "History");
        Activity history = driver.follow(10000);
        android.view.View root = history.getWindow().getDecorView();
        // The tile's number loads after the screen opens; the wait ends once it reads something
        // other than "0".
        assertTrue(AppDriver.describe(history), AppDriver.waitUntil(8000, () -> { String n = UiSteps.tile(root, "Audits"); return n != null && !n.equals("0"); }));
        UiSteps.tapTile(root, "Audits");
        Activity listed = driver.follow(5000);
        // Half a second of looper time for the audit list's adapter to fill before its count is
        // read.
        AppDriver.waitUntil(500, () -> false);
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) listed.findViewById(R.id.rcl_HistoryAuditList)).getAdapter().getItemCount());
    }
}
