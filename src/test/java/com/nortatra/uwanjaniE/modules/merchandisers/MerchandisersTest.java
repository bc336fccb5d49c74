/*
 * Robolectric tests follow a merchandiser at a customer: the customer list, checking in, the SKU,
 * product, category, customer and visibility audits, competitor activity, a sales order, and the
 * SKU list that offers a visibility audit afterwards. The tests run in name order, because the
 * first one checks in and the server keeps that check-in. checkedIn() either finds the audit list
 * offered straight away or checks in again, so the later tests pass either way. Before the
 * customer is opened, the device location is stored at the customer's coordinates. Helpers read
 * all of a dialog's texts, wait for the latest dialog, and send a survey tab or modal through its
 * preview of the answers.
 */
package com.nortatra.uwanjaniE.modules.merchandisers;

import static com.nortatra.uwanjani.AppDriver.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortatra.uwanjani.AppDriver;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.adapters.audits.models.ItemPOSAudit;
import com.nortatra.uwanjani.UiSteps;
import com.nortatra.uwanjani.helpers.NortatraLocationHelper;
import com.nortatra.uwanjani.surveys.views.SurveyQuestionsModal;
import com.nortatra.uwanjaniE.modules.merchandisers.activities.MerchandiserCustomerDashboardActivity;
import com.nortatra.uwanjaniE.modules.merchandisers.activities.audits.MerchandiserAuditSurveyableProductTabsActivity;
import com.nortatra.uwanjaniE.modules.merchandisers.activities.audits.MerchandiserAuditProductSkusActivity;
import com.nortatra.uwanjaniE.modules.merchandisers.activities.audits.MerchandiserAuditSurveySkuTabsActivity;
import com.nortatra.uwanjaniE.modules.merchandisers.activities.audits.MerchandiserAuditSurveyableProductsListActivity;
import com.nortatra.uwanjaniE.modules.merchandisers.activities.audits.MerchandiserVisibilityProductsActivity;
import com.nortatra.uwanjaniE.modules.merchandisers.modals.MerchandiserSurveyQuestionsModal;
import com.nortatra.uwanjaniE.modules.sales.activities.orders.SalesOrderActivity;
import com.nortatra.uwanjaniE.modules.sales.SalesTest;
import com.nortatra.uwanjaniE.modules.merchandisers.activities.MerchandiserMainActivity;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The merchandiser's customers, their audits, competitors and orders. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MerchandisersTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        // No login here: every test goes through customers(), which logs in as the merchandiser.
        AppDriver.freshProcess();
    }

    /**
     * Logs in, opens Merchandising from the home screen, and returns the customer list once the
     * customer appears; every test starts through here.
     */
    private Activity customers() {
        Activity home = driver.loggedIn("merchandiser@demo.test", "merch123");
        assertTrue(AppDriver.describe(home), AppDriver.waitUntil(10000, () -> AppDriver.shows(home, "Merchandising")));
        click(home, "Merchandising");
        Activity main = driver.follow(10000);
        assertEquals(MerchandiserMainActivity.class, main.getClass());
        // The customer list comes from the server after login, so up to 15 s are allowed.
        assertTrue(AppDriver.describe(main), AppDriver.waitUntil(15000, () -> AppDriver.shows(main, "Mama Njeri Shop")));
        return main;
    }

    @Test
    public void merchandiserOpensTheirCustomers() {
        customers();
    }

    /**
     * Joins the text of each TextView in the dialog's window, one per line, so checks can look for
     * any label or answer in it.
     */
    private static String texts(Dialog d) {
        StringBuilder b = new StringBuilder();
        for (TextView t : AppDriver.views(d.getWindow().getDecorView(), TextView.class)) b.append(t.getText()).append('\n');
        return b.toString();
    }

    /**
     * Waits up to 3 s for a showing dialog, then returns the latest dialog either way, so a caller
     * may get null or an older dialog if none appeared.
     */
    private static Dialog dialog() {
        AppDriver.waitUntil(3000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The device at the customer, as the app stores it from its location service. */
    private static void deviceAtMamaNjeri() {
        // The coordinates are at the customer; the store runs in the background, so the wait below
        // polls until they can be read back.
        NortatraLocationHelper.storeCurrentCoordinatesAsync(AppDriver.app(), -1.2860, 36.8170);
        assertTrue(AppDriver.waitUntil(5000, () -> {
            Map<String, Double> c = NortatraLocationHelper.getCurrentCoordinates(AppDriver.app(), true);
            // Compares the unboxed stored latitude with the literal written above; the wait ends
            // once the background store has landed.
            return c != null && c.get("latitude") == -1.2860;
        }));
    }

    /** Runs first (the tests run by name): the server keeps the check-in for the class's later tests. */
    @Test
    public void anAuditWaitsForTheCheckInThenTheSkuSurveyIsSent() {
        // The location is set first, because the check-in below is done at the customer.
        deviceAtMamaNjeri();
        Activity main = customers();
        click(main, "Mama Njeri Shop");
        Activity dash = driver.follow(10000);
        assertEquals(MerchandiserCustomerDashboardActivity.class, dash.getClass());
        assertTrue(AppDriver.describe(dash), AppDriver.waitUntil(10000, () -> AppDriver.shows(dash, "Audits")));

        // An audit waits for the check-in.
        click(dash, "Audits");
        // Before checking in, Audits shows the check-in prompt instead of the list of audits.
        assertTrue(texts(dialog()), texts(dialog()).contains("Please check in to proceed"));
        UiSteps.answer("Check In");
        Dialog checkIn = dialog();
        // The check-in dialog has its own Check In control, which is tapped inside its window.
        UiSteps.tap(checkIn.getWindow().getDecorView(), "Check In");
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(10000, () -> AppDriver.lastToast().contains("Checked in successfully")));

        // Now checked in, Audits offers the kinds of audit.
        click(dash, "Audits");
        dialog();
        UiSteps.pick("SKU Audit");
        Activity list = driver.follow(10000);
        assertEquals(MerchandiserAuditSurveyableProductsListActivity.class, list.getClass());
        RecyclerView skus = list.findViewById(R.id.rcl_AuditSummaryItems);
        // This customer has three SKUs to audit.
        assertTrue(AppDriver.describe(list), AppDriver.waitUntil(10000, () -> skus.getAdapter() != null && skus.getAdapter().getItemCount() == 3));
        AppDriver.click(list, "Click To Audit");
        Activity audit = driver.follow(10000);
        assertEquals(MerchandiserAuditSurveyableProductTabsActivity.class, audit.getClass());
        // The label shows the question's number and text, with a trailing * on a required
        // question.
        assertTrue(AppDriver.describe(audit), AppDriver.waitUntil(10000, () -> AppDriver.shows(audit, "1.Units on the shelf*")));
        // The SKU's market information questions, and its competitors on the next tab.
        assertTrue(AppDriver.shows(audit, "Market Information") && AppDriver.shows(audit, "Competitor Activity"));
        assertTrue(AppDriver.describe(audit), AppDriver.waitUntil(5000, () -> AppDriver.shows(audit, "Tropical Mango 500ml")));

        // Required questions unanswered: nothing is offered for sending.
        audit.findViewById(R.id.btn_SubmitSurvey).performClick();
        // The submit is refused: the prompt for the required answer shows, and no preview modal
        // opens.
        assertTrue(AppDriver.waitUntil(3000, () -> AppDriver.shows(audit, "Please provide answer for Units on the shelf")));
        assertFalse(ShadowDialog.getLatestDialog() instanceof SurveyQuestionsModal);

        ((EditText) audit.findViewById(R.id.edt_HolderQuestionTextbox)).setText("12");
        AppDriver.click(audit, "Good");
        audit.findViewById(R.id.btn_SubmitSurvey).performClick();
        assertTrue(AppDriver.describe(audit), AppDriver.waitUntil(5000, () -> ShadowDialog.getLatestDialog() instanceof SurveyQuestionsModal));
        Dialog preview = ShadowDialog.getLatestDialog();
        String answers = texts(preview);
        // The preview must list both answers before the real Submit.
        assertTrue(answers, answers.contains("12") && answers.contains("Good"));
        UiSteps.answer("Submit");
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(10000, audit::isFinishing));
        assertEquals("Success : Data has been submitted successfully", AppDriver.lastToast());

    }

    /** The customer's dashboard with the merchandiser checked in there (the server keeps an earlier test's check-in). */
    private Activity checkedIn() {
        deviceAtMamaNjeri();
        Activity main = customers();
        click(main, "Mama Njeri Shop");
        Activity dash = driver.follow(10000);
        assertTrue(AppDriver.describe(dash), AppDriver.waitUntil(10000, () -> AppDriver.shows(dash, "Audits")));
        click(dash, "Audits");
        Dialog asked = dialog();
        if (!texts(asked).contains("Please check in to proceed")) {
            asked.dismiss();
            return dash;
        }
        UiSteps.answer("Check In");
        UiSteps.tap(dialog().getWindow().getDecorView(), "Check In");
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(10000, () -> AppDriver.lastToast().contains("Checked in successfully")));
        return dash;
    }

    /** The audit the user picks from the dashboard's Audits list. */
    private Activity audit(Activity dash, String option) {
        click(dash, "Audits");
        dialog();
        UiSteps.pick(option);
        Activity next = driver.follow(10000);
        // next is null when the pick started no screen; the option names the audit in the failure.
        assertTrue(option, next != null);
        return next;
    }

    /** Sends the shown survey tab: submit, the answers' preview, then Submit. */
    private static void send(Activity audit, String... answers) {
        // The tab's submit button opens the preview when the answers are complete.
        audit.findViewById(R.id.btn_SubmitSurvey).performClick();
        assertTrue(AppDriver.describe(audit), AppDriver.waitUntil(5000, () -> ShadowDialog.getLatestDialog() instanceof SurveyQuestionsModal));
        // Each expected answer must appear in the preview's text.
        for (String answer : answers) assertTrue(texts(ShadowDialog.getLatestDialog()).contains(answer));
        UiSteps.answer("Submit");
        // The audit screen finishing marks the survey as sent.
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(10000, audit::isFinishing));
        assertEquals("Success : Data has been submitted successfully", AppDriver.lastToast());
    }

    @Test
    public void productCategoryAndCustomerAuditsAreSent() throws Exception {
        Activity dash = checkedIn();
        // Each pair is an audit kind and the label of its first question; both kinds list 2 items
        // for this customer.
        Object[][] audits = {{"Product Audit", "1.Facings of the product*"}, {"Category Audit", "1.Share of shelf in percent*"}};
        for (Object[] a : audits) {
            Activity list = audit(dash, (String) a[0]);
            assertEquals(MerchandiserAuditSurveyableProductsListActivity.class, list.getClass());
            RecyclerView items = list.findViewById(R.id.rcl_AuditSummaryItems);
            assertTrue(AppDriver.describe(list), AppDriver.waitUntil(10000, () -> items.getAdapter() != null && items.getAdapter().getItemCount() == 2));
            AppDriver.click(list, "Click To Audit");
            Activity audit = driver.follow(10000);
            assertEquals(MerchandiserAuditSurveyableProductTabsActivity.class, audit.getClass());
            assertTrue(AppDriver.describe(audit), AppDriver.waitUntil(10000, () -> AppDriver.shows(audit, (String) a[1])));
            ((EditText) audit.findViewById(R.id.edt_HolderQuestionTextbox)).setText("4");
            send(audit, "4");
            // The product list is closed before the next kind is opened from the dashboard.
            list.finish();
        }
        // The customer audit opens the customer's own survey at once.
        Activity audit = audit(dash, "Customer Audit");
        assertEquals(MerchandiserAuditSurveyableProductTabsActivity.class, audit.getClass());
        assertTrue(AppDriver.describe(audit), AppDriver.waitUntil(10000, () -> AppDriver.shows(audit, "1. Shop open on arrival*")));
        // The customer's own survey has no competitor tab.
        assertFalse(AppDriver.shows(audit, "Competitor Activity"));
        // Its other question types: boxes to tick, a photo slot, and a set of answers added as often as needed.
        assertTrue(AppDriver.describe(audit), AppDriver.shows(audit, "2. Items on display") && AppDriver.shows(audit, "3. Shop front"));
        // A drop-down with a search button: its choices in the spinner after an empty item, none chosen until the user picks.
        Spinner drinks = audit.findViewById(R.id.spn_HolderQuestionChoices);
        // 4 entries are the leading empty item plus 3 choices, with Water last at index 3. Soda is
        // not on screen yet because nothing is chosen.
        assertTrue(AppDriver.describe(audit), AppDriver.shows(audit, "5. Main drink on the counter") && drinks.getCount() == 4
                && "Water".equals(drinks.getItemAtPosition(3)) && !AppDriver.shows(audit, "Soda"));
        // Position 0, the empty item, is selected.
        assertTrue(drinks.getSelectedView() != null && drinks.getSelectedItemPosition() == 0);
        // The user picks the first drink through the search list.
        audit.findViewById(R.id.btn_HolderQuestionSearchButton).performClick();
        dialog();
        UiSteps.pick("Soda");
        // Picking Soda from the search list selects it in the spinner, so it now shows on screen.
        assertTrue(AppDriver.describe(audit), AppDriver.waitUntil(3000, () -> AppDriver.shows(audit, "Soda")));
        // Ticks the Fridge box of the tick-box question.
        AppDriver.click(audit, "Fridge");
        // The loop question's Add opens a modal for one more set of answers.
        audit.findViewById(R.id.btn_HolderQuestionLoopButtonAdd).performClick();
        assertTrue(AppDriver.waitUntil(3000, () -> texts(dialog()).contains("Staff met (Add New)")));
        Dialog staff = dialog();
        ((EditText) staff.findViewById(R.id.edt_HolderQuestionTextbox)).setText("Wanjiru");
        UiSteps.answer("Save Details");
        assertEquals("Successfully added", AppDriver.lastToast());
        staff.dismiss();
        // View lists the saved sets: one item, with its name answer.
        audit.findViewById(R.id.btn_HolderQuestionLoopButtonView).performClick();
        assertTrue(AppDriver.waitUntil(3000, () -> texts(dialog()).contains("Staff met (1 Item)")));
        // texts() puts each view on its own line, so the label "Name : " is followed by the saved
        // name on the next line.
        assertTrue(texts(dialog()), AppDriver.waitUntil(3000, () -> texts(dialog()).contains("Name : \nWanjiru")));
        dialog().dismiss();
        // The camera's picture lands in the photo slot.
        while (org.robolectric.Shadows.shadowOf(audit).getNextStartedActivityForResult() != null) ;
        audit.findViewById(R.id.img_HolderQuestionPhotoImageBtn).performClick();
        Intent camera = org.robolectric.Shadows.shadowOf(audit).getNextStartedActivityForResult().intent;
        // Writes a 4x4 PNG to the output URI that the camera intent carries, as a camera app
        // would.
        try (java.io.OutputStream out = audit.getContentResolver().openOutputStream(camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns RESULT_OK for the camera intent, so the app takes up the written file.
        org.robolectric.Shadows.shadowOf(audit).receiveResult(camera, Activity.RESULT_OK, null);
        RecyclerView photos = audit.findViewById(R.id.rcl_HolderQuestionPhotoSlider);
        // The slot's label counts 1 photo and the slider holds one child.
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(5000, () -> AppDriver.shows(audit, "1 photos. Add New") && photos.getChildCount() == 1));
        // Yes answers the remaining yes/no question.
        AppDriver.click(audit, "Yes");
        // The preview must show the ticked box and the chosen drink.
        send(audit, "Fridge", "Soda");
    }

    /** Sends the survey modal's answers: Submit, then Submit on the preview. */
    private static void sendModal(Dialog modal, String answer) {
        // This is the modal's own submit. The preview is a new SurveyQuestionsModal, so the wait
        // needs a dialog other than this one.
        modal.findViewById(R.id.btn_ModalQuestionSubmitConfirmSubmit).performClick();
        assertTrue(AppDriver.waitUntil(5000, () -> ShadowDialog.getLatestDialog() != modal && ShadowDialog.getLatestDialog() instanceof SurveyQuestionsModal));
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(answer));
        UiSteps.answer("Submit");
        // The original modal closes once its answers are sent.
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(10000, () -> !modal.isShowing()));
        assertEquals("Success : Data has been submitted successfully", AppDriver.lastToast());
    }

    @Test
    public void visibilityAuditNeedsItsAnswerAndMarksTheMaterialDone() {
        Activity visibility = audit(checkedIn(), "Visibility Audit");
        assertEquals(MerchandiserVisibilityProductsActivity.class, visibility.getClass());
        RecyclerView materials = visibility.findViewById(R.id.rcl_AuditSummaryItems);
        assertTrue(AppDriver.describe(visibility), AppDriver.waitUntil(10000, () -> AppDriver.shows(visibility, "Shelf wobbler")));
        // Reads the first material's model from the adapter; it is unchecked before the audit.
        ItemPOSAudit wobbler = (ItemPOSAudit) ((com.nortatra.uwanjani.adapters.auditors.AuditItemAdapter) materials.getAdapter()).getContent().get(0);
        assertFalse(wobbler.isChecked());

        AppDriver.click(visibility, "Click To Audit");
        assertTrue(AppDriver.waitUntil(5000, () -> ShadowDialog.getLatestDialog() instanceof MerchandiserSurveyQuestionsModal));
        Dialog modal = ShadowDialog.getLatestDialog();
        assertTrue(texts(modal), AppDriver.waitUntil(5000, () -> texts(modal).contains("1. Material in place*")));
        // Unanswered, nothing is offered for sending.
        modal.findViewById(R.id.btn_ModalQuestionSubmitConfirmSubmit).performClick();
        AppDriver.waitUntil(2000, () -> false);
        // After a 2 s pause, the same modal is still the latest dialog and still showing, so no
        // preview opened.
        assertTrue(ShadowDialog.getLatestDialog() == modal && modal.isShowing());

        UiSteps.tap(modal.getWindow().getDecorView(), "Yes");
        sendModal(modal, "Yes");
        // Sending marks the material's model as checked.
        assertTrue(AppDriver.waitUntil(3000, wobbler::isChecked));
    }

    @Test
    public void aRequiredDropDownNeedsTheUsersChoice() {
        // The customer list serves as host activity for a modal built by hand.
        com.nortatra.uwanjani.SabianActivity main = (com.nortatra.uwanjani.SabianActivity) customers();
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // The survey and one required drop-down with two answers are built from JSON with Gson, so
        // the modal needs no server data.
        SurveyQuestionsModal modal = new SurveyQuestionsModal(main, 1L);
        modal.setSurvey(gson.fromJson("{\"QuestionnaireID\": 9, \"QuestionnaireName\": \"Shelf check\"}", com.nortatra.uwanjani.surveys.models.Survey.class));
        modal.setQuestions(new java.util.ArrayList<>(java.util.Arrays.asList(gson.fromJson("[{\"QuestionID\": 91, \"Question\": \"Main shelf\", "
                + "\"ControlType\": \"DropDown\", \"Answers\": [\"Top\", \"Middle\"], \"IsRequired\": 1, \"Number\": 1}]", com.nortatra.uwanjani.surveys.models.SurveyQuestion[].class))));
        modal.show();
        modal.loadQuestions();
        AppDriver.waitUntil(1000, () -> false);
        // The user chose nothing: nothing is offered for sending.
        modal.findViewById(R.id.btn_ModalQuestionSubmitConfirmSubmit).performClick();
        // With no choice made, the modal shows the prompt for a required answer.
        assertTrue(texts(modal), AppDriver.waitUntil(3000, () -> texts(modal).contains("Please provide answer for Main shelf")));
        // It stays the latest dialog, so no preview opened.
        assertTrue(ShadowDialog.getLatestDialog() == modal);
        // The user picks the first choice.
        Spinner shelf = modal.findViewById(R.id.spn_HolderQuestionChoices);
        // Top is found by value rather than by position, so any leading empty entry does not shift
        // it.
        for (int i = 0; i < shelf.getCount(); i++) if ("Top".equals(shelf.getItemAtPosition(i))) shelf.setSelection(i);
        AppDriver.waitUntil(500, () -> false);
        modal.findViewById(R.id.btn_ModalQuestionSubmitConfirmSubmit).performClick();
        // Once a choice is made, the preview opens as a separate modal listing it.
        assertTrue(AppDriver.waitUntil(5000, () -> ShadowDialog.getLatestDialog() != modal && ShadowDialog.getLatestDialog() instanceof SurveyQuestionsModal));
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Top"));
    }

    /** Taps the nth view showing this text, or its nearest clickable parent. */
    private static void tapNth(android.view.View root, String text, int n) {
        for (TextView t : AppDriver.views(root, TextView.class)) {
            // n-- > 0 skips a match while n is still positive: with n = 1 the first match leaves n
            // at 0 and is skipped, and the second is tapped.
            if (!text.contentEquals(t.getText()) || n-- > 0) continue;
            android.view.View v = t;
            while (!v.hasOnClickListeners()) v = (android.view.View) v.getParent();
            v.performClick();
            return;
        }
        // Fewer than n + 1 matches fail the test.
        throw new AssertionError("no " + text);
    }

    @Test
    public void competitorActivityIsSentAndANewCompetitorNeedsAName() {
        Activity list = audit(checkedIn(), "Product Audit");
        assertTrue(AppDriver.describe(list), AppDriver.waitUntil(10000, () -> AppDriver.shows(list, "Salted potato crisps")));
        // Index 1 is the second Click To Audit, on the crisps row.
        tapNth(list.getWindow().getDecorView(), "Click To Audit", 1);
        Activity audit = driver.follow(10000);
        // The competitor list on the audit screen includes Golden Crisps.
        assertTrue(AppDriver.describe(audit), AppDriver.waitUntil(10000, () -> UiSteps.shows(audit.getWindow().getDecorView(), "Golden Crisps")));

        AppDriver.click(audit, "Add Competitor Activity");
        assertTrue(AppDriver.waitUntil(5000, () -> ShadowDialog.getLatestDialog() instanceof MerchandiserSurveyQuestionsModal));
        Dialog modal = ShadowDialog.getLatestDialog();
        assertTrue(texts(modal), AppDriver.waitUntil(5000, () -> texts(modal).contains("1.Competitor price*")));
        ((EditText) modal.findViewById(R.id.edt_HolderQuestionTextbox)).setText("55");
        // The competitor price of 55 goes through the modal and its preview.
        sendModal(modal, "55");
        RecyclerView competitors = audit.findViewById(R.id.rcl_CompetitorSummaryItems);
        // The first competitor's model, which must become checked once its activity is sent.
        Object golden = ((com.nortatra.uwanjani.adapters.auditors.AuditItemAdapter) competitors.getAdapter()).getContent().get(0);
        assertTrue(AppDriver.waitUntil(3000, ((com.nortatra.uwanjani.adapters.audits.models.ItemCompetitorProductSurvey) golden)::isChecked));

        // A new competitor needs its name before it is kept.
        audit.findViewById(R.id.btn_AddCompetitor).performClick();
        assertTrue(AppDriver.waitUntil(3000, () -> texts(ShadowDialog.getLatestDialog()).contains("New Competitor")));
        Dialog add = ShadowDialog.getLatestDialog();
        // Save with no name is refused with a toast, and the dialog stays open.
        UiSteps.answer("Save");
        assertEquals("Please fill in competitor name", AppDriver.lastToast());
        assertTrue(add.isShowing());
        ((com.dorbevan.controls.SabianButtonText) add.findViewById(R.id.sbt_CompetitorModalNewCompetitorName)).setText("Savanna Chips");
        UiSteps.answer("Save");
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(5000, () -> AppDriver.lastToast().contains("Competitor added successfully")));
        // Once saved, the new competitor joins the list, making 2.
        assertTrue(AppDriver.waitUntil(3000, () -> competitors.getAdapter().getItemCount() == 2));
    }
    /** Taps OK on the date or time picker the app shows, a day ahead for a date. */
    private static void pickerOk(Activity a, Class<?> type) {
        // A pause lets the picker fragment be added before it is looked up.
        AppDriver.waitUntil(3000, () -> false);
        // Uses the first fragment of the requested type in the support fragment manager; if none
        // is found, the test fails.
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) {
                // For a date, tomorrow is chosen so the delivery date lies after today;
                // Calendar.add rolls the month and year over, so the 31st becomes the 1st.
                if (f instanceof com.wdullaer.materialdatetimepicker.date.DatePickerDialog) {
                    java.util.Calendar tomorrow = java.util.Calendar.getInstance();
                    tomorrow.add(java.util.Calendar.DATE, 1);
                    ((com.wdullaer.materialdatetimepicker.date.DatePickerDialog) f).onDayOfMonthSelected(
                            tomorrow.get(java.util.Calendar.YEAR), tomorrow.get(java.util.Calendar.MONTH), tomorrow.get(java.util.Calendar.DATE));
                }
                // OK closes the picker with its value.
                UiSteps.tap(f.requireView(), "OK");
                return;
            }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void orderFromTheCustomerDashboardIsPlaced() {
        Activity dash = checkedIn();
        click(dash, "Orders");
        Activity order = driver.follow(10000);
        assertEquals(SalesOrderActivity.class, order.getClass());
        // A pause lets the order screen load before a new item is added.
        AppDriver.waitUntil(5000, () -> false);
        order.findViewById(R.id.rll_SalesSellNewItem).performClick();
        assertTrue(AppDriver.waitUntil(5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.edt_StockSearchModalSearch)).setText("500ml");
        ((android.widget.ListView) search.findViewById(R.id.lsv_StockSearchModalItems)).performItemClick(null, 0, 0);
        // The search modal gives way to the add-item dialog for the first result.
        assertTrue(AppDriver.waitUntil(5000, () -> ShadowDialog.getLatestDialog() != search));
        Dialog add = ShadowDialog.getLatestDialog();
        ((com.dorbevan.controls.SabianButtonText) add.findViewById(R.id.sbt_SalesModalSellStockProductQTY)).getEditText().setText("6");
        // 6 units are set, then the sale-type list opens for Cash Sale to be picked.
        add.findViewById(R.id.sbt_SalesModalSellStockProductSaleType).performClick();
        AppDriver.waitUntil(3000, () -> ShadowDialog.getLatestDialog() != add);
        UiSteps.pick("Cash Sale");
        // Add Item is tapped in the add dialog's own window.
        UiSteps.tap(add.getWindow().getDecorView(), "Add Item");
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(3000, () -> AppDriver.lastToast().contains("Item has been added successfully")));

        // SalesTest's helper moves the order past payment to the confirm step.
        SalesTest.proceedPastPayment(order);
        assertTrue(AppDriver.waitUntil(5000, () -> texts(ShadowDialog.getLatestDialog()).contains("Confirm Order")));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation is signed and given a delivery date and time before Confirm Order is
        // tapped.
        UiSteps.sign(confirm);
        confirm.findViewById(R.id.sbt_SalesReceiveItemsDeliveryDate).performClick();
        pickerOk(order, com.wdullaer.materialdatetimepicker.date.DatePickerDialog.class);
        confirm.findViewById(R.id.sbt_SalesReceiveItemsDeliveryTime).performClick();
        pickerOk(order, com.wdullaer.materialdatetimepicker.time.TimePickerDialog.class);
        UiSteps.tap(confirm.getWindow().getDecorView(), "Confirm Order");
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(10000, order::isFinishing));
        assertTrue(AppDriver.lastToast(), AppDriver.lastToast().contains("Order has been placed successfully"));
    }

    @Test
    public void skuListAuditOffersTheVisibilityAuditAfterwards() {
        Activity dash = checkedIn();
        // The intent MerchandiserCustomerActions.showDefaultAudit builds.
        Activity skus = driver.start(new Intent(dash, MerchandiserAuditProductSkusActivity.class)
                .putExtra("outletID", 1L).putExtra("intentCustomerID", 1L).putExtra("intentCustomerName", "Mama Njeri Shop"));
        RecyclerView items = skus.findViewById(R.id.rcl_AuditSummaryItems);
        // The SKU list opened directly also shows three items for this customer.
        assertTrue(AppDriver.describe(skus), AppDriver.waitUntil(10000, () -> items.getAdapter() != null && items.getAdapter().getItemCount() == 3));
        AppDriver.click(skus, "Click To Audit");
        Activity audit = driver.follow(10000);
        assertEquals(MerchandiserAuditSurveySkuTabsActivity.class, audit.getClass());
        // The title names the customer and the SKU.
        assertTrue(AppDriver.describe(audit), AppDriver.waitUntil(10000, () -> AppDriver.shows(audit, "Audit Mama Njeri Shop (Mango juice 500ml)")));
        assertTrue(AppDriver.describe(audit), AppDriver.waitUntil(10000, () -> AppDriver.shows(audit, "1.Units on the shelf*")));
        assertTrue(UiSteps.shows(audit.getWindow().getDecorView(), "Tropical Mango 500ml"));
        ((EditText) audit.findViewById(R.id.edt_HolderQuestionTextbox)).setText("7");
        AppDriver.click(audit, "Poor");
        send(audit, "Poor");

        // Back on the list with the audit done, the app offers the visibility audit.
        org.robolectric.Shadows.shadowOf(skus).receiveResult(audit.getIntent(), org.robolectric.Shadows.shadowOf(audit).getResultCode(), null);
        // Once the audit's intent and result code reach the list, a dialog must show.
        assertTrue(AppDriver.waitUntil(3000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Do a visibility audit for this customer now?"));
        // Answers with the app's own string for yes.
        UiSteps.answer(AppDriver.app().getString(R.string.confirm_yes));
        // Agreeing opens the visibility audit with its materials.
        Activity visibility = driver.follow(5000);
        assertEquals(MerchandiserVisibilityProductsActivity.class, visibility.getClass());
        assertTrue(AppDriver.describe(visibility), AppDriver.waitUntil(10000, () -> AppDriver.shows(visibility, "Shelf wobbler")));
    }
}
