/*
 * Groups list entries of any type under a titled header identified by a numeric ID. The add, set
 * and clear methods return the same instance so calls can be chained.
 */
package com.nortatra.uwanjaniE.adapters.section

import java.util.ArrayList

/**
 * A class to represent the header section models
 */
class SectionHeaderItem(id: Long, title: String) {
    var title: String = ""
    var ID: Long = -1
    var items: ArrayList<Any> = arrayListOf()

    init {
        this.title = ""
        this.ID = -1
        this.items = arrayListOf()
        this.ID = id
        this.title = title
    }

    fun addItem(item: Any): SectionHeaderItem {
        if (this.items == null) {
            this.items = arrayListOf()
        }

        this.items?.add(item)
        return this
    }

    fun setItems(items: ArrayList<Any>): SectionHeaderItem {
        // Keeps the caller's list itself rather than a copy, so later changes to that list show up
        // in this header.
        this.items = items
        return this
    }

    fun clearItems(): SectionHeaderItem {
        this.items?.clear() ?: run {
            this.items = arrayListOf()
        }

        return this
    }

    /**
     * Equality depends on ID alone, so two headers with the same ID but different titles or items
     * are equal, which matches hashCode below.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SectionHeaderItem

        if (ID != other.ID) return false

        return true
    }

    override fun hashCode(): Int {
        return ID.hashCode()
    }

    override fun toString(): String {
        return "SectionHeaderItem(title='$title')"
    }

}
