/*
 * Strips media from survey payloads while keeping the answers. compress handles only the "surveys"
 * key and returns null for any other key. For each survey it empties the respondent's media list
 * and clears media on each response. This includes responses nested in loop extraData JSON and
 * sub-question subAnswer JSON, which are parsed, cleared and re-serialized.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.offline

import com.dorbevan.utilities.SabianUtilities
import com.dorbevan.utilities.gson.TypeAdapters
import com.nortatra.uwanjani.extensions.toJson
import com.nortatra.uwanjani.helpers.offline.writers.AbstractOfflineCompressor
import com.nortatra.uwanjani.structures.SabianBase
import com.nortatra.uwanjani.surveys.models.Survey
import com.nortatra.uwanjani.surveys.models.SurveyResponse
import com.nortatra.uwanjani.surveys.models.questions.loopQuestion.LoopCollectionResult
import java.lang.reflect.Type

class SurveyOfflineSyncCompressor : AbstractOfflineCompressor() {
    override fun compress(key: String, base: Array<SabianBase?>): Array<SabianBase>? {
        val accept = "surveys"
        if (key != accept) {
            return null
        }

        val newList = ArrayList<SabianBase>()
        for (surveyBase in base) {
            // Each element must be a non-null Survey; otherwise the as cast throws and aborts the
            // whole call.
            val survey = surveyBase as Survey
            val respondent = survey.respondent
            respondent.media = ArrayList()
            for (response in respondent.surveys) {
                removeMedia(response)

                // Nested JSON is parsed only when the matching answer is non-empty.
                if (response.isLoopQuestion && !response.isExtraAnswerEmpty) {
                    removeMediaFromLoop(response)
                }
                if (response.isSubQuestion && !response.isSubAnswerEmpty) {
                    removeMediaFromSub(response)
                }
            }

            newList.add(survey)
        }

        return newList.toTypedArray()
    }

    private fun removeMediaFromLoop(response: SurveyResponse) {
        try {
            val extra: String = response.extraData
            val types = HashMap<Type, Any>()
            types[Long::class.java] = TypeAdapters.LongTypeAdapter()
            val gson = SabianUtilities.GetStandardGson(types)

            val results = gson.fromJson(extra, Array<LoopCollectionResult>::class.java)

            for (r in results) {
                val items = r.results ?: continue
                for (re in items) {
                    removeMedia(re)
                }
            }

            response.extraData = results.toJson()
        } catch (ex: Throwable) {
            // On any failure the original JSON is not kept: extraData becomes an empty JSON array,
            // so every loop answer of this response is dropped.
            SabianUtilities.WriteLog("Could not process loop question. Disregarding and resetting")
            response.extraData = arrayOf<String>().toJson()
            ex.printStackTrace()
        }

    }

    private fun removeMediaFromSub(response: SurveyResponse) {
        try {
            val extra: String = response.subAnswer
            val types = HashMap<Type, Any>()
            types[Long::class.java] = TypeAdapters.LongTypeAdapter()
            val gson = SabianUtilities.GetStandardGson(types)

            val results = gson.fromJson(extra, Array<SurveyResponse>::class.java)

            for (r in results) {
                removeMedia(r)
            }

            response.subAnswer = results.toJson()
        } catch (ex: Throwable) {
            // As with loops, a parse failure replaces subAnswer with an empty JSON array, dropping
            // the sub answers.
            SabianUtilities.WriteLog("Could not process sub question. Disregarding and resetting")
            response.subAnswer = arrayOf<String>().toJson()
            ex.printStackTrace()
        }

    }

    private fun removeMedia(response: SurveyResponse) {
        // Null arrays stay null and non-null ones become empty; for example, two media items and
        // two IDs become zero of each.
        if (response.media != null) {
            response.media = arrayOf()
        }

        if (response.mediaIDS != null) {
            response.mediaIDS = arrayOfNulls(0)
        }
    }

    override fun getID(): String {
        return "SurveyOfflineSyncCompressor"
    }
}
