/*
 * Shows a searchable list of audit items for the current customer and opens a survey modal when an
 * item is selected. Loading starts when the base class reports the customer. Usage data is fetched
 * first, and on success it is passed back into the view model. The activity then observes the
 * content, search, updated and selected streams to refill or patch one adapter. Confirmed survey
 * answers return to the view model through update, and replacement items later come back by
 * position.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.activities.audits

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.controls.SabianRecyclerMarginTopDecorator
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.auditors.AuditItemAdapter
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.operations.SabianAppMenu
import com.nortatra.uwanjani.surveys.models.Survey
import com.nortatra.uwanjani.surveys.models.SurveyRespondent
import com.nortatra.uwanjani.surveys.views.SurveyQuestionsModal
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.modules.merchandisers.activities.MerchandiserActivity
import com.nortatra.uwanjaniE.modules.merchandisers.modals.MerchandiserSurveyQuestionsModal
import com.nortatra.uwanjaniE.modules.merchandisers.structures.MerchandiserSelectPayload
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.IMerchandiserDraftsViewModel
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.MerchandiserVisibilityProductsViewModel
import com.nortatra.uwanjaniE.modules.sales.structures.Customer

class MerchandiserVisibilityProductsActivity : MerchandiserActivity(), SabianAppMenu.OnSearchListener, SurveyQuestionsModal.OnModalListener {

    /**
     * Created on the first content emission and reused after that, so later emissions only swap
     * its list and refresh it.
     */
    private var adapter: AuditItemAdapter? = null
    private val viewModel: MerchandiserVisibilityProductsViewModel by sabianViewModels {
        MerchandiserVisibilityProductsViewModel(application)
    }
    private var surveyModal: MerchandiserSurveyQuestionsModal? = null

    override fun onModalCancel() {
        super.onModalCancel()

        surveyModal = null
    }

    override fun onCreate(instance: Bundle?) {
        super.onCreate(instance)

        setContentView(R.layout.ent_merchandiser_activity_audit_survey)

        initMenu()
        initElements()
        initViewModel()

        // Runs after every observer is registered, starting from the intent extras.
        viewModel.init(intent.extras)
    }

    private fun initViewModel() {

        viewModel.content.observe(this, {
            if (adapter != null) {
                adapter!!.content = it
                adapter!!.notifyDataSetChanged()
            } else {

                adapter = AuditItemAdapter(it)
                findViewById<RecyclerView>(R.id.rcl_AuditSummaryItems).adapter = adapter
            }

            // An empty list shows an error view whose retry action reloads usage data.
            if (it.isEmpty()) {
                showError("0 results", "No results found", { load() }, true)
            }
        })

        viewModel.search.observe(this, { state ->

            if (state.status == StateData.DataStatus.SUCCESS) {
                val response = state.response;
                val list = response!!.data!!;
                adapter?.content = list;
                adapter?.notifyDataSetChanged();

                if (list.isEmpty()) {
                    // Unlike the content case, an empty search result offers no retry action. A
                    // non-empty result clears any error view.
                    showError("0 results", "No results found", null, true);
                } else {
                    hideError();
                }
            }
        });

        viewModel.selected.observe(this, {

            runOnUiThread {
                openAudit(it)
            }
        })

        viewModel.usageData.observe(this, { state ->
            val response = state.response

            when (state.status) {
                StateData.DataStatus.LOADING -> {
                    hideError()
                    SabianUtilities.showLoadingDialog(this, "Loading data. Please wait")
                }

                StateData.DataStatus.SUCCESS -> {
                    SabianUtilities.hideLoadingDialog()
                    // On success the loaded data goes back into init, instead of the intent extras
                    // used in onCreate.
                    viewModel.init(response!!.data!!)
                }

                StateData.DataStatus.ERROR -> {
                    SabianUtilities.hideLoadingDialog()

                    showError(response!!.title, response.message, {
                        load()
                    }, true)
                }

                else -> {}
            }
        })
        viewModel.drafts.observe(this, { state ->
            val response = state.response

            when (state.status) {
                StateData.DataStatus.ERROR -> {
                    // The toast text is the cache error string followed by a space and the
                    // response message.
                    Toast.makeText(this, getString(R.string.cache_cleared_error_message) + " " + response!!.message, Toast.LENGTH_SHORT).show()
                    response.throwable?.printStackTrace()
                }

                StateData.DataStatus.DELETING -> SabianUtilities.WriteLog("Deleting Drafts")
                StateData.DataStatus.DELETED -> Toast.makeText(this, getString(R.string.cache_cleared_message), Toast.LENGTH_SHORT).show()
                else -> {}
            }
        })

        // Each pair holds the adapter position and the replacement item
        viewModel.updated.observe(this, {

            it.forEach {
                // Writes into the adapter's list in place and redraws only that row. For example,
                // the pair (3, item) replaces index 3 and refreshes row 3.
                adapter!!.content[it.first] = it.second;
                adapter!!.notifyItemChanged(it.first);
            }
        });

        registerDefaultObservers(viewModel);
    }

    override fun onCurrentCustomerLoad(customer: Customer?) {
        super.onCurrentCustomerLoad(customer)

        // With a null customer or name the title becomes "Audit " with an empty suffix. Each
        // customer load also triggers a fresh usage-data load.
        supportActionBar?.title = "Audit ${customer?.name ?: ""}"
        load();
    }

    override fun initMenu() {
        // Search is enabled and the listener is attached before super.initMenu() runs.
        appMenu?.setAllowSearch(true)
        appMenu?.setOnSearchListener(this)

        super.initMenu()
    }

    private fun initElements() {
        mainContainer = findViewById<LinearLayout>(R.id.rll_MainContainer)
        val recyclerView = findViewById<RecyclerView>(R.id.rcl_AuditSummaryItems)

        recyclerView.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        recyclerView.addItemDecoration(
            SabianRecyclerMarginTopDecorator(
                recyclerView.resources.getDimensionPixelSize(R.dimen.ent_stock_item_margin)
            ).setApplyTopAndBottom(true)
        )
    }

    private fun load() {
        viewModel.loadUsageData()
    }

    private fun openAudit(payload: MerchandiserSelectPayload) {

        // Both fields must be set; a null pos or customer throws here.
        val pos = payload.pos!!;
        val customer = payload.customer!!;

        // Any modal still showing is dismissed before the reference is replaced, so only the
        // newest modal is tracked.
        if (surveyModal != null && surveyModal!!.isShowing) {
            surveyModal!!.dismiss();
        }

        surveyModal = null;

        // The modal gets the selected position, the customer's OutletID and this activity's
        // extras.
        surveyModal = MerchandiserSurveyQuestionsModal(this, pos, customer.OutletID, intent.extras)
        surveyModal!!.setOnModalListener(this)
        surveyModal!!.show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        appMenu?.setMenuResource(R.menu.ent_merchandiser_menu_surveys)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {
            R.id.ent_cache_clear -> {
                (viewModel as IMerchandiserDraftsViewModel).clearDrafts()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every activity result is forwarded unchanged to the view model.
        viewModel.initResult(requestCode, resultCode, data)
    }

    override fun onQuestionsConfirm(respondent: SurveyRespondent, survey: Survey) {
        // Only the survey is forwarded; the respondent is not used here.
        viewModel.update(survey);
    }

    override fun onSearch(value: String?) {
        // A null search value is sent as an empty string.
        viewModel.search(value ?: "")
    }

    override fun initBottomMenu(): Boolean {
        return false
    }
}
