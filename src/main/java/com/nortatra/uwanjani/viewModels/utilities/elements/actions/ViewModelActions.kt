/*
 * Keeps registered actions by key and, on execute, posts the matching action to current.
 */
package com.nortatra.uwanjani.viewModels.utilities.elements.actions

import com.nortatra.uwanjani.liveData.ViewModelData

import java.util.LinkedHashMap

class ViewModelActions {
    private var _actionItems: LinkedHashMap<String, ViewModelAction> = LinkedHashMap()
    var current: ViewModelData<ViewModelAction> = ViewModelData()

    private fun register(key: String, action: ViewModelAction) {
        // A duplicate key replaces the earlier action.
        _actionItems[key] = action
    }

    fun register(key: String, params: Any?) {
        register(key, ViewModelAction(key, params))
    }

    fun register(key: String) {
        register(key, ViewModelAction(key, null))
    }

    /**
     * Unknown keys do nothing.
     */
    fun execute(key: String, payload: Any? = null) {
        (_actionItems[key])?.let {
            // Overwrites the stored payload for good: after register("save", 1) and
            // execute("save", 2), a later execute("save") posts payload 2.
            if (payload!=null)
                it.payload = payload
            current.postValue(it)
        }
    }
}
