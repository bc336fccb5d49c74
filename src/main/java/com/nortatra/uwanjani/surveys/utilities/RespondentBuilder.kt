/*
 * Assembles a SurveyRespondent record from a list of answered questions, together with survey,
 * outlet, user, device and location data. Callers chain the configuration methods and then call
 * create, which reads the lateinit questionnaireName, so withSurvey must run first. create stamps
 * every question with the respondent's DBID and mode flags, has each build its answer or media,
 * and then sorts the results into plain responses, separate media entries and the full question
 * list. Offline, media are rebuilt from their IDs. Online, sub-question media go through a
 * SurveyMediaMapper that is created lazily and reused for later calls.
 */
package com.nortatra.uwanjani.surveys.utilities

import android.content.Context

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.helpers.NortatraHelper
import com.nortatra.uwanjani.helpers.NortatraLocationHelper
import com.nortatra.uwanjani.helpers.NortatraSystem
import com.nortatra.uwanjani.structures.SabianUser
import com.nortatra.uwanjani.surveys.models.Survey
import com.nortatra.uwanjani.surveys.models.SurveyQuestion
import com.nortatra.uwanjani.surveys.models.SurveyRespondent
import com.nortatra.uwanjani.surveys.models.SurveyResponse
import com.nortatra.uwanjani.surveys.models.SurveyResponseMedia
import com.nortatra.uwanjani.surveys.models.questions.BaseQuestion
import com.nortatra.uwanjani.surveys.models.questions.SubQuestion
import com.nortatra.uwanjani.surveys.models.questions.loopQuestion.LoopCollectionResult
import com.nortatra.uwanjani.surveys.models.questions.loopQuestion.LoopQuestion
import com.nortatra.uwanjani.surveys.models.questions.utilities.SubQuestionResponse
import com.nortatra.uwanjaniE.modules.merchandisers.offline.SurveyMediaMapper

/**
 * The current user is read once, at construction. create dereferences it with !!, so a user must
 * already be available when the builder is created.
 */
class RespondentBuilder(private val context: Context, questions: List<BaseQuestion>) {
    /**
     * create copies this list before iterating, but the question objects themselves are shared and
     * get mutated during the build.
     */
    private var baseQuestions: List<BaseQuestion> = arrayListOf()
    private lateinit var questionnaireName: String
    /**
     * -1 remains when withSurvey or withOutletID is never called; create writes the ID as the
     * string "-1".
     */
    private var questionnaireID: Long = -1
    private var outletID: Long = -1
    private var isDraft = false
    private var isOffline = false
    /**
     * When this is false, media are split out exactly as in offline mode.
     */
    private var attachMediaToQuestions = true
    /**
     * Set only as a side effect of getRespondentName.
     */
    private var respondentQuestion: SurveyQuestion? = null
    private var showRespondent = false
    private var currentUser: SabianUser? = null
    private var extras = hashMapOf<String, String>()
    /**
     * Stays null until initMediaWrapper first runs.
     */
    private var subQuestionMediaWrapper: SurveyMediaMapper? = null

    init {
        this.baseQuestions = questions
        NortatraHelper.init(context)
        this.currentUser = NortatraHelper.getCurrentUser()
    }

    private fun isOnline(): Boolean {
        return !this.isOffline
    }


    fun withSurvey(survey: Survey): RespondentBuilder {
        this.questionnaireID = survey.ID
        this.questionnaireName = survey.name
        this.showRespondent = survey.showRespondent
        return this
    }

    fun withOutletID(outletID: Long): RespondentBuilder {
        this.outletID = outletID
        return this
    }

    fun asOffline(isOffline: Boolean): RespondentBuilder {
        this.isOffline = isOffline
        return this
    }

    fun withExtras(extras: HashMap<String, String>): RespondentBuilder {
        return this
    }

    fun setExtras(extras: HashMap<String, String>): RespondentBuilder {
        this.extras = extras
        return this
    }

    fun asDraft(isDraft: Boolean): RespondentBuilder {
        this.isDraft = isDraft
        return this
    }

    /**
     * Returns an empty string unless the survey shows respondents and some question is flagged
     * isRespondent. The first flagged question wins, and a null answer gives an empty string.
     */
    fun getRespondentName(): String {
        var respondentName = ""
        if (this.showRespondent && this.baseQuestions.isNotEmpty()) {
            //get respondentquestion name
            baseQuestions.firstOrNull { it.question?.isRespondent == true }?.let { respondentQuestion ->
                this.respondentQuestion = respondentQuestion.question
                respondentName = respondentQuestion.answer ?: ""

            }
        }
        return respondentName
    }

    /**
     * Synchronized, so concurrent create calls on one builder run one after another.
     */
    @Synchronized
    fun create(): SurveyRespondent {
        val baseQuestions = ArrayList<BaseQuestion>()
        baseQuestions.addAll(this.baseQuestions)
        val surveyRespondent = SurveyRespondent()
        surveyRespondent.RespondentID = ""
        surveyRespondent.name = getRespondentName()
        surveyRespondent.QuestionnaireID = this.questionnaireID.toString()
        surveyRespondent.QuestionnaireName = this.questionnaireName
        surveyRespondent.date = NortatraSystem.getCurrentDateString()
        surveyRespondent.deviceID = NortatraSystem.getDeviceID(context)
        surveyRespondent.UserID = currentUser!!.UserID.toString()
        surveyRespondent.companyID = currentUser!!.companyID.toString()
        surveyRespondent.outletID = this.outletID
        surveyRespondent.DBID = SabianUtilities.GetCurrentTimestamp()

        val coordinates: Map<String, Double>? =
            NortatraLocationHelper.getCurrentCoordinates(context.applicationContext)
        // Both coordinates default to "0.0" when the helper returns null. If the map is returned
        // but lacks either key, the !! below throws.
        var latitude = 0.0.toString()
        var longitude = 0.0.toString()

        coordinates?.let { coordinate ->
            latitude = coordinate["latitude"]!!.toString()
            longitude = coordinate["longitude"]!!.toString()
        }


        surveyRespondent.latitude = latitude
        surveyRespondent.longitude = longitude
        // -1 when the user has no current route.
        surveyRespondent.regionID = this.currentUser?.currentRoute?.ID ?: -1L

        val responses = ArrayList<SurveyResponse>()
        val questions = ArrayList<SurveyQuestion>()

        val responseMedia = ArrayList<SurveyResponseMedia>()
        // This pass must finish before the build pass, so every question carries the shared DBID
        // and the draft/offline flags before it builds its answer.
        baseQuestions.forEach { baseQuestion: BaseQuestion ->
            baseQuestion.setLocal(this.isOffline)
            baseQuestion.setDraft(this.isDraft)
            baseQuestion.setUserID(this.currentUser!!.UserID.toString())
            baseQuestion.setIsPreview(false)
            baseQuestion.question?.let { question->
                question.apply {
                    this.DBID = surveyRespondent.DBID
                }
            }
        }


        var attachMediaToResponses = false


        // offline responses carry their media as separate response media
        if (!attachMediaToQuestions || this.isOffline) {
            attachMediaToResponses = true
        }

        baseQuestions.forEach { baseQuestion: BaseQuestion ->
            if (baseQuestion.isMedia()) {
                baseQuestion.buildSurveyMedia()
            } else {
                baseQuestion.buildSurveyAnswer()
            }

            var subMedia: List<SurveyResponseMedia>? = null

            // In split mode, sub-question media are collected here for the media list. Otherwise
            // the mapper binds them onto the parent question.
            if (baseQuestion is SubQuestion) {
                if (attachMediaToResponses) {
                    subMedia = buildSubQuestionMedia(baseQuestion)
                } else {
                    bindSubQuestionMedia(baseQuestion)
                    subMedia = null
                }
            }

            // Read after the build calls, so the response reflects the freshly built answer.
            val response = baseQuestion.question.response
            response.companyID = surveyRespondent.companyID
            response.UserID = surveyRespondent.UserID

            // In split mode, a media question contributes only media entries and no entry in
            // responses.
            if (baseQuestion.isMedia() && attachMediaToResponses) {
                responseMedia.addAll(this.buildMediaResponse(response))
            } else {
                //add response to responses array
                responses.add(response)
            }

            if (subMedia?.isNotEmpty() == true) {
                responseMedia.addAll(subMedia)
            }
            // Every question is added, whatever branch its response took.
            questions.add(baseQuestion.question)
        }


        surveyRespondent.surveys = responses
        surveyRespondent.media = responseMedia
        surveyRespondent.questions = questions

        return surveyRespondent

    }

    private fun bindSubQuestionMedia(baseQuestion: SubQuestion) {
        initMediaWrapper()
        subQuestionMediaWrapper?.mapTo(baseQuestion.question!!)
    }

    /**
     * A loop question walks each collection result and takes every sub-response that has media.
     * Any other sub-question takes its media-type children whose response is a SurveyResponse. All
     * collected entries are then tagged with the parent question.
     */
    private fun buildSubQuestionMedia(baseQuestion: SubQuestion): ArrayList<SurveyResponseMedia> {
        val subMedia = ArrayList<SurveyResponseMedia>()


        var isFromLoopQuestion = false

        if (baseQuestion is LoopQuestion) {
            isFromLoopQuestion = true
            val loopCollectionResults: ArrayList<LoopCollectionResult> =
                baseQuestion.loopCollectionResults
            // An empty loop returns early, skipping the tagging and mapper steps below.
            if (loopCollectionResults.isEmpty()) {
                return subMedia
            }

            loopCollectionResults.forEach { loopCollectionResult ->
                val resultList = loopCollectionResult.resultList
                if (resultList != null) {
                    val mediaQuestions: List<SubQuestionResponse> =
                        resultList.filter { subQuestionResponse ->
                            subQuestionResponse.hasMedia()
                        }
                    mediaQuestions.forEach { subQuestionResponse ->
                        subMedia.addAll(this@RespondentBuilder.buildMediaResponse(subQuestionResponse))
                    }
                }

            }

        } else {
            val subQuestions = baseQuestion.subQuestions
            subQuestions?.forEach { subQuestion ->
                if (subQuestion.isMedia()) {
                    // The response is kept only when it is non-null and a SurveyResponse (or a
                    // subclass); otherwise it is treated as absent.
                    val response: SurveyResponse? = subQuestion.question?.response.let {
                        if (it != null && SurveyResponse::class.java.isAssignableFrom(it::class.java)) {
                            it
                        } else {
                            null
                        }
                    }
                    if (response != null) {
                        subMedia.addAll(buildMediaResponse(response))
                    }
                }
            }


        }

        //set parent question on media
        subMedia.forEach { surveyMedia: SurveyResponseMedia ->
            surveyMedia.isFromLoopQuestion = isFromLoopQuestion
            surveyMedia.isFromSubQuestion = true
            // Requires the parent question to be present, or !! throws.
            surveyMedia.parentQuestionID = baseQuestion.question!!.QuestionID
        }

        //sub question wrapper implementation
        if (this.isOnline()) {
            initMediaWrapper()
            subQuestionMediaWrapper?.getEncodedMediaFromMedia(subMedia.toTypedArray())
            SabianUtilities.WriteLog("Wrapped sub media responses")
        }

        return subMedia
    }


    /**
     * Online, the response's media objects are copied and each is stamped with the current user's
     * ID. Offline, one entry is built per ID in mediaIDS, copying the question's metadata. For
     * example, mediaIDS [5, 9] gives two entries with IDs 5 and 9 that share the QuestionID,
     * title, controlType and number. A null ID in that list throws.
     */
    private fun buildMediaResponse(response: SurveyResponse): List<SurveyResponseMedia> {
        val responseMedia = ArrayList<SurveyResponseMedia>()
        if (this.isOnline()) { //add all media
            val mediaItem: List<SurveyResponseMedia> =
                (response.media?.toList() ?: emptyList()).onEach {
                    it.setUserID(currentUser!!.UserID.toString())
                }

            responseMedia.addAll(mediaItem)
        } else {

            //map mediaIDs to responseMedia
            val mediaItems: List<SurveyResponseMedia> =
                response.mediaIDS?.map { mediaID: Int? ->
                    SurveyResponseMedia().apply {
                        this.ID = mediaID!!.toLong()
                        this.QuestionID = response.QuestionID
                        this.title = response.title
                        this.controlType = response.controlType
                        this.number = response.number
                    }
                } ?: emptyList()

            responseMedia.addAll(mediaItems)
        }

        return responseMedia
    }

    /**
     * Creates and initialises the mapper once. Later calls return at the null check, so init is
     * not repeated.
     */
    private fun initMediaWrapper() {
        if (this.subQuestionMediaWrapper != null) return
        this.subQuestionMediaWrapper = SurveyMediaMapper(this.context)
        subQuestionMediaWrapper?.init()
    }

}
