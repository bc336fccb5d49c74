/*
 * Drives a stock audit for one warehouse. It loads stock through AuditorStockRepository and
 * prepares each stock as a list item with a starting confirmed amount and its own stock-type
 * entries. It applies edits that the items report back, then posts the selected and deleted stock
 * with signatures and remarks. Warehouse state lives in FactoryWarehouseViewModelImpl, and the
 * IFactoryWarehouseViewModel members forward to it. initViewModelElements must run before get or
 * post, because both dereference _warehouse with !!.
 */
package com.nortatra.uwanjaniE.modules.auditors.viewModels

import android.app.Application
import android.graphics.Bitmap
import android.os.Bundle
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.modules.auditors.adapters.stock.models.StockAuditItem
import com.nortatra.uwanjaniE.modules.auditors.helpers.AuditorHelper
import com.nortatra.uwanjaniE.modules.auditors.repositories.AuditorStockRepository
import com.nortatra.uwanjaniE.modules.auditors.strucutres.ProductAuditStock
import com.nortatra.uwanjaniE.modules.factory.viewModels.warehouse.sources.FactoryWarehouseViewModelImpl
import com.nortatra.uwanjaniE.modules.factory.viewModels.warehouse.sources.IFactoryWarehouseViewModel
import com.nortatra.uwanjaniE.structures.Factory
import com.nortatra.uwanjaniE.structures.ProductReturnType
import com.nortatra.uwanjaniE.structures.WareHouse
import com.nortatra.uwanjaniE.viewModels.ProductStockViewModel

open class AuditorStockViewModel(app: Application) : ProductStockViewModel<ProductAuditStock, StockAuditItem>(app, ProductAuditStock::class.java, StockAuditItem::class.java),IFactoryWarehouseViewModel,
    StockAuditItem.OnStockAuditChangeListener {

    /**
     * Holds the warehouse state that the warehouse and _warehouse properties and the warehouse
     * init and post methods at the end of the class all forward to.
     */
    private val warehouseDelegate = FactoryWarehouseViewModelImpl()


    @Throws(SabianException::class)
    override fun initViewModelElements() {
        super.initViewModelElements()
        // Reads the bundle into the warehouse state that get and post later dereference.
        initWarehouse(bundle, this);
        AuditorHelper.init();
        // Clearing before adding keeps the list from doubling if initialisation runs again.
        _stockTypes.clear();
        _stockTypes.addAll(AuditorHelper.getStockTypes());
    }

    override fun initUIElements() {
        super.initUIElements()
        afterInitWarehouse(this);
    }

    fun init(stock:List<ProductAuditStock>) {
        // Audits start with every loaded stock pre-selected.
        init(stock, preSelectAll = true);
    }

    private val repository = AuditorStockRepository(app)
    fun getData(): StateLiveData<ArrayList<ProductAuditStock>> = repository.data

    /**
     * Default fetch keyed by the warehouse; the factory subclass overrides it to fetch by Factory
     * instead.
     */
    open fun get(params: HashMap<String, String> = HashMap()) {
        attachUserParameters(params);
        get(params, _warehouse!!);
    }



    protected fun get(params: HashMap<String, String>, warehouse: WareHouse) {
        repository.get(params, warehouse)
    }

    protected fun get(params: HashMap<String, String>, factory: Factory) {
        repository.get(params, factory)
    }

    open fun post(
        params: HashMap<String, String> = HashMap(),
        signature: Bitmap?,
        confirmSignature: Bitmap?,
        remarks: String?
    ) {
        // A missing signature is reported through validateError and nothing is posted; the
        // confirming signature stays optional.
        if (signature == null) {
            validateError("No signature", "Please attach signature");
            return;
        }
        params["WarehouseID"] = _warehouse!!.ID.toString();
        attachUserParameters(params);
        val signatureText = SabianUtilities.getImageToBase64(signature, 50);
        params["Signature"] = signatureText;
        if (confirmSignature != null) {
            val confirmSignatureText =
                SabianUtilities.getImageToBase64(confirmSignature, 50);
            params["WarehouseSignature"] = confirmSignatureText;
        }
        params["Remarks"] = remarks ?: "";
        // Date is the current time at the moment of posting.
        params["Date"] = SabianUtilities.getDateTimeNowString(currentApplication, null);

        // The repository receives the selected stock together with the deleted entries, under the
        // same warehouse.
        post(params, _warehouse!!, _selectedStock, _deletedStock);
    }



    protected fun post(
        params: HashMap<String, String>,
        warehouse: WareHouse,
        stock: ArrayList<ProductAuditStock>,
        deletedStock: ArrayList<ProductAuditStock>? = null
    ) {
        repository.post(params, warehouse, stock, deletedStock)
    }

    protected fun post(
        params: HashMap<String, String>,
        factory: Factory,
        stock: ArrayList<ProductAuditStock>,
        deletedStock: ArrayList<ProductAuditStock>? = null
    ) {
        repository.post(params, factory, stock, deletedStock)
    }


    override fun setDefaultListItemSettings(
        stock: ProductAuditStock,
        item: StockAuditItem,
        isSelected: Boolean
    ) {
        super.setDefaultListItemSettings(stock, item, isSelected)
        // The confirmed amount starts equal to the recorded current stock, so an item the auditor
        // leaves alone confirms the recorded figure.
        stock.confirmedStock = stock.currentStock;

        // Each stock gets its own copies of the audit stock types
        stock.stockTypes = ArrayList<ProductReturnType>();
        // The shared _stockTypes list is never attached directly; each stock receives the results
        // of clone on each of its elements.
        val tempTypes = _stockTypes.map { x-> x.clone() };
        stock.stockTypes.addAll(tempTypes);


        item.productStock = stock;
        item.displayAsUnitsAndItems = true;
        // Items report amount, remarks and stock-type edits back to this view model through this
        // listener.
        item.onStockAuditChangeListener = this;
    }

    /**
     * Audit stock types loaded in initViewModelElements; they serve as templates cloned per stock
     * and are not edited themselves.
     */
    private val _stockTypes = ArrayList<ProductReturnType>();

    override fun onBeforeSingleStockConfirmed(stock: ProductAuditStock) {
        // Called as a method: Kotlin reads the Java field for `stock.variance`, which getVariance fills.
        stock.getVariance();
    }




    /**
     * Writes the amount onto both the item and its audit stock, points productStock at that audit
     * and passes the item to editItem; if productAudit is null, productStock becomes null.
     */
    override fun onAuditEdit(amount: Int, item: StockAuditItem) {
        item.confirmedAmount = amount;
        val audit = item.productAudit;
        audit?.confirmedStock = item.confirmedAmount;
        item.productStock = audit;
        editItem(item, true);
    }

    /**
     * Same flow as onAuditEdit, applied to the remarks text.
     */
    override fun onRemarksEdit(remarks: String, item: StockAuditItem) {
        item.remarks = remarks;
        val audit = item.productAudit;
        audit?.remarks = item.remarks;
        item.productStock = audit;
        editItem(item, true);
    }

    override fun onSingleReturnTypeEdit(value: Int, type: ProductReturnType, item: StockAuditItem) {
        val all = item.productAudit?.stockTypes;
        // indexOf relies on the type's equals; a null stockTypes list or a type missing from it
        // gives -1, and the edit is only logged.
        val idx = all?.indexOf(type) ?: -1;
        if (idx <= -1) {
            SabianUtilities.WriteLog("No return type found for ${type}");
            return;
        }
        // Builds a replacement entry instead of changing type in place. It copies the ID, title
        // and both flags and takes the new value, so entering 4 stores a new object with amount 4
        // at the same index.
        val newStk = ProductReturnType();
        newStk.amount = value;
        newStk.ID = type.ID;
        newStk.title = type.title;
        newStk.canBeAudited = type.canBeAudited;
        newStk.canBeSold = type.canBeSold;
        // The !! operators hold here, because an index of 0 or more means productAudit and its
        // stockTypes were both non-null.
        item.productAudit!!.stockTypes!![idx] = newStk;
        item.productStock = item.productAudit;
        editItem(item, true);
    }

    override fun afterInitWarehouse(viewModel: SabianViewModel) {
        warehouseDelegate.afterInitWarehouse(viewModel)
    }

    /**
     * warehouse and _warehouse have no backing field in this class; every read and write goes
     * straight to warehouseDelegate.
     */
    override var warehouse: ViewModelData<WareHouse>
        get() = warehouseDelegate.warehouse
        set(value) {
            warehouseDelegate.warehouse = value
        }

    override var _warehouse: WareHouse?
        get() = warehouseDelegate._warehouse
        set(value) {
            warehouseDelegate._warehouse = value
        }

    @Throws(SabianException::class)
    override fun initWarehouse(bundle: Bundle?, viewModel: SabianViewModel) {
        warehouseDelegate.initWarehouse(bundle, viewModel)
    }

    override fun postWarehouse() {
        warehouseDelegate.postWarehouse()
    }


}
