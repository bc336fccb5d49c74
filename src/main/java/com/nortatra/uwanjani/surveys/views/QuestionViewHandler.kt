/*
 * Turns survey question records into rendered question views, checks their answers, and shows the
 * answers in a confirmation modal. load sorts the incoming SurveyQuestion records and wraps each
 * one in a BaseQuestion from QuestionTypes. It then inflates a template view around each rendered
 * question and binds them all, firing the observer load event with stages 1, 2 and 3 along the
 * way. validate walks the questions on the IO dispatcher, stops at the first one without a valid
 * answer, and reports the result back on Main. QuestionsPreview copies the current question list,
 * fills in answer values and a SurveyRespondent, and hands both to a SurveyQuestionsModal whose
 * confirm callback goes to the caller.
 */
package com.nortatra.uwanjani.surveys.views

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.SabianActivity
import com.nortatra.uwanjani.structures.SabianUser
import com.nortatra.uwanjani.surveys.helpers.UniqueAnswersHelper
import com.nortatra.uwanjani.surveys.models.Survey
import com.nortatra.uwanjani.surveys.models.SurveyQuestion
import com.nortatra.uwanjani.surveys.models.SurveyQuestionView
import com.nortatra.uwanjani.surveys.models.SurveyRespondent
import com.nortatra.uwanjani.surveys.models.questions.BaseQuestion
import com.nortatra.uwanjani.surveys.models.questions.QuestionTypes
import com.nortatra.uwanjani.surveys.models.questions.SubQuestion
import com.nortatra.uwanjani.surveys.models.questions.utilities.BaseQuestionHolder
import com.nortatra.uwanjani.surveys.observers.QuestionObserversHandler
import com.nortatra.uwanjani.surveys.utilities.RespondentBuilder
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * The scope's context is only Dispatchers.Main with no Job, so nothing in this class cancels the
 * coroutines it launches.
 */
open class QuestionViewHandler(surveyView: ISurveyView) : CoroutineScope {
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main
    
    private var isOffline: Boolean = false
    private var isView = false
    private var isPreview = false
    var dismissAfterConfirm = false
    private var preview: QuestionsPreview? = null
    private var respondentQuestion: SurveyQuestion? = null
    
    /**
     * These are protected vars, so subclasses can replace them; validate and the preview's cancel
     * handler launch on them.
     */
    protected var ioDispatcher:CoroutineDispatcher = Dispatchers.IO
    protected var defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
    
    /**
     * Holds the message of the last question that failed validate; it is written from the Default
     * dispatcher.
     */
    internal var errorMessage:String = ""
    
    /**
     * Keyed by the question's index in baseQuestions at render time. Because numbers start at
     * baseQuestions.size + 1, getNumber() - 1 gives the same key: with 3 questions already loaded,
     * the next question gets number 4, list index 3 and key 3.
     */
    internal var mappedViews = LinkedHashMap<Int, SurveyQuestionView>()

    /**
     * Counter for negative local IDs; load resets it to -1 and nextLocalID decrements before
     * returning, so the first question gets -2, the next -3.
     */
    private var localQuestionsID: Long = -1

    private var baseQuestions = arrayListOf<BaseQuestion>()

    /**
     * Insertion-ordered map that renderItems uses to skip questions that already have views, so a
     * load without refresh only renders the new ones.
     */
    private var bindHolders = LinkedHashMap<BaseQuestion, BaseQuestionHolder>()
    
    private var outletID: Long = -1
    
    /**
     * checkNotNull throws IllegalStateException once the weakly held activity has been collected.
     */
    private val activity: SabianActivity get() = checkNotNull(activityReference.get())
    private val activityReference:WeakReference<SabianActivity>
    
    private lateinit var questionsContainer: LinearLayout
                                             
    internal lateinit var scrollView: ScrollView
                                      
    private lateinit var survey: Survey
    
    private var currentUser: SabianUser? = null
    private var showMedia = false
                            
    private lateinit var observerHandler: QuestionObserversHandler
                                          
    
    
    /**
     * The activity must still be alive here, because observerHandler is built from it;
     * QuestionTypes.init() runs before any control type lookup in loadQuestions.
     */
    init {
        ioDispatcher = Dispatchers.IO
        defaultDispatcher = Dispatchers.Default
        errorMessage = ""
        mappedViews = LinkedHashMap()
        localQuestionsID = -1
        baseQuestions = arrayListOf()
        bindHolders = LinkedHashMap()
        outletID = -1
        
        activityReference = WeakReference(surveyView.getParentActivity())
        questionsContainer = surveyView.getQuestionContainer()
        scrollView = surveyView.scrollView
        survey = surveyView.getSurvey()
        outletID = surveyView.getOutletID()
        currentUser = surveyView.getUser()
        showMedia = false
        outletID = surveyView.getOutletID()
        baseQuestions = arrayListOf()
        bindHolders = LinkedHashMap()
        mappedViews = LinkedHashMap()
        observerHandler = QuestionObserversHandler(activity)
        QuestionTypes.init()
    }
    
    /**
     * Returns the live list rather than a copy; loadQuestions appends to whichever list was last
     * set.
     */
    fun getBaseQuestions():ArrayList<BaseQuestion>{
        return this.baseQuestions
    }
    
    fun setBaseQuestions(baseQuestions: ArrayList<BaseQuestion>){
        this.baseQuestions = baseQuestions
    }
    
    
    private val nextLocalID: Int
        get() {
            localQuestionsID -= 1
            return localQuestionsID.toInt()
        }
    
    /**
     * These flags are read when loadQuestions and setDefaultSettings run, so they only affect
     * questions loaded after they are set.
     */
    fun setOffline(isOffline: Boolean) {
        this.isOffline = isOffline
    }
    
    fun setIsView(isView: Boolean) {
        this.isView = isView
    }

    
    fun setIsPreview(isPreview: Boolean) {
        this.isPreview = isPreview
    }

    fun setShowMedia(showMedia: Boolean) {
        this.showMedia = showMedia
    }

    
    /**
     * Create the base questions for the given survey questions
     * @param theQuestions Array<SurveyQuestion>
     */
    private fun loadQuestions(theQuestions: Array<SurveyQuestion>) {
        
        // Copying into an ArrayList lets the respondent, photo and audio helpers add entries
        // without changing the caller's array.
        val surveyQuestions = theQuestions.toCollection(ArrayList())
        
        // Online, the respondent question comes from Survey.addRespondentQuestion on the working
        // list; offline, it is the first input question flagged isRespondent, or null if there is
        // none.
        if (survey.showRespondent && !isOffline) {
            respondentQuestion = Survey.addRespondentQuestion(surveyQuestions, survey.ID)
        } else if (survey.showRespondent && isOffline) {
            respondentQuestion = theQuestions.firstOrNull { it.isRespondent }
        }
        
        // Numbering continues after the questions already held, which keeps the getNumber() - 1
        // lookup in validate aligned with mappedViews.
        var index = baseQuestions.size + 1
        
        // Sorts by number and then by title, e.g. (1,"B"), (2,"C"), (1,"A") becomes (1,"A"),
        // (1,"B"), (2,"C").
        surveyQuestions.sortWith { first: SurveyQuestion, second: SurveyQuestion ->
            when {
                first.number == second.number -> {
                    first.title.compareTo(second.title)
                }
                else                     -> {
                    first.number - second.number
                }
            }
        }
        
        val questionsParams: Array<SurveyQuestion> = surveyQuestions.toTypedArray()
        
        // Stage 1 fires with the sorted list before the media questions are added and before this
        // load's BaseQuestions exist.
        observerHandler.triggerQuestionsLoadEvent(
            activity,
            questionsParams,
            1,
            survey.ID,
            baseQuestions,
            respondentQuestion,
            activity.intent
        )
        
        // The photo and audio questions are added after sorting, so they are neither reordered nor
        // included in the stage 1 parameters.
        if (!isOffline && showMedia) {
            Survey.addPhotoQuestion(surveyQuestions, survey.ID)
            Survey.addAudioQuestion(surveyQuestions, survey.ID)
        }
        
        // An unknown ControlType makes getControlType throw; the question is logged and skipped.
        // Its local ID is already used up, but index is not incremented, so the numbers stay
        // without gaps.
        for (question in surveyQuestions) {
            question.setLocalID(nextLocalID)
            val controlType: BaseQuestion = try {
                QuestionTypes.getControlType(question.ControlType)
            } catch (e: IllegalArgumentException) {
                SabianUtilities.WriteLog("SurveyQuestions : Failed to load question " + question.ControlType + " " + e.message)
                continue
            }
            val builder = controlType.with(survey).with(outletID)
            var baseQuestion: BaseQuestion = builder.create(activity, question)
            setDefaultSettings(baseQuestion, question, index)
            baseQuestions.add(baseQuestion)
            ++index
        }
    }
    
    
    /**
     * Rendering must come first, because bindItems only iterates the holders that renderItems
     * stores.
     */
    private fun drawItems() {
        renderItems()
        bindItems()
    }
    
    /**
     * Synchronized on this handler instance, as is bindItems.
     */
    @Synchronized
    private fun renderItems() {
        for ((i, baseQuestion) in baseQuestions.withIndex()) {
            if (bindHolders.containsKey(baseQuestion)) continue
            baseQuestion.setViews(mappedViews)
            // Each question's view is wrapped in the template layout, which is inflated with a
            // null parent and added to questionsContainer. The wrapper's view id and its
            // mappedViews key are both i, the question's index in baseQuestions.
            val holder = baseQuestion.render(questionsContainer, -1)
            bindHolders[baseQuestion] = holder
            val itemView = holder.itemView

            val view = LayoutInflater.from(activity).inflate(
                R.layout.layout_template_question,
                null,
                false
            )

            val questionViewContainer = view.findViewById<ViewGroup>(R.id.ll_QuestionViewContainer)
            questionViewContainer.addView(itemView)

            view.id = i
            val container = SurveyQuestionView(view, baseQuestion)
            mappedViews[i] = container
            questionsContainer.addView(view)

        }
    }
    
    @Synchronized
    private fun bindItems() {
        // Every holder is bound again in insertion order, including those bound by earlier loads;
        // i is the position in bindHolders.
        for ((i, baseQuestion) in bindHolders.toList().withIndex()) {
            val theQuestion = baseQuestion.first.getQuestion()
            baseQuestion.first.bind(baseQuestion.second, theQuestion, i)
            val onLoadedListener = baseQuestion.first.getOnQuestionsLoadedListener()
            // The question's loaded listener, if it has one, gets the container right after that
            // question is bound.
            onLoadedListener?.onLoaded(questionsContainer)
        }
    }
    
    /**
     * Apply a specific set of settings to the base question object
     * @param baseQuestion BaseQuestion
     * @param question SurveyQuestion
     * @param position Int position
     */
    protected open fun setDefaultSettings(baseQuestion: BaseQuestion, question: SurveyQuestion, position: Int) {
        // The question ID is ControlID when it is non-zero and QuestionID otherwise; the user ID
        // is an empty string when there is no current user.
        baseQuestion
            .setQuestions(baseQuestions)
            .setNumber(position)
            .setIsView(isView)
            .setIsPreview(isPreview)
            .setQuestionID(if (question.ControlID != 0L) question.ControlID else question.QuestionID)
            .setUserID(currentUser?.UserID?.toString() ?: "")
            .setHasRespondent(survey.showRespondent)
    }
    
    /**
     * Load, draw and bind the questions
     * @param questions Array<SurveyQuestion>
     * @param refresh Boolean should clear the current questions and views before loading
     */
    fun load(questions: Array<SurveyQuestion>, refresh: Boolean = false) {
        
        // Without refresh, the existing views and questions are kept and the new ones are appended
        // after them.
        if (refresh) {
            questionsContainer.removeAllViews()
            baseQuestions.clear()
            bindHolders.clear()
            mappedViews.clear()
        }
        
        // Resetting here means a second load without refresh hands out -2, -3 and so on again.
        localQuestionsID = -1
        loadQuestions(questions)
        // Stage 2 fires after the BaseQuestions are built and stage 3 after they are drawn and
        // bound; both pass the caller's unsorted array.
        observerHandler.triggerQuestionsLoadEvent(
            activity,
            questions,
            2,
            survey.ID,
            baseQuestions,
            respondentQuestion,
            activity.intent
        )
        drawItems()
        observerHandler.triggerQuestionsLoadEvent(
            activity,
            questions,
            3,
            survey.ID,
            baseQuestions,
            respondentQuestion,
            activity.intent
        )
    }
    
    fun refresh(questions: Array<SurveyQuestion>) {
        load(questions, true)
    }
    
    /**
     * Validate the questions
     * @param onValidationListener ValidationListener
     */
    fun validate(onValidationListener: ValidationListener) {
        // onBefore runs synchronously on the calling thread; onSuccess and onFailed are later
        // posted to Main.
        onValidationListener.onBefore()

        var failedBaseQuestion: BaseQuestion? = null
        // Each question up to and including the first failing one is marked non-draft and local
        // and has its error hidden on Main; questions after the failure are not touched.
        val validationJob = launch(ioDispatcher) {
            UniqueAnswersHelper.init(activity, true)

            for (baseQuestion in baseQuestions) {
                baseQuestion.setDraft(false).setLocal(true)

                launch(Dispatchers.Main) {
                    baseQuestion.hideErrorMessage()
                }

                // stop at the first question without a valid answer
                if (baseQuestion.canBeValidated() && !baseQuestion.hasValidAnswer()) {
                    failedBaseQuestion = baseQuestion
                    break
                }
            }
        }

        // Joining the validation job before reading failedBaseQuestion makes sure the loop has
        // finished writing it.
        launch(defaultDispatcher) {
            validationJob.join()

            failedBaseQuestion?.let {
                launch(Dispatchers.Main) {
                    it.showErrorMessage()

                    // The scroll is posted so it runs after pending layout, moving to the top of
                    // the failed question's template wrapper.
                    mappedViews[it.getNumber()-1]?.let { view ->
                        scrollView.post(Runnable { scrollView.smoothScrollTo(0, view.view.top) } )
                    }

                    onValidationListener.onFailed(it)
                }

                // This is set on the Default dispatcher, so it may happen before the Main block
                // above runs.
                errorMessage = it.getErrorMessage()

            } ?: launch(Dispatchers.Main) {
                onValidationListener.onSuccess()
            }
        }
    }

    fun showPreview(onSubmitAction: ((SurveyRespondent, Survey) -> Unit)? = null ) {
        // The earlier preview is dropped without calling hide, so any modal it opened is left to
        // itself.
        if (preview != null) {
            preview = null
        }
        preview = QuestionsPreview()
        preview?.onConfirmedAction = onSubmitAction
        preview?.show()
    }
    
    fun hidePreview() {
        preview?.hide()
    }
    
    private fun getRespondentName(): String {
        return RespondentBuilder(activity.applicationContext, baseQuestions)
            .withSurvey(survey)
            .withOutletID(outletID)
            .getRespondentName()
    }
    
    // QUESTIONS PREVIEW -----------------------------------------------------------------------------------------------------------------------------------
    inner class QuestionsPreview {
        private var previewRespondent: SurveyRespondent? = null

        private var modal: SurveyQuestionsModal? = null
        var previewBaseQuestions: ArrayList<BaseQuestion> = arrayListOf()
        var onConfirmedAction:((SurveyRespondent, Survey) -> Unit)? = null

        private var previewQuestions: ArrayList<SurveyQuestion>
        
        /**
         * The list is a shallow copy: the BaseQuestion objects are shared, so the preview flags
         * set here also change the live form.
         */
        init {
            previewBaseQuestions = arrayListOf()
            previewBaseQuestions.addAll(baseQuestions)
            previewQuestions = arrayListOf()
        }

        /**
         * The respondent name comes from RespondentBuilder over the live baseQuestions; the user
         * ID is an empty string when there is no user.
         */
        private fun prepareRespondent() {
            previewRespondent = SurveyRespondent()
            previewRespondent?.setName(getRespondentName())
            previewRespondent?.setQuestionnaireID("${survey.ID}")
            previewRespondent?.setQuestionnaireName(survey.name)
            previewRespondent?.setUserID(
                if (currentUser?.UserID != null) currentUser?.UserID.toString()
                else ""
            )
            previewRespondent?.setOutletID(outletID)
        }

        // load questions for preview
        private fun prepareQuestionsForPreview() {
            // Every question is switched to preview mode and builds its answer before the checks
            // below, so even skipped questions are changed.
            previewBaseQuestions.forEach { baseQuestion ->
                baseQuestion.setLocal(isOffline).setDraft(false)
                baseQuestion.setIsPreview(true)
                baseQuestion.buildSurveyAnswer()
                
                // Skipped questions and media questions without media IDs are left out of the
                // preview list.
                if (baseQuestion.isSkipped) return@forEach
                if (baseQuestion.isMedia() && baseQuestion.getQuestion().response.mediaIDS == null) return@forEach
                
                // AnswerValue is set to the response's answer, or an empty string when there is no
                // response; sub-questions get the same treatment.
                baseQuestion.getQuestion().AnswerValue =
                    if (baseQuestion.getQuestion().response != null) baseQuestion.getQuestion().response.answer else ""
                
                if (baseQuestion is SubQuestion && baseQuestion.subQuestions != null && baseQuestion.subQuestions.size > 0) {
                    baseQuestion.subQuestions.forEach {
                        it.getQuestion().AnswerValue = if (it.getQuestion().response != null) it.getQuestion().response.answer else ""
                    }
                }
                
                previewQuestions.add(baseQuestion.getQuestion())
            }
        }

        /**
         * The questions are prepared before the respondent so that the questions list is ready to
         * attach to it.
         */
        fun show() {
            prepareQuestionsForPreview()
            prepareRespondent()

            previewRespondent?.questions = previewQuestions

            if (modal != null) {
                modal = null
            }
            
            modal = SurveyQuestionsModal(activity, checkNotNull(previewRespondent), survey)
            val dialogRef = checkNotNull(modal)
            // dismissAfterConfirm is read when show runs, so changing it later does not affect an
            // open modal.
            dialogRef.setButtonText(activity.getString(R.string.suvey_modal_confirm_button))
            dialogRef.setDismissAfterConfirm(dismissAfterConfirm)
            dialogRef.setOnModalListener(object : SurveyQuestionsModal.OnModalListener {
                // Leaving preview mode happens on the IO dispatcher, so it may finish after the
                // modal has closed.
                override fun onModalCancel() {
                    launch(ioDispatcher) {
                        for (baseQuestion in previewBaseQuestions) {
                            baseQuestion.setIsPreview(false)
                        }
                    }
                }
                
                override fun onModalOpen() {
                
                }
                
                // Forwards the modal's respondent and survey to the action passed into
                // showPreview, if there is one.
                override fun onQuestionsConfirm(respondent: SurveyRespondent, survey: Survey) {
                    this@QuestionsPreview.onConfirmedAction?.invoke(respondent, survey)
                }
            })
            
            // Touching outside the modal or pressing back does not dismiss it, so it closes only
            // through its own controls or hide.
            dialogRef.setCanceledOnTouchOutside(false)
            dialogRef.setCancelable(false)
            dialogRef.show()
        }

        fun hide() {
            modal?.hide()
        }
    }

    /**
     * validate calls onBefore first, then exactly one of onSuccess or onFailed.
     */
    interface ValidationListener {
        fun onBefore()
        fun onSuccess()
        fun onFailed(question: BaseQuestion)
    }
}
