/*
 * Shows a sales person's summary report: a horizontal strip of filter options and a two-column
 * grid of report items. Both lists are fed by LiveData from SalesReportSummaryViewModel. init sets
 * up the layout, key actions, views, menu and observers, then passes the intent extras to the view
 * model. Loading starts only once the current sales person arrives through
 * onCurrentSalesPersonLoad. While data loads, isRefresh decides whether a swipe spinner or a modal
 * dialog is shown. A tapped report item is routed by its key through the keys map to an action,
 * which by default opens a history screen.
 */
package com.nortatra.uwanjaniE.modules.sales.activities.reports

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.SabianFitImage
import com.dorbevan.controls.picasso.CircleImageTransform
import com.dorbevan.controls.recyclerview.GridMarginDecorator
import com.dorbevan.controls.recyclerview.SpannedLayoutManager
import com.dorbevan.utilities.SabianUtilities
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.history.HistoryItemRecyclerAdapter
import com.nortatra.uwanjani.history.AttendanceHistoryActivity
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.modules.sales.history.SalesHistory
import com.nortatra.uwanjaniE.modules.sales.history.SalesHistoryIssuesActivity
import com.nortatra.uwanjaniE.modules.sales.history.SalesHistorySellActivity
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.SalesReportSummaryViewModel
import com.nortatra.uwanjaniE.structures.SalesPerson

open class SalesReportSummaryActivity : SalesReportActivity() {
    private lateinit var rclOptions: RecyclerView
    private lateinit var rclHistory: RecyclerView
    private lateinit var refresher: SwipyRefreshLayout
    private var optionsAdapter: HistoryItemRecyclerAdapter? = null
    private var adapter: HistoryItemRecyclerAdapter? = null
    /**
     * Set to true only by a swipe on refresher, so that the next showLoader and hideLoader drive
     * the spinner instead of the dialog; hideLoader resets it to false.
     */
    private var isRefresh: Boolean = false

    // Actions run when a report item with the matching key is selected
    protected val keys = HashMap<String, (Any) -> Unit>()

    /**
     * Open so a subclass can supply its own view model; it is created lazily on first access, with
     * the application as its argument.
     */
    protected open val viewModel: SalesReportSummaryViewModel by sabianViewModels { SalesReportSummaryViewModel(application) }

    override fun onCreate(instance: Bundle?) {
        super.onCreate(instance)
        init()
    }

    protected open fun init() {
        // Keys are registered before the observers so that a selection always finds its action.
        // initElements must run before initViewModel because the observers use the lateinit lists.
        // viewModel.init comes last, once every observer is attached.
        setContentView(R.layout.ent_activity_sales_summary_report)
        this.initHistoryKeys()
        this.initElements()
        this.initMenu()
        this.initViewModel()
        this.viewModel.init(this.intent.extras)
    }

    /**
     * The profile header and the first load both need the current sales person, so neither happens
     * in init.
     */
    override fun onCurrentSalesPersonLoad(user: SalesPerson?) {
        super.onCurrentSalesPersonLoad(user)
        initProfileHeader()
        this.load()
    }

    protected open fun initViewModel() {
        // LOADING shows the loader. SUCCESS hands the response data back to viewModel.init. ERROR
        // offers a Retry modal.
        viewModel.data.observe(this, { result ->
            when (result.status) {
                StateData.DataStatus.LOADING -> {
                    this.showLoader("Loading history")
                    SabianUtilities.WriteLog("Lading history from repo nigga")
                }
                StateData.DataStatus.SUCCESS -> {
                    this.hideLoader()
                    // The !! operators throw a NullPointerException if a SUCCESS result arrives
                    // without a response or without data.
                    this.viewModel.init(result.response!!.data!!)
                }
                StateData.DataStatus.ERROR -> {
                    this.hideLoader()
                    // Retry calls load again, and Cancel has no action. hideLoader has already
                    // cleared isRefresh, so a retry after a failed swipe shows the dialog rather
                    // than the spinner.
                    SabianUtilities.DisplayModal(this, result.response!!.title, result.response!!.message, "Retry", "Cancel", { act -> this.load() }, null)
                }
                else -> {
                }
            }
        })

        // The from and to date requests both open the same picker; params from the view model
        // decide which date it edits.
        viewModel.filter.showDateFrom.observe(this, { params -> this.showDateOptions(params) })
        viewModel.filter.showDateTo.observe(this, { params -> this.showDateOptions(params) })
        // The first emission creates the adapter and attaches it. Later emissions replace its
        // content and redraw the whole strip.
        viewModel.filter.filterOptions.observe(this, { data ->
            if (this.optionsAdapter != null) {
                this.optionsAdapter!!.setContent(data)
                this.optionsAdapter!!.notifyDataSetChanged()
            } else {
                this.optionsAdapter = HistoryItemRecyclerAdapter(data)
                rclOptions.adapter = this.optionsAdapter
            }
        })
        // Only the first value of each pair is used, as the adapter position to redraw. Updates
        // that arrive before the adapter exists are dropped.
        viewModel.filter.updatedItems.observe(this, { positions ->
            positions.forEach { p ->
                if (this.optionsAdapter != null) {
                    this.optionsAdapter!!.notifyItemChanged(p.first)
                }
            }
        })

        // Works like filterOptions, but for the report grid in rclHistory.
        viewModel.report.content.observe(this, { data ->
            if (this.adapter != null) {
                this.adapter!!.setContent(data)
                this.adapter!!.notifyDataSetChanged()
            } else {
                this.adapter = HistoryItemRecyclerAdapter(data)
                rclHistory.adapter = this.adapter
            }
        })
        viewModel.report.updatedItems.observe(this, { positions ->
            positions.forEach { p ->
                if (this.adapter != null) {
                    this.adapter!!.notifyItemChanged(p.first)
                }
            }
        })

        // The pair holds a key and a parameter; the parameter is passed to the action registered
        // under that key. A key with no registered action is ignored.
        viewModel.report.selected.observe(this, { item ->
            val key = item.first
            val param = item.second
            val method = this.keys[key]

            method?.invoke(param)
        })

        this.registerDefaultObservers(viewModel)
    }

    override fun initMenu() {
        super.initMenu()
        supportActionBar?.setTitle("Summary")
    }

    private fun initElements() {
        mainContainer = this.findViewById<LinearLayout>(R.id.ll_MainContainer)
        refresher = this.findViewById(R.id.srl_HistoryListRefresh)
        refresher.setColorSchemeColors(ContextCompat.getColor(this, R.color.uwanjani_theme_color))
        // isRefresh is set before load so that the LOADING state shows the pull spinner instead of
        // a dialog.
        refresher.setOnRefreshListener {
            this.isRefresh = true
            load()
        }

        rclOptions = this.findViewById(R.id.rcl_HistorySelectOptions)
        val optionsLayoutManager = SpannedLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rclOptions.layoutManager = optionsLayoutManager

        rclHistory = this.findViewById(R.id.rcl_HistoryList)
        // Two columns per row.
        val recyclerLayoutManager = GridLayoutManager(this, 2)
        rclHistory.layoutManager = recyclerLayoutManager

        val marginRight = resources.getDimensionPixelSize(R.dimen.history_item_right_margin)
        // The right margin is rounded to whole pixels and the bottom one truncated, so a dimension
        // of 10.6 px gives 11 on the right and 10 at the bottom.
        val marginBottom = resources.getDimensionPixelOffset(R.dimen.history_item_bottom_margin)
        val reReportsDecorator = GridMarginDecorator(-1, -1, marginRight, marginBottom)
        rclHistory.addItemDecoration(reReportsDecorator)
    }

    protected open fun initProfileHeader() {
        val profileImage: SabianFitImage = findViewById<SabianFitImage>(R.id.sfi_HistoryProfileImage)
        val profileImageHolder = findViewById<SabianFitImage>(R.id.sfi_HistoryProfileImageHolder)
        val progressBar = findViewById<ProgressBar>(R.id.pb_HistoryProfileImageProgress)
        val nameText = findViewById<SabianCondensedText>(R.id.sct_HistoryProfileText)
        // Until a photo loads, the holder shows this person icon tinted in the theme colour.
        val personIcon = VectorDrawableCompat.create(resources, R.drawable.vc_person_24dp, null)
        val currentSalesPerson = currentSalesUser

        nameText.text = currentSalesPerson?.names
        profileImageHolder.setColorFilter(ContextCompat.getColor(this, R.color.uwanjani_theme_color))
        profileImageHolder.setImageDrawable(personIcon)

        // On success the progress bar and holder are hidden and the photo shown. On error the
        // holder with its icon stays visible and the photo is hidden.
        val imageCallBack: Callback = object : Callback {
            override fun onSuccess() {
                progressBar.visibility = View.GONE
                profileImageHolder.visibility = View.GONE
                profileImage.visibility = View.VISIBLE
            }

            override fun onError(e: Exception) {
                progressBar.visibility = View.GONE
                profileImageHolder.visibility = View.VISIBLE
                profileImage.visibility = View.GONE
            }
        }

        // With no photo address Picasso never calls back, so the placeholder is shown directly.
        if (currentSalesUser?.photoUrl == null) imageCallBack.onError(Exception("No profile photo"))
        else Picasso.get().load(currentSalesUser?.photoUrl)
                .centerCrop()
                .fit()
                .transform(CircleImageTransform())
                .into(profileImage, imageCallBack)
    }

    /**
     * The result comes back asynchronously through the viewModel.data observer, not as a return
     * value.
     */
    fun load() {
        this.viewModel.get()
    }

    override fun initBottomMenu(): Boolean {
        return false
    }

    /**
     * During a swipe refresh only the spinner is turned on; title and subTitle are ignored.
     */
    private fun showLoader(title: String, subTitle: String = "") {
        if (this.isRefresh) {
            refresher.isRefreshing = true
            return
        }

        SabianUtilities.showLoadingDialog(this, title, subTitle)
    }

    /**
     * Clearing isRefresh here means any later load that does not come from a swipe shows the modal
     * dialog again.
     */
    private fun hideLoader() {
        if (this.isRefresh) {
            refresher.isRefreshing = false
            this.isRefresh = false
            return
        }

        SabianUtilities.hideLoadingDialog()
    }

    /**
     * Registering a key that already exists replaces its earlier action. The method is public, so
     * code outside this class can add actions.
     */
    fun registerKey(key: String, action: (Any) -> Unit) {
        keys[key] = action
    }

    protected open fun initHistoryKeys() {
        // Check-ins and check-outs open the same AttendanceHistoryActivity and differ only in the
        // AttendanceType extra. All four actions ignore their parameter.
        this.registerKey("check_ins", { _ ->
            val intent = Intent(this, AttendanceHistoryActivity::class.java)
            intent.putExtra("AttendanceType", "attendance_checkin")
            this.startActivity(intent)
        })

        this.registerKey("check_out", { _ ->
            val intent = Intent(this, AttendanceHistoryActivity::class.java)
            intent.putExtra("AttendanceType", "attendance_checkout")
            this.startActivity(intent)
        })

        this.registerKey("issued", { _ ->
            val intent = Intent(this, SalesHistoryIssuesActivity::class.java)
            this.startActivity(intent)
        })

        this.registerKey("sale_items", { _ ->
            val intent = Intent(this, SalesHistorySellActivity::class.java)
            this.startActivity(intent)
        })
    }
}
