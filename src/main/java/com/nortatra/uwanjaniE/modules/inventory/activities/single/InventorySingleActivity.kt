/*
 * Drives a single-subject stock screen. onCreate inflates the layout, toolbar and list, attaches
 * LiveData observers, then hands the intent extras to the view model. The data state stream shows
 * a loading dialog, passes successful results back into the view model, or shows a retry error.
 * The content stream fills a lazily created InventoryAdapter, and the search stream swaps that
 * adapter's contents in place. Subclasses supply the view model and optional footer menu keys; a
 * null key map hides the footer.
 */
package com.nortatra.uwanjaniE.modules.inventory.activities.single

import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorbevan.controls.SabianRecyclerMarginTopDecorator
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.horizontalMenu.models.BottomMenuItem
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjaniE.activities.EnterpriseActivity
import com.nortatra.uwanjaniE.modules.inventory.activities.InventoryActivity
import com.nortatra.uwanjaniE.modules.inventory.adapters.InventoryAdapter
import com.nortatra.uwanjaniE.modules.inventory.structures.InventoryData
import com.nortatra.uwanjaniE.modules.inventory.structures.InventorySubject
import com.nortatra.uwanjaniE.modules.inventory.viewModels.single.InventorySingleViewModel
import com.nortatra.uwanjaniE.operations.BottomMenu
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryStock

abstract class InventorySingleActivity<VM : InventorySingleViewModel> : InventoryActivity() {
    protected var hasInitialized = false

    /**
     * True from a LOADING state until SUCCESS or ERROR arrives.
     */
    protected var isLoading = false
    /**
     * Read only to choose between the "Refreshing stock" and "Loading stock" dialog messages.
     */
    protected var isRefresh = false

    /**
     * Created on the first content emission and reused after that. Search results have no target
     * until content has arrived once.
     */
    protected var adapter: InventoryAdapter? = null

    protected abstract fun getViewModel(): VM
    /**
     * Each key pairs with its click handler, and LinkedHashMap keeps insertion order. Returning
     * null removes the footer menu.
     */
    protected abstract fun getBottomMenuKeys(): LinkedHashMap<String, (BottomMenuItem) -> Unit>?

    protected open fun getLayoutID(): Int {
        return R.layout.ent_inventory_activity_single
    }

    override fun getMenuTitle(subject: InventorySubject?): String {
        // For example, names "Store A" gives "Current Stock Level (Store A)". A null subject or
        // null names gives the bare title.
        return subject?.names?.let { "Current Stock Level ($it)" } ?: "Current Stock Level"
    }

    override fun initBottomMenu(): Boolean {
        val bottomMenu = getInventoryBottomMenu()

        // A null menu means the subclass supplied no keys, so the footer is hidden and false is
        // returned.
        return if (bottomMenu == null) {
            hideBottomMenu()

            false
        } else {
            this.bottomMenu = bottomMenu
            bottomMenu?.initMenu()
            true
        }
    }

    private fun hideBottomMenu() {
        findViewById<LinearLayout>(R.id.ll_InventoryFooter).visibility = View.GONE
        findViewById<View>(R.id.vv_InventoryFooterDivider).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_InventoryItemsBody).setPadding(0, 0, 0, 0)
    }

    protected fun getInventoryBottomMenu(): BottomMenu? {
        if (getBottomMenuKeys() == null) {
            return null
        }

        // The cast throws ClassCastException if the activity is not an EnterpriseActivity.
        return BottomMenu(this as EnterpriseActivity, findViewById(R.id.rcl_HorizontalLayout))
    }

    override fun initBottomMenuKeys() {
        // Keys are registered only when both the key map and bottomMenu are non-null.
        // getBottomMenuKeys is called again here, separately from getInventoryBottomMenu.
        getBottomMenuKeys()?.also { keys ->
            bottomMenu?.apply {
                registerMenuKeys(keys)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        hasInitialized = true

        // The layout must be set before initMenu and initElements, because both look up views by
        // ID.
        setContentView(getLayoutID())

        initMenu()
        initElements()
        initViewModel()

        // initViewModel has already attached the observers, so states emitted during init reach
        // the screen.
        getViewModel().init(intent.extras)
    }

    override fun onSubjectLoad(subject: InventorySubject?) {
        super.onSubjectLoad(subject)

        // Every loaded subject triggers a fresh stock fetch.
        load()
    }

    protected open fun initElements() {
        mainContainer = findViewById<RelativeLayout>(R.id.rll_InventoryItemsContainer)

        with(findViewById<RecyclerView>(R.id.rcl_InventoryItems)) {
            layoutManager = LinearLayoutManager(
                this@InventorySingleActivity,
                RecyclerView.VERTICAL,
                false
            )

            // Each item gets the ent_stock_item_margin spacing on both its top and bottom.
            addItemDecoration(
                SabianRecyclerMarginTopDecorator(
                    resources.getDimensionPixelSize(R.dimen.ent_stock_item_margin)
                ).setApplyTopAndBottom(true)
            )
        }
    }

    protected fun initViewModel() {
        getViewModel().apply {
            data.observe(this@InventorySingleActivity) { dataState: StateData<InventoryData> ->
                val response = dataState.response

                when (dataState.status) {
                    StateData.DataStatus.LOADING -> {
                        this@InventorySingleActivity.isLoading = true

                        this@InventorySingleActivity.hideError()

                        SabianUtilities.showLoadingDialog(
                            this@InventorySingleActivity,
                            if (this@InventorySingleActivity.isRefresh) "Refreshing stock" else "Loading stock",
                            "Please wait"
                        )
                    }
                    StateData.DataStatus.SUCCESS -> {
                        SabianUtilities.hideLoadingDialog()

                        this@InventorySingleActivity.isLoading = false

                        // SUCCESS requires a non-null response carrying data; a null response or
                        // null data throws here. The loaded InventoryData is passed to the view
                        // model's init overload.
                        this@InventorySingleActivity.getViewModel().init(response!!.data!!)
                    }
                    StateData.DataStatus.ERROR -> {
                        this@InventorySingleActivity.isLoading = false

                        SabianUtilities.hideLoadingDialog()

                        // The error also requires a non-null response. Its retry action calls
                        // load, which reruns the same fetch.
                        this@InventorySingleActivity.showError(
                            response!!.title,
                            response.message,
                            {
                                this@InventorySingleActivity.load()
                            },
                            true
                        )
                    }
                    else -> Unit
                }
            }

            // Inside apply, this refers to the view model, so subclasses can override
            // registerStockObservers to add streams.
            registerStockObservers(this)
        }
    }

    protected open fun registerStockObservers(viewModel: VM) {
        viewModel.apply {
            // The first emission builds the adapter and attaches it to the list. Later emissions
            // replace its contents and redraw every row.
            content.observe(this@InventorySingleActivity, Observer { it: ArrayList<Any> ->
                this@InventorySingleActivity.adapter?.apply {
                    contents = it
                    notifyDataSetChanged()
                } ?: run {
                    this@InventorySingleActivity.adapter = InventoryAdapter(it)
                    findViewById<RecyclerView>(R.id.rcl_InventoryItems).adapter =
                        this@InventorySingleActivity.adapter
                }

                // An empty list shows a "0 results" error whose Retry reloads. A non-empty list
                // clears any error.
                if (it.isEmpty()) {
                    this@InventorySingleActivity.showError(
                        "0 results",
                        "No results found",
                        { this@InventorySingleActivity.load() },
                        true,
                        "Retry"
                    )
                } else {
                    this@InventorySingleActivity.hideError()
                }
            })

            search.observe(this@InventorySingleActivity, {
                // Only SUCCESS states are handled, and results appear only if the adapter already
                // exists. Empty results give no retry action because the callback is null.
                if (it.status == StateData.DataStatus.SUCCESS) {
                    val data = it.response!!.data!!

                    this@InventorySingleActivity.adapter?.apply {
                        contents = data
                        notifyDataSetChanged()
                    }

                    if (data.isEmpty()) {
                        this@InventorySingleActivity.showError("0 results", "No results found", null, true, "Retry")
                    } else {
                        this@InventorySingleActivity.hideError()
                    }
                }
            })

            registerDefaultObservers(this)
        }
    }

    protected open fun getToolBarLayoutID(): Int {
        return R.layout.layout_toolbar
    }

    override fun initMenu() {
        findViewById<ViewStub>(R.id.vs_InventoryToolBarContainer).apply {
            // The listener and layoutResource are set before inflate, so initInventoryMenu runs
            // once the toolbar views exist.
            setOnInflateListener { _, _ ->
                initInventoryMenu()
            }
            layoutResource = getToolBarLayoutID()
        }.inflate()
    }

    protected open fun initInventoryMenu() {
        // Search is configured before super.initMenu runs. A null appMenu skips it, and only the
        // base setup happens.
        appMenu?.apply {
            setAllowSearch(true)

            setOnSearchListener { query: String? ->
                this@InventorySingleActivity.searchData(query ?: "")
            }
        }

        super.initMenu()
    }

    protected fun searchData(query: String) {
        getViewModel().search(query)
    }

    protected fun load() {
        getViewModel().get()
    }

    protected fun refresh() {
        // Runs the same fetch as load.
        load()
    }

    protected fun initArgs(): InventorySubject? {
        // Always returns null.
        return null
    }
}
