/*
 * Mutable notification record carrying a counter, title, message, priority, payload and optional
 * callback. Each constructor fills a different subset of fields, and chainable setters fill the
 * rest. Identity rests on ID alone.
 */
package com.nortatra.uwanjaniE.models

class PageNotification {
    var ID = ""
    var counter: Int = 0
    var title: String = ""
    var message: String = ""
    var priority: Int = 0
    var payload: Any? = null

    var action: ((PageNotification)->Void)? = null

    /**
     * Leaves ID empty, so see equals for how such instances compare.
     */
    constructor(counter: Int) {
        this.counter = counter
    }

    constructor(title: String, message: String, payload: Any?) {
        this.payload = payload
        this.title = title
        this.message = message
    }

    constructor(ID: String, counter: Int){
        this.ID = ID
        this.counter = counter
    }

    fun setCounter(counter: Int): PageNotification {
        this.counter = counter
        return this
    }

    fun setTitle(title: String): PageNotification {
        this.title = title
        return this
    }

    fun setMessage(message: String): PageNotification {
        this.message = message
        return this
    }

    fun setTitleAndMessage(title: String, message: String): PageNotification {
        this.title = title
        this.message = message
        return this
    }

    fun setPayload(payload: Any?): PageNotification {
        this.payload = payload
        return this
    }

    fun setAction(action: (PageNotification)->Void): PageNotification {
        this.action = action
        return this
    }

    /**
     * Equality needs the exact same class and then compares only ID; notifications built without
     * an ID all share the empty ID and so equal one another.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PageNotification

        if (ID != other.ID) return false

        return true
    }

    /**
     * Hashes ID only, matching equals, so sets and maps deduplicate by ID.
     */
    override fun hashCode(): Int {
        return ID.hashCode()
    }

}
