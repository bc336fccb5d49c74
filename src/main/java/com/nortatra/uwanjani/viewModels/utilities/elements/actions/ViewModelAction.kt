/*
 * Holds a named action and optional payload, plus a callback interface to run it.
 */
package com.nortatra.uwanjani.viewModels.utilities.elements.actions

class ViewModelAction {
    /**
     * Set only by the key constructor; reading it after the other constructors throws.
     */
    lateinit var key:String
    var payload:Any? = null
    lateinit var action:OnViewModelAction

    constructor()

    constructor(params: Any?) {
        this.payload = params
    }
    constructor(key:String, params:Any? = null) {
        this.key = key
        payload = params
    }

    interface OnViewModelAction {
        fun execute(action: ViewModelAction)
    }
}
