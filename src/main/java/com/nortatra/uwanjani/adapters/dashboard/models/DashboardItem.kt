package com.nortatra.uwanjani.adapters.dashboard.models

import androidx.annotation.DrawableRes
import com.dorbevan.utilities.SabianUtilities

/**
 * Data structure resource for [DashboardItem]
 */
open class DashboardItem {

    /**
     * Stays -1 unless a value constructor or withID sets it. Equality uses ID alone, so any two
     * items left at -1 compare equal.
     */
    var ID: Long = -1
    var key = ""
    var name: String? = null
    var description: String? = null
    var icon: Int? = null
    var isVector = true
    var color: Int? = null
    var position = 1

    constructor()
    constructor(
        name: String?,
        description: String?,
        @DrawableRes icon: Int?
    ) {
        // ID comes from the current timestamp, so two items created with the same timestamp share
        // an ID and compare equal.
        this.ID = SabianUtilities.GetCurrentTimestamp()
        this.name = name
        this.description = description
        this.icon = icon
    }

    var clickAction: ((value: DashboardItem) -> Unit)? = null

    constructor(
        name: String?,
        description: String?,
        @DrawableRes icon: Int?,
        clickAction: ((value: DashboardItem) -> Unit)?
    ) {
        this.ID = SabianUtilities.GetCurrentTimestamp()
        this.name = name
        this.description = description
        this.icon = icon
        this.clickAction = clickAction
    }

    //region Builder functions

    fun setIsVector(isVector: Boolean): DashboardItem {
        this.isVector = isVector
        return this
    }

    fun withClickAction(action: (value: DashboardItem) -> Unit): DashboardItem {
        this.clickAction = action
        return this
    }

    /**
     * Sets the ID for this [DashboardItem]
     * @param id [Long]
     */
    open fun withID(id: Long): DashboardItem {
        ID = id
        return this
    }

    /**
     * Sets the color for the icon coming from `DashboardItem.icon`
     * @param iconColor icon color
     */
    open fun withColor(iconColor: Int?): DashboardItem {
        color = iconColor
        return this
    }

    /**
     * Sets the position of the current item
     * @param position rendered position
     */
    fun withPosition(position: Int): DashboardItem {
        this.position = position
        return this
    }
    //endregion

    //region Override functions
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is DashboardItem) return false

        if (this.ID == other.ID) {
            return true
        }

        return false

    }

    override fun hashCode(): Int {
        return ID.hashCode()
    }

    override fun toString(): String {
        return "DashboardItem(name=$name, description=$description, ID=$ID)"
    }

    //endregion

}
