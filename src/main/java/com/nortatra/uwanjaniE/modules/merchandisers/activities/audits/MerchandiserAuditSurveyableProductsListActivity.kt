/*
 * Shows the surveyable products a merchandiser can audit for the current customer and opens the
 * audit of the one picked. onCreate builds the menu and views, wires the observers, registers the
 * activity as the offline-products listener and only then calls viewModel.init with the intent
 * extras. When the current customer arrives, products are loaded: onAfterOfflineLoad passes the
 * categories to viewModel.initProducts, and its content stream fills the list. Search and filter
 * results swap the list in place. The isRefresh flag is shared by the swipe handler, refresh(),
 * onBeforeOfflineLoad and hideLoader, and it decides whether progress shows as the swipe spinner
 * or as a modal dialog.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.activities.audits

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.dorbevan.controls.SabianRecyclerMarginTopDecorator
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.auditors.AuditItemAdapter
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.operations.SabianAppMenu
import com.nortatra.uwanjani.structures.SabianOutlet
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.activities.EnterpriseActivity
import com.nortatra.uwanjaniE.modules.merchandisers.MerchandiserCustomerActions
import com.nortatra.uwanjaniE.modules.merchandisers.activities.MerchandiserActivity
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.IMerchandiserDraftsViewModel
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.surveyables.list.MerchandiserAuditProductSurveyableListViewModel
import com.nortatra.uwanjaniE.modules.sales.structures.Customer

class MerchandiserAuditSurveyableProductsListActivity: MerchandiserActivity(),
    EnterpriseActivity.OnOfflineProductsLoadListener, SabianAppMenu.OnSearchListener {

    companion object {
        const val PARAM_PRODUCT_TYPE = "product"
        /**
         * Id of the Filter item added in code in onCreateOptionsMenu and matched in
         * onOptionsItemSelected, so it must not equal any id in the inflated menu resource.
         */
        private const val MENU_ITEM_FILTER = 5000
    }

    private var adapter: AuditItemAdapter? = null
    private lateinit var refresher: SwipyRefreshLayout
    /**
     * True while a reload started by a swipe or by refresh() is running; it keeps the modal loader
     * hidden, and hideLoader sets it back to false.
     */
    private var isRefresh = false

    private val viewModel: MerchandiserAuditProductSurveyableListViewModel by sabianViewModels {
        MerchandiserAuditProductSurveyableListViewModel(application)
    }

    override fun onCreate(instance: Bundle?) {
        super.onCreate(instance)

        setContentView(R.layout.ent_merchandiser_activity_audit_survey)

        initMenu()
        initElements()
        initViewModel()
        // Set before viewModel.init so that the load callbacks below reach this activity.
        onOfflineProductsLoadListener = this
        viewModel.init(intent.extras)
    }

    private fun initViewModel() {
        // The first emission creates the adapter and attaches it to the list; later emissions
        // reuse it and replace its content. An empty list shows an error panel whose action
        // reloads the products.
        viewModel.content.observe(this) { products ->

            if (adapter != null) {
                adapter!!.content = products
                adapter!!.notifyDataSetChanged()
            }
            else {
                adapter = AuditItemAdapter(products)
                findViewById<RecyclerView>(R.id.rcl_AuditSummaryItems).adapter = adapter
            }

            if (products.isEmpty()) {
                showError("0 results", "No results found", { loadEnterpriseProducts() }, true)
            }
            else
                hideError()
        }

        // Search results go into the existing adapter through a safe call, so if no content has
        // arrived yet there is no adapter and nothing is shown.
        viewModel.search.observe(this) { data ->
            if (data.status == StateData.DataStatus.SUCCESS) {
                val body = data.response!!
                val products = body.data!!
                adapter?.content = products
                adapter?.notifyDataSetChanged()

                if (products.isEmpty()) {
                    showError("0 results", "No results found", { loadEnterpriseProducts() }, true)
                } else {
                    hideError()
                }
            }
        }

        viewModel.filter.filter.observe(this) { data ->
            if (data.status == StateData.DataStatus.SUCCESS) {
                val body = data.response!!
                val products = body.data!!
                adapter?.content = products
                adapter?.notifyDataSetChanged()

                if (products.isEmpty()) {
                    showError("0 results", "No results found", { loadEnterpriseProducts() }, true)
                } else {
                    hideError()
                }
            }
        }

        // The selected customer is cast to SabianOutlet, and both values are asserted non-null, so
        // a selection without them throws.
        viewModel.selected.observe(this) { data ->
            val actions = MerchandiserCustomerActions(this, data.customer!! as SabianOutlet)
            actions.showSurveyableAudit(data.surveyableProduct!!)
        }

        // A true value starts the same reload as a manual refresh.
        viewModel.refresh.observe(this) { `should-refresh` ->
            if (`should-refresh`) {
                refresh()
            }
        }

        // Progress of clearDrafts: DELETING only writes a log, DELETED shows a toast, and ERROR
        // shows a toast with the response message and prints its throwable.
        viewModel.drafts.observe(this) { data ->
            val body = data.response
            when (data.status) {
                StateData.DataStatus.DELETING -> SabianUtilities.WriteLog("Deleting Drafts")
                StateData.DataStatus.DELETED -> Toast.makeText(this, getString(R.string.cache_cleared_message), Toast.LENGTH_SHORT).show()
                StateData.DataStatus.ERROR -> {
                    Toast.makeText(this, getString(R.string.cache_cleared_error_message) + " ${body!!.message}", Toast.LENGTH_SHORT).show()
                    body.throwable?.printStackTrace()
                }
                else -> {}
            }
        }

        viewModel.refresh.observe(this) { `should-refresh` ->
            if (`should-refresh`) {
                refresh()
            }
        }

        registerDefaultObservers(viewModel)
    }

    override fun initMenu() {
        // Search is enabled and this activity set as its listener before the base initMenu runs.
        appMenu?.setAllowSearch(true)
        appMenu?.setOnSearchListener(this)
        super.initMenu()
    }

    override fun initBottomMenu(): Boolean {
        return false
    }

    override fun onCurrentCustomerLoad(customer: Customer?) {
        super.onCurrentCustomerLoad(customer)

        // A null customer or name gives the title "Audit " followed by nothing; the product load
        // starts either way.
        supportActionBar?.title = "Audit ${(customer?.name ?: "")}"
        loadEnterpriseProducts()
    }

    private fun initElements() {
        mainContainer = findViewById<LinearLayout>(R.id.rll_MainContainer)
        refresher = findViewById(R.id.srl_Refresher)
        refresher.setColorSchemeColors(
            ContextCompat.getColor(this, R.color.uwanjani_theme_color)
        )
        // Marking the load as a refresh stops onBeforeOfflineLoad from opening the dialog over the
        // swipe spinner.
        refresher.setOnRefreshListener {
            isRefresh = true
            loadEnterpriseProducts()
        }

        val items: RecyclerView = findViewById(R.id.rcl_AuditSummaryItems)
        items.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        items.addItemDecoration(
            SabianRecyclerMarginTopDecorator(
                items.resources.getDimensionPixelSize(R.dimen.ent_stock_item_margin)
            ).setApplyTopAndBottom(true)
        )
    }

    override fun onBeforeOfflineLoad() {
        // A refresh already shows the swipe spinner, so no dialog is opened.
        if (isRefresh) return
        showLoader("Loading products", false)
    }

    override fun onAfterOfflineLoad() {
        // hideLoader runs before initProducts and clears isRefresh, so the next load shows the
        // dialog again.
        hideLoader()
        viewModel.initProducts(categories)
    }

    override fun onError(e: Throwable) {
        hideLoader()

        // Retry reloads the products; Cancel closes the activity. The text is the exception
        // message followed by ". Please try again".
        SabianUtilities.DisplayModal(
            this, "Failed to load products.", e.message + ". Please try again",
            "Retry", "Cancel", { loadEnterpriseProducts() }, { finish() })
    }

    override fun onSearch(text: String?) {
        // A null query is sent as an empty string.
        viewModel.search(text ?: "")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The survey menu resource is chosen before the base call, and the base result is returned
        // unchanged after the Filter item is added with order 1.
        appMenu?.setMenuResource(R.menu.ent_merchandiser_menu_surveys)
        val parent = super.onCreateOptionsMenu(menu)
        val filter = menu.add(Menu.NONE, MENU_ITEM_FILTER, 1, "Filter")
        filter.icon = VectorDrawableCompat.create(resources, R.drawable.vc_filter_24, null)
        filter.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)

        return parent
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            MENU_ITEM_FILTER -> {
                viewModel.filter.show()
                true
            }
            R.id.ent_cache_clear -> {
                (viewModel as IMerchandiserDraftsViewModel).clearDrafts()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Used when a reload starts from code rather than from a swipe, so it turns the spinner on
     * itself before loading.
     */
    private fun refresh() {
        isRefresh = true
        refresher.isRefreshing = true
        loadEnterpriseProducts()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The view model sees the result before the base class handles it.
        viewModel.initResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * When refresh is true only the swipe spinner is shown; otherwise a modal loading dialog with
     * the given text is opened.
     */
    private fun showLoader(text: String, refresh: Boolean = false) {
        if (refresh) {
            refresher.isRefreshing = true
        }
        else {
            SabianUtilities.showLoadingDialog(this@MerchandiserAuditSurveyableProductsListActivity, text)
        }
    }

    /**
     * Undoes whichever indicator showLoader chose, based on isRefresh rather than on an argument.
     */
    private fun hideLoader() {
        if (isRefresh) {
            refresher.isRefreshing = false
            isRefresh = false
        }
        else {
            SabianUtilities.hideLoadingDialog()
        }
    }
}
