/*
 * Shows a product category's competitors in a RecyclerView, where the user can filter them by
 * search, toggle which are selected, add custom competitors through a modal and ask a listener to
 * save. The constructor takes the category's competitor list; init(view) must then be called to
 * bind the views, set up the adapter and mark starting selections. Two lists are kept: competitors
 * is the full set, and searchCompetitors is the filtered subset the adapter shows and that item
 * positions refer to. Search text goes to CompetitorsSearcher, which reports results back through
 * onSearched, and taps on an item come back through onSelect.
 */
package com.nortatra.uwanjani.auditors.competitors

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.beardedhen.androidbootstrap.BootstrapButton
import com.dorbevan.controls.SabianButtonFloat
import com.dorbevan.controls.SabianFloatLabel
import com.dorbevan.modals.SabianModal
import com.dorbevan.utilities.SabianUtilities
import com.dorbevan.utilities.tasks.search.OnLinearDataSearchListener
import com.dorbevan.utilities.threads.Callback
import com.dorbevan.utilities.threads.SabianAsyncTask
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.auditors.competitors.CompetitorRecyclerListAdapter
import com.nortatra.uwanjani.helpers.NortatraHelper
import com.nortatra.uwanjani.helpers.UwanjaniHelper
import com.nortatra.uwanjani.structures.SabianProductCategory
import com.nortatra.uwanjani.structures.competitors.SabianProductCompetitor
import com.nortatra.uwanjani.utilities.search.CompetitorsSearcher

class SabianCompetitorsProductsLoader : OnCompetitorsSearchListener,
    OnLinearDataSearchListener, OnCompetitorSelectListener {
    /**
     * Set only by init; onSearched ignores results until then because the views and adapter are
     * lateinit.
     */
    private var hasInitialized: Boolean = false
    private val context: Context
    private lateinit var adapter: CompetitorRecyclerListAdapter
    private val category: SabianProductCategory
    /**
     * When the category has a list, this holds that same list object, so adding here also changes
     * the category's list.
     */
    private var competitors = ArrayList<SabianProductCompetitor>()
    private val searcher = CompetitorsSearcher(this)
    /**
     * Holds what the adapter displays; positions passed into selection refer to this list, not to
     * competitors.
     */
    private var searchCompetitors = ArrayList<SabianProductCompetitor>()
    /**
     * Owned by the caller and changed in place by toggles and additions; when null, each
     * competitor's own selected flag is used instead.
     */
    private val selectedCompetitorsList: ArrayList<SabianProductCompetitor>?
    private lateinit var view: View
    private lateinit var btnAddCompetitor: BootstrapButton
    private lateinit var btnDisplayAdd: SabianButtonFloat
    private lateinit var vgErrorContainer: ViewGroup
    private lateinit var imgError: ImageView
    private lateinit var txtError: TextView
    private lateinit var lstCompetitors: RecyclerView
    private var onCompetitorSaveListener: OnCompetitorSaveListener? = null
    private lateinit var vgListContainer: ViewGroup
    private var addModal: SabianModal? = null
    private var viewModalAddCompetitor: View? = null
    private var sflAddCompetitorName: SabianFloatLabel? = null
    private var btnModalAddCompetitor: BootstrapButton? = null

    constructor(
        context: Context,
        category: SabianProductCategory,
        selectedCompetitorsList: ArrayList<SabianProductCompetitor>?
    ) {
        this.category = category
        this.selectedCompetitorsList = selectedCompetitorsList
        this.context = context
        val list = this.category.competitorsList
        if (list != null) {
            competitors = list
        }
    }

    constructor(
        context: Context,
        category: SabianProductCategory,
        selectedCompetitors: ArrayList<SabianProductCompetitor>?,
        onCompetitorSaveListener: OnCompetitorSaveListener?
    ) {
        this.selectedCompetitorsList = selectedCompetitors
        this.category = category
        this.context = context
        this.onCompetitorSaveListener = onCompetitorSaveListener
        val list = this.category.competitorsList
        if (list != null) {
            competitors = list
        }
    }

    /**
     * Must run before any search, tap or add, since every view and the adapter are assigned here.
     */
    fun init(view: View) {
        this.view = view
        this.initItems()
        hasInitialized = true
    }

    private fun initItems() {
        vgErrorContainer = view.findViewById(R.id.ll_CompetitorsErrorContainer)
        imgError = view.findViewById(R.id.img_CompetitorsError)
        txtError = view.findViewById(R.id.sct_CompetitorsErrorText)
        lstCompetitors = view.findViewById(R.id.lst_LayoutCompetitorsCategories)
        vgListContainer = view.findViewById(R.id.rll_LayoutCompetitorsCategoriesListContainer)
        btnAddCompetitor = view.findViewById(R.id.btn_LayoutAddCompetitor)
        btnAddCompetitor.setOnClickListener { saveCompetitors() }
        btnDisplayAdd =
            view.findViewById(R.id.btn_LayoutCompetitorCategoriesButtonAdd)
        btnDisplayAdd.setOnClickListener { showAddNewCompetitorModal() }
        btnDisplayAdd.setImageVector(R.drawable.vc_add_24dp, R.color.uwanjani_white_color)

        // An empty category shows the error panel, which also acts as an add button.
        val hasCompetitors = competitors.isNotEmpty()
        if (!hasCompetitors) {
            showEmptyError()
        }

        // Selected flags are reset from the list only when it has entries; with a null or empty
        // list each competitor keeps its current flag.
        if (selectedCompetitorsList != null && selectedCompetitorsList.isNotEmpty()) {
            competitors.forEach {
                it.setSelected(selectedCompetitorsList.contains(it))
            }
        }

        // Registers this loader to receive tap callbacks from every competitor.
        competitors.forEach(this::setDefaultSettings)

        // Copied so that filtering can clear it without touching the full list.
        searchCompetitors = ArrayList()
        searchCompetitors.addAll(competitors)

        adapter = CompetitorRecyclerListAdapter()

        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val dividerItemDecoration =
            DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        val divider = ContextCompat.getDrawable(
            context, R.drawable.drawer_list_divider
        )
        // Throws if the divider drawable cannot be loaded.
        dividerItemDecoration.setDrawable(divider!!)
        lstCompetitors.addItemDecoration(dividerItemDecoration)
        lstCompetitors.layoutManager = layoutManager
        lstCompetitors.adapter = adapter

        refreshAdapter()
    }

    private fun showAddNewCompetitorModal() {
        val currentUser = NortatraHelper.getCurrentUser()
        val region = currentUser?.getRoute(false)

        // Any earlier modal is dismissed and dropped, so each open inflates fresh views.
        if (addModal != null) {
            if (addModal!!.isShowing) {
                addModal!!.dismiss()
            }

            addModal = null
            viewModalAddCompetitor = null
            sflAddCompetitorName = null
            btnModalAddCompetitor = null
        }

        val inflater = LayoutInflater.from(context)
        viewModalAddCompetitor = inflater.inflate(R.layout.layout_add_competitor, null)
        sflAddCompetitorName = viewModalAddCompetitor!!.findViewById(R.id.sfl_LayoutAddCompetitorName)
        btnModalAddCompetitor = viewModalAddCompetitor!!.findViewById(R.id.btn_LayoutAddCompetitor)

        addModal = SabianModal(context)
        addModal!!.setTitle("New Competitor")
            .setView(viewModalAddCompetitor)
        // The modal's okay button is labelled Cancel and only closes the modal.
        addModal!!.setOkayButtonText("Cancel")
            .setOnOkayClickListener {
                addModal!!.dismiss()
            }

        btnModalAddCompetitor!!.setOnClickListener {
            if (SabianUtilities.IsStringEmpty(sflAddCompetitorName!!.text)) {
                SabianUtilities.DisplayMessage(context, "Please enter competitor name")
                return@setOnClickListener
            }

            val newCompetitor = SabianProductCompetitor()
            newCompetitor.setName(sflAddCompetitorName!!.text)
            // New entries start selected and marked custom, with a local ID instead of a server
            // one.
            newCompetitor.setSelected(true).setCustom(true)
            newCompetitor.setNextLocalID()

            // A child category stores its own ID as the subcategory and its parent as the
            // category. For example, child 12 under parent 3 gives subcategory 12 and category 3.
            if (category.isChild) {
                newCompetitor.setSubCategoryID(category.ID)
                newCompetitor.setCategoryID(category.parentID)
            } else {
                newCompetitor.setCategoryID(category.ID)
            }

            newCompetitor.setCompanyID(currentUser.companyID)


            // The region is set only when the user has a route.
            region?.let {
                newCompetitor.setRegionID(it.RouteID)
            }

            // Duplicates are found with the competitor type's equality, checked against the full
            // list rather than the filtered one.
            val isAdded = competitors.contains(newCompetitor)

            if (isAdded) {
                SabianUtilities.DisplayMessage(context, "Competitor already exists")
                return@setOnClickListener
            }

            // The database write runs in the background and its callbacks only log, so the
            // competitor is added to the list at once, whatever the write's outcome.
            SabianAsyncTask<SabianProductCompetitor>().executeAsync(
                NewCompetitorTask(context, newCompetitor),
                object : Callback<SabianProductCompetitor> {
                    override fun onComplete(result: SabianProductCompetitor) {
                        SabianUtilities.WriteLog("Product competitor has been added to the database")
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        SabianUtilities.WriteLog("Could not add competitor to the database ${e.message}")
                    }

                }
            )

            // The modal stays open with an empty name field, so several competitors can be added
            // in a row.
            addCompetitorToList(newCompetitor)
            sflAddCompetitorName!!.text = ""
        }

        addModal!!.show()
    }

    /**
     * Inserts at index 0 of both lists, so a new competitor appears at the top even while a search
     * filter is active.
     */
    private fun addCompetitorToList(c: SabianProductCompetitor) {
        setDefaultSettings(c)
        competitors.add(0, c)
        searchCompetitors.add(0, c)

        if (c.isSelected()) {
            // New competitors are always created selected. They are recorded in
            // selectedCompetitorsList when one was passed in.
            selectedCompetitorsList?.add(0, c)
        }

        // Writes the full list back to the category, so it holds the new entry even when it did
        // not share this list before.
        category.setCompetitorsList(competitors)

        // Keep the cached application categories in sync
        val categories = UwanjaniHelper.getCategories(context.applicationContext)
        // The cached category is matched with category equality and updated only when it is found.
        categories?.let {
            val pos = it.indexOf(category)

            if (pos > -1) {
                val updateCategory = it[pos]
                updateCategory.setCompetitorsList(competitors)
            }
        }

        // With at least one competitor present, the empty panel gives way to the list.
        hideError()
        refreshAdapter()
    }

    private fun selectOrUnSelectCompetitor(pc: SabianProductCompetitor, position: Int) {
        // Whether the competitor is in selectedCompetitorsList decides the toggle, not its own
        // selected flag. With a null list, the competitor's own selected flag decides instead.
        val findPosition = selectedCompetitorsList?.indexOf(pc) ?: -1

        // If the list holds pc at index 2, it is removed there and pc is unselected; otherwise pc
        // is appended and selected.
        if (findPosition > -1 || (selectedCompetitorsList == null && pc.isSelected())) {
            selectedCompetitorsList?.removeAt(findPosition)
            pc.setSelected(false)
        } else {
            selectedCompetitorsList?.add(pc)
            pc.setSelected(true)
        }

        // The position given must index searchCompetitors, since that is what the adapter shows.
        adapter.notifyItemChanged(position)
    }

    /**
     * Maps an adapter position to its competitor in the filtered list.
     */
    private fun selectOrUnSelectCompetitor(position: Int) {
        val p = searchCompetitors[position]
        selectOrUnSelectCompetitor(p, position)
    }

    /**
     * Nothing is saved here; when no listener was given, the button does nothing.
     */
    private fun saveCompetitors() {
        onCompetitorSaveListener?.onCompetitorsSave()
    }

    /**
     * Gives the adapter its own copy, so later in-place edits to searchCompetitors cannot change
     * the list it already holds.
     */
    private fun refreshAdapter() {
        adapter.submitList(searchCompetitors.toMutableList())
    }

    /**
     * The subtitle goes on a second line only when it is non-empty, so "Title" plus "Sub" shows as
     * two lines. The list and the floating add button are hidden while the panel shows.
     */
    private fun showError(title: String, subTitle: String?) {
        val displayText = StringBuilder(title)

        if (!SabianUtilities.IsStringEmpty(subTitle)) {
            displayText.append("\n")
            displayText.append(subTitle ?: "")
        }

        txtError.text = displayText.toString()
        val image = VectorDrawableCompat.create(
            context.resources,
            R.drawable.vc_add_circle_24dp,
            null
        )
        imgError.setImageDrawable(image)
        imgError.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color))

        vgListContainer.visibility = View.GONE
        btnDisplayAdd.visibility = View.GONE
        vgErrorContainer.visibility = View.VISIBLE
    }

    /**
     * The whole error panel opens the add modal when tapped.
     */
    private fun showEmptyError() {
        val title = context.getString(R.string.empty_competitors_title)
        showError(title, null)

        vgErrorContainer.setOnClickListener { showAddNewCompetitorModal() }
    }

    private fun hideError() {
        // Whatever the panel's state, the list and the floating add button are made visible again.
        if (vgErrorContainer.visibility == View.VISIBLE) {
            vgErrorContainer.visibility = View.GONE
        }

        vgListContainer.visibility = View.VISIBLE
        btnDisplayAdd.visibility = View.VISIBLE
    }

    /**
     * Two loaders are equal when their categories are equal, and hashCode uses the category as
     * well, keeping the two consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as SabianCompetitorsProductsLoader

        return category == other.category
    }

    override fun hashCode(): Int {
        return category.hashCode()
    }

    /**
     * Only SabianProductCompetitor items are kept; any other result types are dropped.
     */
    override fun onSearched(newList: ArrayList<Any>) {
        if (hasInitialized) {
            searchCompetitors.clear()
            for (item in newList) {
                if (item is SabianProductCompetitor) {
                    searchCompetitors.add(item)
                }
            }

            refreshAdapter()
        }
    }

    /**
     * Each search runs over the full list, so a new query is never narrowed by an earlier one.
     */
    override fun onSearch(text: String) {
        searcher.search(competitors, text)
    }

    /**
     * The incoming position is ignored and looked up again in searchCompetitors, because the shown
     * list may be filtered.
     */
    override fun onSelect(competitor: SabianProductCompetitor, position: Int) {
        val newPosition = searchCompetitors.indexOf(competitor)
        selectOrUnSelectCompetitor(newPosition)
    }

    /**
     * Runs for every competitor in init and for each one added, so taps on any of them reach
     * onSelect.
     */
    private fun setDefaultSettings(competitor: SabianProductCompetitor) {
        competitor.setOnCompetitorSelectListener(this)
    }
}
