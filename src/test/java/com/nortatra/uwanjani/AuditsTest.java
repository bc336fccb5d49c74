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

/** Job 5: an outlet's audit (one tab per product category), its competitors, and the audit sent. */
@RunWith(RobolectricTestRunner.class)
public class AuditsTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.freshProcess();
        FieldSteps.deviceAt(-1.2860, 36.8170);
        // statics outlive a test in the sandbox; a fresh process starts with no competitor picked
        com.nortatra.uwanjani.helpers.UwanjaniAuditHelper.setSelectedCompetitors(new java.util.ArrayList<>());
    }

    private Activity auditOfMamaNjeri() {
        Activity home = driver.loggedIn("agent@demo.test", "agent123");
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
        int audits = FieldSteps.serverHistory().get("totalAudits").getAsInt();
        String tabs = FieldSteps.texts(audit.findViewById(R.id.stl_AuditTab));
        assertTrue(tabs, tabs.contains("Beverages") && tabs.contains("Snacks"));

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
        AppDriver.waitUntil(500, () -> false);
        assertEquals(audits, FieldSteps.serverHistory().get("totalAudits").getAsInt());

        shadowOf(audit).clickMenuItem(R.id.action_audit);
        FieldSteps.dialog().findViewById(R.id.btn_ModalAddCompetitorProceed).performClick();
        FieldSteps.button(FieldSteps.dialog().getWindow().getDecorView(), "Okay").performClick();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(10000, audit::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(audit).getResultCode());
        assertEquals(audits + 1, FieldSteps.serverHistory().get("totalAudits").getAsInt());
    }

    @Test
    public void competitorsPickedFromTheAuditAreSentWithIt() {
        Activity audit = auditOfMamaNjeri();
        shadowOf(audit).clickMenuItem(R.id.action_audit);
        FieldSteps.dialog().findViewById(R.id.vg_ModalAuditAddCompetitor).performClick();
        Activity competitors = driver.follow(5000);
        assertNotNull(competitors);
        assertEquals(CompetitorsActivity.class, competitors.getClass());

        // The Beverages page lists its competitor; the one ticked and saved goes with the audit.
        android.view.View page = competitors.getWindow().getDecorView();
        assertTrue(AppDriver.describe(competitors), AppDriver.waitUntil(3000, () -> UiSteps.shows(page, "Tropical Mango")));
        UiSteps.tap(page, "Tropical Mango");
        shadowOf(competitors).clickMenuItem(R.id.action_save_competitor);
        assertTrue(competitors.isFinishing());
        shadowOf(audit).receiveResult(shadowOf(audit).getNextStartedActivityForResult().intent,
                shadowOf(competitors).getResultCode(), shadowOf(competitors).getResultIntent());
        Dialog modal = FieldSteps.dialog();
        assertEquals("Edit Competitors",
                ((TextView) modal.findViewById(R.id.txt_ModalAuditAddCompetitorText)).getText().toString());

        int audits = FieldSteps.serverHistory().get("totalAudits").getAsInt();
        modal.findViewById(R.id.btn_ModalAddCompetitorProceed).performClick();
        FieldSteps.button(FieldSteps.dialog().getWindow().getDecorView(), "Okay").performClick();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(10000, audit::isFinishing));
        com.google.gson.JsonArray sent = FieldSteps.serverHistory().getAsJsonArray("audits");
        assertEquals(audits + 1, sent.size());
        assertTrue(sent.get(sent.size() - 1).toString().contains("Tropical Mango"));
    }
}
