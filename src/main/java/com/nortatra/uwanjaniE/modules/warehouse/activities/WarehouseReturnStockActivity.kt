/*
 * An Android screen that lists warehouse stock for return, lets the user search it and pick a
 * factory, then confirms the chosen items in a modal that collects remarks and a signature before
 * posting the return. onCreate builds the menu, views and observers, then hands the intent extras
 * to WarehouseReturnViewModel and stops if it rejects them. After offline products load, load()
 * asks the view model for stock, and its LiveData streams drive the adapter, the error panel and
 * the loading dialogs. The wasCreating flag is shared by submit() and the data observer, so an
 * ERROR after a submission shows a toast while an ERROR after a load shows a retryable error
 * panel.
 */
package com.nortatra.uwanjaniE.modules.warehouse.activities

import android.graphics.Bitmap
import android.os.Bundle
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.controls.SabianButtonFloat
import com.dorbevan.controls.SabianButtonText
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.SabianRecyclerMarginTopDecorator
import com.dorbevan.utilities.SabianToast
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.operations.SabianAppMenu
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.activities.EnterpriseActivity
import com.nortatra.uwanjaniE.adapters.stock.StockListAdapter
import com.nortatra.uwanjaniE.adapters.stock.models.StockReturnItem
import com.nortatra.uwanjaniE.modals.StoreConfirmStockModal
import com.nortatra.uwanjaniE.modules.warehouse.modals.WarehouseConfirmStockReturnModal
import com.nortatra.uwanjaniE.modules.warehouse.structures.WarehouseReturnData
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.WarehouseReturnViewModel
import com.nortatra.uwanjaniE.structures.ProductStockReturn
import com.nortatra.uwanjaniE.structures.WareHouse

open class WarehouseReturnStockActivity : WarehouseActivity(),
    StockReturnItem.OnReturnItemsEditListener {

    companion object {
        const val INTENT_SELECT_FACTORY = "intentSelectFactory"
    }

    /**
     * Null until confirmedItems first emits; each emission replaces it with a new modal, and its
     * enabled state is toggled around a submission.
     */
    protected var confirmModal: StoreConfirmStockModal<ProductStockReturn>? = null
    protected var adapter: StockListAdapter? = null
    /**
     * Set when a submission starts and cleared on CREATED or ERROR; it decides how an ERROR is
     * presented.
     */
    protected var wasCreating = false

    /**
     * Copied from the confirm modal just before submit() and passed to viewModel.post.
     */
    protected var remarks: String? = null
    protected var signature: Bitmap? = null

    protected open val viewModel: WarehouseReturnViewModel by sabianViewModels {
        WarehouseReturnViewModel(application)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ent_warehouse_activity_return)
        initMenu()
        initElements()
        initViewModel()

        // On rejection the offline listener is never registered, so nothing on this path calls
        // load().
        if (!viewModel.init(intent?.extras)) return

        // The stock request waits until offline products have loaded, with a dialog shown
        // meanwhile.
        setOnOfflineProductsLoadListener(object : EnterpriseActivity.OnOfflineProductsLoadListener {
            override fun onBeforeOfflineLoad() {
                super.onBeforeOfflineLoad()
                SabianUtilities.showLoadingDialog(this@WarehouseReturnStockActivity, "Loading products")
            }

            override fun onAfterOfflineLoad() {
                super.onAfterOfflineLoad()
                SabianUtilities.hideLoadingDialog()
                load()
            }
        })
    }

    override fun onWarehouseLoad(wareHouse: WareHouse?) {
        super.onWarehouseLoad(wareHouse)
        loadEnterpriseProducts()
    }

    protected open fun initViewModel() {
        viewModel.data.observe(this) {
            val response = it.response
            when (it.status) {
                StateData.DataStatus.LOADING -> {
                    hideError()
                    SabianUtilities.showLoadingDialog(this, "Loading stock", "Please wait")
                }
                StateData.DataStatus.SUCCESS -> {
                    SabianUtilities.hideLoadingDialog()

                    // The fetched data is fed back into viewModel.init so the view model's state
                    // follows the server result; an empty currentStockReturns shows an error panel
                    // whose action retries load().
                    val data = response!!.data!!
                    viewModel.init(data)
                    if (data.currentStockReturns.isNullOrEmpty()) {
                        showError("0 results", "No items found in stock", { load() }, true)
                        return@observe
                    }
                }
                // Disables the modal and marks a submission in progress even when the post was not
                // started through submit().
                StateData.DataStatus.CREATING -> {
                    wasCreating = true
                    SabianUtilities.WriteLog("Submitting dudex")
                    beforeSubmit()
                    hideError()
                    SabianUtilities.showLoadingDialog(this, "Submitting returns", "Please wait")
                }
                // A successful post closes any open modal, reports RESULT_OK to the caller and
                // ends the screen.
                StateData.DataStatus.CREATED -> {
                    wasCreating = false
                    SabianUtilities.hideLoadingDialog()
                    if (confirmModal?.isShowing == true) {
                        confirmModal?.dismiss()
                    }
                    SabianUtilities.DisplayMessage(this, "Returns have been submitted successfully", SabianToast.MessageType.SUCCESS)
                    afterSuccessSubmit()
                    setResult(RESULT_OK)
                    finish()
                }
                StateData.DataStatus.ERROR -> {
                    val title = response!!.title
                    val message = response.message

                    SabianUtilities.hideLoadingDialog()
                    // A failed load with wasCreating false shows the panel with load() as retry; a
                    // failed post shows "title : message" as a toast and re-enables the modal so
                    // the user can confirm again.
                    if (!wasCreating) {
                        showError(title, message, { load() }, true)
                    } else {
                        SabianUtilities.DisplayMessage(this, "$title : $message")
                        afterFailSubmit()
                    }
                    wasCreating = false
                }
                else -> {
                }
            }
        }

        registerStockObservers(viewModel)
    }

    fun registerStockObservers(viewModel: WarehouseReturnViewModel) {
        // The existing adapter is reused and refreshed; the first emission creates one and
        // attaches it to the list.
        viewModel.content.observe(this) { data ->
            adapter?.let {
                it.setContents(data)
                it.notifyDataSetChanged()
            } ?: run {
                adapter = StockListAdapter(data)
                findViewById<RecyclerView>(R.id.rcl_WarehouseReturnItems).adapter = adapter
            }
        }
        viewModel.search.observe(this) {
            when (it.status) {
                StateData.DataStatus.SUCCESS -> {
                    val items = it.response!!.data!!
                    adapter?.let { current ->
                        current.setContents(items)
                        current.notifyDataSetChanged()
                    } ?: run {
                        adapter = StockListAdapter(items)
                        findViewById<RecyclerView>(R.id.rcl_WarehouseReturnItems).adapter = adapter
                    }

                    // Unlike the load path, this error panel gets no retry action.
                    if (items.isNullOrEmpty()) {
                        showError("0 results", "No items found in stock", null, true)
                    } else hideError()
                }
                else -> {
                }
            }
        }
        // Only ERROR is handled: the message is toasted and the modal re-enabled; other statuses
        // are ignored.
        viewModel.validate.observe(this) {
            when (it.status) {
                StateData.DataStatus.ERROR -> {
                    val response = it.response!!
                    SabianUtilities.DisplayMessage(this, "${response.title} : ${response.message}")
                    afterFailSubmit()
                }
                else -> {
                }
            }
        }
        // Confirming in the modal stores its remarks and signature on this activity before calling
        // submit(), which reads them.
        viewModel.confirmedItems.observe(this) {
            confirmModal = WarehouseConfirmStockReturnModal(this, it).apply {
                setOnConfirmAction { mod ->
                    this@WarehouseReturnStockActivity.remarks = mod.remarks
                    this@WarehouseReturnStockActivity.signature = mod.signature
                    submit()
                }
            }

            confirmModal?.show()
        }
        viewModel.selectedFactory.observe(this) {
            // A null factory clears the button text.
            findViewById<SabianButtonText>(R.id.sbt_WarehouseReturnSelectFactory).setText(it?.name ?: "")
        }
        // The term names the factory field; for a term "Supplier" the title shows "Supplier" and
        // the button hint reads "Select Supplier".
        viewModel.terms.factoryTerm.observe(this) {
            findViewById<SabianCondensedText>(R.id.sct_WarehouseReturnSelectFactoryTitle).setText(it)
            findViewById<SabianButtonText>(R.id.sbt_WarehouseReturnSelectFactory).hint = "Select $it"
        }
        registerDefaultObservers(viewModel)
    }

    override fun initMenu() {
        // The search listener is installed before super.initMenu() runs; a null query is searched
        // as an empty string.
        appMenu.apply {
            setAllowSearch(true)
            setOnSearchListener(object : SabianAppMenu.OnSearchListener {
                override fun onSearch(text: String?) {
                    search(text ?: "")
                }

                override fun onSearchOpen() {
                    //Not implemented
                }

                override fun onSearchClose() {
                    //Not implemented
                }
            })
        }
        super.initMenu()
    }

    override fun getMenuTitle(wareHouse: WareHouse?): String {
        // A warehouse named "Main" gives "Returns (Main)"; a null warehouse or name gives
        // "Returns".
        return wareHouse?.name?.let { "Returns ($it)" } ?: "Returns"
    }

    private fun search(text: String) {
        viewModel.search(text)
    }

    protected open fun initElements() {
        mainContainer = findViewById<RelativeLayout>(R.id.ll_WarehouseReturnContainer)
        // The proceed button only asks the view model to confirm; the outcome arrives through
        // confirmedItems or validate.
        findViewById<SabianButtonFloat>(R.id.sbl_WarehouseConfirmReturnItemsProceed).apply {
            setImageVector(R.drawable.vc_check_24dp, R.color.uwanjani_white_color)
            setOnClickListener {
                viewModel.confirm(true)
            }
        }
        findViewById<SabianButtonText>(R.id.sbt_WarehouseReturnSelectFactory).setOnClickListener {
            viewModel.selectFactory()
        }
        // Called from onCreate before any observer exists, so the adapter assigned here is still
        // null; registerStockObservers attaches it later.
        findViewById<RecyclerView>(R.id.rcl_WarehouseReturnItems).run {
            layoutManager = LinearLayoutManager(this@WarehouseReturnStockActivity, RecyclerView.VERTICAL, false)
            addItemDecoration(SabianRecyclerMarginTopDecorator(resources.getDimensionPixelSize(R.dimen.ent_stock_item_margin)))
            adapter = this@WarehouseReturnStockActivity.adapter
        }
    }

    open fun load() {
        viewModel.get()
    }

    protected open fun submit() {
        // The modal is disabled and wasCreating set before posting, so a failure reaching the
        // ERROR branch is treated as a failed submission.
        beforeSubmit()
        wasCreating = true
        viewModel.post(remarks, signature)
    }

    /**
     * Locks the modal against a second confirm while a post is in flight; no effect when no modal
     * exists.
     */
    protected fun beforeSubmit() {
        confirmModal?.isEnabled = false
    }

    /**
     * Unlocks the modal so a rejected or failed submission can be retried.
     */
    protected fun afterFailSubmit() {
        confirmModal?.isEnabled = true
    }

    protected fun afterSuccessSubmit() {
        confirmModal?.isEnabled = true
    }
}
