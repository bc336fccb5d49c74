/*
 * Fragment that shows the competitor items of one audited SKU and lets the user search them, add a
 * competitor and answer survey questions for a selected one. After the view exists, init wires the
 * widgets, registers observers and passes the fragment arguments to the main view model;
 * onViewModelReady then calls get(), whose product result is fed back into the main view model.
 * The list, search and stock observers all push item lists into one shared adapter. Creating and
 * deleting progress arrive as states on competitorsData and drive a blocking dialog plus the
 * isCreating/isDeleting flags. The two modals report back through the listener callbacks, which
 * forward to the view model.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.activities.audits.tabs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.controls.SabianButtonFloat
import com.dorbevan.controls.SabianButtonText
import com.dorbevan.controls.SabianRecyclerMarginTopDecorator
import com.dorbevan.utilities.SabianToast
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.auditors.AuditItemAdapter
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.modals.auditors.competitors.AddCompetitorSummaryModal
import com.nortatra.uwanjani.structures.SabianProductCategory
import com.nortatra.uwanjani.structures.audits.surveyables.SabianProductSkuSurvey
import com.nortatra.uwanjani.structures.competitors.SabianProductCompetitorSummary
import com.nortatra.uwanjani.surveys.models.Survey
import com.nortatra.uwanjani.surveys.models.SurveyRespondent
import com.nortatra.uwanjani.surveys.views.SurveyQuestionsModal
import com.nortatra.uwanjani.utilities.activities.LoaderContainerView
import com.nortatra.uwanjani.utilities.scopes.SabianScopeFragment
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.modules.merchandisers.activities.MerchandiserActivity
import com.nortatra.uwanjaniE.modules.merchandisers.modals.MerchandiserSurveyQuestionsModal
import com.nortatra.uwanjaniE.modules.merchandisers.structures.MerchandiserNewPayload
import com.nortatra.uwanjaniE.modules.merchandisers.structures.MerchandiserSelectPayload
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.competitors.MerchandiserAuditSurveySkuCompetitorsViewModel
import com.nortatra.uwanjaniE.viewModels.EProductsViewModel

open class MerchandiserAuditSkuCompetitorListFragment :
  SabianScopeFragment(),
  AddCompetitorSummaryModal.OnCompetitorAddedListener, SurveyQuestionsModal.OnModalListener {

  /**
   * Set in _onAttach and cleared in onDetach; both view model factories dereference it with !!, so
   * they must first run while the fragment is attached.
   */
  protected var auditActivity: MerchandiserActivity? = null
  private val productsViewModel: EProductsViewModel by sabianViewModels {
    EProductsViewModel(auditActivity!!.application)
  }

  /**
   * Open so a subclass can supply its own competitors view model; every observer below reads it
   * through this property.
   */
  protected open val viewModel: MerchandiserAuditSurveySkuCompetitorsViewModel by sabianViewModels {
    MerchandiserAuditSurveySkuCompetitorsViewModel(auditActivity!!.application)
  }

  protected var newCompetitorModal: AddCompetitorSummaryModal? = null
  private var surveyModal: MerchandiserSurveyQuestionsModal? = null

  private lateinit var loaderView: LoaderContainerView
  private var adapter: AuditItemAdapter? = null
  /**
   * Only read by showLoader, where true suppresses the loading overlay.
   */
  private var isRefresh = false
  /**
   * These two flags mark that a create or delete is in flight; every terminal state for that
   * operation resets its flag.
   */
  private var isCreating = false
  private var isDeleting = false
  private lateinit var btnAddNew: SabianButtonFloat

  override fun onModalOpen() {
    super<SurveyQuestionsModal.OnModalListener>.onModalOpen()
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // Inflated with attachToRoot false because the fragment manager adds the returned view itself.
    rootView =
      inflater.inflate(
        R.layout.ent_merchandiser_fragment_audit_competitor_list,
        container,
        false
      )
    return rootView
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    init()
  }

  /**
   * Elements go first because the observers use the lateinit loaderView and the RecyclerView;
   * observers go next so the view model's reaction to the arguments is observed.
   */
  private fun init() {
    initElements()
    initViewModels()
    viewModel.init(arguments)
  }

  private fun initViewModels() {
    initProductsViewModel()
    initMainViewModel()
  }

  open protected fun initProductsViewModel() {
    productsViewModel.getData().observe(viewLifecycleOwner) { data ->
      val response = data.response
      when (data.status) {
        StateData.DataStatus.LOADING -> showLoader("Loading Competitors")
        // A product load that succeeds seeds the main view model with the product data, so the
        // competitor list depends on this fetch.
        StateData.DataStatus.SUCCESS -> viewModel.init(response!!.data!!)
        StateData.DataStatus.ERROR -> {
          hideLoader()
          // Retry re-runs get(), which restarts the product fetch and thus the whole list load.
          showError(response!!.title, response.message, { get() }, true)
        }
        else -> {}
      }
    }
  }

  open protected fun initMainViewModel() {
    viewModel.competitorsData.observe(viewLifecycleOwner) { data ->
      val response = data.response
      when (data.status) {
        StateData.DataStatus.ERROR -> {
          // On failure the dialog is closed and any pending create or delete flag is cleared, so a
          // later state is not read as still in progress.
          SabianUtilities.hideLoadingDialog()
          SabianUtilities.DisplayMessage(context, response!!.title + " : " + response.message)
          if (isCreating) {
            isCreating = false
          }
          if (isDeleting) {
            isDeleting = false
          }
        }

        StateData.DataStatus.CREATING -> {
          isCreating = true
          SabianUtilities.showLoadingDialog(context, "Creating New Competitor")
        }

        StateData.DataStatus.DELETING -> {
          isDeleting = true
          SabianUtilities.showLoadingDialog(context, "Deleting New Competitor")
        }

        StateData.DataStatus.CREATED -> {
          // The cast assumes a CREATED payload is always a SabianProductCompetitorSummary.
          val competitor = response!!.data as SabianProductCompetitorSummary
          isCreating = false
          SabianUtilities.hideLoadingDialog()
          SabianUtilities.DisplayMessage(
            context, "Competitor added successfully", SabianToast.MessageType.SUCCESS
          )
          viewModel.addCompetitorItem(competitor, true)
        }

        StateData.DataStatus.DELETED -> {
          // DELETED data may be null, but the removal below throws if it is.
          val competitor = response!!.data
          viewModel.removeCompetitorItem(competitor!!)
          isDeleting = false
          SabianUtilities.hideLoadingDialog()
          SabianUtilities.DisplayMessage(
            context, "Competitor removed successfully", SabianToast.MessageType.SUCCESS
          )
        }

        else -> {}
      }
    }
    // showSuccess runs first and clears the loader; an empty list then replaces it with the
    // empty-state error.
    viewModel.content.observe(viewLifecycleOwner) { items ->
      showSuccess()
      // The first emission creates the adapter and attaches it to the list, and later ones swap
      // its content and redraw every row.
      if (adapter != null) {
        adapter!!.content = items
        adapter!!.notifyDataSetChanged()
      } else {
        adapter =
          AuditItemAdapter(items)
        requireView().findViewById<RecyclerView>(R.id.rcl_CompetitorSummaryItems).adapter =
          adapter
      }
      if (items!!.isEmpty()) {
        showEmptyError()
      }
    }
    // Search results only reach the list once the adapter exists; results arriving before the
    // first content emission are dropped.
    viewModel.search.observe(viewLifecycleOwner) { data ->
      if ((data.status == StateData.DataStatus.SUCCESS)) {
        val response = data.response
        val items = response!!.data!!
        if (adapter != null) {
          adapter!!.content = items
          adapter!!.notifyDataSetChanged()
        }
      }
    }
    // Any survey modal that is still open is dismissed and replaced, so at most one is on screen.
    viewModel.selected.observe(viewLifecycleOwner) { payload: MerchandiserSelectPayload ->
      if (surveyModal != null) {
        if (surveyModal!!.isShowing) {
          surveyModal!!.dismiss()
        }
        surveyModal = null
      }
      // Both the competitor and the customer in the payload are required; a null one throws here.
      surveyModal = MerchandiserSurveyQuestionsModal(
        auditActivity!!, payload.competitor!!, payload.customer!!.OutletID, arguments
      )
      surveyModal!!.setOnModalListener(this)
      surveyModal?.show()
    }
    // Stock changes replace the whole adapter content, the same way content updates do.
    viewModel.onStockChanged.observe(viewLifecycleOwner) { items ->
      if (adapter != null) {
        adapter!!.content = items
        adapter!!.notifyDataSetChanged()
      }
    }
    viewModel.addNew.observe(viewLifecycleOwner) { payload: MerchandiserNewPayload ->
      showNewCompetitorModal(payload.sku!!, payload.categories!!)
    }
    registerDefaultObservers(viewModel)
  }

  /**
   * With no SKU survey loaded, the subtitle ends in "for " with nothing after it; retry calls
   * get() again.
   */
  open protected fun showEmptyError() {
    val survey = viewModel._sku
    showError(
      "0 results",
      "No competitors found for " + (survey?.surveyableDescription ?: ""),
      { get() }, true
    )
  }

  private fun initElements() {
    loaderView =
      LoaderContainerView(
        requireView().findViewById(R.id.rll_ParentContainer),
        requireView().findViewById(R.id.rll_MainContainer)
      )
    // Reset so a recreated view builds a fresh adapter for its new RecyclerView instead of
    // updating the one tied to the destroyed view.
    adapter = null
    btnAddNew = requireView().findViewById(R.id.btn_AddCompetitor)
    btnAddNew.setImageVector(R.drawable.vc_add_24dp)
    btnAddNew.setOnClickListener { viewModel.addNew() }
    val rclCompetitorSummaryItems = requireView().findViewById<RecyclerView>(
      R.id.rcl_CompetitorSummaryItems
    )
    rclCompetitorSummaryItems.layoutManager = LinearLayoutManager(
      rclCompetitorSummaryItems.context, LinearLayoutManager.VERTICAL, false
    )
    // The same pixel margin goes above and below each row, so two rows in a row are separated by
    // twice the margin.
    val margin =
      rclCompetitorSummaryItems.resources.getDimensionPixelSize(R.dimen.ent_stock_item_margin)
    rclCompetitorSummaryItems.addItemDecoration(
      SabianRecyclerMarginTopDecorator(margin).setApplyTopAndBottom(true)
    )
    // Every text change starts a search, with no debounce.
    requireView().findViewById<SabianButtonText>(R.id.sbt_CompetitorSummaryItemsSearch)
      .setOnTextChangeListener { viewModel.search(it) }
  }

  /**
   * Product fetch that starts or restarts the list load, from onViewModelReady and from the retry
   * actions.
   */
  protected fun get() {
    productsViewModel.get()
  }

  private fun showNewCompetitorModal(
    survey: SabianProductSkuSurvey,
    categories: ArrayList<SabianProductCategory>
  ) {
    // Any earlier modal reference is dropped without dismissing it, and a new modal is built with
    // this fragment as its listener.
    if (newCompetitorModal != null) {
      newCompetitorModal = null
    }
    newCompetitorModal = AddCompetitorSummaryModal(
      auditActivity!!,
      survey,
      categories,
      this
    )
    newCompetitorModal!!.show()
  }

  override fun _onAttach(context: Context) {
    super._onAttach(context)
    // The host must be a MerchandiserActivity, or this cast throws.
    this.auditActivity = context as MerchandiserActivity
  }

  override fun onDetach() {
    super.onDetach()
    // Cleared so the detached fragment holds no activity; any later !! use of it throws.
    this.auditActivity = null
  }

  private fun showLoader(message: String?) {
    if (!isRefresh) {
      loaderView.getLoader().showLoader(message)
    }
  }

  private fun hideLoader() {
    loaderView.getLoader().hideLoader()
  }

  /**
   * buttonText is accepted but is not passed to the loader.
   */
  protected fun showError(
    title: String,
    subTitle: String,
    onClickAction: ((View) -> Unit)? = null,
    isForce: Boolean = false,
    buttonText: String = "Retry"
  ) {
    loaderView.getLoader().showError(title, subTitle, onClickAction, isForce)
  }

  private fun hideError() {
    loaderView.getLoader().hideError()
  }

  private fun showSuccess() {
    loaderView.getLoader().showSuccess()
  }

  /**
   * Called by AddCompetitorSummaryModal; the create result returns through the competitorsData
   * observer as CREATING, CREATED or ERROR.
   */
  override fun onAdd(competitor: SabianProductCompetitorSummary) {
    isCreating = true
    loaderView.getLoader().showSuccess()
    viewModel.registerCompetitor(competitor)
  }

  override fun onModalCancel() {
    super<SurveyQuestionsModal.OnModalListener>.onModalCancel()
    // Dropping the reference lets the next selection build a new modal without dismissing this
    // one.
    surveyModal = null
  }

  override fun onQuestionsConfirm(respondent: SurveyRespondent, survey: Survey) {
    // Survey answers go straight to the view model, which completes the survey for the selected
    // competitor.
    viewModel.completeSurvey(respondent, survey)
  }

  /**
   * The fetch waits for the view model to be ready, so productsViewModel.get runs only after
   * setup.
   */
  override fun onViewModelReady() {
    super.onViewModelReady()
    get()
  }
}
