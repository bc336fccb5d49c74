/*
 * Groups a title and a list of arbitrary child items under a nullable ID, with chainable setters.
 * Equality and hashing use only that ID.
 */
package com.nortatra.uwanjaniE.adapters.groups

class GroupItem(ID: String?, title: String?) {
    var items: ArrayList<Any>
    var ID: String?
    var title: String?

    init {
        this.items = ArrayList()
        this.ID = ID
        this.title = title
    }


    fun addItem(item: Any): GroupItem {
        this.items.add(item)
        return this
    }


    /**
     * Keeps the passed list itself, so later changes the caller makes to it show up here.
     */
    fun setItems(items: ArrayList<Any>): GroupItem {
        this.items = items
        return this
    }

    fun clearItems(): GroupItem {
        this.items.clear()
        return this
    }

    fun setID(ID: String): GroupItem {
        this.ID = ID
        return this
    }

    fun setTitle(title: String): GroupItem {
        this.title = title
        return this
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) {
            return true
        }
        if (o == null || javaClass != o.javaClass) {
            return false
        }

        val that = o as GroupItem

        // Two groups whose IDs are both null count as equal, and hashCode gives each of them 0.
        return this.ID == that.ID

    }

    override fun hashCode(): Int {
        return this.ID?.hashCode() ?: 0
    }
}
