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
import org.robolectric.shadows.ShadowDialog;

/** Job 5: an outlet's audit (one tab per product category), its competitors, and the audit sent. */
@RunWith(RobolectricTestRunner.class)
public class AuditsTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.freshProcess();
        FieldSteps.deviceAt(-1.2860, 36.8170);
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
    public void competitorsOpenFromTheAudit() {
        Activity audit = auditOfMamaNjeri();
        shadowOf(audit).clickMenuItem(R.id.action_audit);
        FieldSteps.dialog().findViewById(R.id.vg_ModalAuditAddCompetitor).performClick();
        Activity competitors = driver.follow(5000);
        assertNotNull(competitors);
        assertEquals(CompetitorsActivity.class, competitors.getClass());
        assertTrue(!competitors.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() != null);
    }
}
