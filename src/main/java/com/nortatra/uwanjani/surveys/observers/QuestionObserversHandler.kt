/*
 * Collects submission settings through chained setters and then fires the shared survey actions
 * held by ActionHelpers. Each setter stores one value and returns the handler, so calls can be
 * chained, and the values stay set for every later trigger. triggerQuestionsSubmitEvent copies
 * these fields and the respondent into a submit payload. triggerQuestionsLoadEvent builds a load
 * payload from its arguments alone. The constructor calls ActionHelpers.init() before either
 * trigger can run.
 */
package com.nortatra.uwanjani.surveys.observers

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.nortatra.uwanjani.SabianActivity
import com.nortatra.uwanjani.broadcasters.ActionHelpers
import com.nortatra.uwanjani.broadcasters.ActionSurveyLoad
import com.nortatra.uwanjani.broadcasters.ActionSurveySubmit
import com.nortatra.uwanjani.surveys.models.Survey
import com.nortatra.uwanjani.surveys.models.SurveyQuestion
import com.nortatra.uwanjani.surveys.models.SurveyRespondent
import com.nortatra.uwanjani.surveys.models.questions.BaseQuestion

class QuestionObserversHandler(context: Context) {
    /**
     * Stays null until setSubmissionParams is called, and is handed to the payload even when null.
     */
    private var submissionParams: HashMap<String, String>? = null
    private var isPreparingSubmission = false
    private var isBeforeSubmit = false
    private var proceedAction: (() -> Unit)? = null
    /**
     * Defaults to true, so submit payloads are marked local unless setLocal(false) is called
     * first.
     */
    private var isLocal = true

    var isSuccess = true
    var errorMessage = ""

    private val context: Context
    init {
        ActionHelpers.init()
        this.context = context
    }

    fun setSubmissionParams(submissionParams: HashMap<String, String>): QuestionObserversHandler {
        this.submissionParams = submissionParams
        return this
    }

    fun setPreparingSubmission(preparingSubmission: Boolean): QuestionObserversHandler {
        isPreparingSubmission = preparingSubmission
        return this
    }

    fun setPreparingSubmission(
        preparingSubmission: Boolean,
        assignToObservable: Boolean
    ): QuestionObserversHandler {
        this.setPreparingSubmission(preparingSubmission)
        return this
    }

    fun setBeforeSubmit(beforeSubmit: Boolean): QuestionObserversHandler {
        isBeforeSubmit = beforeSubmit
        return this
    }

    fun setProceedAction(proceedAction: (() -> Unit)?): QuestionObserversHandler {
        this.proceedAction = proceedAction
        return this
    }

    fun setLocal(local: Boolean): QuestionObserversHandler {
        isLocal = local
        return this
    }

    /**
     * Comes from the same ActionHelpers getter that triggerQuestionsSubmitEvent uses to fire the
     * submit action.
     */
    fun getEvent(): ActionSurveySubmit {
        return ActionHelpers.getActionSurveySubmit()
    }

    /**
     * Synchronized on this handler, so two threads cannot run this method on it at once. Every
     * payload starts with canProceed set to true.
     */
    @Synchronized
    fun triggerQuestionsSubmitEvent(respondent: SurveyRespondent?) {
        ActionHelpers.getActionSurveySubmit().trigger(
            ActionSurveySubmit.buildPayload()
                .setContext(context)
                .setBeforeSubmit(isBeforeSubmit)
                .setLocal(isLocal)
                .setPreparingSubmission(isPreparingSubmission)
                .setSubmissionParams(submissionParams)
                .setRespondent(respondent)
                .setProceedAction(proceedAction)
                .setCanProceed(true)
        )
    }

    /**
     * The activity is cast to AppCompatActivity, and a Kotlin as-cast throws ClassCastException if
     * the instance is not one.
     */
    fun triggerQuestionsLoadEvent(
        activity: SabianActivity,
        questions: Array<SurveyQuestion>,
        loadType: Int,
        questionnaireID: Long,
        baseQuestions: ArrayList<BaseQuestion>,
        respondentQuestion: SurveyQuestion? = null,
        intent: Intent? = null
    ) {
        // The Survey carries only its ID. The ID is passed again through toInt(), which keeps only
        // the low 32 bits, so 4294967297L becomes 1.
        val survey: Survey = Survey()
        survey.ID = questionnaireID
        ActionHelpers.getActionSurveyLoad().trigger(
            ActionSurveyLoad.buildPayload().setContext(context)
                .setActivity(activity as AppCompatActivity)
                .setLoadType(loadType)
                .setStartIntent(intent)
                .setCanProceed(true)
                .setLoadedSurveyID(questionnaireID.toInt())
                .setSurvey(survey)
                .setLoadedQuestions(questions)
                .setLoadedRespondentQuestion(
                    respondentQuestion
                )
                .setLoadedQuestionViews(baseQuestions)
        )
    }
}
