/*
 * Keeps an in-memory cache of the rows in the ProductUniqueQuestionAnswers table and uses it to
 * tell whether a trimmed answer was already given for a question. The companion's synchronized
 * init fills the cache once, and a refresh clears it so the table is read again. storeUniqueAnswer
 * writes a row and appends it to the cache when the cache is loaded. initAsync runs the same load
 * on coroutines through UniqueGetter, which reports to a UniqueGetterListener that wraps the
 * caller's callbacks; starting a new async load cancels the previous getter.
 */
package com.nortatra.uwanjani.surveys.helpers

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.database.NortatraDatabase
import com.nortatra.uwanjani.surveys.models.SurveyUniqueAnswers
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class UniqueAnswersHelper
{
    interface OnUniqueGetterListener
    {
        fun onSuccess()
        fun onError(e: Throwable)
        fun onBefore()
    }

    companion object
    {
        private var hasInitialized = false
        private var uniqueAnswersList: ArrayList<SurveyUniqueAnswers>? = null
        private var getter: UniqueGetter? = null
        // Holds the strong reference to the listener that the getter keeps only weakly, and marks
        // which async run is current.
        private var defaultListener: UniqueGetterListener? = null

        @JvmStatic
        fun initAsync(context: Context, refresh: Boolean = false, onUniqueGetterListener: OnUniqueGetterListener? = null)
        {
            // Cancelling the earlier getter makes its result coroutine skip its callbacks, so only
            // the newest run reports.
            getter?.cancel()
            getter = null

            defaultListener = UniqueGetterListener(onUniqueGetterListener)
            getter = UniqueGetter(defaultListener!!)
            getter?.execute(context, refresh)
        }

        @JvmStatic
        fun init(context: Context)
        {
            init(context, false)
        }

        @JvmStatic
        @Synchronized
        fun init(context: Context, refresh: Boolean)
        {
            // A refresh drops both the flag and the cache; otherwise initLocalUniqueList would
            // return early on the old list.
            if(refresh)
            {
                hasInitialized = false
                uniqueAnswersList = null
            }

            if(hasInitialized)
                return

            // A failed load is only logged and hasInitialized is still set, so later calls do not
            // retry until a refresh. A query that fails part way leaves the partly filled list in
            // place.
            try {
                initLocalUniqueList(context)
            }catch (e: Exception)
            {
                SabianUtilities.WriteLog("Could not load unique values ${e.message}")
            }
            hasInitialized = true
        }

        @JvmStatic
        private fun initLocalUniqueList(context: Context)
        {
            val nortatra = NortatraDatabase.getInstance(context)

            if(uniqueAnswersList != null)
                return

            // The list is assigned before any row is read, so a concurrent store appends to it
            // during the load.
            uniqueAnswersList = ArrayList<SurveyUniqueAnswers>()
            val db: SQLiteDatabase = nortatra?.writableDatabase!!
            val query = "SELECT * FROM ProductUniqueQuestionAnswers ORDER BY _id DESC"
            val cursor = db.rawQuery(query, null)
            while (cursor.moveToNext())
            {
                val data = SurveyUniqueAnswers()
                data.getDetails(cursor)
                uniqueAnswersList?.add(data)
            }

            cursor.close()
        }

        @JvmStatic
        fun answerExists(context: Context, questionID: Long, answer: String, isSub: Boolean = false): Boolean
        {
            try {
                init(context)

                // Iterates over a copy taken under no lock. A null cache after a failed load
                // yields an empty copy and the result false.
                val list : ArrayList<SurveyUniqueAnswers> = ArrayList()
                list.addAll(uniqueAnswersList ?: ArrayList())

                for(uniqueAnswer in list)
                {
                    if(uniqueAnswer.QuestionID == questionID)
                    {
                        // Matching ignores surrounding spaces but not case. A stored " Yes"
                        // matches "Yes " for the same question and sub flag, but "yes" does not.
                        if(uniqueAnswer.Answer.trim() == answer.trim() && uniqueAnswer.isFromSub == isSub)
                            return true
                    }
                }
            }catch (e: Exception)
            {
                SabianUtilities.WriteLog("Could not validate the unique questions ${e.message}")
                e.printStackTrace()
                return false
            }
            return false
        }

        @JvmStatic
        fun storeUniqueAnswer(context: Context, questionID: Long, surveyID: Long, answer: String, isSub: Boolean = false, isOffline: Boolean = true, checkIfExists: Boolean = false)
        : Boolean
        {
            // A found duplicate counts as success, and no row is written.
            if(checkIfExists)
            {
                if(answerExists(context, questionID, answer, isSub))
                    return true
            }

            val unique = SurveyUniqueAnswers()
            unique.setQuestionID(questionID)
                .setSurveyID(surveyID)
                .setAnswer(answer)
                .setFromSub(isSub)
                .setOffline(isOffline)

            try {
                unique.create(context, false , false)
                // When the cache is null, only the table receives the answer, and the next init
                // reads it from there.
                uniqueAnswersList?.add(unique)
                SabianUtilities.WriteLog("The unique value has been stored")
            }catch (e: Exception)
            {
                SabianUtilities.WriteLog("The unique value could not be stored ${e.message}")
                return false
            }

            return true
        }
    }

    private class UniqueGetterListener(private var listener: OnUniqueGetterListener? = null)
    : OnUniqueGetterListener
    {
        // Cancels and drops the companion's current getter once that getter's sync has finished.
        fun clear()
        {
            // A listener from a superseded run returns here, so it cannot cancel the newer getter.
            if (defaultListener !== this)
                return
            getter?.cancel()
            getter = null
        }

        override fun onSuccess()
        {
            SabianUtilities.WriteLog("UA : We're good")
            clear()
            listener?.onSuccess()
        }

        override fun onError(e: Throwable)
        {
            SabianUtilities.WriteLog("UA : Error ${e.message}")
            e.printStackTrace()
            clear()
            listener?.onError(e)
        }

        override fun onBefore() {
            SabianUtilities.WriteLog("UA : Starting to sync unique answers")
            listener?.onBefore()
        }
    }

    internal class UniqueGetter
    : CoroutineScope
    {
        private var syncJob: Job? = null

        // The listener is held weakly so the getter does not keep it alive
        private var weakReference: WeakReference<OnUniqueGetterListener>? = null
        private val listener: OnUniqueGetterListener?
            get() = weakReference?.get()

        constructor(onUniqueGetterListener: OnUniqueGetterListener? = null)
        {
            if (onUniqueGetterListener != null)
                weakReference = WeakReference(onUniqueGetterListener)
        }

        fun execute(context: Context, refresh: Boolean)
        {
            var error: Throwable? = null

            // The callbacks run on Dispatchers.Default threads, not the main thread. This launch
            // is independent of the sync, so onBefore is not ordered against onSuccess or onError.
            launch {
                listener?.onBefore()
            }

            syncJob = launch(Dispatchers.IO) {
                try {
                    init(context, refresh)
                } catch (e: Exception)
                {
                    // init catches load failures itself, so a failed table read still ends in
                    // onSuccess. Only exceptions that escape init land here.
                    error = e
                }
            }

            launch {
                syncJob?.join()
                // join returns even after cancellation, so this check keeps a cancelled run
                // silent.
                if (syncJob?.isCancelled == true)
                    return@launch
                if (error == null)
                    listener?.onSuccess()
                else
                {
                    // On error
                    if (listener != null)
                    {
                        listener?.onError(error!!)
                    }
                }
                cancel()
            }
        }

        fun cancel()
        {
            try
            {
                val syncJob = this.syncJob
                // Cancellation is cooperative and init does not check for it, so the load still
                // finishes; the cancel only suppresses the callbacks.
                if (syncJob != null && syncJob.isActive) {
                    syncJob.cancel()
                    SabianUtilities.WriteLog("UAH : Sync job has been cancelled")
                }
            } catch (e: Exception)
            {
                SabianUtilities.WriteLog("UAH : Could not cancel search job ${e.message}")
                e.printStackTrace()
            }
        }

        // The context has no Job, so the three launches share no parent. Cancelling the getter
        // affects only syncJob, not the onBefore or result coroutines.
        override val coroutineContext: CoroutineContext
            get() = Dispatchers.Default
    }
}
