/*
 * Runs an outlet audit screen with one tab per product category. Each tab hosts the fragment class
 * chosen by the current audit type. The check action either opens the competitor modal or submits
 * straight away. Selected audits, competitors and summaries are read from UwanjaniAuditHelper,
 * which onCreate initialises before building the tabs. Submission goes through submitAudits, which
 * asks for confirmation when nothing is selected, and then sendAudits posts to AuditViewModel. The
 * view model's observed status drives the loading dialog, the result message and finishing with
 * RESULT_OK, while the competitor modal launches CompetitorsActivity and relabels itself when that
 * screen returns OK.
 */
package com.nortatra.uwanjani.outlets;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProviders;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.dorbevan.modals.SabianListModal;
import com.dorbevan.modals.SabianModal;
import com.dorbevan.utilities.SabianToast;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.auditors.SabianProductCategoryAuditFragment;
import com.nortatra.uwanjani.auditors.SabianProductCategoryAuditSummaryFragment;
import com.nortatra.uwanjani.helpers.NortatraSystem;
import com.nortatra.uwanjani.helpers.UwanjaniAuditHelper;
import com.nortatra.uwanjani.helpers.UwanjaniHelper;
import com.nortatra.uwanjani.liveData.StateData;
import com.nortatra.uwanjani.modals.auditors.competitors.AddCompetitorModal;
import com.nortatra.uwanjani.structures.SabianAudit;
import com.nortatra.uwanjani.structures.SabianProductCategory;
import com.nortatra.uwanjani.viewModels.AuditViewModel;

import java.util.ArrayList;
import java.util.HashMap;

public class AuditActivity extends OutletActivity implements AddCompetitorModal.OnModalListener {

    /**
     * Request code callers can use when starting this screen for a result; the screen reports
     * RESULT_OK once the view model reports CREATED.
     */
    public static int INTENT_AUDIT_COMPLETE = 2001;

    private ArrayList<SabianProductCategory> categories = new ArrayList<>();
    private SmartTabLayout tbProductCategories;
    private ViewPager vpProductCategoriesSlider;
    private AuditViewModel viewModel;

    /**
     * Defaults to AVAILABILITY, so tabs use SabianProductCategoryAuditFragment and the check
     * action opens the competitor modal; the type decides both the page fragment class and the
     * completion action.
     */
    private AuditType auditType = AuditType.AVAILABILITY;
    private AddCompetitorModal addCompetitorModal;

    private final boolean showAuditOptions = false;
    /**
     * Confirmation dialog for an empty submission, built lazily on the first submitAudits call and
     * reused on later calls.
     */
    private SabianModal modal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops before inflating the layout when there is no outlet outside demo mode, since
        // sendAudits reads outlet.OutletID.
        if (outlet == null && !useDemo) {
            SabianUtilities.DisplayMessage(this, errorMessage);
            finish();
            return;
        }
        setContentView(R.layout.activity_audit);
        initMenu();
        UwanjaniHelper.init(this);
        UwanjaniAuditHelper.init();
        // Categories must be loaded before initElements, which builds one tab per category; an
        // empty list gives a pager with no tabs.
        categories = UwanjaniHelper.getCategories(getApplicationContext());
        initElements();
        initViewModel();
    }

    /**
     * Switching the audit type rebuilds the tabs so each page uses the new type's fragment class,
     * then re-runs the view model wiring.
     */
    private void onAuditTypeSelected(SabianListModal.ListItem listItem, SabianListModal modal) {
        auditType = (AuditType) listItem.getValue();
        initElements();
        initViewModel();
    }

    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(AuditViewModel.class);
        // CREATING shows the loading dialog. CREATED hides it, reports success and closes with
        // RESULT_OK. ERROR hides it and shows the response title and message, leaving the screen
        // open for another try. Other statuses are ignored.
        viewModel.getData().observe(this, data -> {
            StateData.Response response = data.getResponse();
            switch (data.getStatus()) {
                case CREATING:
                    SabianUtilities.showLoadingDialog(AuditActivity.this, "Sending Data....");
                    break;
                case CREATED:
                    SabianUtilities.hideLoadingDialog();
                    // The success text depends on connectivity when CREATED arrives: offline uses
                    // the local success string resources, online uses "Success : Data has been
                    // sent successfully".
                    boolean isOffline = !SabianUtilities.IsNetworkOn(AuditActivity.this);
                    SabianUtilities.DisplayMessage(AuditActivity.this, (isOffline ? getString(R.string.local_audit_success_title) : "Success") +
                            " : " + (isOffline ? getString(R.string.local_audit_success) : "Data has been sent successfully"), SabianToast.MessageType.SUCCESS);


                    setResult(RESULT_OK);
                    finish();
                    break;
                case ERROR:
                    SabianUtilities.hideLoadingDialog();
                    SabianUtilities.DisplayMessage(AuditActivity.this, response.getTitle() + " " + response.getMessage());
                    break;
            }
        });
    }

    private void initElements() {

        tbProductCategories = findViewById(R.id.stl_AuditTab);
        vpProductCategoriesSlider = findViewById(R.id.vp_AuditTabWizard);

        FragmentPagerItems.Creator creator = FragmentPagerItems.with(this);

        for (SabianProductCategory category : categories) {

            Bundle productCategory = new Bundle();
            // Each page receives its category ID under the key productCategory, so its fragment
            // knows which category it covers.
            productCategory.putInt("productCategory", category.ID);

            // The tab title is the category name, and the page class comes from the current audit
            // type through getFragmentClass.
            creator.add(category.name, getFragmentClass(), productCategory);

        }

        FragmentPagerItems pages = creator.create();

        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages);
        vpProductCategoriesSlider.setAdapter(adapter);
        tbProductCategories.setViewPager(vpProductCategoriesSlider);

        adapter.getCount();

    }

    /**
     * Protected so a subclass can supply a different page fragment; by default it follows
     * auditType.
     */
    protected Class<? extends SabianProductCategoryAuditFragment> getFragmentClass() {

            return auditType.getClazz();

    }

    private void finalizeAudit() {

        // Delegates to the action stored on the current audit type: AVAILABILITY shows the
        // competitor modal, and SUMMARY goes straight to submitAudits.
        auditType.onAuditCompletedListener.onComplete(this);

    }

    public void proceedToAddCompetitors() {

        // A new modal is created on every call; the field keeps the latest one so onBackPressed,
        // submitAudits and onActivityResult act on it.
        addCompetitorModal = new AddCompetitorModal(this);
        addCompetitorModal.show();
        addCompetitorModal.setOnModalListener(this);

        // The label and icon reflect whether competitors are already chosen: with one or more
        // selected it offers editing, otherwise adding.
        if (UwanjaniAuditHelper.getSelectedCompetitors().size() > 0) {
            addCompetitorModal.setText("Edit Competitors");
            addCompetitorModal.setBtnAddIcon(R.drawable.vc_edit_white);
        } else {
            addCompetitorModal.setText("Add Competitor");
            addCompetitorModal.setBtnAddIcon(R.drawable.vc_add_24dp);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_audit, menu);
        VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), R.drawable.vc_check_circle_white_24dp, null);
        menu.findItem(R.id.action_audit).setIcon(drawable);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id != R.id.action_audit) {
            return super.onOptionsItemSelected(item);
        }
        finalizeAudit();
        return true;
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open competitor modal instead of leaving the screen.
        if (addCompetitorModal != null && addCompetitorModal.isShowing()) {

            addCompetitorModal.dismiss();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onClose(AddCompetitorModal modal) {

    }

    @Override
    public void onOpen(AddCompetitorModal modal) {

    }

    @Override
    public void onAddClick(AddCompetitorModal modal) {

        Intent competitors = new Intent(this, CompetitorsActivity.class);
        competitors.putExtra("useDemo", true);
        // The result comes back in onActivityResult under INTENT_COMPETITORS_COMPLETE.
        startActivityForResult(competitors, CompetitorsActivity.INTENT_COMPETITORS_COMPLETE);
    }

    @Override
    public void onProceedClick(AddCompetitorModal modal) {
        // Passing hasSelectedAudits as the confirmation flag sends at once when audits are
        // selected; with none selected, submitAudits shows the confirmation dialog instead.
        submitAudits(UwanjaniAuditHelper.hasSelectedAudits());
    }


    public void submitAudits() {
        submitAudits(false);
    }

    /**
     * Only a true flag leads to sendAudits. False with no selected audits shows the dialog, whose
     * Okay re-enters with true. False with audits selected matches neither branch, so nothing is
     * sent.
     */
    public void submitAudits(boolean isConfirmed) {

        if (modal == null) {
            modal = new SabianModal(this);
            modal.setTitle("Confirm");
            modal.setMessage(getString(R.string.uwanjani_audit_empty_message));
            modal.setOnOkayClickListener((view) -> {
                submitAudits(true);
            });
            modal.setOkayButtonText("Okay").setCancelButtonText("Cancel");
            modal.setTitleColor(R.color.uwanjani_theme_color);
        }

        // The competitor modal is closed before the dialog or the upload starts, so it does not
        // stay on top of them.
        if (addCompetitorModal != null && addCompetitorModal.isShowing())
            addCompetitorModal.dismiss();

        if (!isConfirmed && !UwanjaniAuditHelper.hasSelectedAudits())
            modal.show();

        if (isConfirmed) {

            if (modal.isShowing())
                modal.dismiss();

            sendAudits();

        }

    }

    /**
     * The payload combines the outlet, the user, the device time and the three selections held by
     * UwanjaniAuditHelper; the map carries the same identifiers as strings for the request.
     */
    private void sendAudits() {

        SabianAudit sabianAudit = new SabianAudit();
        sabianAudit.setOutlet(outlet);
        sabianAudit.UserID = currentUser.UserID;
        sabianAudit.DeviceTime = NortatraSystem.getCurrentDateString();
        sabianAudit.setAuditList(UwanjaniAuditHelper.getSelectedAudits());
        sabianAudit.setCompetitorList(UwanjaniAuditHelper.getSelectedCompetitors());
        sabianAudit.setAuditSummaryList(UwanjaniAuditHelper.getSelectedAuditSummary());

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("outletID", outlet.OutletID + "");
        parameters.put("companyID", currentUser.companyID + "");
        parameters.put("userID", currentUser.UserID + "");
        parameters.put("date", NortatraSystem.getCurrentDateString());
        // regionID is added only when the user has a route, so a user without one sends a map of
        // four entries.
        if (currentUser.hasRoute())
            parameters.put("regionID", currentUser.getRoute(false).RouteID + "");

        // The outcome arrives through the observer set in initViewModel, not as a return value.
        viewModel.post(sabianAudit, parameters);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == CompetitorsActivity.INTENT_COMPETITORS_COMPLETE) {

            // Only a successful return updates an existing modal; a cancelled return, or no modal,
            // leaves everything as it is.
            if (resultCode != RESULT_OK || addCompetitorModal == null)
                return;

            if (UwanjaniAuditHelper.getSelectedCompetitors().size() > 0) {
                addCompetitorModal.setText("Edit Competitors");
                addCompetitorModal.setBtnAddIcon(R.drawable.vc_edit_white);
            } else {
                addCompetitorModal.setText("Add Competitor");
                addCompetitorModal.setBtnAddIcon(R.drawable.vc_add_24dp);
            }

        }

    }

    /**
     * Each audit type pairs a page fragment class with the action run when the user confirms
     * through the check menu item; title also serves as toString, and description is stored as
     * given.
     */
    private enum AuditType {

        AVAILABILITY("Availability", "",
                SabianProductCategoryAuditFragment.class,
                (activity -> {
                    activity.proceedToAddCompetitors();
                })),
        SUMMARY("Summary", "",
                SabianProductCategoryAuditSummaryFragment.class,
                (activity -> {
                    activity.submitAudits(UwanjaniAuditHelper.hasSelectedAudits());
                }));


        OnAuditCompletedListener onAuditCompletedListener;
        Class<? extends SabianProductCategoryAuditFragment> clazz;
        String title, description;

        AuditType(String title, String description, Class<? extends SabianProductCategoryAuditFragment> clazz, OnAuditCompletedListener onAuditCompletedListener) {
            this.title = title;
            this.description = description;
            this.clazz = clazz;
            this.onAuditCompletedListener = onAuditCompletedListener;
        }

        public String getTitle() {
            return title;
        }

        public Class<? extends SabianProductCategoryAuditFragment> getClazz() {
            return clazz;
        }

        @NonNull
        @Override
        public String toString() {
            return title;
        }

    }


    /**
     * Callback the enum constants use to act on the activity when the audit is finalized.
     */
    interface OnAuditCompletedListener {
        void onComplete(AuditActivity activity);
    }


}
