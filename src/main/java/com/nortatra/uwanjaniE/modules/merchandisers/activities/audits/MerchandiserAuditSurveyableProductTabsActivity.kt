/*
 * Shows a tabbed audit screen for one surveyable product at one customer. onCreate wires the
 * observers, routes offline-load callbacks to this activity and passes the intent extras to the
 * view model. Once the base class reports the view model ready, enterprise products are loaded,
 * with a loading dialog around the load and a retry/close modal on error. When the view model
 * publishes the product payload, the title is set and the tabs are built: a survey tab, plus a
 * competitor tab when the product has surveyable competitors. A menu item clears drafts, and the
 * result is reported by toast.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.activities.audits

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.liveData.StateData.DataStatus
import com.nortatra.uwanjani.surveys.models.SurveyContextType
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.activities.EnterpriseActivity
import com.nortatra.uwanjaniE.modules.merchandisers.activities.MerchandiserActivity
import com.nortatra.uwanjaniE.modules.merchandisers.activities.audits.tabs.MerchandiserAuditSurveyableCompetitorListFragment
import com.nortatra.uwanjaniE.modules.merchandisers.activities.audits.tabs.MerchandiserAuditSurveyableProductFragment
import com.nortatra.uwanjaniE.modules.merchandisers.structures.SurveyableSelectPayload
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.surveyables.MerchandiserAuditSurveyableTabsViewModel

class MerchandiserAuditSurveyableProductTabsActivity : MerchandiserActivity(),
    EnterpriseActivity.OnOfflineProductsLoadListener {
    companion object {
        /**
         * Key under which each tab fragment receives the product parcelable in its argument
         * bundle.
         */
        const val PARAM_SURVEYABLE_PRODUCT: String = "intentSurveyableProduct"
        const val AUDIT_REQUEST_CODE: Int = 10290
    }

    private lateinit var tabCreator: FragmentPagerItems.Creator
    private lateinit var tbSurveysTab: SmartTabLayout
    private lateinit var vpSurveysSlider: ViewPager

    /**
     * Built lazily through sabianViewModels from the application, so it exists only once first
     * accessed in initViewModel.
     */
    private val viewModel : MerchandiserAuditSurveyableTabsViewModel by sabianViewModels {
        MerchandiserAuditSurveyableTabsViewModel(application)
    }

    override fun onCreate(instance: Bundle?) {
        super.onCreate(instance)
        setContentView(R.layout.ent_merchandiser_activity_audit_survey_single)

        initMenu()
        initViewModel()

        // Set before the view model is initialised, so the before/after offline-load callbacks
        // below reach this activity.
        onOfflineProductsLoadListener = this
        viewModel.init(intent.extras)
    }

    override fun onViewModelReady() {
        super.onViewModelReady()
        load()
    }

    override fun initBottomMenu(): Boolean = false

    private fun initViewModel() = with(viewModel) {
        product.observe(this@MerchandiserAuditSurveyableProductTabsActivity) {
            // The !! throws if the layout has no action bar. Example: customer "Duka" and product
            // title "Soap" give "Audit Duka (Soap)".
            supportActionBar!!.title = String.format("Audit %s (%s)", it.customer.name, it.product.surveyableTitle)
            setUpTabs(it)
        }

        // DELETING only logs, DELETED and ERROR show a toast, and any other status is ignored.
        drafts.observe(this@MerchandiserAuditSurveyableProductTabsActivity) {
            when(it.status){
                DataStatus.DELETING ->  SabianUtilities.WriteLog("Deleting Drafts")
                DataStatus.DELETED ->    Toast.makeText(
                    this@MerchandiserAuditSurveyableProductTabsActivity,
                    getString(R.string.cache_cleared_message),
                    Toast.LENGTH_SHORT
                ).show()
                DataStatus.ERROR -> {
                    // Assumes an ERROR state always carries a response; the !! throws otherwise.
                    val message = getString(R.string.cache_cleared_error_message) + " " + it.response!!.message
                    Toast.makeText(
                        this@MerchandiserAuditSurveyableProductTabsActivity,
                        message,
                        Toast.LENGTH_SHORT
                    ).show()
                    it.response!!.throwable?.printStackTrace()
                }
                else -> {}
            }
        }

        registerDefaultObservers(viewModel)
    }

    private fun load() {
        loadEnterpriseProducts()
    }

    override fun onBeforeOfflineLoad() {
        SabianUtilities.showLoadingDialog(this, "Loading Product Details")
    }

    override fun onAfterOfflineLoad() {
        SabianUtilities.hideLoadingDialog()
    }

    /**
     * Runs on every product emission, looking up the views again and replacing the pager adapter
     * with a fresh one each time.
     */
    private fun setUpTabs(payload: SurveyableSelectPayload){
        tbSurveysTab = findViewById(R.id.stl_SurveysTab)
        vpSurveysSlider = findViewById(R.id.vp_SurveysPager)
        tabCreator = FragmentPagerItems.with(this)

        addMITab(payload)

        // Tab order is fixed: the survey tab first, then the competitor tab when present.
        if(payload.product.hasSurveyableCompetitors()){
            addCompetitorsTab(payload)
        }

        val fragments = tabCreator.create()

        vpSurveysSlider.adapter =
            FragmentPagerItemAdapter(supportFragmentManager, fragments)

        // Binds the tab strip to the same pager view stored in vpSurveysSlider, found again by id.
        tbSurveysTab.setViewPager(findViewById(R.id.vp_SurveysPager))

        // Example: no competitors gives one fragment and a hidden strip; with competitors, two
        // fragments and a visible strip.
        tbSurveysTab.visibility = if(fragments.size > 1) View.VISIBLE else View.GONE
    }

    private fun addMITab(payload: SurveyableSelectPayload){
        val bundle = getBundle(payload)

        // A null survey context falls back to MARKET_INFORMATION, whose title labels the tab.
        val contextType = payload.product.surveyContext ?: SurveyContextType.MARKET_INFORMATION
        tabCreator.add(
            contextType.title,
            MerchandiserAuditSurveyableProductFragment::class.java,
            bundle
        )
    }

    private fun addCompetitorsTab(payload: SurveyableSelectPayload){
        val contextType = SurveyContextType.COMPETITOR_ACTIVITY

        val bundle = getBundle(payload)

        tabCreator.add(
            contextType.title,
            MerchandiserAuditSurveyableCompetitorListFragment::class.java,
            bundle
        )
    }

    /**
     * Returns a new bundle on each call, so the two tabs never share one instance; both carry the
     * product, outlet ID and customer name.
     */
    private fun getBundle(payload: SurveyableSelectPayload): Bundle {
        val bundle = Bundle()
        bundle.putParcelable(PARAM_SURVEYABLE_PRODUCT, payload.product)
        bundle.putLong("intentCustomerID", payload.customer.OutletID)
        bundle.putString("intentCustomerName", payload.customer.name)
        return bundle
    }

    override fun onError(e: Throwable) {
        // Closes the dialog opened by onBeforeOfflineLoad before the modal appears. Retry runs the
        // load again, and Close finishes the activity.
        SabianUtilities.hideLoadingDialog()
        SabianUtilities.DisplayModal(
            this,
            "Error Loading Products",
            "Please Try Again",
            "Retry",
            "Close",
            { _ ->
                loadEnterpriseProducts()
            },
            {_->
                finish()
            }
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The menu resource is set on the base class's appMenu before delegating; the safe call
        // skips this when appMenu is null.
        super.appMenu?.setMenuResource(R.menu.ent_merchandiser_menu_single_survey)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.ent_cache_clear -> {
                // Only starts the clearing; the outcome arrives later through the drafts observer
                // above.
                viewModel.clearDrafts()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
