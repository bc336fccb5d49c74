/*
 * Carries a loader row's text and ID; equality and hashing use only the ID.
 */
package com.nortatra.uwanjaniE.adapters.loader

class ItemLoader {

    var text: String
    var ID: Long

    constructor(ID: Long, text: String) {
        this.text = text
        this.ID = ID
    }

    // Default loader ID is 101
    constructor(text: String) : this(101, text)

    override fun equals(o: Any?): Boolean {
        if (this === o) {
            return true
        }
        if (o == null || javaClass != o.javaClass) {
            return false
        }


        val that = o as ItemLoader

        // Loaders built with the text-only constructor all share ID 101, so they are equal to each
        // other whatever their text.
        return this.ID == that.ID
    }

    override fun hashCode(): Int {
        return (this.ID xor (this.ID ushr 32)).toInt()
    }
}
