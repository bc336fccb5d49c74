/*
 * Runs in one of two modes, chosen by how it is made. With a respondent, load draws that
 * respondent's saved answers in onCreate, and submit confirms them to the listener directly. With
 * only an outlet ID, callers set a survey and questions and, once the dialog has been created,
 * call loadQuestions. A QuestionViewHandler then draws them into the container; submit validates
 * through it and shows its preview before confirming. onStop drops the handler and the drawn
 * questions, so after reopening in this mode loadQuestions has to run again.
 */
package com.nortatra.uwanjani.surveys.views

import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.SabianActivity
import com.nortatra.uwanjani.helpers.NortatraHelper
import com.nortatra.uwanjani.structures.SabianUser
import com.nortatra.uwanjani.surveys.models.Survey
import com.nortatra.uwanjani.surveys.models.SurveyQuestion
import com.nortatra.uwanjani.surveys.models.SurveyRespondent

/**
 * A dialog with a survey's questions. Made with a respondent, it shows that respondent's answers
 * for confirmation; made with an outlet, it draws the survey's questions to be answered, validates
 * them and has them confirmed before they are handed to the listener.
 */
open class SurveyQuestionsModal(
    protected val activity: SabianActivity,
    private val outletID: Long
) : Dialog(activity), ISurveyView {

    /**
     * When non-null, the dialog is in review mode; both the submit button and clear() check it.
     */
    private var respondent: SurveyRespondent? = null
    private var survey: Survey? = null
    private var questions: ArrayList<SurveyQuestion> = arrayListOf()
    private var buttonText: String? = null
    /**
     * Applies to both modes and is copied onto each new view handler.
     */
    private var dismissAfterConfirm = true

    protected var onModalListener: OnModalListener? = null
        /**
         * Renamed so the generated setter does not clash with the setOnModalListener function
         * below, which has the same JVM signature.
         */
        @JvmName("assignOnModalListener") set
    protected var viewHandler: QuestionViewHandler? = null

    protected lateinit var submitButton: Button
    private lateinit var cancelButton: Button
    private lateinit var questionsContainer: LinearLayout
    override lateinit var scrollView: ScrollView

    /**
     * The outlet ID is taken from the respondent.
     */
    constructor(activity: SabianActivity, respondent: SurveyRespondent, survey: Survey) :
            this(activity, respondent.outletID) {
        this.respondent = respondent
        this.survey = survey
    }

    protected open fun getLayout(): Int = R.layout.modal_question_submit_confirm

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come before any content is set, so it runs ahead of super.onCreate and
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(getLayout())
        // Stretches the dialog to fill the screen.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        initElements()
        load()
    }

    protected open fun initElements() {
        questionsContainer = findViewById(R.id.ll_ModalQuestionSubmitConfirmQuestionsBody)
        // Needs questionsContainer, so the container must be assigned first.
        scrollView = findScrollView()
        submitButton = findViewById(R.id.btn_ModalQuestionSubmitConfirmSubmit)
        cancelButton = findViewById(R.id.btn_ModalQuestionSubmitConfirmCancel)
        // Applies text given through setButtonText before the dialog was created.
        buttonText?.let { submitButton.text = it }
        // Review mode confirms the stored answers right away. Otherwise the answers are validated
        // first.
        submitButton.setOnClickListener {
            val answered = respondent
            if (answered != null && survey != null) {
                onModalListener?.onQuestionsConfirm(answered, survey!!)
                if (dismissAfterConfirm) dismiss()
            } else submitSurvey(SurveyRespondent())
        }
        cancelButton.setOnClickListener {
            onModalListener?.onModalCancel()
            dismiss()
        }
    }

    private fun findScrollView(): ScrollView {
        // Walks up from the container to its nearest ScrollView. The layout must nest the
        // container inside one, or the cast fails.
        var parent = questionsContainer.parent
        while (parent != null && parent !is ScrollView) parent = parent.parent
        return parent as ScrollView
    }

    /**
     * Shows the respondent's answers when made with one; subclasses load their own questions.
     */
    open fun load() {
        // Does nothing without a respondent. Each answer is drawn as a title line then a value
        // line, with an empty line for a null value.
        val answers = respondent?.questions ?: return
        findViewById<TextView>(R.id.sct_ModalQuestionSubmitConfirmTitle)?.text = survey?.name
        questionsContainer.removeAllViews()
        for (question in answers) {
            questionsContainer.addView(TextView(context).apply { text = question.title })
            questionsContainer.addView(TextView(context).apply { text = question.AnswerValue ?: "" })
        }
    }

    override fun onStart() {
        super.onStart()
        // Fires every time the dialog is shown, not only the first time.
        onModalListener?.onModalOpen()
    }

    override fun onStop() {
        super.onStop()
        clear()
    }

    /**
     * Drops the drawn questions once the dialog closes.
     */
    open fun clear() {
        // The guard covers a stop before onCreate ran. Review answers are kept because load only
        // runs in onCreate and would not redraw them.
        if (::questionsContainer.isInitialized && respondent == null) questionsContainer.removeAllViews()
        viewHandler = null
    }

    fun setSurvey(survey: Survey) {
        this.survey = survey
    }

    fun setQuestions(questions: ArrayList<SurveyQuestion>) {
        this.questions = questions
    }

    protected open fun initViewHandler() {
        viewHandler = QuestionViewHandler(this)
        viewHandler?.dismissAfterConfirm = dismissAfterConfirm
    }

    /**
     * Draws the questions set by setQuestions for the survey set by setSurvey.
     */
    fun loadQuestions() {
        // A new handler each call, so earlier handler state is not reused.
        initViewHandler()
        viewHandler?.load(questions.toTypedArray(), true)
    }

    /**
     * Validates the answers, then shows them for confirmation; a confirmation goes to the listener.
     */
    protected open fun submitSurvey(respondent: SurveyRespondent) {
        // Without a handler (loadQuestions not called, or cleared by onStop) a tap does nothing.
        val handler = viewHandler ?: return
        handler.validate(object : QuestionViewHandler.ValidationListener {
            override fun onBefore() {
                // Disabled while validation runs so it cannot be submitted twice; success and
                // failure both turn it back on.
                submitButton.isEnabled = false
            }

            override fun onSuccess() {
                submitButton.isEnabled = true
                handler.showPreview { answered, survey ->
                    onModalListener?.onQuestionsConfirm(answered, survey)
                    if (dismissAfterConfirm) dismiss()
                }
            }

            override fun onFailed(question: com.nortatra.uwanjani.surveys.models.questions.BaseQuestion) {
                submitButton.isEnabled = true
            }
        })
    }

    fun setButtonText(text: String) {
        buttonText = text
        // After creation the button is updated at once; before it, initElements applies the text.
        if (::submitButton.isInitialized) submitButton.text = text
    }

    fun setDismissAfterConfirm(dismissAfterConfirm: Boolean) {
        this.dismissAfterConfirm = dismissAfterConfirm
    }

    fun setOnModalListener(listener: OnModalListener?) {
        onModalListener = listener
    }

    override fun getParentActivity(): SabianActivity = activity

    override fun getQuestionContainer(): LinearLayout = questionsContainer

    /**
     * Throws IllegalStateException if no survey was given.
     */
    override fun getSurvey(): Survey = checkNotNull(survey)

    override fun getOutletID(): Long = outletID

    override fun getUser(): SabianUser? = NortatraHelper.getCurrentUser()

    /**
     * Only onQuestionsConfirm has to be implemented; the other two callbacks do nothing by
     * default.
     */
    interface OnModalListener {
        fun onModalOpen() {}

        fun onModalCancel() {}

        fun onQuestionsConfirm(respondent: SurveyRespondent, survey: Survey)
    }
}
