/*
 * Serves as the abstract base for a stock screen that loads an inventory subject's stock through a
 * view model, lists it, lets the user add projected stock, and confirms the selection in a
 * signature modal before posting it. onCreate sets the layout, registers all LiveData observers,
 * builds the views, and only then hands the intent extras to the view model. Loading starts from
 * onSubjectLoad, or from the retry button, through load(). The data observer drives the loading
 * dialog and ends the screen after a successful post. The wasCreating flag, the confirm modal,
 * both signatures and the remarks are fields shared between the confirm action, submit() and the
 * observers.
 */
package com.nortatra.uwanjaniE.modules.inventory.activities

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.controls.SabianButtonFloat
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.SabianFitImage
import com.dorbevan.controls.SabianRecyclerMarginTopDecorator
import com.dorbevan.controls.picasso.CircleImageTransform
import com.dorbevan.controls.recyclerview.SabianFlexibleScrollLayoutManager
import com.dorbevan.utilities.SabianErrorView
import com.dorbevan.utilities.SabianToast
import com.dorbevan.utilities.SabianUtilities
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.operations.SabianAppMenu
import com.nortatra.uwanjani.structures.IBaseObject
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.modals.StoreConfirmStockModal
import com.nortatra.uwanjaniE.modules.inventory.adapters.InventoryAdapter
import com.nortatra.uwanjaniE.modules.inventory.modals.InventoryAddStockModal
import com.nortatra.uwanjaniE.modules.inventory.modals.InventoryConfirmIssueStockModal
import com.nortatra.uwanjaniE.modules.inventory.structures.InventorySubject
import com.nortatra.uwanjaniE.modules.inventory.viewModels.InventoryStockViewModel
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryStock

/**
 * Subclasses fix VM and return their instance from getViewModel(), which every call here goes
 * through.
 */
abstract class InventoryStockActivity  <VM: InventoryStockViewModel<*,*>>: InventoryActivity(), SabianAppMenu.OnSearchListener{
    companion object {
        const val ISSUE_STOCK_REQUEST_CODE = 19101
    }

    /**
     * Created on the first content emission and reused afterwards. Search and stock-change results
     * are dropped while it is still null.
     */
    protected var adapter: InventoryAdapter? = null

    /**
     * At most one add modal is kept; showAddModal discards any earlier one before building a new
     * one.
     */
    private var newStockModel: InventoryAddStockModal? = null
    /**
     * Set by the CREATING status and cleared after ERROR or CREATED, so an ERROR can be told apart
     * as a failed submit or a failed load.
     */
    protected var wasCreating = false
    /**
     * Holds the most recent confirm modal; beforeSubmit, afterSuccessSubmit and afterFailSubmit
     * toggle its confirm button.
     */
    protected var confirmModal: StoreConfirmStockModal<ProductInventoryStock>? = null
    /**
     * Captured from the confirm modal in its confirm action and copied into the view model by
     * submit().
     */
    protected var signature: Bitmap? = null
    protected var customerSignature: Bitmap? = null
    protected var remarks: String = ""
    override fun onCreate(instance: Bundle?) {
        super.onCreate(instance)
        // The layout must be set first because initElements and the observers look up views in it.
        setContentView(R.layout.ent_inventory_activity_issue_inventory)
        initViewModel()
        initMenu()
        initElements()
        getViewModel().init(intent.extras)
    }

    protected abstract fun getViewModel():VM
    protected open fun initViewModel(){
        // Each status of data maps to a dialog state: LOADING and CREATING show or update the
        // loading dialog, while ERROR, CREATED and SUCCESS hide it.
        getViewModel().data.observe(this, Observer {
            val response = it.response
            when (it.status) {
                StateData.DataStatus.LOADING -> {
                    // Clears any earlier error or empty view before a fresh load.
                    hideError()
                    SabianUtilities.showLoadingDialog(this, "Loading product stock")
                }
                StateData.DataStatus.CREATING -> {
                    wasCreating = true
                    beforeSubmit()
                    SabianUtilities.updateLoadingDialog(this, "Sending Data", "Please wait")
                }
                StateData.DataStatus.ERROR -> {
                    // The ERROR branch requires a non-null response; the !! throws otherwise.
                    val title = response!!.title
                    val message = response.message

                    // A failed submit keeps the form; a failed load shows a retry view
                    if (wasCreating) {
                        SabianUtilities.DisplayMessage(this, "$title : $message")
                        SabianUtilities.hideLoadingDialog()
                        afterFailSubmit()
                    } else {
                        SabianUtilities.hideLoadingDialog()
                        // The error view's retry action calls load(), which runs get() again.
                        showError(title, message, { _: SabianErrorView -> load() }, true)
                    }
                    wasCreating = false
                }
                StateData.DataStatus.CREATED -> {
                    SabianUtilities.hideLoadingDialog()
                    SabianUtilities.DisplayMessage(
                        this,
                        "Items have been confirmed",
                        SabianToast.MessageType.SUCCESS
                    )
                    // The lambda parameter shadows the field but refers to the same modal.
                    confirmModal?.let { confirmModal ->
                        if (confirmModal.isShowing) {
                            confirmModal.dismiss()
                        }
                    }
                    afterSuccessSubmit()
                    wasCreating = false
                    // Reports RESULT_OK to the caller before the activity closes.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                StateData.DataStatus.SUCCESS ->{
                    SabianUtilities.hideLoadingDialog()
                    // A successful load must carry InventoryData; any other type throws, and
                    // the !! throws on null data.
                    getViewModel().init(response!!.data!!)
                }
                else -> {
                }
            }
        })
        // Registered after the data observer; subclasses extend the set by overriding
        // registerStockObservers.
        registerStockObservers(getViewModel())
    }

    protected open fun registerStockObservers(viewModel: VM) {
        // On the first list, creates the adapter and attaches it to the RecyclerView. Later lists
        // replace the adapter contents and refresh every row. An empty list shows the empty-stock
        // view with its Add New action.
        viewModel.content.observe(this, Observer {
            if (adapter != null) {
                adapter!!.contents = it
                adapter!!.notifyDataSetChanged()
            } else {
                adapter = InventoryAdapter(it)
                findViewById<RecyclerView>(R.id.rcl_EntInventoryIssueItemsList).adapter = adapter
            }

            if (it.isEmpty()) {
                showEmptyError()
            } else {
                hideError()
            }
        })
        // Only SUCCESS is handled; the search result replaces the adapter contents, and both !!
        // operators throw on a missing response or data.
        viewModel.search.observe(this, Observer {
            when(it.status) {
                StateData.DataStatus.SUCCESS -> {
                    val response = it.response!!
                    val content = response.data!!
                    adapter?.apply {
                        this.contents = content
                        notifyDataSetChanged()
                    }
                }
                else ->{
                }
            }
        })
        // Each emitted list of confirmed items opens a fresh confirm modal.
        viewModel.confirmedItems.observe(this, Observer {
            showConfirmModal(it)
        })

        viewModel.validate.observe(this, Observer {
            val response = it.response
            when (it.status) {
                StateData.DataStatus.LOADING -> SabianUtilities.showLoadingDialog(
                    this,
                    "Processing",
                    "Please wait"
                )
                // A throwable with a title opens a modal; any other error becomes a toast. For
                // example, a SabianException whose hasTitle() is true shows a modal titled
                // t.title, while a plain exception shows a toast of its message, and that toast
                // reads "null" when the message is null. With no throwable, only the dialog is
                // hidden and afterFailSubmit is not called.
                StateData.DataStatus.ERROR -> {
                    SabianUtilities.hideLoadingDialog()
                    val t = response!!.throwable
                    if (t != null) {
                        var title = "Error"
                        var displayTitle = false
                        if (t is SabianException) {
                            displayTitle = t.hasTitle()
                            if (displayTitle) {
                                title = t.title
                            }
                        }
                        if (displayTitle) {
                            SabianUtilities.DisplayModal(
                                this,
                                title,
                                t.message,
                                null,
                                null
                            )
                        } else {
                            SabianUtilities.DisplayMessage(this, t.message.toString())
                        }
                        afterFailSubmit()
                    }
                }
                StateData.DataStatus.SUCCESS -> SabianUtilities.hideLoadingDialog()
                else -> {
                }
            }
        })
        // A false value is ignored; only true opens the add modal.
        viewModel.addNewInventoryStock.observe(this, Observer { can ->
            if (can) {
                showAddModal()
            }
        })
        viewModel.newStockAdded.observe(this, Observer { hasAdded ->
            if (hasAdded) {
                hideError()
                SabianUtilities.DisplayMessage(
                    this,
                    "Item has been added successfully",
                    SabianToast.MessageType.SUCCESS
                )
            } else {
                SabianUtilities.DisplayMessage(this, "Failed to add stock. Please try again")
            }
        })
        // Replaces the adapter contents whenever the stock list changes; nothing happens before
        // the adapter exists.
        viewModel.onStockChanged.observe(this, Observer {
            adapter?.apply {
                this.contents = it
                notifyDataSetChanged()
            }
        })

        // The base class's default observers are registered last.
        registerDefaultObservers(viewModel)
    }
    protected open fun initElements(){
        mainContainer = findViewById<LinearLayout>(R.id.rll_EntInventoryIssueItemsContainer)
        // Tapping the New Item row only asks the view model; the add modal opens when the
        // addNewInventoryStock LiveData emits true.
        findViewById<RelativeLayout>(R.id.rll_EntInventoryIssueNewItem).setOnClickListener { getViewModel().addNewInventoryStock() }

        val proceedButton = findViewById<SabianButtonFloat>(R.id.sbl_EntInventoryIssueItemsProceed)
        proceedButton.setImageVector(
            R.drawable.vc_check_24dp,
            R.color.uwanjani_white_color
        )
        // Confirmation results come back through the validate and confirmedItems observers, which
        // open the confirm modal.
        proceedButton.setOnClickListener { getViewModel().confirm(true) }

        val itemList: RecyclerView = findViewById(R.id.rcl_EntInventoryIssueItemsList)
        // Uses a vertical layout that is not reversed and has vertical scrolling enabled.
        itemList.layoutManager = SabianFlexibleScrollLayoutManager(this,
            RecyclerView.VERTICAL,
            false).setCanScrollVertically(true)
        itemList.addItemDecoration(
            SabianRecyclerMarginTopDecorator(itemList.resources.getDimensionPixelSize(R.dimen.ent_stock_item_margin)).setApplyTopAndBottom(true)
        )
        // The list size is not fixed because it follows the changing stock contents.
        itemList.setHasFixedSize(false)
    }

    /**
     * Hides and drops any open add modal, then builds a new one. Its callback casts the chosen
     * stock to ProductStock, and the cast throws for any other type, before passing it to
     * addProjectedStock with true.
     */
    protected fun showAddModal(){
        if (newStockModel != null) {
            if (newStockModel!!.isShowing()) {
                newStockModel!!.hide()
            }
            newStockModel = null
        }
        newStockModel = InventoryAddStockModal(this, {stock ->
            getViewModel().addProjectedStock(stock as ProductStock,true)
        })
        setAddModalSettings(newStockModel!!)
        newStockModel?.show()
    }
    /**
     * By default the add modal does not always check current stock; subclasses can override this
     * setting.
     */
    protected open fun setAddModalSettings(modal: InventoryAddStockModal){
        modal.setAlwaysCheckCurrentStock(false)
    }

    /**
     * A new modal replaces the field on every call. Its confirm action disables the button,
     * captures both signatures, turns null remarks into "", and submits. The cast to
     * InventoryConfirmIssueStockModal means an override that uses another modal type must also
     * replace this action.
     */
    protected open fun showConfirmModal(selectedStock: List<ProductInventoryStock>) {
        confirmModal = InventoryConfirmIssueStockModal(this, selectedStock)
        confirmModal!!.onConfirmAction = {
            beforeSubmit()
            signature = it.signature
            customerSignature = (it as InventoryConfirmIssueStockModal).customerSignature
            remarks = it.remarks ?: ""
            submit()
        }
        confirmModal!!.show()
        val modalTitle = confirmModal!!.modalTitle
        // The title is set after show(); for example, an _inventoryTerm of "Stock" gives "Stock
        // Summary".
        modalTitle?.text = "${getViewModel().terms._inventoryTerm} Summary"
    }

    override fun initMenu(){
        // Search is enabled and this activity registered as listener before the base menu setup
        // runs.
        appMenu?.setAllowSearch(true)
        appMenu?.onSearchListener = this
        super.initMenu()
    }
    override fun onSubjectLoad(subject: InventorySubject?) {
        super.onSubjectLoad(subject)
        // The header is filled in before the stock load starts, because both depend on the subject
        // that has just loaded.
        updateProfileHeader()
        load()
    }
    override fun updateProfileHeader() {
        profileHolder = findViewById<RelativeLayout>(R.id.rll_HolderMainProfileHolder)
        // Both outcomes hide the progress bar. Success shows the circular loaded image and hides
        // the placeholder, and an error does the reverse.
        val callback = object : Callback{
            override fun onSuccess(){
                findViewById<ProgressBar>(R.id.pb_LayoutMenuProgress).visibility = View.GONE
                findViewById<SabianFitImage>(R.id.sfi_LayoutMenuImageHolder).visibility = View.GONE
                findViewById<SabianFitImage>(R.id.sfi_LayoutMenuImage).visibility = View.VISIBLE
            }
            override fun onError(e: Exception){
                findViewById<ProgressBar>(R.id.pb_LayoutMenuProgress).visibility = View.GONE
                findViewById<SabianFitImage>(R.id.sfi_LayoutMenuImageHolder).visibility = View.VISIBLE
                findViewById<SabianFitImage>(R.id.sfi_LayoutMenuImage).visibility = View.GONE
            }
        }
        Picasso.get().load(inventorySubject?.image)
            .centerCrop()
            .fit()
            .transform(CircleImageTransform())
            .into(findViewById<SabianFitImage>(R.id.sfi_LayoutMenuImage), callback)
        // A missing subject or name shows an empty title.
        findViewById<SabianCondensedText>(R.id.scc_LayoutHomeProfileTitle).setText(inventorySubject?.names?: "")
    }
    protected fun beforeSubmit(){

        // Disabling the confirm button keeps a second confirm from starting while a post is
        // pending; it is called from the confirm action and again on CREATING.
        confirmModal?.confirmButton?.isEnabled = false
    }
    protected open fun afterSuccessSubmit(){
        // Clears the view model's state, re-enables the button and dismisses the modal if it is
        // still showing.
        getViewModel().clear()
        confirmModal?.confirmButton?.isEnabled = true

        if(confirmModal?.isShowing == true) {
            confirmModal?.dismiss()
        }
    }
    protected open fun afterFailSubmit(){
        // Re-enables confirm so the user can try again after a failed validation or post.
        confirmModal?.confirmButton?.isEnabled = true
    }

    protected open fun load(){

        getViewModel().get()
    }
    protected open fun submit(){
        // Copies the captured signatures and remarks into the view model before post(). The data
        // observer's CREATING, CREATED and ERROR branches then handle the submit states.
        getViewModel().apply {
            _customerSignature = customerSignature
            _signature = signature
            _remarks = remarks
            post()
        }
    }

    /**
     * This empty override leaves the menu title unchanged for this screen.
     */
    override fun changeMenuTitle(subject: InventorySubject?){}
    protected open fun showEmptyError() {
        // The empty view's Add New button starts the same add flow as the New Item row.
        showError("0 stock found", "No stock found",{ _:SabianErrorView -> getViewModel().addNewInventoryStock()},true,"Add New")
    }
    override fun onSearch(text: String?) {
        // A null query is sent as an empty string.
        getViewModel().search(text?: "")
    }

    override fun initBottomMenu() = false
}
