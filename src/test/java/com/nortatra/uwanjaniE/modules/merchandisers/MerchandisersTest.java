package com.nortatra.uwanjaniE.modules.merchandisers;

import static com.nortatra.uwanjani.AppDriver.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortatra.uwanjani.AppDriver;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.UiSteps;
import com.nortatra.uwanjani.helpers.NortatraLocationHelper;
import com.nortatra.uwanjani.surveys.views.SurveyQuestionsModal;
import com.nortatra.uwanjaniE.modules.merchandisers.activities.MerchandiserCustomerDashboardActivity;
import com.nortatra.uwanjaniE.modules.merchandisers.activities.audits.MerchandiserAuditSurveyableProductTabsActivity;
import com.nortatra.uwanjaniE.modules.merchandisers.activities.audits.MerchandiserAuditSurveyableProductsListActivity;
import com.nortatra.uwanjaniE.modules.merchandisers.activities.MerchandiserMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Job 20: the merchandiser's customers and their audits. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class MerchandisersTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.freshProcess();
    }

    private Activity customers() {
        Activity home = driver.loggedIn("merchandiser@demo.test", "merch123");
        assertTrue(AppDriver.describe(home), AppDriver.waitUntil(10000, () -> AppDriver.shows(home, "Merchandising")));
        click(home, "Merchandising");
        Activity main = driver.follow(10000);
        assertEquals(MerchandiserMainActivity.class, main.getClass());
        assertTrue(AppDriver.describe(main), AppDriver.waitUntil(15000, () -> AppDriver.shows(main, "Mama Njeri Shop")));
        return main;
    }

    @Test
    public void merchandiserOpensTheirCustomers() {
        customers();
    }

    private static String texts(Dialog d) {
        StringBuilder b = new StringBuilder();
        for (TextView t : AppDriver.views(d.getWindow().getDecorView(), TextView.class)) b.append(t.getText()).append('\n');
        return b.toString();
    }

    private static Dialog dialog() {
        AppDriver.waitUntil(3000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The device at the customer, as the app stores it from its location service. */
    private static void deviceAtMamaNjeri() {
        NortatraLocationHelper.storeCurrentCoordinatesAsync(AppDriver.app(), -1.2860, 36.8170);
        assertTrue(AppDriver.waitUntil(5000, () -> {
            Map<String, Double> c = NortatraLocationHelper.getCurrentCoordinates(AppDriver.app(), true);
            return c != null && c.get("latitude") == -1.2860;
        }));
    }

    @Test
    public void skuAuditAsksTheSurveyAfterCheckIn() {
        deviceAtMamaNjeri();
        Activity main = customers();
        click(main, "Mama Njeri Shop");
        Activity dash = driver.follow(10000);
        assertEquals(MerchandiserCustomerDashboardActivity.class, dash.getClass());
        assertTrue(AppDriver.describe(dash), AppDriver.waitUntil(10000, () -> AppDriver.shows(dash, "Audits")));

        // An audit waits for the check-in.
        click(dash, "Audits");
        assertTrue(texts(dialog()), texts(dialog()).contains("Please check in to proceed"));
        UiSteps.answer("Check In");
        Dialog checkIn = dialog();
        UiSteps.tap(checkIn.getWindow().getDecorView(), "Check In");
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(10000, () -> AppDriver.lastToast().contains("Checked in successfully")));

        click(dash, "Audits");
        dialog();
        UiSteps.pick("SKU Audit");
        Activity list = driver.follow(10000);
        assertEquals(MerchandiserAuditSurveyableProductsListActivity.class, list.getClass());
        RecyclerView skus = list.findViewById(R.id.rcl_AuditSummaryItems);
        assertTrue(AppDriver.describe(list), AppDriver.waitUntil(10000, () -> skus.getAdapter() != null && skus.getAdapter().getItemCount() == 3));
        AppDriver.click(list, "Click To Audit");
        Activity audit = driver.follow(10000);
        assertEquals(MerchandiserAuditSurveyableProductTabsActivity.class, audit.getClass());
        assertTrue(AppDriver.describe(audit), AppDriver.waitUntil(10000, () -> AppDriver.shows(audit, "1.Units on the shelf*")));
        // The SKU's market information questions, and its competitors on the next tab.
        assertTrue(AppDriver.shows(audit, "Market Information") && AppDriver.shows(audit, "Competitor Activity"));
        assertTrue(AppDriver.describe(audit), AppDriver.waitUntil(5000, () -> AppDriver.shows(audit, "Tropical Mango 500ml")));

        // Required questions unanswered: nothing is offered for sending.
        audit.findViewById(R.id.btn_SubmitSurvey).performClick();
        assertTrue(AppDriver.waitUntil(3000, () -> AppDriver.shows(audit, "Please provide answer for Units on the shelf")));
        assertFalse(ShadowDialog.getLatestDialog() instanceof SurveyQuestionsModal);

        ((EditText) audit.findViewById(R.id.edt_HolderQuestionTextbox)).setText("12");
        AppDriver.click(audit, "Good");
        audit.findViewById(R.id.btn_SubmitSurvey).performClick();
        assertTrue(AppDriver.describe(audit), AppDriver.waitUntil(5000, () -> ShadowDialog.getLatestDialog() instanceof SurveyQuestionsModal));
        Dialog preview = ShadowDialog.getLatestDialog();
        String answers = texts(preview);
        assertTrue(answers, answers.contains("12") && answers.contains("Good"));
        UiSteps.answer("Submit");
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(10000, audit::isFinishing));
        assertEquals("Success : Data has been submitted successfully", AppDriver.lastToast());

    }
}
