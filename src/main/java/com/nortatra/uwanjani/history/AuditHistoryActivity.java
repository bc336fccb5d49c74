/*
 * Lists audit history and opens detail dialogs when an audit's competitors or product audits are
 * chosen. onCreate reads an optional admin flag, and missing extras leave it false. init_elements
 * then fills the list with only those audits whose AuditsCount is above zero and picks the admin
 * or standard adapter. It also registers this activity as the adapter's selection listener, so
 * taps come back to OnCompetitorsSelected and OnAuditsSelected. An empty filtered list shows the
 * error view without a retry button.
 */
package com.nortatra.uwanjani.history;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Collections2;
import com.dorbevan.controls.SabianRecyclerMarginTopDecorator;
import com.dorbevan.modals.SabianListModal;
import com.dorbevan.modals.grid.SabianGridModal;
import com.dorbevan.modals.grid.SabianGridModalItem;
import com.dorbevan.utilities.SabianErrorView;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.SabianActivity;
import com.nortatra.uwanjani.adapters.admin.history.AdminHistoryAdapter;
import com.nortatra.uwanjani.adapters.history.HistoryItemRecyclerAdapter;
import com.nortatra.uwanjani.structures.SabianAudit;
import com.nortatra.uwanjani.structures.SabianProduct;
import com.nortatra.uwanjani.structures.audits.SabianProductAudit;

import java.util.ArrayList;
import java.util.Collection;

public class AuditHistoryActivity extends SabianActivity
        implements SabianAudit.OnAuditItemSelectedListener {

    public final static String INTENT_LOAD_FOR_ADMIN = "LoadForAdmin";

    /**
     * Set from the LoadForAdmin extra and false when extras are missing; it chooses
     * AdminHistoryAdapter over the standard adapter.
     */
    private boolean useAdmin = false;

    private RecyclerView rclAudits;
    private HistoryItemRecyclerAdapter adapter;
    /**
     * Holds the same list that was handed to the adapter, as a field.
     */
    private ArrayList<Object> contents;
    private SabianErrorView errorView;
    private ViewGroup mainContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        Bundle extras = intent.getExtras();

        // Unlike the attendance screen, missing extras are allowed here and only leave the default
        // list mode.
        if (extras != null) {
            this.useAdmin = extras.getBoolean(INTENT_LOAD_FOR_ADMIN, false);
        }

        this.setContentView(R.layout.activity_audit_history);
        this.initMenu();

        this.init_elements();
    }

    private void init_elements() {

        this.mainContainer = findViewById(R.id.ll_HistoryMainContainer);

        this.errorView = new SabianErrorView(this);
        this.errorView.setParentContainer(this.mainContainer);

        this.rclAudits = this.findViewById(R.id.rcl_HistoryAuditList);

        //Vertical list of audit records
        this.rclAudits.setLayoutManager(new LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL,
                false
        ));

        this.rclAudits.addItemDecoration(
                new SabianRecyclerMarginTopDecorator(
                        getResources().getDimensionPixelSize(R.dimen.history_check_in_list_margin)
                ));

        ArrayList<SabianAudit> audits = new ArrayList<>();

        //only audits that actually hold product audits are listed
        Collection<SabianAudit> historyAudits = Collections2.filter(
                HistoryHelper.getHistoryAudits() != null ? HistoryHelper.getHistoryAudits() : audits,
                (audit) -> audit.AuditsCount > 0
        );

        ArrayList<SabianAudit> listedAudits = new ArrayList<>();

        listedAudits.addAll(historyAudits);


        this.contents = new ArrayList<>();
        this.contents.addAll(listedAudits);

        if(this.useAdmin){
            this.adapter = new AdminHistoryAdapter(this.contents);
        }else {

            this.adapter = new HistoryItemRecyclerAdapter(this.contents);
        }

        this.rclAudits.setAdapter(this.adapter);

        // The listener must be set on the adapter after it is created for the competitor and audit
        // callbacks to reach this activity.
        this.adapter.setOnAuditItemSelectedListener(this);

        // The check uses the filtered list, so history made only of audits with zero counts also
        // shows the empty-records error.
        if (listedAudits.size() <= 0) {
            showError(getString(R.string.empty_records_error_title), getString(R.string.empty_records_sub_title));
        }
    }

    /**
     * Fills the error view and opens it only when it is not already showing.
     */
    private void showError(String title, String subTitle) {

        this.errorView.setErrorTitle(title);
        this.errorView.setErrorSubTitle(subTitle);
        this.errorView.setShowRetryButton(false);

        if (!this.errorView.isOpen()) {
            this.errorView.showError();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void OnCompetitorsSelected(SabianAudit audit) {

        // The competitors dialog needs both a positive count and a non-null list; otherwise a
        // short message is shown instead.
        if (audit.getCompetitorsCount() > 0 && audit.getCompetitors() != null) {

            //check if the current has competitors then display them

            SabianListModal competitors = new SabianListModal(this);

            //Building the title for the list. It should also hold the outlet name if possible

            StringBuilder b = new StringBuilder("Competitors");

            // The outlet name is appended only when present, so an outlet called Shop A gives the
            // title "Competitors (Shop A)".
            if (audit.getOutlet() != null && !SabianUtilities.IsStringEmpty(audit.getOutlet().getName())) {
                b.append(" (" + audit.getOutlet().name + ")");
            }

            competitors.setTitle(b.toString());

            //Looping through the competitor products and showing them on the list

            for (SabianProduct product : audit.getCompetitors()) {
                // Each competitor product becomes a list row showing its name and carrying its ID.
                competitors.addListItem(
                        new SabianListModal.ListItem(product.name)
                                .setID(product.ID));
            }

            //Setting okay button and showing the list
            competitors.setOkayButtonText("Close");
            // The dialog is shown with a single Close button.
            competitors.show();
        } else {
            //Notify user that there are no competitors for this audit
            SabianUtilities.DisplayMessage(this, "No competitors for this audit");
        }
    }

    /**
     * Selecting an audit itself triggers nothing on this screen.
     */
    @Override
    public void OnAuditSelected(SabianAudit audit) {

    }

    @Override
    public void OnAuditsSelected(SabianAudit audit) {
        //Showing the product audits of the selected audit
        if (audit.AuditsCount > 0 && audit.getAudits() != null) {

            // Builds a two-column grid in which the first two items are the header cells Product
            // and SKU.
            SabianGridModal audits = new SabianGridModal(this);
            audits.setSpanCount(2); /*Two columns: the product and its chosen SKU*/
            audits.addItem(new SabianGridModalItem("Product", true))
                    .addItem(new SabianGridModalItem("SKU", true));

            // Each product audit adds exactly two cells, the product and its SKU, so the rows stay
            // aligned with the two columns.
            for (SabianProductAudit productAudit : audit.getAudits()) {

                String productName = productAudit.getProduct().name;

                // A non-empty product description is shown in place of the product name.
                if (!SabianUtilities.IsStringEmpty(productAudit.getProduct().description)) {
                    productName = productAudit.getProduct().description;
                }

                audits.addItem(new SabianGridModalItem(productName))
                        .addItem(new SabianGridModalItem(productAudit.getSku().name));
            }

            StringBuilder title = new StringBuilder();

            title.append("Audits");

            if (audit.getOutlet() != null && !SabianUtilities.IsStringEmpty(audit.getOutlet().name)) {
                // With an outlet named Shop A the title becomes "Audits( Shop A )", with the
                // spacing exactly as built here.
                title.append("( " + audit.getOutlet().name + " )");
            }

            audits.setTitle(title.toString());

            audits.show();

        } else {
            // Reached when the count is zero or the product audit list is null.
            SabianUtilities.DisplayMessage(this, "No products found for the specified audit");
        }
    }
}
