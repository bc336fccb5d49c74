/*
 * Shows a list of sales receipts. The activity observes three view-model streams (data, content
 * and search) and uses them to switch loaders and error panels and to feed the list adapter.
 * onCreate sets up the menu, views, observers and bound services, and only then hands the launch
 * extras to the view model; loading waits for onViewModelReady. The printer and tax-generator
 * services are bound in onCreate, get the view model as their listener once connected, and are
 * unbound in onDestroy. The isRefresh flag, shared by refresh, showLoader and hideLoader, picks
 * whether progress shows as a dialog or as the pull-to-refresh spinner.
 */
package com.nortatra.uwanjaniE.modules.sales.features.receipts.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.dorbevan.controls.SabianRecyclerMarginTopDecorator
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.operations.SabianAppMenu
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.activities.EnterpriseActivity
import com.nortatra.uwanjaniE.modules.sales.features.printer.services.SalesReceiptPrinterService
import com.nortatra.uwanjaniE.modules.sales.features.printer.services.SalesReceiptPrinterServiceConnection
import com.nortatra.uwanjaniE.modules.sales.features.receipts.adapters.SalesReceiptsContentAdapter
import com.nortatra.uwanjaniE.modules.sales.features.receipts.viewModels.SalesReceiptsViewModel
import com.nortatra.uwanjaniE.modules.sales.features.taxGeneration.services.SaleTaxGeneratorService
import com.nortatra.uwanjaniE.modules.sales.features.taxGeneration.services.SaleTaxGeneratorServiceConnection

class SalesReceiptsActivity : EnterpriseActivity(), SabianAppMenu.OnSearchListener{

    private val viewModel : SalesReceiptsViewModel by sabianViewModels { SalesReceiptsViewModel(application) }

    private lateinit var adapter : SalesReceiptsContentAdapter
    /**
     * Set only by refresh() and cleared by hideLoader, so it lasts for exactly one pull-to-refresh
     * load cycle.
     */
    private var isRefresh : Boolean = false
    /**
     * Stays null until the printer connection callback delivers the service.
     */
    private var printerService : SalesReceiptPrinterService? = null
    private var printerServiceConnection : SalesReceiptPrinterServiceConnection? = null
    private var taxService : SaleTaxGeneratorService? = null
    private var taxServiceConnection : SaleTaxGeneratorServiceConnection? = null

    override fun onCreate(instance: Bundle?) {
        super.onCreate(instance)
        setContentView(R.layout.ent_activity_sales_receipts)
        initMenu()
        initElements()
        initViewModel()
        initConnections()
        // Runs last, after every observer is registered in initViewModel and both services have
        // been bound.
        viewModel.init(intent.extras)
    }

    override fun onViewModelReady() {
        super.onViewModelReady()
        // Loading starts here, not in onCreate, so the first fetch waits until the view model
        // reports it is ready.
        load()
    }

    override fun onDestroy() {
        // Services are unbound before the base class tears the activity down.
        deInitConnections()
        super.onDestroy()
    }

    private fun initViewModel() {
        viewModel.data.observe(this, Observer {
            when(it.status) {
                StateData.DataStatus.LOADING -> {
                    hideError()
                    showLoader("Loading receipts")
                }
                StateData.DataStatus.SUCCESS -> {
                    hideLoader()
                    // A successful fetch only feeds its payload back into the view model; the list
                    // itself is updated by the content observer below.
                    viewModel.init(it.response!!.data!!)
                }
                StateData.DataStatus.ERROR -> {
                    hideLoader()
                    // Retry forces a refreshed load instead of a plain one.
                    showError(it.response!!.title, it.response!!.message, { load(true) }, true)
                }
                else -> {}
            }
        })

        viewModel.content.observe(this, Observer {
            // toMutableList gives the adapter a new list instance on every emission.
            adapter.submitList(it.toMutableList())
            if (it.size == 0) {
                // An empty result shows an error panel whose retry reloads with refresh set.
                showError("0 results", "No results found", { load(true) }, true)
            }
            else {
                hideError()
            }
        })

        viewModel.search.observe(this, Observer {
            when (it.status) {
                // Only SUCCESS is handled, so searching never shows the loader or an error for a
                // failed search.
                StateData.DataStatus.SUCCESS -> {
                    it.response!!.data!!.let {
                        adapter.submitList(it.toMutableList())
                        if (it.size == 0) {
                            // Unlike the content case, an empty search offers no retry action.
                            showError("0 results", "No results found", null, true)
                        }
                        else {
                            hideError()
                        }
                    }
                }
                else -> {}
            }
        })

        registerDefaultObservers(viewModel)
    }

    private fun initElements() {
        adapter = SalesReceiptsContentAdapter()
        mainContainer = findViewById<RelativeLayout>(R.id.rll_SalesReceiptsContainer)

        findViewById<RecyclerView>(R.id.rcl_SalesReceiptsList).let { view ->
            view.adapter = adapter
            view.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            view.addItemDecoration(SabianRecyclerMarginTopDecorator(view.resources.getDimensionPixelSize(R.dimen.ent_stock_item_margin)).setApplyTopAndBottom(true))
        }

        findViewById<SwipyRefreshLayout>(R.id.srl_SalesReceiptsRefreshItems).let { view ->
            view.setColorSchemeColors(ContextCompat.getColor(this, R.color.uwanjani_theme_color))
            view.setOnRefreshListener {
                // Going through refresh() sets isRefresh, so the swipe spinner stands in for the
                // loading dialog.
                refresh()
            }
        }
    }

    private fun initConnections() {
        printerServiceConnection = SalesReceiptPrinterServiceConnection {
            printerService = it
            // The view model only receives service callbacks from this point on; before it,
            // printerService is null.
            printerService?.listener = viewModel
        }

        taxServiceConnection = SaleTaxGeneratorServiceConnection {
            taxService = it
            taxService?.listener = viewModel
        }

        var service = Intent(this, SalesReceiptPrinterService::class.java)
        // BIND_AUTO_CREATE starts the service if it is not already running while this binding
        // exists.
        bindService(service, printerServiceConnection!!, Context.BIND_AUTO_CREATE)

        service = Intent(this, SaleTaxGeneratorService::class.java)
        bindService(service, taxServiceConnection!!, Context.BIND_AUTO_CREATE)
    }

    private fun deInitConnections() {
        // Each connection is set to null after unbinding, so a second call skips the unbind.
        if (printerServiceConnection != null) {
            unbindService(printerServiceConnection!!)
            printerServiceConnection = null
        }
        if (taxServiceConnection != null) {
            unbindService(taxServiceConnection!!)
            taxServiceConnection = null
        }
        // Listeners are cleared after unbinding, but the service references themselves are kept.
        printerService?.listener = null
        taxService?.listener = null
    }

    override fun initMenu()  {
        // Search is configured before super.initMenu runs.
        appMenu?.setAllowSearch(true)
        appMenu?.setOnSearchListener(this)

        super.initMenu()

        supportActionBar?.title = "Receipts"
    }

    override fun initBottomMenu(): Boolean {
        return false
    }

    /**
     * refresh defaults to false; only the retry actions pass true.
     */
    internal fun load(refresh : Boolean = false) {
        viewModel.get(refresh = refresh)
    }

    private fun refresh() {
        // The flag is set before the fetch so that the LOADING state it causes does not open a
        // dialog.
        isRefresh = true
        viewModel.get(refresh = true)
    }

    private fun showLoader(text : String, subText : String = "Please wait") {
        // A pull-to-refresh already shows its own progress indicator
        if (!isRefresh) {
            SabianUtilities.showLoadingDialog(this, text, subText)
        }
    }

    private fun hideLoader() {
        // Example: after a swipe, LOADING skips the dialog, then SUCCESS or ERROR reaches here
        // with isRefresh true, so the spinner stops and the flag resets; the next load shows the
        // dialog again.
        if (isRefresh) {
            isRefresh = false
            findViewById<SwipyRefreshLayout>(R.id.srl_SalesReceiptsRefreshItems).isRefreshing = false
        }
        else {
            SabianUtilities.hideLoadingDialog()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is passed on to the view model unchanged.
        viewModel.initResult(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The menu resource is set before the base class builds the menu.
        appMenu?.setMenuResource(R.menu.ent_sales_receipts_menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_sales_receipt_process -> {
                viewModel.processAllPending(true)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onSearch(text: String?) {
        // A null query is sent as an empty string.
        viewModel.search(text ?: "")
    }
}
