/*
 * Shows the inventory issue list: onCreate attaches LiveData observers, sets up the menu and
 * configures the RecyclerView, and every onStart asks the view model to load. Load results are
 * passed back into the view model's init, and its content stream fills or refreshes the adapter;
 * search and filter results replace the adapter contents directly. A sales person or customer
 * selection relayed through the view model opens the matching issue activity, with the person
 * serialised to JSON under ParamPersonID. Subclasses can override the filter title and the menu
 * title.
 */
package com.nortatra.uwanjaniE.modules.inventory.activities.issue

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.operations.SabianAppMenu
import com.nortatra.uwanjaniE.modules.inventory.activities.InventoryActivity
import com.nortatra.uwanjaniE.modules.inventory.adapters.InventoryAdapter
import com.nortatra.uwanjaniE.modules.inventory.structures.InventoryData
import com.nortatra.uwanjaniE.modules.inventory.viewModels.InventoryDataViewModel
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.structures.SalesPerson

open class InventoryIssueMainActivity : InventoryActivity(), SalesPerson.OnSalesPersonSelectedListener, Customer.OnCustomerSelectListener {
    /**
     * The viewModels() delegate creates the instance lazily on first access and scopes it to this
     * activity.
     */
    private val viewModel: InventoryDataViewModel by viewModels()
    /**
     * Stays null until the first content emission, so search or filter results that arrive earlier
     * are not shown.
     */
    private var adapter: InventoryAdapter? = null
    /**
     * Passed to the view model in initElements; subclasses override it to supply a different
     * title.
     */
    protected open var filterTitle = "Issue To "

    override fun onCreate(instance: Bundle?) {
        super.onCreate(instance)
        setContentView(R.layout.ent_inventory_activity_issue_inventory_main)
        this.initViewModel()
        this.initMenu()
        viewModel.init()
        initElements()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning from a launched issue activity reloads the list.
        load()
    }

    override fun initMenu() {
        appMenu?.setAllowSearch(true)
        appMenu?.setOnSearchListener(object: SabianAppMenu.OnSearchListener {
            override fun onSearch(text: String?) {
                // The text is force-unwrapped, so a null search text throws NullPointerException.
                searchData(text!!)
            }

            override fun onSearchOpen() {
                // The profile header is hidden while the search field is open and restored when it
                // closes.
                profileHolder?.visibility = View.GONE
            }

            override fun onSearchClose() {
                profileHolder?.visibility = View.VISIBLE
            }

        })
        super.initMenu()
    }

    private fun initViewModel() {
        // LOADING clears any error and shows a loading dialog, and both SUCCESS and ERROR dismiss
        // it. Success data goes to viewModel.init rather than straight to the adapter.
        viewModel.data.observe(this, {
            val resp = it.response
            when(it.status) {
                StateData.DataStatus.LOADING -> {
                    hideError()
                    SabianUtilities.showLoadingDialog(this, "Loading", "Please wait")
                }
                StateData.DataStatus.SUCCESS -> {
                    SabianUtilities.hideLoadingDialog()
                    viewModel.init(resp!!.data as InventoryData)
                }
                StateData.DataStatus.ERROR -> {
                    SabianUtilities.hideLoadingDialog()
                    // Title and message come from the response, and the retry action calls load
                    // again.
                    showError(resp!!.title, resp.message, {load()}, true)
                }
                else -> {}
            }
        })

        viewModel.content.observe(this, {
            // The first content emission builds the adapter and attaches it to the list. Later
            // emissions swap its contents and redraw every row.
            if (adapter != null) {
                adapter!!.setContents(it)
                adapter!!.notifyDataSetChanged()
            }
            else {
                adapter = InventoryAdapter(it)
                findViewById<RecyclerView>(R.id.rcl_EntInventoryUsersList).adapter = adapter
            }

            // An empty result offers a retry that reloads, whereas empty search and filter results
            // below offer no action.
            if(it.isEmpty())
                showError("0 results found", "No results found", {load()}, true)
            else hideError()
        })

        viewModel.search.observe(this, {
            val resp = it.response
            when(it.status) {
                StateData.DataStatus.SUCCESS -> {
                    // Unchecked cast: the response data must be an ArrayList of InventoryData, or
                    // this throws.
                    val products = resp!!.data as ArrayList<InventoryData>
                    adapter?.setContents(products)
                    adapter?.notifyDataSetChanged()

                    if(products.isEmpty())
                        showError("0 results found", "No results found", null, true)
                    else hideError()
                }
                else -> {}
            }
        })

        // Filter results are handled the same way as search results.
        viewModel.filter.observe(this, {
            val resp = it.response
            when(it.status) {
                StateData.DataStatus.SUCCESS -> {
                    val products = resp!!.data as ArrayList<InventoryData>
                    adapter?.setContents(products)
                    adapter?.notifyDataSetChanged()

                    if(products.isEmpty())
                        showError("0 results found", "No results found", null, true)
                    else hideError()
                }
                else -> {}
            }
        })

        viewModel.selectedCustomer.observe(this, {
            // The pair holds the position first and the selected item second, so the arguments are
            // swapped to match the listener signature.
            onCustomerSelect(it.second, it.first)
        })

        viewModel.selectedSalesPerson.observe(this, {
            onSalesPersonSelect(it.second, it.first)
        })

        // Each new inventory term retitles the action bar through getMenuTitle; for example, the
        // term Stock gives "Issue Stock".
        viewModel.terms.inventoryTerm.observe(this, {
            changeMenuTitle(it)
        })

        registerDefaultObservers(viewModel)
    }

    private fun changeMenuTitle(term: String) {
        supportActionBar?.title = getMenuTitle(term)
    }

    protected open fun getMenuTitle(term: String) = "Issue $term"

    private fun initElements() {
        mainContainer = findViewById<LinearLayout>(R.id.ll_EntInventoryMainContainer)
        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rcl_EntInventoryUsersList).apply {
            // The adapter is still null at this point in onCreate, and the content observer
            // attaches the real one later.
            adapter = this@InventoryIssueMainActivity.adapter
            layoutManager = linearLayoutManager
            val divider = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
            val d = ContextCompat.getDrawable(this@InventoryIssueMainActivity, R.drawable.drawer_list_divider)

            // Force-unwrapped: the divider drawable resource must resolve, or this throws.
            divider.setDrawable(d!!)
            this.addItemDecoration(divider)
        }
        viewModel.setFilterTitle(filterTitle)
    }

    fun load() {
        viewModel.load()
    }

    private fun searchData(query: String) {
        viewModel.search(query)
    }

    override fun onSalesPersonSelect(salesPerson: SalesPerson, position: Int) {
        val i = Intent(this, InventoryIssueSalesActivity::class.java)
        // The sales person is serialised to JSON under ParamPersonID; the customer branch below
        // uses the same key for a different target activity.
        i.putExtra("ParamPersonID", SabianUtilities.GetStandardGson().toJson(salesPerson))
        startActivity(i)
    }

    override fun onCustomerSelect(customer: Customer, position: Int) {
        val i = Intent(this, InventoryIssueCustomerActivity::class.java)
        i.putExtra("ParamPersonID", SabianUtilities.GetStandardGson().toJson(customer))
        startActivity(i)
    }

    override fun initBottomMenu() = false
}
