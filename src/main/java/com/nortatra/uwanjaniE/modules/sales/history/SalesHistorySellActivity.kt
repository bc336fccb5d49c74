/*
 * Shows a searchable sales history list for sale types, with no bottom menu. The view model is
 * built lazily from the application, and the recycler view is looked up lazily by id. onCreate
 * runs in a fixed order: inflate the layout, set up the menu, bind elements, wire the view model,
 * then hand it the intent extras.
 */
package com.nortatra.uwanjaniE.modules.sales.history

import android.os.Bundle
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.operations.SabianAppMenu
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.modules.sales.viewModels.history.SalesHistorySaleTypesViewModel

class SalesHistorySellActivity : SalesHistoryActivity<SalesHistorySaleTypesViewModel>(),SabianAppMenu.OnSearchListener{

    companion object{
        const val PARAM_CURRENT_SALE_TYPE_ID="currentSaleTypeID"
    }


    /**
     * The lazy lookup works only after setContentView in onCreate; an earlier access would find no
     * view.
     */
    private val _recyclerView: RecyclerView by lazy{ findViewById<RecyclerView>(R.id.rcl_SalesHistoryItemsList) }
    private val _viewModel: SalesHistorySaleTypesViewModel by sabianViewModels{
        SalesHistorySaleTypesViewModel(
            application
        )
    }
    override fun getViewModel() = _viewModel
    override fun getRecyclerView(): RecyclerView = _recyclerView


    /**
     * Search is enabled and this activity is registered as listener before the base menu setup
     * runs; the title is set afterward.
     */
    override fun initMenu(){
        appMenu.allowSearch=true
        appMenu.setOnSearchListener(this)
        super.initMenu()
        supportActionBar?.title="Sales History"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ent_activity_sales_history_sell)
        initMenu()
        initElements()
        initViewModel()
        // Extras go to the view model only after initViewModel has run; the extras may be null if
        // the activity was started without any.
        _viewModel.init(this.intent.extras)
    }

    private fun initElements() {
        // mainContainer must be assigned before initRecyclerView runs.
        mainContainer=findViewById<RelativeLayout>(R.id.rll_SalesHistoryItemsContainer)
        initRecyclerView()
    }


    override fun initBottomMenu(): Boolean {
         return false
    }


}
