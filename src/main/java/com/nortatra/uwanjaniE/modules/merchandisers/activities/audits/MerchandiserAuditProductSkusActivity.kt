/*
 * Lists the SKUs that can be audited for the current customer and opens the audit screens for a
 * chosen SKU or for visibility. onCreate sets up the menu, views and observers, registers this
 * activity for offline product-load callbacks and starts the view model from the intent extras.
 * Once the customer loads, products are loaded, and onAfterOfflineLoad passes skuList to the view
 * model. The content, search and filter streams all write into one shared AuditItemAdapter. Child
 * screens report back through onActivityResult to viewModel.initResult, and the isRefresh flag
 * decides whether loading shows on the pull refresher or in a dialog.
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
import com.nortatra.uwanjani.outlets.AuditActivity
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.activities.EnterpriseActivity
import com.nortatra.uwanjaniE.modules.merchandisers.activities.MerchandiserActivity
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.MerchandiserSkusViewModel
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import java.io.Serializable

@Deprecated(
    message = "Use MerchandiserAuditSurveyableProductsListActivity instead",
    replaceWith = ReplaceWith("MerchandiserAuditSurveyableProductsListActivity", "com.nortatra.uwanjaniE.modules.merchandisers.activities.audits")
)
class MerchandiserAuditProductSkusActivity: MerchandiserActivity(), EnterpriseActivity.OnOfflineProductsLoadListener,
    SabianAppMenu.OnSearchListener {

    companion object{

        /**
         * ID of the Filter item that onCreateOptionsMenu adds and onOptionsItemSelected matches.
         */
        private const val MENU_ITEM_FILTER = 5000

    }

    private lateinit var refresher: SwipyRefreshLayout
    /**
     * Built on the first content emission; until then the search and filter observers reach it
     * through ?. and change nothing.
     */
    private var adapter: AuditItemAdapter? = null


    /**
     * Both the pull gesture and refresh() set this, and hideLoader() sets it back to false when
     * the refresh ends. While it is set, loads skip the dialog and report progress through the
     * refresher only.
     */
    private var isRefresh = false



    private val viewModel : MerchandiserSkusViewModel by sabianViewModels{ MerchandiserSkusViewModel(application) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ent_merchandiser_activity_audit_survey)

        initMenu()
        initElements()
        initViewModel()


        // Registers this activity so the before, after and error load callbacks below are called
        // on it.
        onOfflineProductsLoadListener = this
        viewModel.init(intent.extras)
    }

    private fun initViewModel(){

        viewModel.content.observe(this) {

            // Later content emissions reuse the adapter and swap its list instead of attaching a
            // new one to the RecyclerView.
            if (adapter != null) {
                adapter?.content = it
                adapter?.notifyDataSetChanged()
            }
            else {
                adapter = AuditItemAdapter(it)
                findViewById<RecyclerView>(R.id.rcl_AuditSummaryItems).adapter = adapter
            }

            // An empty list shows an error whose retry action reloads the products.
            if (it.isEmpty()){
                this@MerchandiserAuditProductSkusActivity.showError(
                    "0 results",
                    "No results found",
                    { this@MerchandiserAuditProductSkusActivity.loadEnterpriseProducts() },
                    true
                )
            }
            else
                hideError()
        }

        // Only SUCCESS results replace the list; other statuses are ignored by this observer.
        viewModel.search.observe(this) { res ->
            if (res.status == StateData.DataStatus.SUCCESS) {
                val data = res.response!!.data as ArrayList<Any>
                adapter?.content = data
                adapter?.notifyDataSetChanged()

                if (data.isEmpty())
                    showError("0 results", "No results found", { loadEnterpriseProducts() } , true)
                else
                    hideError()
            }
        }

        // Shares the adapter with search, so whichever of search or filter emits last sets what is
        // shown.
        viewModel.filter.filter.observe(this) { res ->
            if (res.status == StateData.DataStatus.SUCCESS) {
                val data = res.response!!.data as ArrayList<Any>
                adapter?.content = data
                adapter?.notifyDataSetChanged()

                if (data.isEmpty())
                    showError("0 results", "No results found", { loadEnterpriseProducts() } , true)
                else
                    hideError()
            }
        }

        viewModel.selected.observe(this){
            // The selection must carry both an audit and a customer, otherwise !! throws here.
            val audit = it.audit!!
            val customer = it.customer!!

            val intent = Intent(this, MerchandiserAuditSurveySkuTabsActivity::class.java)

            intent.putExtra("intentSkuID", audit.sku.ID)
            intent.putExtra("intentProductID", audit.sku.product?.ID as Serializable?)
            intent.putExtra("intentCategoryID", audit.sku.product.category?.ID as Serializable?)
            intent.putExtra("intentSubCategoryID", audit.sku.product.subCategory?.ID as Serializable?)
            // For a product named "Soda" and a SKU named "500ml" this gives "Soda 500ml"; a null
            // product name is formatted as "null 500ml".
            intent.putExtra("intentSkuFullNames", java.lang.String.format("%s %s", audit.sku.product?.name, audit.sku.name))
            intent.putExtra("intentSkuName", audit.sku.name)
            intent.putExtra("intentProductName", audit.sku.product?.getName())
            intent.putExtra("intentCustomerID", customer.OutletID)
            intent.putExtra("intentCustomerName", customer.name)
            // The outcome returns through onActivityResult with this request code.
            startActivityForResult(intent, MerchandiserAuditSurveySkuTabsActivity.AUDIT_REQUEST_CODE)

        }

        viewModel.visibilityAudit.observe(this) {

            val customer = it.customer
            val intent = Intent(this, MerchandiserVisibilityProductsActivity::class.java)

            // The same outlet ID is sent under both "outletID" and "intentCustomerID".
            intent.putExtra("outletID", customer?.OutletID as Serializable?)

            intent.putExtra("intentCustomerID", customer?.OutletID as Serializable?)
            intent.putExtra("intentCustomerName", customer?.name)
            startActivityForResult(intent, AuditActivity.INTENT_AUDIT_COMPLETE)

        }

        // Only a true value starts a refresh; false is ignored.
        viewModel.refresh.observe(this) { if (it) refresh() }

        viewModel.drafts.observe(this){
            val state = it.response
            when (it.status) {
                StateData.DataStatus.DELETING -> SabianUtilities.WriteLog("Deleting Drafts")
                StateData.DataStatus.DELETED -> Toast.makeText(this,
                    getString(R.string.cache_cleared_message), Toast.LENGTH_SHORT).show()
                StateData.DataStatus.ERROR -> {
                    val message = getString(R.string.cache_cleared_error_message)
                    // An ERROR state must carry a response, because state!! throws without one.
                    Toast.makeText(this, "$message ${state!!.message}", Toast.LENGTH_SHORT).show()
                    state.throwable?.printStackTrace()
                }
                else -> {}
            }

        }

        // Runs after the screen-specific observers above are registered.
        registerDefaultObservers(viewModel)

    }

    override fun initMenu() {
        // Search is enabled and its listener is set before the base menu setup runs.
        appMenu?.setAllowSearch(true)
        appMenu?.setOnSearchListener(this)
        super.initMenu()
    }

    override fun initBottomMenu() : Boolean {
        return false
    }

    /**
     * Sets the title to "Audit " plus the customer name, or just "Audit " for a null customer, and
     * then starts loading products.
     */
    override fun onCurrentCustomerLoad(customer: Customer?) {
        super.onCurrentCustomerLoad(customer)
        val actionBar = supportActionBar
        if (actionBar != null)
            actionBar.title =
                StringBuilder().append("Audit ").append(customer?.name ?: "").toString()

        loadEnterpriseProducts()
    }

    private fun initElements(){

        mainContainer = findViewById<LinearLayout>(R.id.rll_MainContainer)
        refresher = findViewById(R.id.srl_Refresher)
        refresher.setColorSchemeColors(*intArrayOf(ContextCompat.getColor(this, R.color.uwanjani_theme_color)))
        // The gesture already shows the spinner, so it only sets isRefresh, which makes the
        // before-load hook skip the dialog.
        refresher.setOnRefreshListener { _ ->
            isRefresh = true
            loadEnterpriseProducts()
        }

        findViewById<RecyclerView>(R.id.rcl_AuditSummaryItems).apply {

            layoutManager = LinearLayoutManager(this@MerchandiserAuditProductSkusActivity, LinearLayoutManager.VERTICAL, false)

            addItemDecoration(
                SabianRecyclerMarginTopDecorator(resources.getDimensionPixelSize(R.dimen.ent_stock_item_margin))
                .setApplyTopAndBottom(true)
            )
        }
    }

    /**
     * During a refresh the refresher already shows progress, so no dialog is opened.
     */
    override fun onBeforeOfflineLoad() {

        if (isRefresh)
            return

        showLoader("Loading products", false)

    }

    /**
     * Closes whichever loader is showing, then passes the loaded skuList to the view model.
     */
    override fun onAfterOfflineLoad() {

        hideLoader();

        viewModel.init(skuList)

    }

    /**
     * Clears the loader, then offers Retry, which reloads, or Cancel, which finishes the activity.
     * A null message appears as "null. Please try again".
     */
    override fun onError(e: Throwable) {
        hideLoader()
        SabianUtilities.DisplayModal(this, "Failed to load products.", e.message +". Please try again",
            "Retry", "Cancel", { _ -> loadEnterpriseProducts() },
            {_ -> finish()})
    }

    /**
     * Null search text is treated as an empty query.
     */
    override fun onSearch(text: String?) {
        viewModel.search(text ?: "")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The menu resource is set before the base class builds the menu.
        appMenu?.setMenuResource(R.menu.ent_merchandiser_menu_surveys)
        val res = super.onCreateOptionsMenu(menu)

        // The Filter item is added after the resource menu, at order 1, and always shown as an
        // action.
        menu.add(Menu.NONE, MENU_ITEM_FILTER, 1, "Filter").apply{
            icon = VectorDrawableCompat.create(resources, R.drawable.vc_filter_24, null)
            setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }

        return res
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {

            MENU_ITEM_FILTER -> {
                viewModel.filter.show()
                true
            }

            // The outcome of clearing drafts is reported through the drafts observer.
            R.id.ent_cache_clear -> {
                viewModel.clearDrafts()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Unlike the pull gesture, this path must switch the refresher spinner on itself before
     * loading.
     */
    private fun refresh() {
        isRefresh = true
        refresher.isRefreshing = true
        loadEnterpriseProducts()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The view model sees the result before the base class does.
        viewModel.initResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The isRefresh parameter shadows the field. The only shown caller passes false, so that call
     * always opens the dialog.
     */
    private fun showLoader(text: String, isRefresh: Boolean) {
        if (isRefresh) {
            refresher.isRefreshing = true
        } else {
            SabianUtilities.showLoadingDialog(this, text)
        }
    }

    /**
     * Reads the field rather than a parameter, and resets it after a refresh so the next load uses
     * the dialog again.
     */
    private fun hideLoader() {
        if (isRefresh) {
            refresher.isRefreshing = false
            isRefresh = false
        } else {
            SabianUtilities.hideLoadingDialog()
        }
    }



}
