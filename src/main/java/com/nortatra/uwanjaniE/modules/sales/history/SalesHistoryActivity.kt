/*
 * Base screen for sales history lists: a subclass supplies the view model and RecyclerView, and
 * initViewModel connects two LiveData streams to one shared adapter. The content stream creates
 * the adapter on its first delivery and refreshes it after that, while the search stream only
 * refreshes an adapter that already exists. Search text typed in the app menu goes to the view
 * model's search, and its results come back through the search stream.
 */
package com.nortatra.uwanjaniE.modules.sales.history

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.controls.SabianRecyclerMarginTopDecorator
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.operations.SabianAppMenu
import com.nortatra.uwanjaniE.modules.sales.activities.SalesActivity
import com.nortatra.uwanjaniE.modules.sales.adapters.history.SalesHistoryItemAdapter
import com.nortatra.uwanjaniE.modules.sales.viewModels.history.SalesHistoryViewModel

abstract class SalesHistoryActivity <VM : SalesHistoryViewModel>: SalesActivity(), SabianAppMenu.OnSearchListener {

    protected var adapter : SalesHistoryItemAdapter? = null

    abstract fun getViewModel() : VM
    abstract fun getRecyclerView() : RecyclerView

    protected fun initViewModel() {

        // The first delivery builds the adapter through the overridable getAdapter and attaches
        // it. Later deliveries replace the adapter's items and redraw the whole list.
        getViewModel().content.observe(this as LifecycleOwner, { items ->

            adapter?.apply {
                this.items = items
                notifyDataSetChanged()
            } ?: run {
                adapter = getAdapter(items)
                getRecyclerView().adapter = adapter
            }

            // An empty initial result shows an error whose action closes the screen, since there
            // is no history to browse.
            if(items.isEmpty()) {
                showError(
                    "0 results",
                    "No results found",
                    {
                        finish()
                    },
                    true,
                )
            }
        })

        // Only SUCCESS states are handled. Other statuses are ignored here.
        getViewModel().search.observe(this as LifecycleOwner, {

            if(it.status == StateData.DataStatus.SUCCESS) {

                // Asserts that both response and data are present. A SUCCESS state without them
                // throws.
                val items = it.response!!.data!!

                adapter?.apply {
                    this.items = items
                    notifyDataSetChanged()
                }

                // Unlike the content stream, an empty search keeps the screen open (null action),
                // so the user can search again. Any non-empty result clears the error.
                if(items.isEmpty()) {
                    showError(
                        "0 results",
                        "No results found",
                        null,
                        true,
                    )
                } else {
                    hideError()
                }

            }
        })

        registerDefaultObservers(getViewModel())
    }

    protected open fun initRecyclerView() {
        with(getRecyclerView()) {
            layoutManager = LinearLayoutManager(this@SalesHistoryActivity, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(SabianRecyclerMarginTopDecorator(this.resources.getDimensionPixelSize(R.dimen.ent_stock_item_margin)))
        }
    }

    /**
     * Called only on the first content delivery, so an override decides the adapter type for the
     * screen's whole life.
     */
    protected open fun getAdapter(items: ArrayList<Any>) : SalesHistoryItemAdapter {
        return SalesHistoryItemAdapter(items)
    }

    override fun onSearch(text: String?) {
        // A cleared or null query is sent as an empty string.
        getViewModel().search(text ?: "")
    }

}
