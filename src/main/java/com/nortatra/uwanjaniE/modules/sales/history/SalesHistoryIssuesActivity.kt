/*
 * Issues history screen built on SalesHistoryActivity. It supplies its own view model and list,
 * turns on menu search, and runs its setup in onCreate in a fixed order.
 */
package com.nortatra.uwanjaniE.modules.sales.history

import android.os.Bundle
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.modules.sales.viewModels.history.SalesHistoryIssuesViewModel

class SalesHistoryIssuesActivity: SalesHistoryActivity<SalesHistoryIssuesViewModel>() {

    private val _viewModel : SalesHistoryIssuesViewModel by sabianViewModels({ SalesHistoryIssuesViewModel(application) })
    /**
     * Lazy, so the view lookup happens only after setContentView has run in onCreate.
     */
    private val _recyclerView by lazy { findViewById<RecyclerView>(R.id.rcl_SalesHistoryIssuesItemsList) }

    override fun getViewModel() = _viewModel
    override fun getRecyclerView(): RecyclerView = _recyclerView

    /**
     * Search is enabled and this screen registered as listener before the base menu setup. The
     * title is set afterwards and asserts that an action bar exists.
     */
    override fun initMenu() {

        appMenu.setAllowSearch(true)
        appMenu.setOnSearchListener(this)

        super.initMenu()

        supportActionBar!!.title = "Issues History"
    }

    /**
     * The layout must be set before initElements looks up views. The view model gets the intent
     * extras only after the observers are attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.ent_activity_sales_history_issues)

        initMenu()

        initElements()

        initViewModel()

        getViewModel().init(intent.extras)

    }

    /**
     * Sets mainContainer from this layout before the shared RecyclerView setup runs.
     */
    private fun initElements() {

        mainContainer = findViewById<RelativeLayout>(R.id.rll_SalesHistoryIssuesItemsContainer)

        initRecyclerView()

    }

    override fun initBottomMenu(): Boolean {
        return false
    }

}
