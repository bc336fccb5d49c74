package com.nortatra.uwanjani.surveys.utilities

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.database.NortatraDatabase
import com.nortatra.uwanjani.helpers.NortatraHelper
import com.nortatra.uwanjani.helpers.NortatraSystem
import com.nortatra.uwanjani.surveys.helpers.UniqueAnswersHelper
import com.nortatra.uwanjani.surveys.models.Survey
import com.nortatra.uwanjani.surveys.models.SurveyQuestion
import com.nortatra.uwanjaniE.modules.sales.structures.models.SalesHomeData
import kotlin.comparisons.compareValues
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Suppress("MemberVisibilityCanBePrivate")
/**
 * A utility class that syncs/downloads question data found in [SalesHomeData]
 * @param data The particular [SalesHomeData] object to do the sync from
 */
class QuestionsSyncHandler(private val context: Context, var data: SalesHomeData, syncSQLiteDatabase: SQLiteDatabase? = null) {

    private var error: Throwable?= null
    private var downloadedSurveys: Array<Survey> ?= null
    private var syncJob:  Job? = null
    private var blockIfSyncing = true
    private var onSyncListener: OnSyncListener? = null
    /**
     * GlobalScope jobs are not tied to any lifecycle. They keep running after the caller goes
     * away, unless cancel() is called.
     */
    private val defaultScope = GlobalScope
    private val ioDispatcher = Dispatchers.IO
    private val defaultDispatcher = Dispatchers.Default
    private val syncSQL: SQLiteDatabase

    companion object {

        /**
         * Tells if the questions are being synchronized currently or not
         */
        @JvmStatic
        var isSyncing: Boolean = false

    }

    /**
     * With no database passed in, NortatraSystem is initialised and the writable database from
     * NortatraDatabase is used.
     */
    init {
        //Confirm the database object passed. If its not set, get one
        syncSQL = syncSQLiteDatabase?: run { NortatraSystem.init(context); NortatraDatabase.getInstance(context).writableDatabase }
    }

    /**
     * Sets the listener to be notified of the sync processes
     */
    fun setOnSyncListener(onSyncListener: OnSyncListener): QuestionsSyncHandler {
        // Returns this so the call can be chained with sync().
        this.onSyncListener = onSyncListener
        return this
    }

    /**
     * Starts syncing the surveys list if found
     */
    fun sync() {
        //do by default as an asynchronous sync
        sync(true)
    }

    /**
     * Starts syncing the surveys list if found
     * @param isAsynchronous Set to true if this sync should be done asynchronously. Default is `false`
     */
    fun sync(isAsynchronous: Boolean = false) {

        // isSyncing lives in the companion object, so one running sync blocks sync() on every
        // instance, not just this one.
        if(isSyncing && blockIfSyncing){
            SabianUtilities.WriteLog("The download is still in progress. Can't proceed")
            return
        }

        onBefore()

        if(isAsynchronous) {
            doAsynchronousSync()
        }
        else {
            doSynchronousSync()
        }
    }

    /**
     * Does a sync using coroutines of whatever has been found if any.
     */
    private fun doAsynchronousSync() {

        // The sync runs on IO. A second coroutine waits for it and then calls onAfter on the
        // Default dispatcher, so listener callbacks never run on the caller's thread.
        syncJob = defaultScope.launch (ioDispatcher){ startSyncing() }
        defaultScope.launch(defaultDispatcher) {
            syncJob!!.join()
            onAfter()
        }
    }

    /**
     * Does a sync on the current thread - not a good idea on the main thread though.
     * Might make the UI unresponsive
     */
    private fun doSynchronousSync() {
        // The lock is on this instance only. Syncs from other instances are not held back by it.
        synchronized(this) {
            startSyncing()
        }
        //Tell
        onAfter()
    }

    /**
     * Cancels the sync job if it is running
     */
    fun cancel() {
        try{
            if(syncJob != null && syncJob!!.isActive){
                syncJob!!.cancel()
                SabianUtilities.WriteLog("The sync job has been cancelled")
            }
        }
        catch (ex: Exception){
            SabianUtilities.WriteLog("Could not cancel the sync job ${ex.message}")
        }

        // The flag stays set while a cancelled job is still finishing; onAfter resets it then.
        if(syncJob?.isCompleted != false) isSyncing = false
    }

    /**
     * Syncs/updates the questions found from this object
     */
    private fun startSyncing() {

        try {
            //Store the questions first. Pull them together in a sort of list
            val surveyQuestions = ArrayList<SurveyQuestion>()
            // Null surveys are treated as empty. Both tables are still cleared and onDownloaded
            // gets an empty array.
            val fetchedSurveys = data.surveys ?: arrayOf()
            // Surveys are indexed by ID. With duplicate IDs the later survey wins the lookup used
            // for unique answers.
            val allSurveysHashMap = LinkedHashMap<Long?, Survey>()

            for(surveyObj in fetchedSurveys) {

                //Add the questions to the array list to be extracted later
                if(surveyObj.questions != null) {
                    surveyQuestions.addAll(surveyObj.questions!!)
                }

                //Index the surveys at the same time
                allSurveysHashMap[surveyObj.ID] = surveyObj
            }

            //Collect all the questions in an array to be able to process them
            val allQuestions = surveyQuestions.toTypedArray()

            //The hash map that will be groupin the unique answers
            val allUniqueQuestions = LinkedHashMap<SurveyQuestion, ArrayList<String>>()

            //The hash map that will be groupin the unique answers - for sub questions
            val allSubUniqueAnswers = LinkedHashMap<SurveyQuestion, ArrayList<String>>()

            //Map the surveys to the questions
            val surveyQuestionsMap = LinkedHashMap<Long?, java.util.ArrayList<SurveyQuestion>>()

            for (questionObj in allQuestions) {

                //Add the unique answers this question has to local hashmap
                if(questionObj.isUnique) {
                    // Answers are grouped by question key, so equal questions add to one list.
                    // UniqueAnswers is cleared on the same objects held in data.surveys before
                    // they are serialised, so QuestionsData never carries them. They are stored in
                    // ProductUniqueQuestionAnswers instead.
                    allUniqueQuestions.getOrPut(questionObj) { ArrayList() }.addAll(questionObj.UniqueAnswers?: arrayOf())
                    //Clear the answers coz they are about to be stored
                    questionObj.UniqueAnswers = arrayOf()
                }

                //Do the same to the sub question unique answers found.
                if (questionObj.subQuestions != null){
                    for (subQuestion in questionObj.subQuestions!!) {
                        //Add the sub unique answers to the object
                        if(subQuestion.isUnique) {
                            allSubUniqueAnswers.getOrPut(subQuestion) { ArrayList() }.addAll(subQuestion.UniqueAnswers?: arrayOf())
                            //Clear the answers coz they are about to be stored
                            subQuestion.UniqueAnswers = arrayOf()
                        }
                    }
                }

                //Add the question and at the same time update the questions hash map to
                // group the questions by the surveys they are contained in
                surveyQuestionsMap.getOrPut(questionObj.QuestionnaireID) { ArrayList() }
                    .add(questionObj)
            }

            //Sort the questions if more than one is there so that they are displayed orderly
            for(surveyObj in fetchedSurveys) {

                //Get the questions collected for the survey
                val staticQuestionsSoFar = surveyQuestionsMap.getOrPut(surveyObj.ID){ ArrayList() }
                // compareValues puts null numbers before any set number, so unnumbered questions
                // come first. Sorting runs before the respondent question is added, so that
                // question always stays first whatever its number.
                if(staticQuestionsSoFar.size > 1) { staticQuestionsSoFar.sortWith(Comparator { first, second -> compareValues(first?.number, second?.number) }) }

                //Sort nested questions respectively also if they exist and are more than one
                for(eachQuestion in staticQuestionsSoFar){
                    if(eachQuestion.subQuestions != null && eachQuestion.subQuestions!!.size > 1) {
                        eachQuestion.subQuestions!!.sortWith(Comparator { first, second -> compareValues(first?.number, second?.number) })
                    }
                }

                val questionsHolder = java.util.ArrayList<SurveyQuestion>()

                //If this survey had the carry over respondent enabled, then add the static question to ask for the respondents
                if(surveyObj.showRespondent)
                    Survey.addRespondentQuestion(questionsHolder, surveyObj.ID)

                //Add the rest of the questions...
                questionsHolder.addAll(staticQuestionsSoFar)

                // Every fetched survey gets an entry here, even one with no questions. It is then
                // saved as a row with an empty list, or with only the respondent question.
                surveyQuestionsMap[surveyObj.ID] = questionsHolder
            }

            //Now the survey questions have been sorted and are ready to be saved on the table.

            //Clear-off table first so that undesired questions
            // dont create an impression of being on the new list
            // Inside a caller's transaction a failure is left to the caller: a failed nested
            // transaction would silently roll back all of the caller's writes as well.
            val ownTransaction = !syncSQL.inTransaction()
            if(ownTransaction) syncSQL.beginTransaction()
            try {
            syncSQL.delete("ProductSurveyQuestions", null, null)

            val questionsGson = SabianUtilities.GetStandardGson()

            for (questionsEntry in surveyQuestionsMap) {

                // A question whose QuestionnaireID is null is grouped under a null key, and this
                // throws. The catch below then records it as the error, and onFailed is called. In
                // the sync's own transaction the clearing of ProductSurveyQuestions is rolled back.
                val QuestionnaireID = questionsEntry.key!!
                val Questions = questionsEntry.value

                //Prepare on how to update the table
                val questionsEntryContent = ContentValues()
                questionsEntryContent.put("QuestionnaireID", QuestionnaireID)
                questionsEntryContent.put("QuestionsData", questionsGson.toJson(Questions))
                // -1 marks rows saved with no current user.
                questionsEntryContent.put("UserID", NortatraHelper.getCurrentUser()?.UserID?: -1L)

                // insertOrThrow raises on a failed insert. That stops the rest of the sync, and
                // the failure is reported through onFailed.
                syncSQL.insertOrThrow("ProductSurveyQuestions", null, questionsEntryContent)
            }

            //Make a survey sync simulation as coming from the sales data
            Survey.syncSurveys(syncSQL, fetchedSurveys, true)
            /* ************************ */
            //Now save the specific question's unique answers so that the user is not allowed to enter answers of the
            // same that exist already...
            /* ************************ */

            //Clear-off for a fresh start
            syncSQL.delete("ProductUniqueQuestionAnswers", null, null)

            //...and store the unique answers for main questions found...
            for (uniqueAnswersEntry in allUniqueQuestions) {

                val questionObj = uniqueAnswersEntry.key
                val answers = uniqueAnswersEntry.value
                val surveyObj = allSurveysHashMap[questionObj.QuestionnaireID]

                //Save each to the table as a single entry
                for (answerEntry in answers) {
                    val answersMap = ContentValues()

                    answersMap.put("QuestionID", questionObj.QuestionID)
                    answersMap.put("SurveyID", questionObj.QuestionnaireID)
                    answersMap.put("Answer", answerEntry)

                    //We use survey properties for this one in case null specific values are found
                    answersMap.put("ProductID", surveyObj?.productID?: -1L)
                    answersMap.put("SkuID", surveyObj?.skuID?: -1L)

                    // An empty string is stored when the survey is missing or has no contextType.
                    answersMap.put("Context", surveyObj?.contextType?: "")
                    // Rows loaded from this sync are always marked 0. IsSub is 0 for main
                    // questions and 1 for sub questions.
                    answersMap.put("IsOffline", 0) //false
                    answersMap.put("IsSub", 0) //Mark it as a main question

                    syncSQL.insertOrThrow("ProductUniqueQuestionAnswers", null, answersMap)
                }
            }

            //...and also store the unique answers for sub questions found
            for (subUniqueAnswersEntry in allSubUniqueAnswers) {

                val subQuestionObj = subUniqueAnswersEntry.key
                val subAnswers = subUniqueAnswersEntry.value
                val subSurveyObj = allSurveysHashMap[subQuestionObj.QuestionnaireID]

                //Save each answer to the table as a single entry
                for (subAnswerEntry in subAnswers) {
                    val subAnswersMap = ContentValues()

                    subAnswersMap.put("QuestionID", subQuestionObj.QuestionID)
                    subAnswersMap.put("SurveyID", subQuestionObj.QuestionnaireID)
                    subAnswersMap.put("Answer", subAnswerEntry)

                    //We use survey properties for this one in case null specific values are found
                    subAnswersMap.put("ProductID", subSurveyObj?.productID?: -1L)
                    subAnswersMap.put("SkuID", subSurveyObj?.skuID?: -1L)

                    subAnswersMap.put("Context", subSurveyObj?.contextType?: "")
                    subAnswersMap.put("IsOffline", 0) //false
                    subAnswersMap.put("IsSub", 1) //Mark it as a sub question

                    syncSQL.insertOrThrow("ProductUniqueQuestionAnswers", null, subAnswersMap)
                }
            }
            if(ownTransaction) syncSQL.setTransactionSuccessful()
            } finally {
                if(ownTransaction) syncSQL.endTransaction()
            }

            //Request for an update on the unique answers storage
            //To be done on another thread forsure
            defaultScope.launch(ioDispatcher) { UniqueAnswersHelper.init(context, true) }

            //Tell
            SabianUtilities.WriteLog("Done storing questions found")
            //Register the surveys as the ones downloaded successfully
            downloadedSurveys = fetchedSurveys.clone()
        }
        catch (ex: Exception){
            // Every exception from the sync is kept here rather than thrown, so sync() itself
            // never throws from this work.
            SabianUtilities.WriteLog("SRVFB : Could not sync questions data ${ex.message}")
            //Display the error in case its a programmatic error found by the developers
            ex.printStackTrace()

            //Keep the error so that the listener is told about it
            error = ex
        }
    }

    /**
     * Called before calling the actual sync command
     */
    private fun onBefore() {

        //Reset stuff
        error = null
        // Results from an earlier run are cleared, so callbacks only see this run's outcome.
        downloadedSurveys = null

        isSyncing = true

        onSyncListener?.onBefore()
    }

    /**
     * Called after calling the actual sync command
     */
    private fun onAfter() {

        isSyncing = false

        //Notify the listener accordingly...
        if(error != null || downloadedSurveys == null){
            onSyncListener?.onFailed(error ?: CancellationException("The sync job was cancelled"))
        }
        else {
            // downloadedSurveys is set only at the end of a successful sync.
            onSyncListener?.onDownloaded(downloadedSurveys!!)
        }
    }

    /**
     * Listens for the state of the sync happening
     */
    interface OnSyncListener {

        /**
         * Called as soon as the sync processes start
         */
        fun onBefore() {}

        /**
         * Called after the surveys have been stored
         */
        fun onDownloaded(surveys: Array<Survey>)

        /**
         * Called if the sync fails
         */
        fun onFailed(error: Throwable)

    }

}
