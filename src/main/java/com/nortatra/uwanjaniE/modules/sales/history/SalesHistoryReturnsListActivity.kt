/*
 * Returns history screen built on SalesHistoryActivity. It swaps in ReturnsHistoryItemAdapter and
 * moves its onCreate setup into an open init that subclasses can override.
 */
package com.nortatra.uwanjaniE.modules.sales.history

import android.os.Bundle
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.operations.SabianAppMenu
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.modules.sales.adapters.history.ReturnsHistoryItemAdapter
import com.nortatra.uwanjaniE.modules.sales.adapters.history.SalesHistoryItemAdapter
import com.nortatra.uwanjaniE.modules.sales.viewModels.history.SalesHistoryReturnsViewModel

open class SalesHistoryReturnsListActivity: SalesHistoryActivity<SalesHistoryReturnsViewModel>(), SabianAppMenu.OnSearchListener {

    private val _viewModel : SalesHistoryReturnsViewModel by sabianViewModels({ SalesHistoryReturnsViewModel(application) })
    /**
     * Lazy, so the lookup waits until init has set the content view.
     */
    private val _recyclerView by lazy { findViewById<RecyclerView>(R.id.rcl_SalesHistoryReturnItemsList) }

    override fun getViewModel() = _viewModel
    override fun getRecyclerView(): RecyclerView = _recyclerView

    /**
     * Takes effect only on the first content delivery, when the base class creates the adapter.
     */
    override fun getAdapter(items: ArrayList<Any>): SalesHistoryItemAdapter {
        return ReturnsHistoryItemAdapter(items)
    }

    /**
     * The search flag and listener are set before the base menu setup. The title is set afterwards
     * and asserts that an action bar exists.
     */
    override fun initMenu() {

        appMenu.setAllowSearch(true)
        appMenu.setOnSearchListener(this)

        super.initMenu()

        supportActionBar!!.title = "Returns History"
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        init()

    }

    /**
     * The order matters: the layout is set first, then the menu and views, then observers, and
     * finally the view model gets the intent extras. An override that skips setContentView with
     * this layout breaks initElements and the lazy RecyclerView lookup, because both depend on
     * these view ids.
     */
    protected open fun init() {

        setContentView(R.layout.ent_activity_sales_history_returns)

        initMenu()

        initElements()

        initViewModel()

        getViewModel().init(intent.extras)

    }

    private fun initElements() {

        // Sets mainContainer from this layout before the shared RecyclerView setup runs.
        mainContainer = findViewById<RelativeLayout>(R.id.rll_SalesHistoryReturnItemsContainer)

        initRecyclerView()

    }

    override fun initBottomMenu(): Boolean {
        return false
    }

    companion object {

        /**
         * Key name for a current return type ID value.
         */
        const val PARAM_CURRENT_RETURN_TYPE_ID = "currentReturnTypeID"

    }

}
