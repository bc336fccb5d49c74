/*
 * Factory variant of the stock audit view model. It reuses the warehouse flow of
 * AuditorStockViewModel, but fetches and posts with a Factory built from the selected warehouse's
 * ID. Items show quantities as units only. When posting, it skips the base signature check and
 * sends the second signature as FactorySignature.
 */
package com.nortatra.uwanjaniE.modules.auditors.viewModels

import android.app.Application
import android.graphics.Bitmap
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjaniE.modules.auditors.adapters.stock.models.StockAuditItem
import com.nortatra.uwanjaniE.modules.auditors.strucutres.ProductAuditStock
import com.nortatra.uwanjaniE.structures.Factory

class AuditorFactoryStockViewModel(app: Application) : AuditorStockViewModel(app) {


    override fun setDefaultListItemSettings(
        stock: ProductAuditStock,
        item: StockAuditItem,
        isSelected: Boolean
    ) {
        super.setDefaultListItemSettings(stock, item, isSelected)
        // Clears the combined mode that the base call sets, and the items-only mode, so units are
        // the only display mode.
        item.displayAsUnitsAndItems = false
        item.displayAsItems = false
        item.displayAsUnits = true
        item.onStockAuditChangeListener = this;
    }

    override fun get(params: HashMap<String, String>) {
        attachUserParameters(params);
        // The selected warehouse carries the factory's ID
        val factory = Factory();
        // _warehouse must already be set by initViewModelElements, or the !! throws.
        factory.ID =  _warehouse!!.ID;
        get(params, factory);
    }



    override fun post(
        params: HashMap<String, String>,
        signature: Bitmap?,
        confirmSignature: Bitmap?,
        remarks: String?
    ) {
        // FactoryID takes the place of the base class's WarehouseID key, because this override
        // never runs the base post that adds it.
        params["FactoryID"] = _warehouse!!.ID.toString();
        attachUserParameters(params);
        // Here the signature is optional; a null signature just leaves the Signature key out.
        if(signature != null){
            val signatureText = SabianUtilities.getImageToBase64(signature, 50);
            params["Signature"] = signatureText;
        }
        if (confirmSignature != null) {
            val confirmSignatureText = SabianUtilities.getImageToBase64(confirmSignature, 50);
            params["FactorySignature"] = confirmSignatureText;
        }
        params["Remarks"] = remarks ?: "";
        params["Date"] = SabianUtilities.getDateTimeNowString(currentApplication, null);

        val factory = Factory();
        factory.ID =  _warehouse!!.ID;
        // Calls the base Factory overload directly, so the repository receives the same selected
        // and deleted lists as the warehouse path.
        super.post(params, factory, _selectedStock, _deletedStock);
    }
}
