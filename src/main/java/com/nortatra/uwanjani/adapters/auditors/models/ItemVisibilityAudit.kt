/*
 * Wraps one visibility audit as a selectable list item. setAudit copies the selection flag from
 * the audit and fills any blank answer with the first allowed choice. It must run before equals or
 * hashCode, which read the lateinit audit and delegate to it.
 */
package com.nortatra.uwanjani.adapters.auditors.models

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.structures.audits.SabianVisibilityAudit

class ItemVisibilityAudit {

    var onAuditEditListener: OnAuditEditListener? = null

    var isSelected: Boolean = false
    lateinit var audit: SabianVisibilityAudit

    /**
     * Mutates the audit passed in. For example, an empty available with availabilities
     * ["Yes","No"] becomes "Yes". A null or empty choice list leaves the field unchanged.
     */
    fun setAudit(audit: SabianVisibilityAudit): ItemVisibilityAudit {
        this.audit = audit

        // Seeded from the audit on every call, so re-setting an audit resets the selection.
        isSelected = audit.isSelected

        if (SabianUtilities.IsStringEmpty(audit.available) && audit.availabilities != null && (audit.availabilities.isNotEmpty()))
        {
            audit.available = audit.availabilities.get(0)
        }
        if (SabianUtilities.IsStringEmpty(audit.placement) && audit.placements != null && (audit.placements.isNotEmpty()))
        {
            audit.placement = audit.placements.get(0)
        }
        if (SabianUtilities.IsStringEmpty(audit.condition) && audit.conditions != null && (audit.conditions.isNotEmpty()))
        {
            audit.condition = audit.conditions.get(0)
        }

        return this
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        // Uses is, so instances of subclasses may also compare equal if their audits match.
        if (other !is ItemVisibilityAudit) return false

        if (audit != other.audit) return false

        return true
    }

    override fun hashCode()
    : Int {
        return audit.hashCode()
    }

    interface OnAuditEditListener {
        fun onSelect(isSelect: Boolean, item: ItemVisibilityAudit)

        fun onAvailableEdit(available: String,itemVisibilityAudit: ItemVisibilityAudit)
        fun onPlacementEdit(placement: String, itemVisibilityAudit: ItemVisibilityAudit)
        fun onConditionEdit(condition: String, itemVisibilityAudit: ItemVisibilityAudit)
    }

}
