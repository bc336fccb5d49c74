/*
 * Holds one customer filter option: an ID, a title that is also its string form, and an optional
 * action called with the item and the clicked view. Equality and hash use the ID alone, so two
 * items with the same ID but different titles count as equal in lists and sets.
 */
package com.nortatra.uwanjaniE.modules.sales.adapters.filters

import android.view.View
import com.dorbevan.utilities.SabianUtilities

class CustomerFilterItem {
    var ID: Long = 0
    var title: String
    var onOptionClickListener: (( CustomerFilterItem, View) -> Unit)? = null

    /**
     * The ID comes from SabianUtilities.GetCurrentTimestamp() rather than from the caller, unlike
     * the second constructor.
     */
    constructor(title: String, onOptionClickListener: ((CustomerFilterItem, View) -> Unit)?) {
        this.ID = SabianUtilities.GetCurrentTimestamp()
        this.title = title
        this.onOptionClickListener = onOptionClickListener
    }

    constructor(ID: Long, title: String, onOptionClickListener: ((CustomerFilterItem, View) -> Unit)?) {
        this.ID = ID
        this.title = title
        this.onOptionClickListener = onOptionClickListener
    }

    override fun toString(): String {
        return this.title
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CustomerFilterItem

        if (ID != other.ID) return false
        return true
    }

    override fun hashCode(): Int {
        return ID.hashCode()
    }

}
