/*
 * Runs the screen for recording a sale: it mirrors the LiveData streams of a SalesSellViewModel
 * into a stock list, a scanner modal, a payment modal and a confirmation modal, and submits the
 * finished sale. The flow starts in onCreate, which sets up the menu, the views and the observers,
 * then hands the intent extras to the view model. When the customer loads, the enterprise products
 * are loaded, the scanner is fed, and the current stock is fetched. The proceed button asks the
 * view model to confirm. Each confirmation builds a new confirm modal, whose confirm action calls
 * submit, and submit builds the payload from that modal. The shared wasCreating flag tells the
 * data observer whether an ERROR came from a submit or from a load, and isEnabled keeps the
 * confirm modal's enabled state in step with submission.
 */
package com.nortatra.uwanjaniE.modules.sales.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.controls.SabianButtonFloat
import com.dorbevan.controls.SabianButtonText
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.SabianRecyclerMarginTopDecorator
import com.dorbevan.controls.recyclerview.SabianFlexibleScrollLayoutManager
import com.dorbevan.utilities.SabianToast.MessageType
import com.dorbevan.utilities.SabianUtilities.DisplayMessage
import com.dorbevan.utilities.SabianUtilities.DisplayModal
import com.dorbevan.utilities.SabianUtilities.WriteLog
import com.dorbevan.utilities.SabianUtilities.hideLoadingDialog
import com.dorbevan.utilities.SabianUtilities.showLoadingDialog
import com.dorbevan.utilities.SabianUtilities.updateLoadingDialog
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.liveData.StateData.DataStatus
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.activities.EnterpriseActivity
import com.nortatra.uwanjaniE.modals.StockSearchModal
import com.nortatra.uwanjaniE.modals.StoreConfirmStockModal
import com.nortatra.uwanjaniE.modules.sales.adapters.sales.SalesStockListAdapter
import com.nortatra.uwanjaniE.modules.sales.adapters.sales.models.StockSellItem
import com.nortatra.uwanjaniE.modules.sales.modals.SalesConfirmStockModal
import com.nortatra.uwanjaniE.modules.sales.modals.SalesPaymentDetailsModal
import com.nortatra.uwanjaniE.modules.sales.modals.SalesSellModal
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.sales.structures.SalesConfirmPayload
import com.nortatra.uwanjaniE.modules.sales.structures.SalesSubmitPayload
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesSellViewModel
import com.nortatra.uwanjaniE.structures.ProductSell
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjaniE.structures.SalesPerson

/**
 * Open, so subclasses can replace the view model, the success text, the modal handling, the
 * payload building and the before and after submit hooks.
 */
open class SalesSellActivity : SalesActivity(), StockSellItem.OnSellItemEditListener, ISellActivity {

    /**
     * Created lazily with the application. It is open so a subclass can supply its own
     * SalesSellViewModel.
     */
    protected open val viewModel by sabianViewModels { SalesSellViewModel(application) }
    /**
     * On an offline CREATED response the word " offline" is appended, giving for example "Sale has
     * been placed successfully offline".
     */
    protected open var successMessage = "Sale has been placed successfully"

    /**
     * Stays null until the first content emission; the content observer creates it and attaches it
     * to the RecyclerView.
     */
    protected var adapter: SalesStockListAdapter? = null
    protected var scannerModal: StockSearchModal? = null
    /**
     * Replaced on every confirmedSalesItems emission. showConfirmModal and getSubmitPayload cast
     * it to SalesConfirmStockModal, so it must be set before submit runs.
     */
    protected var confirmModal: StoreConfirmStockModal<ProductSell>? = null
    /**
     * Rebuilt on every showPayments emission, so each payment step starts from a new modal.
     */
    protected var paymentTypeModal: SalesPaymentDetailsModal? = null

    /**
     * Sent in the submit payload. Nothing in this class assigns it, so a subclass has to set it
     * for a value to be sent.
     */
    protected var signature: Bitmap? = null
    /**
     * True from the start of a submit until the next CREATED or ERROR. The ERROR branch reads it
     * to pick how to retry.
     */
    protected var wasCreating = false
    /**
     * The setter forwards the value to the confirm modal, if one exists, before storing it.
     */
    protected var isEnabled: Boolean = true
        set(value) {
            confirmModal?.setEnabled(value)
            field = value
        }


    override fun onCreate(_instance: Bundle?) {
        // The layout must be set before init, because init looks up views by id.
        super.onCreate(_instance)
        setContentView(R.layout.ent_activity_sales_sell)
        init()
    }

    protected open fun init() {
        // The views and the scanner modal are created before the observers are registered. The
        // view model is started last, so any emission it produces finds its views ready.
        initMenu()
        initElements()
        initViewModel()
        viewModel.init(intent.extras)
    }

    /**
     * Products are loaded only once a customer is known, and the customer name is added to the
     * title set in initMenu.
     */
    override fun onCurrentCustomerLoad(customer: Customer?) {
        super.onCurrentCustomerLoad(customer)
        supportActionBar?.apply {
            title = "$title (${customer?.name})"
        }
        loadProducts()
    }

    protected fun initViewModel() {
        viewModel.getData().observe(this) {
            val response = it.response

            when (it.status) {
                // A submit has started: remember that, clear the error banner, disable the confirm
                // modal and show a blocking dialog.
                DataStatus.CREATING -> {
                    wasCreating = true
                    hideError()
                    beforeSubmit()
                    showLoadingDialog(this, "Sending Request", "Please wait")
                }
                DataStatus.CREATED -> {
                    wasCreating = false
                    var message = successMessage
                    if (response!!.isOffline) message += " offline"
                    hideLoadingDialog()
                    DisplayMessage(this, message, MessageType.SUCCESS)

                    afterSuccessSubmit()
                    // RESULT_OK tells the caller a sale was placed, and then the screen closes.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                DataStatus.LOADING -> {
                    // Changes the text of the dialog instead of opening a second one.
                    updateLoadingDialog(this, "Loading current stock", "Please wait")
                    hideError()
                }
                DataStatus.SUCCESS -> {
                    hideLoadingDialog()
                    // This throws if a SUCCESS response carries anything other than a
                    // SalesPerson.
                    viewModel.init(response!!.data!!)
                    DisplayMessage(this, "Products have been updated", MessageType.SUCCESS)
                }
                DataStatus.ERROR -> {
                    val title = response!!.title
                    val message = response.message
                    hideLoadingDialog()

                    // If no submit was running, a load failed, so the retry runs loadProducts
                    // again and reloads enterprise products. After a failed submit, the retry only
                    // fetches the stock again, and the confirm modal is enabled again.
                    if (!wasCreating) {
                        showError(title, message, { loadProducts() }, true)
                    } else {
                        showError(title, message, { load() })
                        afterFailSubmit()
                    }

                    // Reset here, so a later error counts as a load failure unless another submit
                    // starts first.
                    wasCreating = false
                }
                else -> {}
            }
        }
        // The stock observers are registered after the data observer, on the same view model.
        registerStockObservers(viewModel)
    }

    /**
     * Inside with(viewModel), "this" is the view model, so this@SalesSellActivity is passed as the
     * lifecycle owner.
     */
    protected open fun registerStockObservers(viewModel: SalesSellViewModel) = with(viewModel) {
        content.observe(this@SalesSellActivity) {
            // The first emission builds the adapter. Later emissions swap its contents and redraw
            // the whole list.
            with(adapter) {
                if (this != null) {
                    setContents(it)
                    notifyDataSetChanged()
                } else {
                    adapter = SalesStockListAdapter(it)
                    findViewById<RecyclerView>(R.id.rcl_SalesSellItems).adapter = adapter
                }
            }
        }

        // Only SUCCESS results are shown. Results that arrive before the adapter exists are
        // dropped.
        search.observe(this@SalesSellActivity) {
            if (it.status == DataStatus.SUCCESS) {
                val results = it.response!!.data!! as ArrayList<*>
                adapter?.setContents(results)
                adapter?.notifyDataSetChanged()
            }
        }

        // Handles errors from validating the sale before confirmation; each error also enables the
        // confirm modal again.
        validate.observe(this@SalesSellActivity) { state ->
            val response = state.response
            when (state.status) {
                DataStatus.LOADING -> {
                    showLoadingDialog(this@SalesSellActivity, "Processing", "Please wait")
                }
                DataStatus.SUCCESS -> {
                    hideLoadingDialog()
                }
                DataStatus.ERROR -> {
                    hideLoadingDialog()

                    val throwable = response!!.throwable
                    if (throwable != null) {
                        // Only a SabianException whose hasTitle() is true gets a titled modal. Any
                        // other throwable, or a SabianException without a title, is shown as a
                        // plain message of its text.
                        var hasTitle = false
                        var title = "Error"
                        if (throwable is SabianException) {
                            hasTitle = throwable.hasTitle()
                            if (hasTitle) title = throwable.title!!
                        }

                        if (hasTitle) {
                            DisplayModal(
                                this@SalesSellActivity,
                                title,
                                throwable.message,
                                null,
                                null
                            )
                        } else {
                            DisplayMessage(
                                this@SalesSellActivity,
                                "${throwable.message}"
                            )
                        }
                    } else {
                        // With no throwable, the message of the response is shown.
                        val message = response.message
                        DisplayMessage(this@SalesSellActivity, "$message")
                    }
                    afterFailSubmit()
                }
                else -> {}
            }
        }

        // Replaces the listed stock with the edited items.
        onStockChanged.observe(this@SalesSellActivity) {
            adapter?.setContents(it)
            adapter?.notifyDataSetChanged()
        }

        addNewSaleStock.observe(this@SalesSellActivity) {
            // Opens a sell modal for the scanned SKU and its sale types. The chosen stock goes to
            // addStock with true.
            SalesSellModal(it.sku, this@SalesSellActivity, it.saleTypes) { stock ->
                addStock(stock, true)
            }.show()
        }

        newStockAdded.observe(this@SalesSellActivity) {
            // A false value is ignored; a true one clears any error banner before the success
            // message.
            if (it) {
                hideError()
                DisplayMessage(
                    this@SalesSellActivity,
                    "Item has been added successfully",
                    MessageType.SUCCESS
                )
            }
        }

        scanner.scan.observe(this@SalesSellActivity) {
            // The SKU and product lists are refreshed every time, right before the scanner is
            // shown.
            scannerModal?.setSkuList(it.skus)
            scannerModal?.setProductList(it.products)
            scannerModal?.show()
        }

        showPayments.observe(this@SalesSellActivity) {
            paymentTypeModal = SalesPaymentDetailsModal(this@SalesSellActivity)
            // showPaymentModal runs on the modal just created above.
            showPaymentModal(it)
        }

        confirmedSalesItems.observe(this@SalesSellActivity) {
            // showConfirmModal and the later submit both read the modal created here.
            confirmModal = SalesConfirmStockModal(this@SalesSellActivity, it.sales)
            showConfirmModal(it)
        }

        mode.observe(this@SalesSellActivity) {
            // A null mode clears the title, the hint and the value instead of leaving stale text
            // behind.
            findViewById<SabianCondensedText>(R.id.sct_SalesSellNewItemWarehouseTitle).text = it?.title ?: ""
            findViewById<SabianButtonText>(R.id.sbt_SalesSellNewItemWarehouse).apply {
                hint = it?.hint ?: ""
                text = it?.value ?: ""
            }

            findViewById<SabianButtonText>(R.id.sbt_SalesSellSelectMode).text = it?.title ?: ""
        }

        isSalesModeActive.observe(this@SalesSellActivity) {
            findViewById<LinearLayout>(R.id.ll_SalesSellModeContainer).isVisible = it
        }

        canSwitchMode.observe(this@SalesSellActivity) {
            findViewById<LinearLayout>(R.id.ll_SalesSellSelectModeContainer).isVisible = it
        }

        // This observer and the distributor observer write to the same button, so the later
        // emission decides its text.
        selectedWarehouse.observe(this@SalesSellActivity) {
            findViewById<SabianButtonText>(R.id.sbt_SalesSellNewItemWarehouse).text = it?.name ?: ""
        }
        selectedDistributor.observe(this@SalesSellActivity) {
            findViewById<SabianButtonText>(R.id.sbt_SalesSellNewItemWarehouse).text = it?.Name ?: ""
        }

        // Here "this" is the view model, passed on to the shared observers.
        registerDefaultObservers(this)
    }

    override fun initMenu() {
        appMenu.setAllowSearch(true)
        // A null search query is sent as an empty string.
        appMenu.setOnSearchListener { viewModel.search(it ?: "") }
        super.initMenu()
        // onCurrentCustomerLoad later adds the customer name to this title.
        supportActionBar?.title = "Record Sales"
    }

    protected open fun initElements() {
        mainContainer = findViewById<LinearLayout>(R.id.ll_MainContainer)
        // A SKU found by the scanner is passed to the view model as new stock. The result comes
        // back through addNewSaleStock.
        scannerModal = StockSearchModal(this).apply {
            setOnSearchSkuAction {
                viewModel.addNewStock(it)
            }
        }
        findViewById<SabianButtonFloat>(R.id.sbl_SalesSellItemsProceed).apply {
            setImageVector(R.drawable.vc_check_24dp, R.color.uwanjani_white_color)
            setOnClickListener {
                // The button only asks the view model to confirm. The screen reacts only through
                // the validate, showPayments and confirmedSalesItems observers.
                viewModel.confirm(true)
            }
        }
        findViewById<RelativeLayout>(R.id.rll_SalesSellNewItem).setOnClickListener {
            // Showing goes through the view model; its scan emission opens the scanner modal.
            viewModel.scanner.show()
        }

        with(findViewById<RecyclerView>(R.id.rcl_SalesSellItems)) {
            layoutManager =
                SabianFlexibleScrollLayoutManager(this@SalesSellActivity, RecyclerView.VERTICAL, false)
                    .setCanScrollVertically(true)
            addItemDecoration(
                SabianRecyclerMarginTopDecorator(
                    resources.getDimensionPixelSize(
                        R.dimen.ent_stock_item_margin
                    )
                ).setApplyTopAndBottom(true)
            )
            // Set to false because the number of items changes with edits, searches and new stock.
            setHasFixedSize(false)
        }
        findViewById<SabianButtonText>(R.id.sbt_SalesSellSelectMode).setOnClickListener {
            viewModel.selectMode()
        }
        findViewById<SabianButtonText>(R.id.sbt_SalesSellNewItemWarehouse).setOnClickListener {
            viewModel.selectBasedOnMode()
        }
    }

    protected open fun showPaymentModal(payload: SalesConfirmPayload) {
        // Does nothing until showPayments has created the modal.
        paymentTypeModal?.apply {
            sales = payload.sales
            paymentTypes = payload.allPaymentTypes

            // The selection is cleared and then refilled, so the modal starts with exactly the
            // selection in the payload.
            selectedPaymentTypes?.clear()
            selectedPaymentTypes?.addAll(payload.selectedPaymentTypes)
            WriteLog("Assigned ${paymentTypes?.size} payment types")

            // On confirm, a copy of the payload with the values from the modal is passed to the
            // payload's own callback.
            onConfirmAction = { paymentDetailsModal ->
                val confirmed = getConfirmPayloadFromModal(payload, paymentDetailsModal)
                payload.onPaymentsConfirmed?.invoke(confirmed)
            }
        }?.show()
    }

    protected open fun getConfirmPayloadFromModal(
        from: SalesConfirmPayload,
        modal: SalesPaymentDetailsModal
    ): SalesConfirmPayload {
        // Works on a clone, so the payload that was passed in keeps its original payment values.
        return (from.clone() as SalesConfirmPayload).apply {
            WriteLog("The total payment types are ${modal.paymentTypes?.size}")
            selectedPaymentTypes = modal.selectedPaymentTypes
            totalPaid = modal.totalPaid
            isPayOnDelivery = modal.isPayOnDelivery
        }
    }

    protected open fun showConfirmModal(payload: SalesConfirmPayload) {
        confirmModal?.setTitle("Sales Summary")
        (confirmModal as SalesConfirmStockModal).confirmed = payload
        // The confirm button is disabled before submit, so a second tap cannot post the sale
        // twice.
        confirmModal?.setOnConfirmAction {
            it.confirmButton.isEnabled = false
            submit()
        }
        confirmModal?.show()
        // The button and title texts are set after show.
        confirmModal?.confirmButton?.text = "Confirm Sale"
        confirmModal?.modalTitle?.text = "Sales Summary"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Scan results from a camera intent are forwarded to the scanner modal.
        scannerModal?.handleScanIntent(requestCode, resultCode, data)
    }

    protected open fun beforeSubmit() {
        // Disables the confirm modal through the isEnabled setter.
        isEnabled = false
    }

    /**
     * Enables the confirm modal again and closes any of the three modals that are still open.
     */
    protected open fun afterSuccessSubmit() {
        isEnabled = true
        // The confirm, scanner and payment modals are dismissed.
        confirmModal?.apply {
            if (isShowing) dismiss()
        }

        scannerModal?.apply {
            if (isShowing) dismiss()
        }

        paymentTypeModal?.apply {
            if (isShowing) dismiss()
        }
    }

    protected open fun afterFailSubmit() {
        // Called both when a submit fails and when validation fails.
        isEnabled = true
    }

    protected fun loadProducts() {
        //Setup scanner
        setOnOfflineProductsLoadListener(object : EnterpriseActivity.OnOfflineProductsLoadListener {
            override fun onBeforeOfflineLoad() {
                super.onBeforeOfflineLoad()
                showLoadingDialog(this@SalesSellActivity, "Loading products")
            }

            override fun onAfterOfflineLoad() {
                super.onAfterOfflineLoad()
                // The scanner is fed with the loaded SKUs and products first; the stock is then
                // fetched.
                viewModel.scanner.setUp(skuList, productList)
                load()
            }
        })
        loadEnterpriseProducts()
    }

    protected fun load() {
        // The result arrives through the LOADING, SUCCESS and ERROR branches of the data observer.
        viewModel.get()
    }

    protected open fun submit() {
        // The flag is set before the post, so an ERROR that arrives without a CREATING state still
        // counts as a failed submit.
        wasCreating = true
        beforeSubmit()
        viewModel.post(getSubmitPayload(), false)
    }

    protected open fun getSubmitPayload(): SalesSubmitPayload {
        // Totals, payments, remarks and delivery details come from the confirm modal. The staff
        // signature comes from this activity's field and the customer signature from the modal.
        with(confirmModal as SalesConfirmStockModal) {
            return SalesSubmitPayload().let {
                it.setTotalCost(totalCost)
                it.setTotalUnits(totalUnits)
                it.setTotalPaid(totalPaid)
                it.setSignature(signature)
                it.setCustomerSignature(customerSignature)
                it.setPaymentTypes(paymentTypes)
                it.setRemarks(remarks)
                it.setDeliveryDate(deliveryDate)
                it.setDeliveryTime(deliveryTime)
                it.setPayOnDelivery(isPayOnDelivery)

                it
            }
        }
    }

    override fun initBottomMenu(): Boolean {
        return false
    }
}
