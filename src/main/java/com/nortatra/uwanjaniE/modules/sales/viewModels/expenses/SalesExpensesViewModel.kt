/*
 * Manages a list of sales expenses. It loads them through SalesExpenseRepository using the
 * filter's parameters, sets up each list item for viewing or editing, and sends the selected
 * expenses to the repository for creation. Sales-user and warehouse behaviour is delegated to the
 * ISalesViewModel and ISalesWarehouseViewModel implementations passed to the constructor.
 * initViewModelElements runs their setup and loads expense categories and payment types.
 * initUIElements then finishes that setup, passes the warehouse list to the filter and posts
 * ready. In edit mode, each item's edit callbacks write the new value into its expense and then
 * resubmit the item through editItem.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.expenses

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.dorbevan.extensions.toArrayList
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.operations.managers.CategoryTypeManager
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.modules.sales.adapters.expenses.ItemSalesExpense
import com.nortatra.uwanjaniE.modules.sales.repositories.SalesExpenseRepository
import com.nortatra.uwanjaniE.modules.sales.structures.SalesExpense
import com.nortatra.uwanjaniE.modules.sales.structures.deposit.SalesExpenseNewPayload
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesWarehouseViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesCurrentWarehouseViewModelImpl
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesViewModelImpl
import com.nortatra.uwanjaniE.modules.sales.viewModels.warehouse.reports.filters.WarehouseNormalViewModelFilter
import com.nortatra.uwanjaniE.structures.ProductPaymentType
import com.nortatra.uwanjaniE.structures.WareHouse
import com.nortatra.uwanjaniE.structures.expenses.ProductExpenseCategory
import com.nortatra.uwanjaniE.viewModels.AnyStockViewModel
import kotlinx.coroutines.launch

/**
 * Every dependency has a default built from app, so tests or callers can pass their own
 * repository, delegates or category manager.
 */
class SalesExpensesViewModel(
    app: Application,
    var repository: SalesExpenseRepository = SalesExpenseRepository(app),
    salesViewModelImpl: ISalesViewModel = SalesViewModelImpl(),
    currentWarehouseViewModelImpl: ISalesWarehouseViewModel = SalesCurrentWarehouseViewModelImpl(),
    private var categoryTypeManager: CategoryTypeManager = CategoryTypeManager(app)

    ) :
        AnyStockViewModel<SalesExpense, ItemSalesExpense>(app, SalesExpense::class.java, ItemSalesExpense::class.java),
        ISalesViewModel by salesViewModelImpl,
        ISalesWarehouseViewModel by currentWarehouseViewModelImpl,
        ItemSalesExpense.OnSalesExpenseEditListener
{

    // Selects the item mode in setDefaultListItemSettings. When false, items are view-only and an
    // image tap shows the stored image string. When true, items report edits back to this class
    // and an image tap shows the local bitmap.
    var isEdit: Boolean = false
    private var _expenseCategories: ArrayList<ProductExpenseCategory> = ArrayList()
    private var _paymentTypes: ArrayList<ProductPaymentType> = ArrayList()

    //Filter
    var filter: WarehouseNormalViewModelFilter = WarehouseNormalViewModelFilter(this){_ -> get()}

    //Livedata
    val addNewExpense = ViewModelData<SalesExpenseNewPayload>()

    // Function
    fun addNewExpense() {
        // The category and payment-type lists start empty and are only filled in
        // initViewModelElements, so calling this before init sends empty lists.
        val postValue = SalesExpenseNewPayload(
            _warehouses,
            0.0,
            _expenseCategories,
            _paymentTypes,
            true
        )
        addNewExpense.postValue(postValue)
    }


    //API Calls
    fun getData():StateLiveData<ArrayList<SalesExpense>>{
        return repository.data
    }

    // isEdit is set before init so that items configured afterwards pick up the edit settings.
    fun initEdit(){
        isEdit = true

        init(emptyList())
    }

    @Throws(SabianException::class)
    override fun initViewModelElements() {
        super.initViewModelElements()

        //Filter
        filter.init()

        //Init required viewmodels
        initSales(bundle, this)
        initWarehouse(bundle, this)

        // When a current warehouse exists, the warehouse list is narrowed to just that one.
        // Otherwise it keeps whatever the warehouse delegate left there.
        val currentWarehouse = _currentWarehouse
        if(currentWarehouse != null) {
            _warehouses = listOf(currentWarehouse)
        }


        // Categories are looked up by type key, with "expense" for expense categories and the
        // payment type's own key for payment types.
        _expenseCategories = categoryTypeManager.getCategories("expense", ProductExpenseCategory::class.java).toArrayList()
        _paymentTypes = categoryTypeManager.getCategories(ProductPaymentType.CATEGORY_TYPE, ProductPaymentType::class.java).toArrayList()



    }

    override fun initUIElements() {
        super.initUIElements()


        //Init the required viewmodels
        afterInitSales(this)
        afterInitWarehouse(this)



        //Init Filter
        filter._warehouses = _warehouses
        // The filter must receive the warehouse list before afterInit, because the list is only
        // final once initViewModelElements has run.
        filter.afterInit()

        postReady(true)
    }

    override fun setDefaultListItemSettings(
        stock: SalesExpense,
        item: ItemSalesExpense,
        isSelected: Boolean
    ) {
        super.setDefaultListItemSettings(stock, item, isSelected)

        item.expense = stock

        // In view mode, a null or empty image string raises an error. In edit mode, a missing
        // bitmap does nothing.
        item.onImageSelectAction = { item,_ ->

            if(!isEdit) {
                item.expense.paymentImageString?.let {
                    if (!SabianUtilities.IsStringEmpty(it)) imageAlert(
                        it,
                        true
                    ) else error("No image found")
                }?: error("No image found")
            }
            else{
               item.expense.paymentImageBitmap?.let { imageAlert(it) }
            }

        }
        item.isForView = !isEdit

        if(isEdit)
            item.onSalesExpenseEditListener = this

    }

    override fun onItemRemove(item: ItemSalesExpense) {
        deleteItem(item, true)
    }

    override fun onPaymentTypeEdit(value: ProductPaymentType?, item: ItemSalesExpense) {
        super.onPaymentTypeEdit(value, item)

        // Each edit handler follows the same pattern: change the expense, point item.stock at it
        // so the base class sees the change, then call editItem.
        item.expense.paymentType = value

        item.stock = item.expense
        editItem(item, true)

    }

    override fun onWareHouseEdit(value: WareHouse?, item: ItemSalesExpense) {
        super.onWareHouseEdit(value, item)

        item.expense.wareHouse = value

        item.stock = item.expense
        editItem(item, true)
    }

    override fun onExpenseCategoryEdit(value: ProductExpenseCategory?, item: ItemSalesExpense) {
        super.onExpenseCategoryEdit(value, item)

        item.expense.category = value

        item.stock = item.expense
        editItem(item, true)
    }

    override fun onTotalAmountEdit(value: Double, item: ItemSalesExpense) {
        super.onTotalAmountEdit(value, item)

        item.expense.amount = value

        item.stock = item.expense
        editItem(item, true)
    }

    override fun onBeforeSingleStockConfirmed(stock: SalesExpense) {
        super.onBeforeSingleStockConfirmed(stock)

        // A route is only stamped on the expense when there is a current sales user and that user
        // has a current route.
        _currentSalesUser?.apply {
            if(hasCurrentRoute())
                stock.route = currentRoute
        }
    }

    @Throws(SabianException::class)
    override suspend fun validate() {
        super.validate()

        //Validate the amount to check whether it's empty or zero
        _selectedStock.filter { it.amount <= 0.0 }.also {

            //If any amount has issues
            if(it.isNotEmpty())
                throw SabianException("Please make sure all expense amounts are above 0")

        }
        
    }

    override fun onExplanationEdit(description: String, item: ItemSalesExpense) {
        super.onExplanationEdit(description, item)

        item.expense.explanation = description

        item.stock = item.expense
        editItem(item, true)
    }

    fun get(extraParams: HashMap<String, String> = HashMap()){

        // Filter parameters overwrite any caller entries with the same keys, and the caller's map
        // is changed in place.
        extraParams.putAll(filter.params)

        repository.load(extraParams)
    }

    fun post(extraParams: HashMap<String, String> = HashMap()) {
        // The confirmation hooks and attachUserParameters run on the IO dispatcher. The UI
        // coroutine then joins that job, so repository.create only receives extraParams after
        // attachUserParameters has finished with it.
        viewModelScope.launch(ioDispatcher) {
            onBeforeStockConfirmed(_selectedStock)
            attachUserParameters(extraParams)
        }.run{
            viewModelScope.launch(uiDispatcher) {

                this@run.join()

                repository.create(_selectedStock, extraParams)

            }
        }
    }

    fun filterCreatedExpenses(expenses: List<SalesExpense>){
        // Each expense is changed in place, with both image fields cleared.
        for(expense in expenses){
            expense.paymentImageBitmap = null
            expense.paymentImageString = null
        }

    }




}
