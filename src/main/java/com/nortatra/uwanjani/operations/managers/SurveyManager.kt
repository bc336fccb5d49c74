/*
 * Stores survey answers in SQLite, either as a draft or as a queued submission, removes drafts and
 * their media, and reads saved question sets back. create turns the survey's respondent into one
 * row, with the questions and the distinct media IDs serialized by Gson.
 * getSurveySubmitQueryParams builds the WHERE clause that create, deleteDrafts and
 * SurveyCleanUpTask share, so all three match rows on the same columns. DraftSync uses
 * OfflineQuestions to read draft JSON keyed by questionnaire ID, then copies the saved responses
 * onto the in-memory questions. SurveyCleanUpTask writes an audit record first and only then
 * clears drafts, if the settings allow it.
 */
package com.nortatra.uwanjani.operations.managers

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.google.common.base.Joiner
import com.google.gson.JsonSyntaxException
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.database.NortatraDatabase
import com.nortatra.uwanjani.helpers.NortatraHelper
import com.nortatra.uwanjani.helpers.UwanjaniSettings
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianProduct
import com.nortatra.uwanjani.structures.SabianProductSku
import com.nortatra.uwanjani.structures.SabianUser
import com.nortatra.uwanjani.structures.audits.SabianProductAudit
import com.nortatra.uwanjani.surveys.models.Survey
import com.nortatra.uwanjani.surveys.models.SurveyQuestion

/**
 * The survey may be null here, but create needs a non-null one. With a null survey, deleteDrafts
 * gets no filter at all, so it removes every draft row and every draft media row.
 */
class SurveyManager(val context: Context, private val survey: Survey?, user: SabianUser? = null, connection: SQLiteDatabase? = null) {

    /**
     * Resolved on first use: a user passed to the constructor wins over the helper lookup.
     */
    private val currentUser by lazy { user ?: NortatraHelper.getCurrentUser(context, false) }
    /**
     * The shared database is opened only when first needed, and only if no connection was given.
     */
    private val sql by lazy { connection ?: NortatraDatabase.getInstance(context).writableDatabase}

    fun create(isDraft: Boolean){
        // Throws NullPointerException if the manager was built without a survey.
        val survey = survey!!
        val respondent = survey.respondent
        val gson = SabianUtilities.GetStandardGson()
        val tableName = if(isDraft) "ProductSurveyQuestionDrafts" else "ProductSurveyQueuedQuestions"
        //Delete previous drafts
        if(isDraft){
            // Removes earlier drafts that share this survey's context, questionnaire, outlet, SKU
            // and product. After the insert below, only one draft row is left for that
            // combination.
            val (where, whereArgs) = getSurveySubmitQueryParams(survey)
            sql.delete("ProductSurveyQuestionDrafts", where, whereArgs)
        }
        // The whole question array, responses included, is kept as a single JSON text column.
        val questions = gson.toJson(respondent.questions)
        val date = SabianUtilities.getCurrentDateString()

        val values = ContentValues()

        //Resolve media to consider
        var media = respondent.media?.toList()

        if(isDraft){
            SabianUtilities.WriteLog("Found unfiltered ${media?.size} medias")

            // Drop media coming from loop questions when the settings ask for it
            val settings = UwanjaniSettings.Companion.getSettings(context)
            // Only an explicit true turns the filter on. A null surveys section or a null flag
            // keeps loop-question media.
            if(settings.surveys?.alwaysClearLoopQuestionsWhenAddingNew == true) {
                media = media?.filter { !it.isFromLoopQuestion }
                SabianUtilities.WriteLog("Found valid ${media?.size} medias")
            }
        }

        // Duplicates are removed and null media becomes an empty list. For example, media IDs 4,
        // 4, 7 are stored as [4,7], and no media is stored as [].
        val mediaIDs = (media?.map { it.ID } ?: emptyList()).distinct()

        values.put("QuestionnaireID",survey.ID)
        values.put("OutletID", respondent.outletID.toString())
        values.put("Context", survey.contextType)
        // The SKU, product and product type columns are written only when the survey reports them.
        // Otherwise they keep the table defaults.
        if(survey.belongsToAnSku()) values.put("SkuID", survey.skuID)
        if(survey.belongsToAProduct()) values.put("ProductID", survey.productID)
        if(survey.hasProductType()) values.put("ProductType", survey.productType)
        values.put("QuestionsData", questions)
        values.put("MediaData", gson.toJson(mediaIDs))
        // An empty string is stored when no user can be resolved.
        values.put("UserID", currentUser?.UserID?.toString() ?: "")

        //Values kept only for queued submissions
        if(!isDraft){
            values.put("Longitude", respondent.longitude)
            values.put("Latitude", respondent.latitude)
            values.put("DateAdded", date)
            // The context data string must be refreshed before it is read on the next line.
            survey.setContextDataString()
            values.put("ContextData", survey.contextDataString)
        }

        //Commit to DB
        sql.insertOrThrow(tableName, null, values)
    }

    fun deleteDrafts(){
        val draftsParams = getSurveySubmitQueryParams(survey)
        // The extra IsDraft = 1 term limits the media delete to draft media, so media for queued
        // submissions is kept.
        val mediaParams = getSurveySubmitQueryParams(survey, Pair("IsDraft = ?", "1"))

        sql.delete("ProductSurveyQuestionDrafts", draftsParams.first, draftsParams.second)
        sql.delete("ProductSurveyQuestionMedia", mediaParams.first, mediaParams.second)
    }

    companion object {
        /**
         * Joins the conditions with AND and lists the bound values in the same order. For example,
         * context C, survey 12, outlet 5 and SKU 3 give the clause "Context = ? AND
         * QuestionnaireID =?  AND OutletID = ? AND SkuID = ?" with the args [C, "12", "5", "3"].
         * Extra pairs are added after these.
         */
        fun getSurveySubmitQueryParams(survey: Survey?, vararg extraParams: Pair<String, String>): Pair<String?, Array<String>?> {
            val where = ArrayList<String>()
            val whereArgs = ArrayList<String>()

            if (survey != null) {
                val respondent = survey.respondent
                where.add("Context = ?")
                whereArgs.add(survey.contextType)

                where.add("QuestionnaireID =? ")
                whereArgs.add(survey.ID.toString())

                where.add("OutletID = ?")
                // A missing respondent is matched as outlet -1 instead of failing.
                whereArgs.add((respondent?.outletID ?: -1L).toString())

                if (survey.belongsToAnSku()) {
                    where.add("SkuID = ?")
                    whereArgs.add(survey.skuID.toString())
                }
                if (survey.belongsToAProduct()) {
                    where.add("ProductID = ?")
                    whereArgs.add(survey.productID.toString())
                }
            }

            //Deal with extra params
            for (extraParam in extraParams) {
                where.add(extraParam.first)
                whereArgs.add(extraParam.second)
            }

            // An empty list gives null, not an empty string, so the SQLite call runs with no WHERE
            // clause and no args.
            val mWhere = if (where.isEmpty()) null else Joiner.on(" AND ").join(where)
            val mWhereArgs = if (whereArgs.isEmpty()) null else whereArgs.toTypedArray()

            return Pair(mWhere, mWhereArgs)
        }
    }

    /**
     * The default connection and user are resolved once, when the task is built, not when clean
     * runs.
     */
    class SurveyCleanUpTask(private val context: Context, private val survey: Survey, private val sql: SQLiteDatabase = NortatraDatabase.getInstance(context).writableDatabase, private val currentUser: SabianUser? = NortatraHelper.getCurrentUser()) {

        /**
         * The audit is stored first. If storeAudit throws, clean stops and the drafts are not
         * touched.
         */
        fun clean(){
            storeAudit()
            deleteDrafts()
        }

        private fun storeAudit() {
            val audit = SabianProductAudit()
            // Falls back to user ID 0 when there is no current user.
            audit.setUserID(currentUser?.UserID?.toInt() ?: 0)
                    .setContext(survey.contextType)
                    .setProductType(survey.productType)
                    .setDateCreated(survey.respondent.date)
                    .setProductID(survey.productID)
                    .setSKUID(survey.skuID)
                    .setOutletID(survey.respondent.outletID)
                    .setID(survey.respondent.ID)

            audit.create(sql, false, false)
        }

        private fun deleteDrafts(){

            val settings = UwanjaniSettings.getSettings(context)
            // Only an explicit false skips clearing. A null surveys section or a null flag still
            // clears the drafts.
            if(settings.surveys?.clearDraftsAfterSubmit == false) return //In case drafts were not to be cleared

            // Delete errors are logged and swallowed, so a failed cleanup never makes clean fail.
            try{
                SabianUtilities.WriteLog("Clearing drafts for QS ${survey.ID}")
                val params = getSurveySubmitQueryParams(survey)
                sql.delete("ProductSurveyQuestionDrafts", params.first, params.second)
                val mediaParams = getSurveySubmitQueryParams(survey, Pair("IsDraft = ?", "1"))
                sql.delete("ProductSurveyQuestionMedia", mediaParams.first, mediaParams.second)
                SabianUtilities.WriteLog("Async drafts cleared")
            }catch(err: Exception) {
                SabianUtilities.WriteLog("Async drafts could not be cleared ${err.message}")
            }
        }
    }

    /**
     * This class shall handle the synchronization of questions fields with draft responses fields
     */
    class DraftSync(context: Context, private val surveyList: List<Survey>){

        private var sql = NortatraDatabase.getInstance(context).writableDatabase

        /**
         * Locks on this DraftSync instance, so two syncs of the same object never change the
         * surveys' questions at the same time.
         */
        @Synchronized
        fun syncQuestionsWithDrafts(context: String? = null, sku: SabianProductSku? = null, product: SabianProduct? = null, outletID: Long = -1){
            val offlineQuestions = OfflineQuestions(sql, surveyList)
            var qns = mapOf<Long, Array<SurveyQuestion>>()
            try {
                // Reads from the drafts table, filtered by the given context, SKU or product, and
                // outlet. Any load failure ends the sync and leaves the questions as they were.
                qns = offlineQuestions.getQuestions(true, context, sku, product, outletID)
            } catch (e: Exception) {
                SabianUtilities.WriteLog("OnlineRepo : Failed to sync online questions with drafts ${e.message}")
                e.printStackTrace()
                return
            }
            if (qns.isEmpty()) {
                SabianUtilities.WriteLog("OnlineRepo : Failed to sync online questions with drafts 0 drafts found")
                return
            }

            for (localSurvey in surveyList) {
                // Surveys with no saved draft are skipped, and their questions stay unchanged.
                val filedQuestions = qns[localSurvey.ID]
                if (filedQuestions == null) continue
                for (localQn in localSurvey.questions) {

                    // Draft questions are matched to local ones by equals on SurveyQuestion, not
                    // by their position in the array.
                    val qnIndex = filedQuestions.indexOf(localQn)
                    if (qnIndex > -1) {
                        //We have the respective response
                        val localResponse = filedQuestions[qnIndex]
                        localQn.response = localResponse.response

                        // Sub-question responses are copied only when both the local question and
                        // the draft have sub-questions.
                        if (localQn.subQuestions == null || localResponse.subQuestions == null) continue
                        val asList = localResponse.subQuestions.toCollection(ArrayList())

                        //Check if given sub qn sub qn response is found and update the local one accordingly
                        for (qn in localQn.subQuestions) {
                            val i = asList.indexOf(qn)
                            if (i > -1) {
                                qn.response = asList[i].response
                            }
                        }
                    }
                }
                // Logged once for each survey that had a draft.
                SabianUtilities.WriteLog("OnlineRepo : Successfully synced questions with drafts")
            }
        }
    }

    /**
     * This class shall help with loading questions from either the stored questions or the drafts
     */
    open class OfflineQuestions(private val sql: SQLiteDatabase, private val surveys: List<Survey>){

        /**
         * Returns the question arrays keyed by questionnaire ID. An empty survey list returns an
         * empty map without touching the database.
         */
        open fun getQuestions(loadFromDrafts: Boolean, context: String? = null, sku: SabianProductSku? = null, product: SabianProduct? = null, outletID: Long = -1) : LinkedHashMap<Long, Array<SurveyQuestion>> {

            synchronized(this){

                if(surveys.isEmpty()) return LinkedHashMap()

                var cursor: Cursor? = null
                val surveyMap = LinkedHashMap<Long, Array<SurveyQuestion>>()

                //Deal with filter
                val surveyIDs = surveys.map { it.ID }
                val table = if (loadFromDrafts) "ProductSurveyQuestionDrafts" else "ProductSurveyQuestions"
                try {

                    val mQueryArgs = ArrayList<String>()
                    val mWhere = ArrayList<String>()

                    //Prepare query
                    val questionIDWhere = arrayListOf<String>()
                    val questionIDs = arrayListOf<String>()
                    // Builds one placeholder per survey. For example, three surveys give
                    // "QuestionnaireID IN (?,?,?)", and their IDs are the first three args.
                    questionIDWhere.add("QuestionnaireID IN (")

                    for (qnID in surveyIDs) {
                        questionIDs.add("?")
                        mQueryArgs.add(qnID.toString())
                    }
                    questionIDWhere.add(Joiner.on(",").join(questionIDs))
                    questionIDWhere.add(")")
                    mWhere.add(Joiner.on("").join(questionIDWhere))

                    // The context, SKU, product and outlet filters apply only to drafts. The
                    // stored-question table is filtered by questionnaire ID alone.
                    if (loadFromDrafts) {
                        if (context != null) {
                            mWhere.add("Context=?")
                            mQueryArgs.add(context)
                        }

                        // A SKU filter takes precedence, so the product is ignored whenever a SKU
                        // is given.
                        if (sku != null) {
                            mWhere.add("SkuID = ?")
                            mQueryArgs.add(sku.ID.toString())
                        } else if (product != null) {
                            mWhere.add("ProductID = ?")
                            mQueryArgs.add(product.ID.toString())
                        }
                        // The default outlet ID of -1 means no outlet filter is added.
                        if (outletID != -1L) {
                            mWhere.add("OutletID = ?")
                            mQueryArgs.add(outletID.toString())
                        }
                    }

                    //Recover question papers
                    val finalQuery = Joiner.on(" AND ").join(mWhere)
                    val args = mQueryArgs.toTypedArray()

                    // The table name comes from one of two fixed names, and every value is bound
                    // through the args.
                    val query = "select QuestionnaireID,QuestionsData from $table where $finalQuery"
                    SabianUtilities.WriteLog("Query $query")
                    cursor = sql.rawQuery(query, args)
                    while (cursor.moveToNext()) {
                        val data = cursor.getString(cursor.getColumnIndex("QuestionsData"))
                        val id = cursor.getLong(cursor.getColumnIndex("QuestionnaireID"))
                        val gson = SabianUtilities.GetStandardGson()
                        try {
                            synchronized(this) {
                                val theQuestions = gson.fromJson(data, Array<SurveyQuestion>::class.java)
                                // If several rows share a questionnaire ID, the last row read
                                // replaces the earlier arrays. The map keeps the order in which
                                // each ID first appeared.
                                surveyMap[id] = theQuestions
                            }
                        } catch (err: JsonSyntaxException) {
                            // A row with malformed JSON is skipped, and the remaining rows still
                            // load.
                            SabianUtilities.WriteLog("Could not load this respective question ${err.message}")
                            err.printStackTrace()
                        }
                    }
                } catch (ex: Exception) {
                    // Any other failure is replaced by SabianException code 101, and the cause is
                    // dropped. The cursor is still closed in finally.
                    throw SabianException("Error Loading Survey. Please try again", 101)
                } finally {
                    cursor?.close()
                }
                return surveyMap
            }
        }
    }
}
