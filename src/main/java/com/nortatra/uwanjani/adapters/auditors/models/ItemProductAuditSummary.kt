/*
 * Wraps one product audit summary as a list item. It carries the audit together with optional
 * callbacks for picking before and after images or competitors, and a listener for field edits.
 * setAudit must run before equals or hashCode, because both read the lateinit audit and would
 * throw UninitializedPropertyAccessException otherwise. Two items are equal exactly when their
 * audits are equal, so list lookups match by audit content rather than by wrapper identity.
 */
package com.nortatra.uwanjani.adapters.auditors.models

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView

import com.nortatra.uwanjani.structures.audits.SabianProductAuditSummary
import com.nortatra.uwanjani.structures.competitors.SabianProductCompetitorSummary

import java.util.ArrayList

class ItemProductAuditSummary {

    /**
     * Each callback stays null until assigned, so callers need a safe call to invoke it; the item
     * and the tapped view are passed back.
     */
    var onBeforeImageSelectAction: ((itemProductAuditSummary: ItemProductAuditSummary, imgView: ImageView) -> Unit)? = null
    var onAfterImageSelectAction: ((itemProductAuditSummary: ItemProductAuditSummary, imgView: ImageView) -> Unit)? = null
    var onCompetitorsSelectAction: ((itemProductAuditSummary: ItemProductAuditSummary, tvView: View) -> Unit)? = null

    var onAuditEditListener: OnAuditEditListener? = null

    /**
     * Nullable and never read from the audit here, so it keeps whatever the caller last set.
     */
    var isSelected: Boolean? = false
    lateinit var audit: SabianProductAuditSummary

    /**
     * Returns this so creation and assignment chain in one expression.
     */
    fun setAudit(audit: SabianProductAuditSummary): ItemProductAuditSummary {
        this.audit = audit
        return this
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares runtime classes rather than using is, so only an instance of exactly this class
        // can be equal.
        if (javaClass != other?.javaClass) return false

        other as ItemProductAuditSummary

        if (audit != other.audit) return false

        return true
    }

    override fun hashCode()
    : Int {
        // Hashes only the audit, matching equals, which also compares only the audit.
        return audit.hashCode()
    }

    /**
     * Every method passes the edited value together with the item, so a single listener can tell
     * which item changed.
     */
    interface OnAuditEditListener {

        fun onDisplayEdit(display: String, itemProductAudit: ItemProductAuditSummary)

        fun onQuantityEdit(quantity: Int,itemProductAudit: ItemProductAuditSummary)

        fun onAvailableEdit(available: String, itemProductAudit: ItemProductAuditSummary)

        fun onExpiryDateEdit(date: String, itemProductAudit: ItemProductAuditSummary)

        fun onPricingEdit(pricing: String, itemProductAudit: ItemProductAuditSummary)

        fun onDisplayBeforeImageSelect(image: Bitmap, itemProductAudit: ItemProductAuditSummary)

        fun onDisplayAfterImageSelect(image: Bitmap, itemProductAudit: ItemProductAuditSummary)

        fun onCompetitorsEdited(competitors: ArrayList<SabianProductCompetitorSummary>, itemProductAudit: ItemProductAuditSummary)

    }

}
