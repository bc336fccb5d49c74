/*
 * Runs a single-SKU audit as swipeable survey tabs. onCreate registers the sku observer and sets
 * this activity as the offline product load listener, then gives the view model the intent extras.
 * Once the view model is ready, enterprise products load offline behind a loading dialog, and the
 * loaded skuList goes to the view model a second time. Each sku value the view model emits
 * retitles the action bar and rebuilds both tabs, and each tab receives the intent extras plus its
 * own context type.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.activities.audits

import android.os.Bundle
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.surveys.models.SurveyContextType
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.activities.EnterpriseActivity
import com.nortatra.uwanjaniE.modules.merchandisers.activities.MerchandiserActivity
import com.nortatra.uwanjaniE.modules.merchandisers.activities.audits.tabs.MerchandiserAuditSkuCompetitorListFragment
import com.nortatra.uwanjaniE.modules.merchandisers.activities.audits.tabs.MerchandiserAuditSurveySkuFragment
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.sku.MerchandiserAuditSurveySkuTabsViewModel

@Deprecated(message = "Use MerchandiserAuditSurveyableProductTabsActivity", replaceWith = ReplaceWith(
        expression = "MerchandiserAuditSurveyableProductTabsActivity",
        imports = ["com.nortatra.uwanjaniE.modules.merchandisers.activities.audits"]
))
class MerchandiserAuditSurveySkuTabsActivity : MerchandiserActivity(), EnterpriseActivity.OnOfflineProductsLoadListener {

    /**
     * These are extra keys read from this activity's intent. All extras are forwarded to both tab
     * fragments, and PARAM_TAB_CONTEXT_TYPE is added per tab.
     */
    companion object {
        const val AUDIT_REQUEST_CODE = 10290

        const val PARAM_SKU_FULL_NAMES = "intentSkuFullNames"

        const val PARAM_CATEGORY_ID = "intentCategoryID"
        const val PARAM_SUB_CATEGORY_ID = "intentSubCategoryID"
        const val PARAM_PRODUCT_ID = "intentProductID"
        const val PARAM_PRODUCT_NAME = "intentProductName"
        const val PARAM_SKU_ID = "intentSkuID"
        const val PARAM_SKU_NAME = "intentSkuName"

        const val PARAM_TAB_CONTEXT_TYPE = "contextType"
    }

    /**
     * Both views and tabCreator are assigned only in setUpTabs, so reading them before the first
     * sku emission throws UninitializedPropertyAccessException.
     */
    private lateinit var tbSurveysTab: SmartTabLayout
    private lateinit var vpSurveysSlider: ViewPager

    private lateinit var tabCreator: FragmentPagerItems.Creator

    private val viewModel by sabianViewModels { MerchandiserAuditSurveySkuTabsViewModel(application) }

    override fun onCreate(instance: Bundle?) {
        super.onCreate(instance)
        setContentView(R.layout.ent_merchandiser_activity_audit_survey_single)
        initMenu()
        initViewModel()

        // The listener must be in place before loadEnterpriseProducts runs from onViewModelReady,
        // because its callbacks drive the loading dialog and the second viewModel.init.
        onOfflineProductsLoadListener = this

        viewModel.init(intent.extras)
    }

    override fun onViewModelReady() {
        super.onViewModelReady()
        load()
    }

    private fun initViewModel() {
        // This runs on every sku emission, so the title and the whole tab set are rebuilt each
        // time the view model publishes a value.
        viewModel.sku.observe(this) {
            // The !! throws if the activity has no action bar.
            supportActionBar!!.title = String.format("Audit %s (%s)", it.customer.name, it.sku.surveyableDescription)
            setUpTabs()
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

        // The second init receives the products just loaded offline, whereas the first, in
        // onCreate, had only the intent extras.
        viewModel.init(skuList)
    }

    override fun onError(e: Throwable) {
        SabianUtilities.hideLoadingDialog()

        // Retry starts the same offline load again, so a success still ends in onAfterOfflineLoad.
        // Close ends the activity.
        SabianUtilities.DisplayModal(
            this, "Error Loading Products", 
            "Please Try Again", "Retry", "Close", 
            { loadEnterpriseProducts() },
            { finish() }
        )
    }

    override fun initBottomMenu(): Boolean {
        return false
    }

    private fun setUpTabs() {
        tbSurveysTab = findViewById(R.id.stl_SurveysTab)
        vpSurveysSlider = findViewById(R.id.vp_SurveysPager)

        // A fresh creator on each call drops the tabs from an earlier emission instead of
        // appending to them.
        tabCreator = FragmentPagerItems.with(this)
        addMITab()
        addCompetitorsTab()

        val items = tabCreator.create()

        val adapter = FragmentPagerItemAdapter(supportFragmentManager, items)

        vpSurveysSlider.adapter = adapter

        // The adapter is set first, so the strip can build one tab per page from it.
        tbSurveysTab.setViewPager(findViewById(R.id.vp_SurveysPager))
        // A single tab needs no tab strip
        tbSurveysTab.visibility = if (items.size <= 1) View.GONE else View.VISIBLE
    }

    private fun addMITab() {
        val contextType =  SurveyContextType.MARKET_INFORMATION

        // If the activity was started without extras, this falls back to an empty Bundle, so the
        // tab still receives its context type.
        val args = intent.extras ?: Bundle()
        args.putString(PARAM_TAB_CONTEXT_TYPE, contextType.name)

        tabCreator.add(contextType.title, MerchandiserAuditSurveySkuFragment::class.java, args)
    }

    private fun addCompetitorsTab() {
        val contextType =  SurveyContextType.COMPETITOR_ACTIVITY

        val args = intent.extras ?: Bundle()
        args.putString(PARAM_TAB_CONTEXT_TYPE, contextType.name)

        tabCreator.add(contextType.title, MerchandiserAuditSkuCompetitorListFragment::class.java, args)
    }

}
