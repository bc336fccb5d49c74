/*
 * Edits a factory's stock list before it is posted, with the list seeded from
 * FactoryStockHelper.stock. Each add, update, select and delete first runs the base
 * ProductStockViewModel logic and is then copied into the shared FactoryStockHelper store. The
 * post overloads each add a layer of detail: factory and action, then user IDs, signature, remarks
 * and date, then the selected stock. All of it ends in FactoryStockRepository.post.
 */
package com.nortatra.uwanjaniE.modules.factory.viewModels

import android.app.Application
import android.graphics.Bitmap
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.helpers.NortatraSystem
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjaniE.adapters.stock.models.StockEditItem
import com.nortatra.uwanjaniE.modules.factory.helpers.FactoryStockHelper
import com.nortatra.uwanjaniE.modules.factory.repositories.FactoryStockRepository
import com.nortatra.uwanjaniE.modules.factory.viewModels.sources.FactoryViewModelImpl
import com.nortatra.uwanjaniE.modules.factory.viewModels.sources.IFactoryViewModel
import com.nortatra.uwanjaniE.structures.Factory
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjaniE.viewModels.ProductStockViewModel

open class FactoryStockViewModel(app: Application, protected open var repository: FactoryStockRepository = FactoryStockRepository(app)):
    ProductStockViewModel<ProductStock, StockEditItem>(app, ProductStock::class.java, StockEditItem::class.java),
    IFactoryViewModel by FactoryViewModelImpl()
{
    //initialization methods
    override fun initViewModelElements() {
        super.initViewModelElements()
        initFactory(bundle, this)
    }
    override fun initUIElements() {
        super.initUIElements()
        afterInitFactory(this)
        // FactoryStockHelper is initialised before its stock is read, and that stock seeds this
        // view model's list.
        FactoryStockHelper.init()
        init(FactoryStockHelper.stock , null, true, null)
    }

    // data fetching and posting methods
    fun getData(): StateLiveData<ArrayList<ProductStock>> { return repository.data }

    fun post(stock: ArrayList<ProductStock>, params: HashMap<String, String>) { repository.post(stock, params) }
    /**
     * Sends whatever stock is currently selected.
     */
    fun post(params: HashMap<String, String>) { post(_selectedStock, params) }
    /**
     * Needs _factory to be set and always posts the action "add".
     */
    fun post(remarks: String?, signature: Bitmap?) { post(_factory!!, "add", remarks, signature) }
    fun post(factory: Factory, action: String, remarks: String?, signature: Bitmap?) {
        var params = HashMap<String,String>()
        // UserID and CompanyID are added only when a user is available; otherwise they are left
        // out.
        this.getUser()?.let {
            params["UserID"] = it.UserID.toString()
            params["CompanyID"] = it.companyID.toString()
        }

        // The non-null assertion throws if the signature cannot be converted to Base64.
        var b64 = SabianUtilities.getImageToBase64(signature, 100)!!
        params["signature"] = b64
        // A null remark is sent as an empty string.
        params["remarks"] = remarks ?: ""
        params["date"] = NortatraSystem.getCurrentDateString()
        params["FactoryID"] = factory.ID.toString()
        params["action"] = action
        post(params)
    }

    // add, update, selects stock
    override fun addStock(stock: ProductStock, preSelect: Boolean, updateUI: Boolean): Boolean {
        val result = super.addStock(stock, preSelect, updateUI)
        // The helper is changed only when the base add succeeded, so a rejected stock never
        // reaches the shared store.
        if(result) { FactoryStockHelper.addStock(stock, false) }
        return result
    }
    override fun updateStock(stock: ProductStock, updateUI: Boolean): Boolean {
        val result = super.updateStock(stock, updateUI)
        // Unlike addStock, the helper is updated whatever the base update returned.
        FactoryStockHelper.updateStock(stock)
        return result
    }
    override fun selectOrUnselectStock(productStock: ProductStock, isSelected: Boolean, updateContent: Boolean, updateUI: Boolean, isPartOfBatch: Boolean) {
        super.selectOrUnselectStock(productStock, isSelected, updateContent, updateUI, isPartOfBatch)
        // Keeps the shared store in step with selection: unselecting removes the stock and
        // selecting adds it.
        if(!isSelected) { FactoryStockHelper.deleteStock(productStock) }
        else{ FactoryStockHelper.addStock(productStock, false) }
    }
    override fun deleteStock(stock: ProductStock, updateContent: Boolean, updateUI: Boolean): Boolean {
        val result = super.deleteStock(stock, updateContent, updateUI)
        FactoryStockHelper.deleteStock(stock)
        return result
    }

    // list items settings methods
    override fun setDefaultListItemSettings(item: StockEditItem, isSelected: Boolean) {
        super.setDefaultListItemSettings(item, isSelected)
        item.isMultiSelected = isSelected
        // Routes the item's select, remove and edit callbacks back into this view model, so every
        // list change goes through the overrides above.
        item.setOnItemSelected{ selectedItem, _ ->  selectOrUnSelectItem(selectedItem) }
        item.setOnItemRemoved { deleteItem(it) }
        item.setOnItemEdited{ editItem(it, true) }
    }

    // support methods
    override fun getProductStockFrom(item: StockEditItem, isEdit: Boolean): ProductStock {
        var productStock = item.productStock
        // In edit mode the item's typed values are written onto its existing ProductStock in
        // place. For example, an issuingStock of 5 becomes currentStock 5.
        if(isEdit){
            productStock?.currentStock = item.issuingStock
            productStock?.batchNumber = item.batchNumber
            productStock?.expiryDate = item.expiryDate
        }
        // Throws if the item has no productStock.
        return productStock!!
    }
}
