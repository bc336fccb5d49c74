/*
 * Shows one survey's questions for a merchandiser audit, then validates, previews and submits the
 * answers, and auto-saves a draft when the fragment detaches. On view creation, init sets up the
 * loader container and views, registers every observer and only then calls
 * viewModel.init(arguments), so the first emissions are handled. Load results come back through
 * surveyData and questions, and the questions are rendered into the container by a
 * QuestionViewHandler. The submit button runs validation, then a preview, then submitSurvey, and
 * surveyData's CREATING, CREATED and ERROR states drive the dialogs and the closing of the
 * activity. The flags isCreating, isSubmissionActive and canSaveDraftsAfterSubmission are shared
 * across these paths and decide whether onDetach saves a draft.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.activities.audits.tabs

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.dorbevan.controls.SabianButtonFloat
import com.dorbevan.utilities.SabianToast
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.SabianActivity
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianUser
import com.nortatra.uwanjani.surveys.models.Survey
import com.nortatra.uwanjani.surveys.models.SurveyQuestion
import com.nortatra.uwanjani.surveys.models.SurveyRespondent
import com.nortatra.uwanjani.surveys.models.questions.BaseQuestion
import com.nortatra.uwanjani.surveys.observers.QuestionObserversHandler
import com.nortatra.uwanjani.surveys.views.ISurveyView
import com.nortatra.uwanjani.surveys.views.QuestionViewHandler
import com.nortatra.uwanjani.utilities.activities.LoaderContainerView
import com.nortatra.uwanjani.utilities.scopes.SabianScopeFragment
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.modules.merchandisers.activities.MerchandiserActivity
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.sku.MerchandiserAuditSurveySkuContextViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.steamcrafted.loadtoast.LoadToast

/**
 * Implements ISurveyView, so QuestionViewHandler reads the container, activity, survey, outlet and
 * user from this fragment. It is open, and viewModel is a protected open property that subclasses
 * can override.
 */
open class MerchandiserAuditSurveySkuFragment : SabianScopeFragment(), ISurveyView {

    /**
     * Set in _onAttach and cleared only by proceedWithDetach. The many !! reads assume the
     * fragment is attached.
     */
    protected var auditActivity:MerchandiserActivity?=null

    private lateinit var refresher: SwipyRefreshLayout
    private lateinit var submitButton: SabianButtonFloat
    private lateinit var questionsContainer: LinearLayout
    /**
     * Required by ISurveyView and assigned in initElements.
     */
    override lateinit var scrollView: ScrollView
    private lateinit var loaderView: LoaderContainerView

    private var showTitle: Boolean = false
    private var surveyTitle: String? = null
    private lateinit var surveyTitleText: TextView
    private lateinit var surveySelectButton: ImageView
    private lateinit var surveyTitleContainer: ViewGroup

    private var questionViewsHandler: QuestionViewHandler? = null

    /**
     * True from beforeCreate until afterCreate, and used to tell a failed submission apart from a
     * failed load in the ERROR branch.
     */
    private var isCreating: Boolean = false
    /**
     * Set by pull-to-refresh so showLoader does not cover the list; hideLoader resets it.
     */
    private var isRefresh: Boolean = false
    private var isActive: Boolean = false
    /**
     * Stays true after a successful submit, which stops draft saving unless
     * canSaveDraftsAfterSubmission is true.
     */
    private var isSubmissionActive: Boolean = false
    private var canSaveDraftsAfterSubmission: Boolean = false

    /**
     * Created lazily by showValidationLoader and set back to null after each hide, so each
     * validation gets a new toast.
     */
    private var validationLoader: LoadToast? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(com.nortatra.uwanjani.R.layout.ent_merchandiser_fragment_audit_survey_single, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        // Must be built before hideError, showLoader or showError use loaderView.getLoader().
        this.loaderView = LoaderContainerView(requireView().findViewById(com.nortatra.uwanjani.R.id.rll_ParentContainer), requireView().findViewById(com.nortatra.uwanjani.R.id.ll_MainContainer), requireView().findViewById(com.nortatra.uwanjani.R.id.srl_QuestionsRefresh))
        hideError()
        initElements()
        initViewModel()
        viewModel.init(arguments)
    }

    private fun initViewModel() {
        viewModel.surveyData.observe(viewLifecycleOwner, { result ->
            val res = result.response
            when (result.status) {
                // Sets the submission flags before the blocking dialog appears.
                StateData.DataStatus.CREATING -> {
                    beforeCreate()
                    SabianUtilities.updateLoadingDialog(context, "Submitting", "Please wait")
                }
                StateData.DataStatus.CREATED -> {
                    afterCreate(true)
                    // Fires the question observers' submit event on the IO dispatcher, using the
                    // result's offline flag and the respondent of the first data element; an empty
                    // data array would throw here.
                    launch(Dispatchers.IO) {
                        QuestionObserversHandler(auditActivity!!)
                                .setLocal(res!!.isOffline)
                                .setBeforeSubmit(false)
                                .setPreparingSubmission(false).triggerQuestionsSubmitEvent(res!!.data!!.first().respondent)
                    }

                    // The offline flag chooses between the "submitted" and "saved offline" success
                    // messages.
                    val isLocal = res!!.isOffline
                    SabianUtilities.hideLoadingDialog()
                    SabianUtilities.DisplayMessage(auditActivity!!, "Success", if(!isLocal)"Data has been submitted successfully" else "Data has been saved offline successfully", SabianToast.MessageType.SUCCESS)
                    // Finishing the activity detaches this fragment. Because isSubmissionActive is
                    // still true, submitDraft skips the draft unless canSaveDraftsAfterSubmission
                    // allows it.
                    cleanClose(true)
                }
                StateData.DataStatus.ERROR -> {
                    val title = res!!.title
                    val message = res.message
                    // A failure during submission shows a modal, and its close action calls
                    // cleanClose(false), which leaves the activity open. Any other failure
                    // replaces the content with a forced error screen whose action reloads through
                    // get().
                    if(isCreating) {
                        afterCreate(false)
                        SabianUtilities.hideLoadingDialog()
                        SabianUtilities.DisplayModal(auditActivity!!, title, message, "Close", null, { cleanClose(false) }, null)
                        res.throwable?.printStackTrace()
                    }else{
                        showError(title, message, {
                            this.get()
                        }, true)
                    }
                }
                // Does nothing while a pull-to-refresh is in progress.
                StateData.DataStatus.LOADING -> showLoader("Loading $surveyTerm")
                StateData.DataStatus.SUCCESS -> {
                    // Hands the loaded response back to the view model's init overload, which then
                    // publishes the questions.
                    viewModel.init(res!!)
                }
                else -> {}
            }
        })

        // A single survey passes null, which hides the title bar. Otherwise an empty string shows
        // the bar until surveyTitle emits a name.
        viewModel.isSingleSurvey.observe(viewLifecycleOwner, { isSingle -> setSurveyTitle(if (isSingle) null else "") })

        viewModel.surveyTitle.observe(viewLifecycleOwner, { title -> setSurveyTitle(title) })

        viewModel.canSaveDraftsAfterSubmission.observe(viewLifecycleOwner, { canSaveAfterSubmission -> canSaveDraftsAfterSubmission = canSaveAfterSubmission })

        // There are three outcomes. With no survey or with zero questions, the submit button is
        // hidden and a retry error is shown. Otherwise the button is shown and the questions are
        // rendered.
        viewModel.questions.observe(viewLifecycleOwner, { questions ->
            val survey = questions.survey
            if(survey == null){
                requireView().findViewById<SabianButtonFloat>(com.nortatra.uwanjani.R.id.btn_SubmitSurvey).isVisible = false
                showError("0 questions found", "No $surveyTerms found", { this.get() }, true, "Retry")
                return@observe
            }
            if (questions.questions.isEmpty()) {
                requireView().findViewById<SabianButtonFloat>(com.nortatra.uwanjani.R.id.btn_SubmitSurvey).isVisible = false
                showError("0 questions found", "No questions found for ${viewModel.terms._surveyTerm} ${survey.name}", { this.get() }, true, "Retry")
            } else {
                requireView().findViewById<SabianButtonFloat>(com.nortatra.uwanjani.R.id.btn_SubmitSurvey).isVisible = true
                loadQuestions(questions.questions, questions.isOffline)
            }
        })

        // For validation errors, a SabianException's title and message replace the response's own,
        // each falling back separately when null.
        viewModel.validate.observe(viewLifecycleOwner, { result ->
            val error = result.response
            when (result.status) {
                StateData.DataStatus.ERROR -> {
                    error!!
                    var title = error.title
                    var message = error.message
                    if(error.throwable is SabianException){
                        val sabianException = error.throwable as SabianException
                        title = sabianException.title ?: error.title
                        message = sabianException.message ?: error.message
                    }
                    SabianUtilities.hideLoadingDialog()
                    SabianUtilities.DisplayModal(auditActivity!!, title, message, "Retry", "Cancel", {  }, null)
                }
                StateData.DataStatus.LOADING -> {
                    SabianUtilities.showLoadingDialog(context, "Preparing", "Please wait")
                }
                StateData.DataStatus.SUCCESS -> {}
                else -> {}
            }
        })

        // Draft-saving results are only logged; nothing is shown to the user.
        viewModel.draftsData.observe(viewLifecycleOwner, { result ->
            val error = result.response
            when (result.status) {
                StateData.DataStatus.CREATING -> {
                    SabianUtilities.WriteLog("Saving Drafts")
                }
                StateData.DataStatus.CREATED -> {
                    SabianUtilities.WriteLog("Drafts have been saved")
                }
                StateData.DataStatus.ERROR -> {
                    error!!
                    SabianUtilities.WriteLog("Failed to save drafts : ${error.title} : ${error.message}")
                    error.throwable?.printStackTrace()
                }
                else -> {}
            }
        })

        registerDefaultObservers(viewModel)

        // A fatal error is shown as a forced error with no retry action, using defaults when the
        // title or message is null.
        viewModel.fatalError.observe(viewLifecycleOwner, { error ->
            showError(error.title ?: "Error", error.message ?: "Internal Error", null, true)
        })
    }

    /**
     * Built from the attached activity's application on first access, so it must not be read
     * before _onAttach.
     */
    protected open val viewModel: MerchandiserAuditSurveySkuContextViewModel by sabianViewModels{
        MerchandiserAuditSurveySkuContextViewModel(auditActivity!!.application)
    }

    /**
     * Read once from the view model's terms and cached for the fragment's lifetime.
     */
    private val surveyTerm: String by lazy {
        viewModel.terms._surveyTerm
    }

    private val surveyTerms: String by lazy {
        viewModel.terms._surveyTerms
    }

    private fun setShowTitle(showTitle: Boolean) {
        if(showTitle){
            surveyTitleContainer.visibility = View.VISIBLE
        }else{
            surveyTitleContainer.visibility = View.GONE
        }
        this.showTitle = showTitle
    }

    /**
     * Null hides the title bar, while any non-null value, even an empty one, shows it.
     */
    private fun setSurveyTitle(title: String?) {
        if(title == null){
            setShowTitle(false)
            surveyTitleText.text = ""
        }else{
            setShowTitle(true)
            surveyTitleText.text = title
        }
        this.surveyTitle = title
    }

    private fun showSurveyOptions() {
        viewModel.selectSurvey()
    }

    private fun initElements() {
        this.refresher = requireView().findViewById(com.nortatra.uwanjani.R.id.srl_QuestionsRefresh)
        this.questionsContainer = requireView().findViewById(com.nortatra.uwanjani.R.id.rcl_Questions)
        this.scrollView = requireView().findViewById(com.nortatra.uwanjani.R.id.scr_Questions)

        this.refresher.setColorSchemeColors(ContextCompat.getColor(auditActivity!!, com.dorbevan.R.color.colorPrimary))
        // isRefresh is set before get() so the LOADING state does not cover the list with the
        // full-screen loader.
        this.refresher.setOnRefreshListener {
            this.isRefresh = true
            this.get()
        }

        this.submitButton = requireView().findViewById(com.nortatra.uwanjani.R.id.btn_SubmitSurvey)
        this.submitButton.setImageVector(com.nortatra.uwanjani.R.drawable.vc_check_24dp, com.nortatra.uwanjani.R.color.uwanjani_white_color)
        this.submitButton.setOnClickListener { this.startSubmitSurvey() }

        this.surveyTitleContainer = requireView().findViewById(com.nortatra.uwanjani.R.id.rll_QuestionsSurveyTitleContainer)
        this.surveySelectButton = requireView().findViewById(com.nortatra.uwanjani.R.id.img_QuestionsSurveyTitleSelect)
        this.surveyTitleText = requireView().findViewById(com.nortatra.uwanjani.R.id.sct_QuestionsSurveyTitleText)

        this.surveySelectButton.setColorFilter(ContextCompat.getColor(auditActivity!!, com.nortatra.uwanjani.R.color.outlet_list_title_color))
        this.surveySelectButton.setImageDrawable(VectorDrawableCompat.create(this.surveySelectButton.resources, com.nortatra.uwanjani.R.drawable.vc_caret_down, null))

        this.surveyTitleContainer.setOnClickListener {
            this.showSurveyOptions()
        }
    }

    /**
     * Each load builds a new handler bound to this fragment as its ISurveyView and drops the
     * previous one, then switches the loader to its success state.
     */
    private fun loadQuestions(questions: Array<SurveyQuestion>, isOffline: Boolean) {
        if(this.questionViewsHandler != null){
            this.questionViewsHandler = null
        }
        this.questionViewsHandler = QuestionViewHandler(this)
        this.questionViewsHandler!!.setOffline(isOffline)
        SabianUtilities.WriteLog("Total questions loaded ${questions.size}")
        this.questionViewsHandler!!.load(questions, true)
        this.showSuccess()
    }

    private fun showLoader(text: String) {
        if(!isRefresh) {
            loaderView.getLoader().showLoader(text)
        }
    }

    private fun hideLoader() {
        loaderView.getLoader().hideLoader()
        // Clears the refresh flag once loading ends, so the next non-refresh load shows the loader
        // again.
        if (this.isRefresh) {
            this.isRefresh = false
        }
    }

    /**
     * Hides any loader first, then passes the retry action, the force flag and an optional button
     * label to the loader's error view.
     */
    private fun showError(title: String, subTitle: String, onClickAction: ((View) -> Unit)? = null, isForce: Boolean = false, buttonText:String? = null) {
        this.hideLoader()
        loaderView.getLoader().showError(title = title, subTitle = subTitle, onClick = onClickAction, isForce = isForce, retryText = buttonText)
    }

    private fun hideError() {
        loaderView.getLoader().hideError()
    }

    private fun showSuccess() {
        this.hideLoader()
        loaderView.getLoader().showSuccess()
    }

    /**
     * Only a success sets RESULT_OK and finishes the activity; false does nothing.
     */
    private fun cleanClose(isSuccess: Boolean = true) {
        if (isSuccess) {
            auditActivity?.setResult(Activity.RESULT_OK)
            auditActivity?.finish()
        }
    }

    override fun getQuestionContainer(): LinearLayout {
        return this.questionsContainer
    }

    override fun getParentActivity(): SabianActivity {
        return this.auditActivity!!
    }

    /**
     * Throws if the view model holds no survey yet.
     */
    override fun getSurvey(): Survey {
        return this.viewModel._survey!!
    }

    /**
     * Throws if the view model has no current customer.
     */
    override fun getOutletID(): Long {
        return this.viewModel._currentCustomer!!.OutletID
    }

    override fun getUser(): SabianUser? {
        return viewModel.getUser()
    }

    override fun _onAttach(context: Context) {
        super._onAttach(context)
        // Casting the context fails when the fragment is hosted by any other activity type.
        auditActivity = context as MerchandiserActivity
        isActive = true
    }

    override fun onDetach() {
        // isActive is cleared before submitDraft, so proceedWithDetach inside it can release the
        // activity. The draft is queued before the superclass detaches.
        this.isActive = false
        this.submitDraft()
        super.onDetach()
    }

    private fun proceedWithDetach(){
        // Releases the activity reference only once the fragment is no longer active.
        if(!this.isActive) {
            auditActivity = null
        }
    }

    private fun showValidationLoader(message: String = "Validating") {
        val context = this.auditActivity!!
        // Colours are applied only when the toast is first created; later calls just update the
        // text and show it.
        if (validationLoader == null) {
            validationLoader = LoadToast(context)
            validationLoader!!.setBackgroundColor(ContextCompat.getColor(context, com.nortatra.uwanjani.R.color.uwanjani_white_color))
            validationLoader!!.setTextColor(ContextCompat.getColor(context, com.nortatra.uwanjani.R.color.uwanjani_theme_color))
            validationLoader!!.setProgressColor(ContextCompat.getColor(context, com.nortatra.uwanjani.R.color.uwanjani_theme_color))
        }
        validationLoader!!.setText(message)
        validationLoader!!.show()
    }

    private fun hideValidationLoader(isSuccess: Boolean = true) {

        // Plays the error or success ending and then drops the reference.
        if (!isSuccess) {
            validationLoader?.error()
        } else {
            validationLoader?.success()
        }

        validationLoader = null
    }

    private fun beforeCreate(){
        this.isCreating = true
        this.isSubmissionActive = true
    }

    private fun afterCreate(success: Boolean){
        this.isCreating = false
        // After a failure, isSubmissionActive returns to false, so detaching still saves a draft.
        // After a success it stays true.
        this.isSubmissionActive = success
    }

    private fun startSubmitSurvey() {
        // Runs only after validation passes. The preview's callback submits the respondent it
        // returns.
        val successFunction = {
            questionViewsHandler!!.showPreview { respondent, _ ->
                submitSurvey(respondent)
            }
        }

        // Requires loaded questions, because questionViewsHandler is asserted non-null. The button
        // is disabled while validation runs and re-enabled on both success and failure.
        questionViewsHandler!!.validate(object : QuestionViewHandler.ValidationListener {
            override fun onBefore() {
                showValidationLoader()
                submitButton.isEnabled = false
            }

            override fun onSuccess() {
                hideValidationLoader(true)
                successFunction()
                submitButton.isEnabled = true
            }

            override fun onFailed(question: BaseQuestion) {
                hideValidationLoader(false)
                submitButton.isEnabled = true
            }
        })
    }

    internal fun submitSurvey(respondent: SurveyRespondent) {
        // Marks the fragment as creating first, so any ERROR on surveyData is treated as a failed
        // submission rather than a failed load.
        this.beforeCreate()
        val baseQuestions = questionViewsHandler!!.getBaseQuestions()
        val defaultResponseActions = auditActivity!!.defaultResponseActions
        viewModel.submitSurvey(respondent, baseQuestions, defaultResponseActions, true)
    }

    // Auto-saves the current answers as a draft unless a submission already went through
    private fun submitDraft(){
        // Skips saving while a submission is running or after it has succeeded, unless drafts are
        // allowed after submission, and also when no questions were ever loaded. In both cases the
        // activity reference is released.
        if(this.isSubmissionActive && !this.canSaveDraftsAfterSubmission) {
            this.proceedWithDetach()
            return
        }
        if(this.questionViewsHandler == null) {
            this.proceedWithDetach()
            return
        }
        // On the saving path the activity reference is kept, because the toast below needs it as
        // its context.
        viewModel.submitDraft(this.questionViewsHandler!!.getBaseQuestions())
        Toast.makeText(auditActivity!!, "Auto Saved", Toast.LENGTH_SHORT).show()
    }

    /**
     * Shared by the refresh gesture and every retry action to reload through the view model.
     */
    internal fun get() {
        viewModel.get()
    }
}
