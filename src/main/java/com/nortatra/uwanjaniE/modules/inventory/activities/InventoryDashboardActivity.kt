/*
 * Shows the inventory dashboard as a list and routes taps on its items to actions registered by
 * key. onCreate sets the layout, menu and list, attaches the observers, and only then calls
 * viewModel.init. That order means every value the view model publishes finds its observers and
 * views already in place. Selected items arrive as a pair of key and item, and the matching action
 * from dashboardKeys runs on the item.
 */
package com.nortatra.uwanjaniE.modules.inventory.activities

import android.os.Bundle
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.controls.SabianRecyclerMarginTopDecorator
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.adapters.MainContentAdapter
import com.nortatra.uwanjaniE.adapters.dashboard.DashboardListItem
import com.nortatra.uwanjaniE.modules.inventory.viewModels.InventoryMainViewModel

class InventoryDashboardActivity : InventoryActivity() {

    private val viewModel: InventoryMainViewModel by viewModels()

    private var adapter: MainContentAdapter? = null

    var dashboardKeys: LinkedHashMap<String, (DashboardListItem) -> Unit> = linkedMapOf()

    override fun onCreate(instance: Bundle?) {
        super.onCreate(instance)

        setContentView(R.layout.ent_inventory_activity_dashboard)

        initMenu()
        initElements()
        initViewModel()

        viewModel.init()
    }

    private fun initViewModel() {
        viewModel.selectedDashboardItem.observe(this) { item ->
            val action = dashboardKeys[item.first]
            SabianUtilities.WriteLog("Total dashboard keys " + dashboardKeys.size)
            action?.invoke(item.second)
        }

        viewModel.currentUser.observe(this) { item ->
            currentUser = item
            updateProfileHeader()
        }

        viewModel.content.observe(this) { item ->
            adapter?.let {
                it.setContents(item)
                it.notifyDataSetChanged()
            } ?: {
                adapter = MainContentAdapter(item)
                findViewById<RecyclerView>(R.id.rcl_EntInventoryDashboardList)
                    .setAdapter(adapter)
            }()

            // An empty list is still handed to the adapter first, and then an error about having
            // no modules is shown.
            if (item.isEmpty()) {
                showError(
                    getString(R.string.ent_no_modules_title),
                    getString(R.string.ent_no_modules_message),
                    null,
                    true
                )
            }
        }

        registerDefaultObservers(viewModel)
    }

    private fun initElements() {
        mainContainer = findViewById(R.id.ll_EntInventoryDashboardListContainer)

        findViewById<RecyclerView>(R.id.rcl_EntInventoryDashboardList).let { recycler ->
            recycler.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

            //Set item margins
            recycler.addItemDecoration(
                SabianRecyclerMarginTopDecorator(
                    recycler.resources.getDimensionPixelSize(R.dimen.ent_stock_item_margin)
                )
            )
        }
    }

    fun registerDashboardKey(key: String, action: (DashboardListItem) -> Unit) {
        // Registering the same key again replaces the earlier action.
        dashboardKeys[key] = action
    }

    override fun initBottomMenu(): Boolean {
        return false
    }
}
