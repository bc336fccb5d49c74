/*
 * Shows a factory's current stock in a searchable list, reloads it after new stock is issued, and
 * opens a modal to order stock. onCreate sets the layout, the list and the search menu, attaches
 * the LiveData observers, then passes the intent extras to the view model. When onFactoryLoad
 * runs, it builds the cart menu, sets the title and calls load, which sends the user and company
 * IDs to viewModel.get. The data observer shows or hides the loading dialog and, on success, gives
 * the fetched stock back to the view model, whose content LiveData fills the adapter.
 */
package com.nortatra.uwanjaniE.modules.factory.activities

import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.controls.SabianRecyclerMarginTopDecorator
import com.dorbevan.utilities.SabianToast
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.operations.SabianAppMenu
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.adapters.stock.StockListAdapter
import com.nortatra.uwanjaniE.modules.factory.modals.FactoryAddStockModal
import com.nortatra.uwanjaniE.modules.factory.structures.FactoryOnlineData
import com.nortatra.uwanjaniE.modules.factory.viewModels.FactorySingleViewModel
import com.nortatra.uwanjaniE.operations.TopCartMenuHandler
import com.nortatra.uwanjaniE.structures.Factory
import java.util.HashMap

open class FactorySingleActivity : FactoryActivity() {

    /**
     * Created on the first content emission and reused after that, so the RecyclerView keeps a
     * single adapter whose contents are swapped.
     */
    private var adapter: StockListAdapter? = null

    internal val viewModel: FactorySingleViewModel by sabianViewModels { FactorySingleViewModel(application) }
    /**
     * Null until onFactoryLoad runs, so cart counts and titles that arrive earlier are skipped by
     * the safe calls.
     */
    protected var topCartMenu: TopCartMenuHandler? = null

    /**
     * Set by refresh and cleared by the ERROR and SUCCESS branches of the data observer.
     */
    protected var isRefresh: Boolean = false
    protected var isLoading: Boolean = false
    /**
     * Becomes true only when viewModel.init accepts the intent extras.
     */
    protected var hasInitialized: Boolean = false

    override fun onCreate(instance: Bundle?) {
        super.onCreate(instance)

        setContentView(R.layout.ent_factory_activity_single)

        initElements()
        initMenu()

        initViewModel()

        // Rejected extras end onCreate early and leave hasInitialized false.
        if (!viewModel.init(intent.extras)) return

        hasInitialized = true
    }


    private fun initViewModel() {
        // The badge shows the cart's list size, so three products in the cart set the counter to
        // 3.
        viewModel.cart.observe(this) {
            val productCount = it.size

            topCartMenu?.setCounter(productCount)
        }

        viewModel.getData().observe(this, Observer {
            when (it.status) {
                StateData.DataStatus.LOADING -> {
                    isLoading = true

                    hideError()
                    SabianUtilities.showLoadingDialog(this, "Loading stock", "Please wait")
                }
                StateData.DataStatus.ERROR -> {
                    isLoading = false
                    isRefresh = false

                    SabianUtilities.hideLoadingDialog()

                    // The retry action in the error view calls load again with the same user and
                    // company IDs.
                    showError(it.response!!.title, it.response!!.message, { load() }, true)
                }
                StateData.DataStatus.SUCCESS -> {
                    SabianUtilities.hideLoadingDialog()

                    isLoading = false
                    isRefresh = false
                    val data: FactoryOnlineData = it.response?.data!!

                    // Uses the list overload of init, not the Bundle overload called in onCreate,
                    // to pass the current stock to the view model.
                    viewModel.init(data.currentStock.toList())
                }
                else -> {
                }
            }
        })

        viewModel.content.observe(this, Observer {
            if (adapter == null) {
                adapter = StockListAdapter(it)

                findViewById<RecyclerView>(R.id.rcl_FactoryItems).adapter = adapter
            } else {
                adapter?.setContents(it)
                adapter?.notifyDataSetChanged()
            }

            // An error view left by an empty list is cleared only in the LOADING branch, when the
            // next load starts.
            if (it.isEmpty()) {
                showError("0 results", "No results found", { load() }, true, "Retry")
            }
        })


        viewModel.search.observe(this, Observer {
            //Refreshes the recycler view to reflect search results
            if (it.status == StateData.DataStatus.SUCCESS) {
                val result = it.response

                // Search results replace the adapter's contents directly and leave content
                // unchanged; before the first content emission the adapter is null and results are
                // dropped.
                adapter?.setContents(result?.data!!)

                adapter?.notifyDataSetChanged()
            }
        })

        viewModel.orderStock.observe(this, Observer {
            // This throws ClassCastException if the pair's second value is not a
            // ProductStock.
            val stock = it.second

            // Confirming the modal sends the entry to addOrderStock, and newStockAdded then
            // reports success or failure as a toast.
            val stockAddModal = FactoryAddStockModal(
                stock,
                this
            ) {
                viewModel.addOrderStock(it)
            }

            stockAddModal.show()
        })

        viewModel.newStockAdded.observe(this) {
            if (it) {
                SabianUtilities.DisplayMessage(this, "Stock added successfully", SabianToast.MessageType.SUCCESS)
            } else {
                SabianUtilities.DisplayMessage(this, "Failed to add stock. Please try again")
            }
        }

        registerDefaultObservers(viewModel)
    }

    protected open fun initElements() {
        mainContainer = findViewById<RelativeLayout>(R.id.rll_MainFactoryItemsContainer)

        // initElements runs once from onCreate, and each call would add another margin decoration.
        findViewById<RecyclerView>(R.id.rcl_FactoryItems).addItemDecoration(
            SabianRecyclerMarginTopDecorator(
                resources.getDimensionPixelSize(
                    R.dimen.ent_stock_item_margin
                )
            )
        )

        findViewById<RecyclerView>(R.id.rcl_FactoryItems).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    }

    open fun load() {
        val params = HashMap<String, String>()

        // Both values come from currentUser and are sent as strings.
        params["UserID"] = currentUser?.UserID.toString()
        params["CompanyID"] = currentUser?.companyID.toString()

        viewModel.get(params)
    }

    fun refresh() {
        isRefresh = true
        load()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a RESULT_OK return from the new-stock screen reloads the list, so a cancelled
        // screen leaves it as it is.
        if (requestCode == ISSUE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                refresh()
            }
        }
    }

    override fun initMenu() {
        // Search is turned on and its listener set before super.initMenu runs.
        appMenu?.setAllowSearch(true)

        appMenu?.setOnSearchListener(object : SabianAppMenu.OnSearchListener {
            override fun onSearchOpen() {

            }

            override fun onSearch(text: String?) {
                // A null query is searched as an empty string.
                searchData(text ?: "")
            }

            override fun onSearchClose() {

            }

        })

        super.initMenu()
    }

    override fun getMenuTitle(factory: Factory?): String {
        val name = factory?.name

        // For a factory named Mill A the title is "Current Stock Level (Mill A)", and without a
        // name it is the plain label.
        return if (name != null) {
            "Current Stock Level ($name)"
        } else {
            "Current Stock Level"
        }
    }

    override fun changeMenuTitle(factory: Factory?) {
        super.changeMenuTitle(factory)

        topCartMenu?.title = getMenuTitle(factory)
    }

    protected open fun searchData(text: String) {

        viewModel.search(text)
    }

    override fun onFactoryLoad(factory: Factory?) {
        // The cart button opens FactoryNewStockActivity with the factory's ID and name, and that
        // screen's result comes back through ISSUE_REQUEST_CODE.
        topCartMenu = TopCartMenuHandler(
            this,
            { _, _ ->
                val intent = Intent(this, FactoryNewStockActivity::class.java)
                intent.putExtra("intentFactory", factory?.ID)
                intent.putExtra("intentFactoryName", factory?.name)

                startActivityForResult(intent, ISSUE_REQUEST_CODE)
            }
        )

        super.onFactoryLoad(factory)

        topCartMenu?.title = getMenuTitle(factory)

        // Loading starts only after the menu and title exist, so the first cart and title updates
        // have a target.
        load()
    }

    override fun initBottomMenu(): Boolean {
        return false
    }

    companion object {
        /**
         * The request code that onActivityResult checks before it refreshes the list.
         */
        const val ISSUE_REQUEST_CODE = 9018
    }
}
