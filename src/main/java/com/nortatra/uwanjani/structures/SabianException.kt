package com.nortatra.uwanjani.structures

import com.nortatra.uwanjani.utilities.network.ResponseAction

/**
 * An error meant for the user: a message, with an optional title, code and server actions.
 */
class SabianException : Exception {
    var title: String = ""
    var code: Int = 0
    var actions: ArrayList<ResponseAction> = ArrayList()

    constructor(message: String?) : super(message)

    constructor(message: String?, code: Int) : super(message) {
        this.code = code
    }

    constructor(title: String?, message: String?) : super(message) {
        this.title = title ?: ""
    }

    fun hasTitle(): Boolean = !title.isNullOrEmpty()

    fun hasActions(): Boolean = actions.isNotEmpty()

    fun addAction(action: ResponseAction): SabianException {
        actions.add(action)
        return this
    }
}
