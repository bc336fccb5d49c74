/*
 * Shows a searchable, pull-to-refresh list of warehouses and opens a warehouse dashboard when one
 * is picked. onCreate builds the menu, views and LiveData observers, then hands the intent extras
 * to the view model. Loading starts only once the base class reports the view model ready. Results
 * come back through observers that drive the loader, error panel, adapter contents and navigation.
 * The isRefresh flag is shared by the swipe listener, loadData, showLoader and hideLoader to
 * choose between the swipe spinner and a modal dialog.
 */
package com.nortatra.uwanjaniE.modules.sales.activities.warehouse

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.SabianFitImage
import com.dorbevan.controls.picasso.CircleImageTransform
import com.dorbevan.utilities.SabianUtilities
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.operations.SabianAppMenu
import com.nortatra.uwanjani.structures.SabianUser
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.adapters.MainContentAdapter
import com.nortatra.uwanjaniE.modules.sales.activities.SalesActivity
import com.nortatra.uwanjaniE.modules.sales.viewModels.warehouse.SalesWarehousesViewModel
import com.nortatra.uwanjaniE.structures.WareHouse

class SalesWarehousesActivity: SalesActivity() {
    /**
     * Set true only by the swipe listener and reset in hideLoader after every success or error, so
     * later loads show the dialog again.
     */
    private var isRefresh = false
    /**
     * Sent to the dashboard as "needsRefresh" and cleared after each open.
     */
    private var needsHomeRefresh = false

    private val viewModel: SalesWarehousesViewModel by sabianViewModels {
        SalesWarehousesViewModel(application)
    }

    private lateinit var refresher:SwipyRefreshLayout
    /**
     * Stays null until the first content emission; the error and search observers handle that null
     * case separately.
     */
    private var adapter:MainContentAdapter? = null

    override fun onCreate(instance: Bundle?) {
        super.onCreate(instance)
        setContentView(R.layout.ent_activity_sales_warehouses)

        initMenu()
        initElements()
        initViewModel()

        // Runs after initViewModel so the observers are already attached when the view model
        // starts.
        viewModel.init(intent.extras)
    }

    /**
     * Loading is deferred to this callback rather than onCreate.
     */
    override fun onViewModelReady() {
        super.onViewModelReady()

        loadData()
    }

    private fun initViewModel() { viewModel.run {
        data.observe(this@SalesWarehousesActivity, Observer { response->
            when(response.status) {
                StateData.DataStatus.LOADING -> {
                    showLoader("Loading", "Please wait")
                    hideError()
                }
                StateData.DataStatus.SUCCESS -> {
                    hideLoader()
                    // The payload goes back into the view model; the list itself is only drawn
                    // from the content observer.
                    viewModel.init(response.response!!.data!!)
                }
                StateData.DataStatus.ERROR -> {
                    hideLoader()
                    with(response.response!!) {
                        // The final flag is true for an unacceptable status code or when the list
                        // is missing or empty, e.g. an ordinary error over 5 shown items passes
                        // false.
                        showError(title, message, {
                            loadData()
                        }, (statusCode == NortatraConfig.STATUS_CODE_UNACCEPTABLE || adapter?.contents?.isEmpty() ?: true))
                    }
                }; else -> {}
            }
        })

        content.observe(this@SalesWarehousesActivity, Observer {contents->
            with(this@SalesWarehousesActivity) {
                // Later emissions reuse the adapter; only the first creates it and attaches it to
                // the list.
                adapter?.run {
                    setContents(contents)
                    notifyDataSetChanged()
                } ?: run {
                    adapter = MainContentAdapter(contents)
                    findViewById<RecyclerView>(R.id.rcl_SalesWarehousesList).adapter = adapter
                }

                // Checked after the adapter update, so the cleared list and a retry-enabled error
                // appear together.
                if (contents.isEmpty()) showError("0 results", "No results found", {
                    loadData()
                }, true)
            }
        })

        // Loading and error states of a search are ignored, and results go straight to the
        // adapter, so they are dropped while the adapter is still null.
        search.observe(this@SalesWarehousesActivity, Observer {response->
            if (response.status == StateData.DataStatus.SUCCESS) with(this@SalesWarehousesActivity) {
                val data = response.response!!.data!!

                adapter?.setContents(data)
                adapter?.notifyDataSetChanged()

                // Unlike the content observer, this empty-result error has no retry action.
                if (data.isEmpty()) showError("0 results", "No results found", null, true)
                else hideError()
            }
        })

        selectedWarehouse.observe(this@SalesWarehousesActivity, Observer {data->
            openWarehouse(data)
        })

        terms.warehouseTerm.observe(this@SalesWarehousesActivity, Observer {data->
            findViewById<SabianCondensedText>(R.id.sct_SalesWarehousesTitle).run { this!!
                // For a term "depot" this reads "Please select a depot to proceed".
                text = String.format("Please select a %s to proceed", data)
            }
        })

        // Only the changed positions are refreshed
        update.observe(this@SalesWarehousesActivity, Observer {data->
            data.forEach {
                // Each pair's first value is used as an adapter position.
                adapter?.notifyItemChanged(it.first)
            }
        })

        registerDefaultObservers(viewModel)
    } }

    private fun initElements() { this@SalesWarehousesActivity.run {
        mainContainer = findViewById<RelativeLayout>(R.id.rll_SalesWarehousesListContainer)

        refresher = findViewById<SwipyRefreshLayout>(R.id.srl_SalesWarehousesList)!!.apply {
            // The flag is set before loading so showLoader skips the dialog and the swipe spinner
            // stands in for it.
            setOnRefreshListener {isRefresh = true; loadData()}
            setColorSchemeColors(ContextCompat.getColor(this@SalesWarehousesActivity, R.color.uwanjani_theme_color))
        }

        findViewById<SabianCondensedText>(R.id.sct_SalesWarehousesTitle)!!.run {this!!
            // textAlignment only exists from API 17 (JELLY_BEAN_MR1).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textAlignment = View.TEXT_ALIGNMENT_CENTER
            }
        }

        findViewById<RecyclerView>(R.id.rcl_SalesWarehousesList)!!.run {this!!
            layoutManager = LinearLayoutManager(this@SalesWarehousesActivity, RecyclerView.VERTICAL, false)
            addItemDecoration(DividerItemDecoration(this@SalesWarehousesActivity, RecyclerView.VERTICAL).apply {
                setDrawable(resources.getDrawable(R.drawable.drawer_list_divider))
            })
        }
    }}

    /**
     * Tells the view model whether this load came from a swipe.
     */
    internal fun loadData() { viewModel.get(isRefresh) }

    override fun initMenu() {
        // Search is set up before super.initMenu runs.
        appMenu?.allowSearch = true
        appMenu?.setOnSearchListener(object :SabianAppMenu.OnSearchListener{
            override fun onSearch(text: String?) {
                searchData(text!!)
            }

            // The profile header is hidden while the search field is open and restored when it
            // closes.
            override fun onSearchOpen() {profileHolder?.visibility = View.GONE}

            override fun onSearchClose() {profileHolder?.visibility = View.VISIBLE}
        })
        super.initMenu()
    }

    override fun initBottomMenu(): Boolean { return false }

    override fun onCurrentUserLoaded(user: SabianUser) {
        super.onCurrentUserLoaded(user)
        // The header is refilled once the current user is known, since it uses that user's photo.
        updateProfileHeader()
    }

    override fun updateProfileHeader() {this.run {
        profileHolder = findViewById<RelativeLayout>(R.id.rll_HolderMainProfileHolder)

        // The spinner is hidden either way; success shows the circular photo, while failure keeps
        // the placeholder image.
        Picasso.get().load(currentUser?.photoUrl).centerCrop().fit().transform(CircleImageTransform())
            .into(findViewById<SabianFitImage>(R.id.sfi_LayoutMenuImage), object : Callback {
                override fun onSuccess() {
                    findViewById<ProgressBar>(R.id.pb_LayoutMenuProgress).visibility = View.GONE
                    findViewById<SabianFitImage>(R.id.sfi_LayoutMenuImageHolder).visibility = View.GONE
                    findViewById<SabianFitImage>(R.id.sfi_LayoutMenuImage).visibility = View.VISIBLE
                }
                override fun onError(e: Exception) {
                    findViewById<ProgressBar>(R.id.pb_LayoutMenuProgress).visibility = View.GONE
                    findViewById<SabianFitImage>(R.id.sfi_LayoutMenuImageHolder).visibility = View.VISIBLE
                    findViewById<SabianFitImage>(R.id.sfi_LayoutMenuImage).visibility = View.GONE
                }
            })

        // Falls back to an empty title when there is no current customer.
        findViewById<SabianCondensedText>(R.id.scc_LayoutHomeProfileTitle).text = currentCustomer?.name ?: ""
    } }

    private fun openWarehouse(data: WareHouse) {
        Intent(this, SalesWarehouseDashboardActivity::class.java).run {
            putExtra("needsRefresh", needsHomeRefresh)
            putExtra("intentWarehouseID", data.ID)
            // Request code 3001; the result comes back through onActivityResult.
            startActivityForResult(this, 3001)
        }

        // The flag is cleared once it has been sent to the dashboard.
        needsHomeRefresh = false
    }

    private fun searchData(text: String) { viewModel.search(text) }

    /**
     * The dialog is suppressed during a swipe refresh.
     */
    private fun showLoader(title: String, subTitle:String? = null) { if (!isRefresh) {
        SabianUtilities.showLoadingDialog(this, title, subTitle ?: "Please wait")
    } }

    /**
     * Closes whichever indicator was shown, then resets isRefresh so the next load uses the
     * dialog.
     */
    private fun hideLoader() { if (!isRefresh) {
        SabianUtilities.hideLoadingDialog()
    } else refresher.isRefreshing = false
    isRefresh = false }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result, whatever its request code, is passed on to the view model.
        viewModel.initResult(requestCode, resultCode, data)
    }
}
