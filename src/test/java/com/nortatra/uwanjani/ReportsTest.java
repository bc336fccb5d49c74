/*
 * Tests the end-of-day report flow from the home drawer. The report is refused until the agent
 * checks out of the region. After the region check-out, a guided report modal opens with one field
 * per server question. The test checks that an empty send is rejected with a toast, then answers
 * one question and waits for the submitted toast and for the modal to close.
 */
package com.nortatra.uwanjani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.nortatra.uwanjani.modals.reports.AddGuidedReportModal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The end-of-day report, asked as the server's market information questions. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.freshProcess();
        FieldSteps.deviceAt(-1.2860, 36.8170);
    }

    @Test
    public void regionCheckOutThenEndOfDayReport() {
        Activity home = driver.loggedIn("agent@demo.test", "agent123");
        FieldSteps.waitForOutlets(home);

        // The report waits for the region check-out.
        UiSteps.drawer(home, "End of day report");
        // The refusal dialog is recognised only by the substring "check" among its texts.
        assertTrue(FieldSteps.texts(FieldSteps.dialog().getWindow().getDecorView()).contains("check"));
        UiSteps.answer("Okay");

        UiSteps.drawer(home, "Check out of region");
        FieldSteps.dialog();
        UiSteps.answer("Okay");
        // After the check-out is confirmed, the test waits up to 10000 ms for the latest dialog to
        // be the report modal. The last toast is the failure message.
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(10000,
                () -> ShadowDialog.getLatestDialog() instanceof AddGuidedReportModal));
        Dialog report = ShadowDialog.getLatestDialog();

        // One question per server question; nothing answered sends nothing.
        List<EditText> answers = AppDriver.views(report.getWindow().getDecorView(), EditText.class);
        // The modal's EditTexts are collected from its window, and the seeded questions give two
        // of them.
        assertEquals(2, answers.size());
        assertTrue(FieldSteps.texts(report.getWindow().getDecorView()).contains("What went well today?"));
        report.findViewById(R.id.img_ModalReportSendButton).performClick();
        assertEquals("Report is empty", AppDriver.lastToast());

        // Answering only the second question is enough for the report to be sent.
        answers.get(1).setText("Stock-outs at two kiosks");
        report.findViewById(R.id.img_ModalReportSendButton).performClick();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(10000,
                () -> AppDriver.lastToast().equals("Report has been submitted")));
        // A submitted report closes its modal.
        assertTrue(!report.isShowing());
    }
}
