/*
 * Hosts a survey's questions for one surveyable product inside a modal, with all loading,
 * validation, submission, draft-saving and selection work delegated to a lazily built view model.
 * onCreate registers observers on the view model's live data, then starts it from the saved state
 * or from the constructor's params. Each observer turns one stream into UI: the loader, dialogs,
 * toasts, the survey title bar or a selection list. Submitting runs validation, then a preview,
 * then the view model's submit. The isCreating and submissionInProgress flags, set around
 * submission, decide how errors are shown and whether clear() may save a draft.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.modals

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.extensions.toArrayList
import com.dorbevan.modals.SabianListModal
import com.dorbevan.utilities.SabianToast.MessageType
import com.dorbevan.utilities.SabianUtilities.DisplayMessage
import com.dorbevan.utilities.SabianUtilities.DisplayModal
import com.dorbevan.utilities.SabianUtilities.WriteLog
import com.dorbevan.utilities.SabianUtilities.hideLoadingDialog
import com.dorbevan.utilities.SabianUtilities.showLoadingDialog
import com.dorbevan.utilities.SabianUtilities.updateLoadingDialog
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.SabianActivity
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.audits.surveyables.SurveyableProduct
import com.nortatra.uwanjani.surveys.models.Survey
import com.nortatra.uwanjani.surveys.models.SurveyRespondent
import com.nortatra.uwanjani.surveys.models.questions.BaseQuestion
import com.nortatra.uwanjani.surveys.observers.QuestionObserversHandler
import com.nortatra.uwanjani.surveys.views.QuestionViewHandler
import com.nortatra.uwanjani.surveys.views.SurveyQuestionsModal
import com.nortatra.uwanjani.utilities.activities.LoaderContainerView
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.sku.MerchandiserAuditSurveySkuContextViewModel
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.surveyables.MerchandiserAuditSurveyableProductViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.steamcrafted.loadtoast.LoadToast

/**
 * Takes the product being surveyed, an outlet id passed up to the base modal, and optional params
 * that seed the view model when no saved state exists.
 */
class MerchandiserSurveyQuestionsModal(
    activity: SabianActivity,
    private val product: SurveyableProduct,
    outletId: Long,
    private val params: Bundle? = null
) : SurveyQuestionsModal(activity, outletId) {

    /**
     * Built on first access, which is initViewModel during onCreate, so the product is fixed for
     * the modal's lifetime.
     */
    private val viewModel by lazy {
        MerchandiserAuditSurveyableProductViewModel(
            activity.application,
            product
        )
    }
    /**
     * Singular and plural survey wording from the view model, used only inside loader and error
     * messages.
     */
    private val surveyTerm by lazy {
        viewModel.terms._surveyTerm
    }
    private val surveyTerms by lazy {
        viewModel.terms._surveyTerms
    }
    /**
     * True from the start of a submit until a failed create resets it; after a successful create
     * it stays true, which blocks draft saving in submitDraft unless canSaveDraftsAfterSubmission
     * is set.
     */
    private var submissionInProgress = false
    /**
     * True only while a create is running, so an ERROR on surveyData is shown as a submit failure
     * rather than as a load failure.
     */
    private var isCreating = false
    private var isRefresh = false
    private lateinit var loader: LoaderContainerView
    private var showTitle = false
    private var surveyTitle: String? = null
    private lateinit var surveyTitleContainer: ViewGroup
    private lateinit var surveySelectButton: ImageView
    private lateinit var surveyTitleText: TextView
    /**
     * Created on demand by showValidationLoader and set back to null by hideValidationLoader, so
     * each validation round gets a fresh toast.
     */
    private var validationLoader: LoadToast? = null
    /**
     * Mirrors the view model's flag and is read only by submitDraft.
     */
    private var canSaveDraftsAfterSubmission = false

    private fun setShowTitle(show: Boolean) {
        surveyTitleContainer.visibility = if (show) View.VISIBLE else View.GONE
        showTitle = show
    }

    /**
     * A null title hides the title bar and empties its text; any non-null title, even an empty
     * one, shows it.
     */
    private fun setSurveyTitle(surveyTitle: String?) {
        if (surveyTitle != null) {
            setShowTitle(true)
            surveyTitleText.text = surveyTitle
        } else {
            setShowTitle(false)
            surveyTitleText.text = ""
        }
        this.surveyTitle = surveyTitle
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        submissionInProgress = false
        initViewModel()
        // Saved state wins over params, and because onSaveInstanceState copies params into the
        // saved bundle, a recreated modal still sees those keys.
        viewModel.init(savedInstanceState ?: params)
    }

    override fun onSaveInstanceState(): Bundle {
        val state = super.onSaveInstanceState()
        // putAll overwrites base keys that share a name with a params key, so the params values
        // are the ones restored.
        params.let { if (it != null) state.putAll(it) }
        return state
    }

    override fun getLayout() = R.layout.ent_merchandiser_modal_questions
    /**
     * Assigns the loader that initViewModel reads; as a lateinit it must be set before
     * initViewModel runs or access throws UninitializedPropertyAccessException.
     */
    override fun initElements() {
        super.initElements()
        loader = LoaderContainerView(
            findViewById(R.id.rll_ModalQuestionSubmitConfirmContainer),
            findViewById(R.id.ll_ModalQuestionSubmitConfirmQuestionsBody)
        )

        surveyTitleContainer = findViewById(R.id.rll_QuestionsSurveyTitleContainer)
        surveySelectButton = findViewById(R.id.img_QuestionsSurveyTitleSelect)
        surveyTitleText = findViewById(R.id.sct_QuestionsSurveyTitleText)

        surveySelectButton.setColorFilter(
            ContextCompat.getColor(
                surveySelectButton.context,
                R.color.outlet_list_title_color
            )
        )
        surveySelectButton.setImageDrawable(
            VectorDrawableCompat.create(
                surveySelectButton.resources,
                R.drawable.vc_caret_down, null
            )
        )
        // Tapping anywhere on the title bar asks the view model for a survey choice, which comes
        // back through the listAlert observer.
        surveyTitleContainer.setOnClickListener {
            showSurveyOptions()
        }
    }

    private fun initViewModel() {
        // This local loader shadows the field for the rest of the method.
        val loader = loader.getLoader()

        viewModel.surveyData.observe(activity as LifecycleOwner) {
            val res = it.response
            when (it.status) {
                // beforeCreate here also covers creates not started from the preview callback, and
                // the existing loading dialog is retitled rather than opened again.
                StateData.DataStatus.CREATING -> {
                    beforeCreate()
                    updateLoadingDialog(context, "Submitting", "Please wait")
                }

                StateData.DataStatus.CREATED -> {
                    // afterCreate(true) leaves submissionInProgress true, so the clear() reached
                    // while closing does not save the submitted answers as a draft unless drafts
                    // after submission are allowed.
                    afterCreate(true)
                    val response = res!!.data as List<Survey>

                    // Expects a non-empty list; first() throws NoSuchElementException on an empty
                    // one.
                    val survey = response.first()
                    val isOffline = res.isOffline
                    val respondent = survey.respondent
                    (activity as CoroutineScope).launch(Dispatchers.IO) {
                        QuestionObserversHandler(activity)
                            .setLocal(isOffline)
                            .setBeforeSubmit(false)
                            .setPreparingSubmission(false)
                            .triggerQuestionsSubmitEvent(respondent)
                    }

                    hideLoadingDialog()
                    DisplayMessage(
                        activity as Context, "Success",
                        if (!isOffline) "Data has been submitted successfully" else "Data has been saved offline successfully",
                        MessageType.SUCCESS
                    )
                    cleanClose(true, respondent, survey)
                }

                StateData.DataStatus.ERROR -> {
                    val title = res!!.title
                    val message = res.message
                    // A create failure resets the flags and shows a Close dialog; its handler
                    // calls cleanClose(false), which does nothing, so the modal stays open with
                    // the answers in place.
                    if (isCreating) {
                        afterCreate(false)
                        hideLoadingDialog()
                        DisplayModal(
                            activity as Context, title, message, "Close", null,
                            {
                                cleanClose(false)
                            },
                            null
                        )
                        res.throwable?.printStackTrace()
                    } else {
                        // Errors outside a create are treated as load failures and shown inline in
                        // the loader with a retry.
                        loader.showError(
                            title,
                            message,
                            { _ ->
                                load()
                            },
                            true
                        )
                    }
                }

                StateData.DataStatus.LOADING -> {
                    loader!!.hideError()
                    loader.showLoader("Loading $surveyTerm")
                }

                StateData.DataStatus.SUCCESS -> {
                    // A loaded response is handed back to the view model, which sends the survey
                    // and questions out through its other streams.
                    viewModel.init(res!!)
                }

                else -> {}
            }
        }

        viewModel.surveyTitle.observe(activity as LifecycleOwner) {
            setSurveyTitle(it)
        }

        viewModel.canSaveDraftsAfterSubmission.observe(activity as LifecycleOwner) {
            canSaveDraftsAfterSubmission = it
        }
        // Three outcomes: no survey shows a retry error, a survey with no questions shows an error
        // that names it, and otherwise the questions are set and loaded; retries call
        // viewModel.get().
        viewModel.questions.observe(activity as LifecycleOwner) { payload ->
            val survey = payload.survey
            if (survey == null) {
                loader.showError(
                    "0 questions found",
                    "No $surveyTerms found",
                    { viewModel.get() },
                    true,
                    "Retry"
                )
            } else {
                val questions = payload.questions
                setSurvey(survey)
                if (questions.isNotEmpty()) {
                    loader.showSuccess()
                    setQuestions(questions.toArrayList())
                    loadQuestions()
                } else {
                    loader.showError(
                        "0 questions found",
                        "No questions found for $surveyTerm ${survey.name}",
                        { viewModel.get() },
                        true,
                        "Retry"
                    )
                }
            }
        }

        viewModel.validate.observe(activity as LifecycleOwner) {
            val res = it.response
            when (it.status) {
                StateData.DataStatus.ERROR -> {
                    val throwable = res!!.throwable
                    // A SabianException supplies its own title and message, and the response's
                    // title and message are used only where it has none or the throwable is
                    // another type.
                    val e = if (throwable is SabianException) throwable else null
                    val title = e?.title ?: res.title
                    val message = e?.message ?: res.message
                    hideLoadingDialog()
                    DisplayModal(
                        activity as Context,
                        title,
                        message,
                        "Retry",
                        "Cancel",
                        { _ -> },
                        null
                    )
                }

                StateData.DataStatus.LOADING -> {
                    showLoadingDialog(context, "Preparing", "Please wait")
                }

                else -> {}
            }
        }

        // Draft saving is silent: each status is only logged and no dialog is shown.
        viewModel.draftsData.observe(activity as LifecycleOwner) {
            val res = it.response
            when (it.status) {
                StateData.DataStatus.CREATING -> WriteLog("Saving Drafts")
                StateData.DataStatus.CREATED -> WriteLog("Drafts have been saved")
                StateData.DataStatus.ERROR -> {
                    WriteLog("Failed to save drafts : ${res!!.title} : ${res.message}")
                    res.throwable?.printStackTrace()
                }

                else -> {}
            }
        }

        // This error has no retry callback, so it shows "Error" and "Internal Error" when the view
        // model sends no text.
        viewModel.fatalError.observe(activity as LifecycleOwner) {
            loader.showError(
                it.title ?: "Error",
                it.message ?: "Internal Error",
                null,
                true
            )
        }

        viewModel.listAlert.observe(activity as LifecycleOwner) { l ->
            SabianListModal(activity as Context).run {
                setListItems(l.items)
                // The selected item goes back to the payload's own callback, so the view model
                // decides what a selection does.
                setOnListItemSelectedListener { item, _ ->
                    l.onSelected(item)
                }
                setTitle(l.title)
                setEnableSearch(l.allowSearch)
                show()
            }
        }

        viewModel.survey.observe(activity as LifecycleOwner) { value ->
            value?.run {
                setSurvey(this)
                val title = findViewById<SabianCondensedText>(R.id.sct_ModalQuestionSubmitConfirmTitle)
                val product = viewModel._surveyableProduct
                // %s prints a null description as "null"; for example, a survey named Stock and a
                // product described as Shelf A gives "Stock Shelf A".
                val text = String.format("%s %s", this.name, product?.surveyableDescription)
                title.text = text
            }
        }
    }

    private fun cleanClose(
        isSuccess: Boolean = true, respondent: SurveyRespondent? = null,
        survey: Survey? = null
    ) {
        // Only success closes the modal, and it dereferences respondent and survey with !!, so
        // success callers must pass both.
        if (isSuccess) {
            onModalListener?.onQuestionsConfirm(respondent!!, survey!!)
            viewHandler?.hidePreview()
            dismiss()
        }
    }

    /**
     * Puts the handler in editable mode, with neither view-only nor preview set.
     */
    override fun initViewHandler() {
        super.initViewHandler()
        viewHandler?.setIsView(false)
        viewHandler?.setIsPreview(false)
    }

    override fun clear() {
        // The draft is taken from the handler's questions before the base clear runs.
        submitDraft()
        super.clear()
    }

    private fun showSurveyOptions() {
        viewModel.selectSurvey()
    }

    private fun showValidationLoader(message: String = "Validating") {
        // The toast is styled once when created and then reused until hideValidationLoader drops
        // it.
        if (validationLoader == null) {
            val context = activity as Context
            validationLoader = LoadToast(context).also {
                it.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.uwanjani_white_color
                    )
                )
                it.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.uwanjani_theme_color
                    )
                )
                it.setProgressColor(
                    ContextCompat.getColor(
                        context,
                        R.color.uwanjani_theme_color
                    )
                )
            }
        }
        validationLoader?.setText(message)
        validationLoader?.show()
    }

    private fun hideValidationLoader(success: Boolean = true) {
        if (!success) {
            validationLoader?.error()
        } else {
            validationLoader?.success()
        }
        // Dropping the reference means the next showValidationLoader builds a new toast.
        validationLoader = null
    }

    internal fun beforeCreate() {
        isCreating = true
        submissionInProgress = true
    }

    private fun afterCreate(success: Boolean) {
        isCreating = false
        submissionInProgress = success
    }

    /**
     * The respondent passed in is not used; the one submitted comes from the preview callback.
     */
    override fun submitSurvey(respondent: SurveyRespondent) {
        startSubmitSurvey()
    }

    private fun startSubmitSurvey(){
        // Deferred until validation succeeds: the preview is shown, and confirming it marks a
        // create and sends the respondent with the handler's questions to the view model's submit.
        val preview = {
            viewHandler!!.showPreview { respondent, _ ->
                beforeCreate()
                (viewModel as MerchandiserAuditSurveySkuContextViewModel).submitSurvey(respondent, viewHandler!!.getBaseQuestions(), activity.defaultResponseActions)
            }
        }
        // The submit button is disabled while validation runs and enabled again on both success
        // and failure, so it cannot start a second validation meanwhile.
        viewHandler!!.validate(object :
            QuestionViewHandler.ValidationListener {
            override fun onBefore() {
                showValidationLoader()
                submitButton.isEnabled = false
            }

            override fun onSuccess() {
                hideValidationLoader()
                preview.invoke()
                submitButton.isEnabled = true
            }

            override fun onFailed(question: BaseQuestion) {
                hideValidationLoader(false)
                submitButton.isEnabled = true
            }
        })
    }

    private fun proceedWithDetach() {

    }

    // Auto-saves the current answers as a draft unless a submission is active and drafts are not allowed after it
    private fun submitDraft() {
        if (submissionInProgress && !canSaveDraftsAfterSubmission) {
            proceedWithDetach()
            return
        }
        // With no view handler there are no answers to read, so nothing is saved.
        if (viewHandler == null) {
            proceedWithDetach()
            return
        }
        viewModel.submitDraft(viewHandler!!.getBaseQuestions())
        // The toast is shown as soon as the draft request is made; the result arrives later
        // through draftsData and is only logged.
        Toast.makeText(activity as Context, "Auto Saved", Toast.LENGTH_SHORT).show()
    }

    override fun load() {}
}
