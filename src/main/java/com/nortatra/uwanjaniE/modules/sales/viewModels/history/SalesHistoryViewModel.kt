/*
 * Base for the sales-history lists. It keeps the shown content plus a snapshot of everything
 * loaded, publishes the initial list through content and search progress and results through
 * search. Subclasses pass it as the listener for their searchers.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.history

import android.app.Application
import com.dorbevan.utilities.tasks.search.OnLinearDataSearchListener
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesViewModel

abstract class SalesHistoryViewModel(app: Application) : SalesViewModel(app), OnLinearDataSearchListener {

    /**
     * Holds the items currently shown and is replaced by search results, while _allContent keeps
     * the full set so each query can start from everything.
     */
    protected var _content = ArrayList<Any>()
    protected var _allContent = ArrayList<Any>()

    val content = ViewModelData<ArrayList<Any>>()

    val search = StateLiveData<ArrayList<Any>>()

    override fun initSalesParameters() {
        super.initSalesParameters()
        // Subclasses fill _content here; the copy below then becomes the base for every search.
        initContent()
        _allContent.clear()
        _allContent.addAll(_content)
    }

    override fun onSalesParametersLoad() {
        super.onSalesParametersLoad()
        content.postValue(_content)
    }

    override fun onSearching() {
        search.postLoading()
    }

    override fun onSearched(newList: ArrayList<Any>) {
        // Clears and refills in place rather than reassigning, so _content stays the same list
        // object.
        _content.clear()
        _content.addAll(newList)

        search.postSuccess(StateData.Response(_content))
    }

    abstract fun initContent()
    abstract fun search(text: String)
}
