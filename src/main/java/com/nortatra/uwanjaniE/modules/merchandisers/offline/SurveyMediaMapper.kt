/*
 * Replaces media paths inside survey answers with the media data stored in
 * ProductSurveyQuestionMedia. init loads the non-draft rows once into a map keyed by MediaUri, and
 * it must run before the mapTo methods. Those methods walk a respondent's questions recursively
 * through sub and loop questions and swap each media item's path for its stored value. Objects are
 * changed in place, and nested answers held as JSON (subAnswer, extraData) are re-serialized so
 * they carry the swapped data.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.offline

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteBlobTooBigException
import android.database.sqlite.SQLiteDatabase
import com.dorbevan.extensions.queryAll
import com.dorbevan.utilities.SabianUtilities
import com.dorbevan.utilities.gson.TypeAdapters
import com.nortatra.uwanjani.database.NortatraDatabase
import com.nortatra.uwanjani.extensions.configureWindow
import com.nortatra.uwanjani.extensions.toJson
import com.nortatra.uwanjani.surveys.models.SurveyQuestion
import com.nortatra.uwanjani.surveys.models.SurveyRespondent
import com.nortatra.uwanjani.surveys.models.SurveyResponse
import com.nortatra.uwanjani.surveys.models.SurveyResponseMedia
import com.nortatra.uwanjani.surveys.models.questions.loopQuestion.LoopCollectionResult
import java.lang.reflect.Type

class SurveyMediaMapper
constructor(context: Context, private val sql: SQLiteDatabase = NortatraDatabase.getInstance(context).writableDatabase) {
    // Null until init runs; maps MediaUri to MediaData, and a later row with the same MediaUri
    // overwrites an earlier one.
    private var mappedMedia: HashMap<String, String>? = null

    fun init() {
        // Loads at most once per instance, because the map is assigned before querying and stays
        // non-null even when the query fails.
        if (mappedMedia == null) {
            getAllEncodedMedia()
        }
    }

    fun mapToAll(respondents: List<SurveyRespondent>) {
        for (respondent in respondents) {
            mapTo(respondent)
        }
    }

    fun mapTo(respondent: SurveyRespondent) {
        // Without a loaded map the respondent is left unchanged.
        if (mappedMedia == null) {
            return
        }
        for (q in respondent.questions) {
            mapTo(q)
        }
    }

    // The three checks are independent, so a question that is media, sub and loop at once goes
    // through each branch. Expects init to have loaded the map, since the lookups dereference it
    // without a check.
    fun mapTo(question: SurveyQuestion) {
        if (question.isMediaQuestion) {
            getEncodedMediaFromQuestions(question)
        }
        if (question.isSubQuestion) {
            val responses = ArrayList<SurveyResponse?>()
            if (question.subQuestions != null) {
                for (sub in question.subQuestions!!) {
                    getEncodedMediaFromQuestions(sub)
                    if (sub.response != null) {
                        responses.add(sub.response)
                    }
                    if (sub.isSubOrLoopQuestion) {
                        mapTo(sub)
                    }
                }
            }
            // Serialized only after the loop, so media swapped by the recursive calls on nested
            // subs is included. With no sub responses the existing subAnswer is kept, and a null
            // parent response receives nothing.
            if (responses.isNotEmpty()) {
                question.response?.subAnswer = responses.toJson()
            }
        }
        if (question.isLoopQuestion) {
            var extraData = question.response?.extraData
            // extraData is parsed as an array of loop results, their nested responses are mapped,
            // and the array is written back. On any error extraData keeps its old value.
            if (!SabianUtilities.IsStringEmpty(extraData)) {
                try {
                    val types = HashMap<Type, Any>()
                    types[Long::class.java] = TypeAdapters.LongTypeAdapter()
                    val gson = SabianUtilities.GetStandardGson(types)
                    val results = gson.fromJson<Array<LoopCollectionResult>>(extraData!!, Array<LoopCollectionResult>::class.java)
                    for (r in results) {
                        if (r.results != null) {
                            for (response in r.results) {
                                getEncodedMediaFromMedia(response.media)
                            }
                        }
                    }
                    question.response?.extraData = results.toJson()
                } catch (ex: Exception) {
                    SabianUtilities.WriteLog("Something went wrong here " + ex.message)
                    ex.printStackTrace()
                }

            }
            // Only loop children that themselves have sub or loop structure are recursed into
            // here.
            val subQuestions: MutableList<SurveyQuestion?>
            if (question.loopQuestions != null) {
                subQuestions = ArrayList()
                for (loopQuestion in question.loopQuestions!!) {
                    if (loopQuestion.isSubOrLoopQuestion) {
                        subQuestions.add(loopQuestion)
                    }
                }
            } else {
                subQuestions = arrayListOf()
            }
            for (q in subQuestions) {
                mapTo(q!!)
            }
        }
    }

    private fun getAllEncodedMedia(configureCursorWindow: Boolean = false) {
        // A retry assigns a fresh map, which discards rows that the failed attempt had already
        // read.
        mappedMedia = HashMap()

        var cursor: Cursor? = null

        try {
            cursor = sql.queryAll("ProductSurveyQuestionMedia", "IsDraft = ?", arrayOf<String>("0"), arrayOf<String>("MediaData", "MediaUri"))
            if (configureCursorWindow) {
                cursor.configureWindow(name = "surveyMediaCursorWindow")
            }


            while (cursor.moveToNext()) {
                // An error while reading one row's columns skips only that row.
                try {
                    val path = cursor.getString(cursor.getColumnIndex("MediaUri"))
                    val baseString = cursor.getString(cursor.getColumnIndex("MediaData"))
                    mappedMedia!!.put(path, baseString)
                } catch (ex: Exception) {
                    SabianUtilities.WriteLog("Error occurred writing media. Skipping " + ex.message)
                    ex.printStackTrace()
                }

            }
        } catch (ex: Exception) {
            // Rows too large for the default cursor window are retried once with a configured window
            val useConfigureCursorFinal = !configureCursorWindow && ex is SQLiteBlobTooBigException
            SabianUtilities.WriteLog("Could not get all media " + ex.message)
            ex.printStackTrace()

            // Example: the first call, with false, hits SQLiteBlobTooBigException and recurses
            // once with true; if that attempt also fails, there is no further retry and the map
            // keeps whatever was read.
            if(useConfigureCursorFinal) {
                SabianUtilities.WriteLog("Attempting to retry by reconfiguring cursor window")
                getAllEncodedMedia(true)
            }
        } finally {
            // Runs after any retry has returned, closing this attempt's cursor; the retry closes
            // its own.
            cursor?.close()
        }
    }

    private fun getEncodedMediaFromQuestions(question: SurveyQuestion) {
        getEncodedMediaFromMedia(question.response?.media)
    }

    fun getEncodedMediaFromMedia(media: Array<SurveyResponseMedia>?) {
        if (media != null) {
            for (md in media) {
                getEncodedMediaFromSingleMedia(md)
            }
        }
    }

    // Audio items are looked up by audioData, all others by newImageData. Example: newImageData
    // "p" with a stored row for MediaUri "p" becomes that row's MediaData; a path with no row, or
    // with an empty stored value, is left as is.
    fun getEncodedMediaFromSingleMedia(media: SurveyResponseMedia) {
        var path = media.newImageData
        if (media.isAudio()) {
            path = media.audioData
        }
        if (!SabianUtilities.IsStringEmpty(path)) {
            path = mappedMedia!![path]
            if (!SabianUtilities.IsStringEmpty(path)) {
                if (media.isAudio()) {
                    media.audioData = path
                } else {
                    media.newImageData = path
                }
            }
        }
    }
}
