/*
 * Adapts the stock screen for auditing. After the parent builds the confirm modal, it relabels the
 * modal title and both signature pads. Once layout has run, it hides the new-item container. When
 * there is no stock, it shows an audit-specific empty message whose retry calls load again.
 */
package com.nortatra.uwanjaniE.modules.inventory.activities.audit

import android.view.View
import android.widget.LinearLayout
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.modules.inventory.activities.InventoryStockActivity
import com.nortatra.uwanjaniE.modules.inventory.modals.InventoryConfirmIssueStockModal
import com.nortatra.uwanjaniE.modules.inventory.viewModels.audit.InventoryAuditViewModel
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryStock

abstract class InventoryAuditActivity<VM: InventoryAuditViewModel>: InventoryStockActivity<VM>() {
    companion object {
        const val AUDIT_STOCK_REQUEST_CODE = 18104
    }

    override fun showConfirmModal(selectedStock: List<ProductInventoryStock>) {
        super.showConfirmModal(selectedStock)
        this.confirmModal?.modalTitle?.text = "Audit Summary"
        (this.confirmModal as InventoryConfirmIssueStockModal).userSignaturePadTitle?.text = "Auditor"
        (this.confirmModal as InventoryConfirmIssueStockModal).customerSignaturePadTitle?.text = "Auditee"
    }

    override fun initElements() {
        super.initElements()
        findViewById<LinearLayout>(R.id.ll_EntInventoryIssueNewItemContainer).apply {
            // Posting defers the hide until the current main-thread work finishes, so it runs
            // after super.initElements has returned.
            post {
                visibility = View.GONE
            }
        }
    }

    override fun showEmptyError() {
        showError("0 results", "No stock to audit", {load()}, true)
    }
}
