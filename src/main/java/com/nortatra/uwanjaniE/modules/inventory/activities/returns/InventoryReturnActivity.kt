/*
 * Specializes the stock screen for returns by retitling the confirmation modal and hiding the
 * new-item container. The concrete view model type is left to subclasses.
 */
package com.nortatra.uwanjaniE.modules.inventory.activities.returns

import android.view.View
import android.widget.LinearLayout

import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.modules.inventory.activities.InventoryStockActivity
import com.nortatra.uwanjaniE.modules.inventory.viewModels.returns.InventoryReturnViewModel
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryStock

abstract class InventoryReturnActivity<VM : InventoryReturnViewModel> : InventoryStockActivity<VM>() {
    override fun showConfirmModal(selectedStock: List<ProductInventoryStock>) {
        // The base call must run first so the modal exists. If confirmModal is still null, the
        // title change is skipped.
        super.showConfirmModal(selectedStock)

        confirmModal?.modalTitle?.text = "Return Summary"
    }

    override fun initElements() {
        super.initElements()

        // Hide the new item container once the layout has been laid out
        with(findViewById<LinearLayout>(R.id.ll_EntInventoryIssueNewItemContainer)){
            post {
                visibility = View.GONE
            }
        }
    }
}
