/*
 * Loads, submits and deletes product surveys, and reports every outcome through one shared
 * StateLiveData. Each public call builds a Loader, Handler or Deleter and calls its load, which
 * picks the offline or online path. Each path posts a starting state, does the database or network
 * work on the IO dispatcher while recording any exception, and then joins that job on the default
 * dispatcher to post success or error. Loading builds a parameterised SQL filter over the
 * ProductSurveys table and attaches questions and drafts; submission goes to a remote endpoint or
 * into a local transaction.
 */
package com.nortatra.uwanjani.repositories

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.google.common.base.Joiner
import com.dorbevan.extensions.launchWithSlightDelay
import com.dorbevan.utilities.SabianUtilities
import com.dorbevan.utilities.gson.TypeAdapters
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.database.NortatraDatabase
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.helpers.NortatraLocationHelper
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.operations.managers.OfflineActionManager
import com.nortatra.uwanjani.operations.managers.SurveyManager
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianProduct
import com.nortatra.uwanjani.structures.SabianProductSku
import com.nortatra.uwanjani.structures.audits.surveyables.SurveyableProduct
import com.nortatra.uwanjani.surveys.models.Survey
import com.nortatra.uwanjani.surveys.models.SurveyRespondent
import com.nortatra.uwanjani.surveys.models.questions.utilities.media.MediaQuestionDataHelper
import com.nortatra.uwanjani.surveys.observers.QuestionObserversHandler
import com.nortatra.uwanjani.utilities.network.IResponseAction
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.lang.reflect.Type

class ProductSurveyRepository(context: Context) : SabianRepository(context)
{
    /**
     * Observers get loading, creating, deleting, success, created, deleted and error states here
     * from all three workers, so only the latest operation's state is visible.
     */
    val data = StateLiveData<List<Survey>>()
    /**
     * Shared helper that wraps each Response in the state that is posted to data.
     */
    private val state = StateData<List<Survey>>()

    fun get(
            contextType  : String,
            sku          : SabianProductSku? = null,
            product      : SabianProduct? = null,
            outletID     : Long = -1
    )
    {
        // Overwrites any identifier the caller set, so when hasIdentifier() is true the query
        // filters ProductType on "sku".
        sku?.identifier = "sku"
        val loader = Loader(contextType, sku, product, outletID)
        loader.load(context)
    }

    fun get(
            product: SurveyableProduct,
            outletID: Long = -1
    )
    {
        val contextType = product.surveyContext.name
        // Converts the surveyable into a sku, with parent IDs of -1 when no parent exists. No
        // product is passed, so loadSurveys takes the sku-only branch, and the identifier comes
        // from surveyableType rather than being forced to "sku".
        val sku = SabianProductSku().also {
            it.ID = product.surveyableID
            it.name = product.surveyableTitle
            it.identifier = product.surveyableType
            it.parentSkuID = product.surveyableParentSku?.ID ?: -1
            it.parentProductID = product.surveyableParent?.ID ?: -1
            it.category = product.surveyableCategory
        }
        val loader = Loader(contextType, sku, outletID = outletID)
        loader.load(context)
    }

    fun post(
            survey: Survey,
            params: HashMap<String,String>,
            actions: HashMap<String, IResponseAction>?
    )
    {
        // Asks for an online submit, but load still falls back to the offline path when the
        // network is off.
        val handler = Handler(survey, params, actions)
                .setIsOffline(false)
        handler.load(context)
    }

    fun post(
            survey: Survey,
            params: HashMap<String,String>,
            isOffline: Boolean = true,
            isDraft: Boolean = false
    )
    {
        val handler = Handler(survey, params)
                .setIsOffline(isOffline)
                .setIsDraft(isDraft)
        handler.load(context)
    }

    fun delete(
            survey: Survey?,
            outletID: Long,
            isDraft: Boolean = true
    ) {
        val deleter = Deleter(survey, outletID, isDraft)
        deleter.load(context)
    }

    /**
     * Reads matching surveys from the local database only, because load always goes offline and
     * loadOnline does nothing.
     */
    inner class Loader(
            private val contextType: String,
            private val sku     : SabianProductSku? = null,
            private val product : SabianProduct? = null,
            private val outletID: Long   = -1
    ) : IDataSource
    {
        // Assigned at the start of the IO job, before loadSurveys and attachQuestions use it.
        lateinit var sql : SQLiteDatabase
        private val surveys = ArrayList<Survey>()

        override fun load(context: Context)
        {
            loadOffline()
        }

        override fun loadOffline()
        {
            data.postValue(state.loading())
            // Written by the IO job and read only after join, so the result coroutine sees any
            // failure.
            var throwable: Throwable? = null
            val getJob = defaultScope.launch(ioDispatcher) {
                try {
                    // Cleared so that calling load again on the same Loader does not add duplicate
                    // surveys.
                    surveys.clear()
                    sql = NortatraDatabase.getInstance(context).writableDatabase
                    loadSurveys()
                    attachQuestions()
                    MediaQuestionDataHelper.init(context, true)
                }
                catch (e: Exception) {
                    throwable = e
                    e.printStackTrace()
                }
            }
            
            defaultScope.launch(defaultDispatcher) {
                getJob.join()

                // Any exception from the query, question attachment or media init becomes one
                // internal error carrying the throwable, and no partial list is posted.
                if (throwable != null) {
                    val title = context.getString(R.string.status_error_internal_title)
                    val message = context.getString(R.string.status_error_internal_message)
                    data.postValue(state.error(StateData.Response<List<Survey>>(title, message, throwable!!).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)))
                } else {
                    data.postValue(state.success(StateData.Response(surveys)))
                }
            }
        }

        override fun loadOnline() {}

        private fun loadSurveys()
        {
            // Fragments in conditions are joined with spaces, and params must be added in the same
            // order as their "?" placeholders appear in the text.
            val conditions      = ArrayList<String>()
            val skuConditions   = ArrayList<String>()
            val params          = ArrayList<String>()
            // When neither sku nor product is given, only the general-survey condition is added.
            val isAffair        = sku != null || product != null
            val hasSkuIdentifier = sku?.hasIdentifier() ?: false

            conditions.add("Context = ?") ; params.add(contextType)

            if (hasSkuIdentifier) { conditions.add(" AND ProductType = ? ") ; params.add(sku!!.identifier) }

            conditions.add("AND") ; conditions.add("(")
            // Opens a group so that the sku/product clauses and the general-survey fallback are
            // ORed together inside the outer brackets.
            if (isAffair) conditions.add("(")

            // A sku takes priority. The product branch runs only when sku is null, because apply
            // returns the non-null sku and the elvis is skipped.
            sku?.apply {
                if (product != null) {
                    // With both a sku and a product, matches the sku itself or product-level
                    // surveys (SkuID <= 0) of the product and of each known parent. Params go in
                    // the same order: sku ID, product ID, then the optional parent IDs.
                    var clause = "( SkuID = ? OR (ProductID = ? AND SkuID <= 0)"
                    params.add(ID.toString()) ; params.add(product.ID.toString())

                    if (product.hasParentProduct()) {
                        clause += " OR (ProductID = ? AND SkuID <= 0)"
                        params.add(product.parentProductID.toString())
                    }

                    if (hasParentProduct()) {
                        clause += "OR (ProductID = ? AND SkuID <= 0)"
                        params.add(parentProductID.toString())
                    }

                    if (hasParentSku()) {
                        clause += " OR SkuID = ?"
                        params.add(parentSkuID.toString())
                    }

                    clause += ")"
                    skuConditions.add(clause)
                } else {
                    // Sku only. For a sku with ID 5, parent product 3, no parent sku and
                    // identifier "sku", the final WHERE is: Context = ? AND ProductType = ? AND (
                    // ( SkuID = ? OR (ProductID = ? AND SkuID <= 0) ) OR (ProductID <= 0 AND SKuID
                    // <= 0) ), with params [contextType, "sku", "5", "3"].
                    var clause = "SkuID = ?" ;
                    params.add(ID.toString())

                    if (hasParentProduct())
                    {
                        clause += " OR (ProductID = ? AND SkuID <= 0)"
                        params.add(parentProductID.toString())
                    }

                    if (hasParentSku())
                    {
                        clause += " OR SkuID = ?"
                        params.add(parentSkuID.toString())
                    }

                    skuConditions.add(clause)
                }
            } ?: product?.apply {
                if (hasParentProduct()) {
                    // Product only. Matches product-level surveys of the product or of its parent,
                    // with the product ID bound before the parent ID.
                    skuConditions.add(" (ProductID = ? AND SkuID <= 0) OR (ProductID = ?  AND SkuID <= 0)")
                    params.add(ID.toString())
                    params.add(parentProductID.toString())
                } else {
                    skuConditions.add(" ProductID = ? AND SkuID <= 0")
                    params.add(ID.toString())
                }
            }

            // Each branch adds at most one clause, so the AND joiner at most passes a single
            // clause through.
            if (skuConditions.isNotEmpty()) {
                conditions.add(Joiner.on(" AND ").join(skuConditions))
            }

            if (isAffair) conditions.add(")")
            // Without a sku or product only the general surveys are matched
            conditions.add(if (isAffair) "OR (ProductID <= 0 AND SKuID <= 0)" else "(ProductID <= 0 AND SKuID <= 0)") ; conditions.add(")")

            val whereClause = Joiner.on(" ").join(conditions)
            val whereParams = params.toTypedArray()
            val query       = "SELECT * FROM ProductSurveys WHERE $whereClause"

            SabianUtilities.WriteLog("Query $query")

            val cursor = sql.rawQuery(query, whereParams)
            while (cursor.moveToNext())
            {
                // Each row is mapped into a new Survey by getDetails, and the cursor is closed
                // after the last row.
                val survey = Survey().also { it.getDetails(cursor) }
                surveys.add(survey)
            }
            cursor.close()
        }

        private fun attachQuestions()
        {
            val questionsManager = SurveyManager.OfflineQuestions(sql, surveys)
            // Returns questions keyed by survey ID, and surveys with no entry get an empty array
            // instead of null.
            val questions = questionsManager.getQuestions(false)

            for (survey in surveys) {
                survey.questions = questions[survey.ID] ?: emptyArray()
            }

            val draftSync = SurveyManager.DraftSync(context, surveys)
            // Draft syncing gets the same filter arguments as the query, so drafts match the
            // loaded surveys.
            draftSync.syncQuestionsWithDrafts(contextType, sku, product, outletID)
        }
    }

    /*
        Post Survey Answers...
     */
    inner class Handler(
            val survey           : Survey,
            params   : HashMap<String,String> = HashMap(),
            private val onlineActions : HashMap<String,IResponseAction>? = null,
            private val offlineManager : OfflineActionManager? = null,
            private var surveyManager : SurveyManager? = null
    ) : IDataSource
    {
        // Built in init from survey and user defaults. Caller values passed in the constructor
        // overwrite them.
        private val params = HashMap<String,String>()
        private var isOffline: Boolean = false
        private var isDraft: Boolean = false
        private var onlineRepo : SabianOnlineHandler? = null

        init {
            // A missing user gives empty UserID and CompanyID values rather than leaving the keys
            // out.
            this.params["UserID"] = currentUser?.UserID?.toString() ?: ""
            this.params["CompanyID"] = currentUser?.companyID?.toString() ?: ""
            this.params["SurveyID"] = survey.ID.toString()
            this.params["ProductID"] = survey.productID.toString()
            this.params["SkuID"] = survey.skuID.toString()
            this.params["Context"] = survey.contextType
            this.params["ProductType"] = survey.productType

            val coordinates = NortatraLocationHelper.getCurrentCoordinates(context.applicationContext)
            // Falls back to 0.0 when no coordinates are available or a key is missing.
            val longitude = coordinates?.get("longitude") ?: 0.0
            val latitude = coordinates?.get("latitude") ?: 0.0
            this.params["Longitude"] = longitude.toString()
            this.params["Latitude"] = latitude.toString()

            // Caller params override the defaults above
            this.params.putAll(params)
        }

        override fun load(context: Context)
        {
            // Goes offline when asked to or when there is no network, so an online request without
            // a connection is stored locally.
            if (isOffline || !SabianUtilities.IsNetworkOn(context)) { loadOffline() }
            else { loadOnline() }
        }

        // Use the given survey manager, otherwise create a new one
        private fun getManager(sql: SQLiteDatabase? = null) : SurveyManager
        {
            // Returns the supplied manager when one was given. Otherwise it builds one for this
            // survey and user on the given database, which may be null.
            return surveyManager ?: SurveyManager(context, survey, this@ProductSurveyRepository.currentUser, sql)
        }

        override fun loadOnline()
        {
            data.postValue(state.creating())

            // Request parameters are finished on the IO dispatcher, and the request is only built
            // after this job is joined.
            val paramsJob = defaultScope.launchWithSlightDelay(ioDispatcher) {
                // Send the survey respondent as the report
                val surveyJson = survey.respondent.toJson()
                params["report"] = surveyJson
                // Uses -1 when the respondent has no outlet ID.
                params["OutletID"] = (survey.respondent?.outletID ?: -1).toString()

                // Include additional context data sent with request
                val contextData = survey.contextData
                contextData?.apply {
                    params["ContextData"] = toJson()
                }

                // Notify Question Observers on Before Submission
                val observerHandler = QuestionObserversHandler(context)
                observerHandler.setLocal(false)
                observerHandler.setBeforeSubmit(true)
                observerHandler.setPreparingSubmission(true);
                observerHandler.setSubmissionParams(params)
                observerHandler.triggerQuestionsSubmitEvent(survey.respondent)

                // Include any additional keys from observers
                observerHandler.getEvent().payload.submissionParams?.apply {
                    params.putAll(this)
                }

                // End Prep For Event
                observerHandler.setPreparingSubmission(false, true)
            }

            defaultScope.launch(defaultDispatcher) {
                paramsJob.join()

                // Kept in a field so the error callback can read the response actions this handler
                // loaded.
                onlineRepo = SabianOnlineHandler(context, "https://survey-api.example/api/v1/audit?action=survey",
                        object : SabianOnlineHandler.OnRequestListener {
                            override fun onSuccessLoad(response: String) {
                                // Parses the response into a Survey, using the Long type adapter.
                                // A parse failure or null result falls back to the submitted
                                // survey.
                                val job = defaultScope.async(ioDispatcher) {
                                    val json = response
                                    var newSurvey : Survey? = null
                                    try {
                                        val adapters = HashMap<Type, Any>()
                                        adapters[Long::class.java] = TypeAdapters.LongTypeAdapter()
                                        newSurvey = SabianUtilities.GetStandardGson(adapters).fromJson(json, Survey::class.java)
                                    } catch (e: Exception) {
                                    }
                                    newSurvey ?: survey
                                }

                                // Cleanup and result dispatch each await the same parsed survey in
                                // separate coroutines, so the created state is posted without
                                // waiting for cleanup.
                                defaultScope.launch(ioDispatcher) {
                                    val newSurvey = job.await()
                                    val cleanUpTask = SurveyManager.SurveyCleanUpTask(context, newSurvey) // Do not block result dispatching
                                    cleanUpTask.clean()
                                }

                                defaultScope.launch(defaultDispatcher) {
                                    val newSurvey = job.await()
                                    val surveys = listOf(newSurvey)
                                    data.postValue(state.created(StateData.Response(surveys)))
                                }
                            }

                            override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                                // Passes the server's title, body and status code through,
                                // together with any response actions registered for that response.
                                data.postValue(state.error(StateData.Response<List<Survey>>(title, errorResponse, statusCode).setActions(onlineRepo?.getLoadedResponseActions())))
                            }

                            override fun onBeforeLoad() { }
                        }).setParams(params)

                SabianUtilities.WriteLog(SabianUtilities.GetStandardGson().toJson(params))

                // Actions are registered after setParams and before post, so they apply to this
                // request.
                onlineRepo?.registerResponseActions(onlineActions)
                onlineRepo?.post()
            }
        }

        override fun loadOffline()
        {
            data.postValue(state.creating())
            var throwable : Throwable? = null

            val syncJob = defaultScope.launch(ioDispatcher) {
                val sql = NortatraDatabase.getInstance(context).writableDatabase
                // Creating the survey, cleaning up and notifying offline records happen in one
                // transaction. Any exception skips setTransactionSuccessful, so endTransaction
                // rolls all of them back.
                sql.beginTransaction()
                try {
                    val surveyManager = getManager(sql)
                    surveyManager.create(isDraft)

                    // Drafts are kept as they are. Only a final submission triggers cleanup inside
                    // the same transaction.
                    if (!isDraft)
                    {
                        val cleanupTask = SurveyManager.SurveyCleanUpTask(context, survey, sql)
                        cleanupTask.clean()
                    }

                    val offlineActions = offlineManager ?: OfflineActionManager(context,sql,currentUser)
                    offlineActions.notifyOfflineRecords()

                    sql.setTransactionSuccessful()
                }
                catch (e: Exception)
                {
                    throwable = e
                }
                finally {
                    sql.endTransaction()
                }
            }

            defaultScope.launch(defaultDispatcher) {
                syncJob.join()

                if (throwable != null) {
                    var title = context.getString(R.string.status_error_internal_title)
                    var message = context.getString(R.string.status_error_internal_message)

                    // A SabianException supplies its own title and message for the user. Any other
                    // exception gets the generic internal error text.
                    if (throwable is SabianException) {
                        title = (throwable as SabianException).title
                        message = throwable!!.message!!
                    }

                    data.postValue(state.error(StateData.Response<List<Survey>>(title, message, NortatraConfig.STATUS_CODE_EXCEPTION).setThrowable(throwable!!).setIsOffline(true)))
                } else {
                    val surveys = listOf(survey)
                    // On success, returns the submitted survey flagged as offline.
                    data.postValue(state.created(StateData.Response(surveys).setIsOffline(true)))
                }
            }
        }

        // Returns the same Handler so setters can be chained before load.
        fun setIsDraft(isDraft: Boolean): Handler {
            this.isDraft = isDraft
            return this
        }

        fun setIsOffline(isOffline: Boolean): Handler {
            this.isOffline = isOffline
            return this
        }
    }

    /*
        Delete respondent details from db
     */
    inner class Deleter(
            var survey      : Survey?,
            outletID   : Long,
            private var isDraft : Boolean = true,
            private var surveyManager : SurveyManager? = null
    ) : IDataSource
    {
        // When an outlet is given, the survey's respondent is replaced by a fresh one that carries
        // only that outlet ID. An outlet of -1 leaves the respondent unchanged.
        init { survey?.apply {
            if (outletID != (-1).toLong())
            {
                respondent = SurveyRespondent()
                respondent.setOutletID(outletID)
            }
        } }

        // Get Surve Manager.Otherwise A new instance is created
        private fun getManager(sql: SQLiteDatabase? = null) : SurveyManager
        {
            // Uses the supplied manager, or creates one for this survey and user.
            return surveyManager ?: SurveyManager(context, survey, this@ProductSurveyRepository.currentUser, sql)
        }

        // Deletion always runs on the local database.
        override fun load(context: Context) { loadOffline() }

        override fun loadOffline() {
            data.postValue(state.deleting())
            var throwable: Throwable? = null

            val deleteJob = defaultScope.launch(ioDispatcher) {
                try {
                    // Called without a database, so a newly created manager gets null as its
                    // database.
                    val surveyManager = getManager()
                    surveyManager.deleteDrafts()
                } catch (e: Exception) {
                    throwable = e
                }
            }

            defaultScope.launch(defaultDispatcher) {
                deleteJob.join()

                if (throwable != null) {
                    val title = context.getString(R.string.status_error_internal_title)
                    val message = context.getString(R.string.status_error_internal_message)
                    data.postValue(state.error(StateData.Response<List<Survey>>(title, message, throwable!!).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)))
                } else {
                    // A null survey is reported as an empty Survey, so the deleted state always
                    // carries a one-item list.
                    val surveys = listOf(survey ?: Survey())
                    data.postValue(state.deleted(StateData.Response(surveys)))
                }
            }
        }


        override fun loadOnline() { }
    }
}
