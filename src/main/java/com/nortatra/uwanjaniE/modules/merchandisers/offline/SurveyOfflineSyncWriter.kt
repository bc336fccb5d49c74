/*
 * Collects queued offline surveys for upload. write returns a single "surveys" entry, which is the
 * key the compressor accepts. Each row of ProductSurveyQueuedQuestions becomes a Survey whose
 * respondent is rebuilt from the row's columns and its QuestionsData JSON. Media paths in that
 * JSON are swapped for stored data by a SurveyMediaMapper, which is loaded once per read before
 * any row is processed.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.offline

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteBlobTooBigException
import android.database.sqlite.SQLiteDatabase
import com.dorbevan.extensions.queryAll
import com.dorbevan.extensions.toArrayList
import com.dorbevan.utilities.SabianUtilities
import com.dorbevan.utilities.gson.TypeAdapters
import com.nortatra.uwanjani.database.NortatraDatabase
import com.nortatra.uwanjani.extensions.configureWindow
import com.nortatra.uwanjani.helpers.NortatraHelper
import com.nortatra.uwanjani.helpers.offline.writers.IOfflineWriter
import com.nortatra.uwanjani.structures.SabianBase
import com.nortatra.uwanjani.structures.SabianUser
import com.nortatra.uwanjani.surveys.models.Survey
import com.nortatra.uwanjani.surveys.models.SurveyQuestion
import com.nortatra.uwanjani.surveys.models.SurveyRespondent
import java.lang.reflect.Type

class SurveyOfflineSyncWriter : IOfflineWriter {

    override fun write(context: Context): Map<String, Array<SabianBase>> {
        val db = NortatraDatabase.getInstance(context).writableDatabase
        val map = mutableMapOf<String, Array<SabianBase>>()

        val surveys = getOfflineSurveys(context, db)
        map["surveys"] = surveys.toTypedArray<SabianBase>()

        return map
    }

    /**
     * If the read fails for any reason other than an oversized blob on the first attempt, the
     * surveys read so far are returned.
     */
    private fun getOfflineSurveys(context: Context, db: SQLiteDatabase, configureCursorWindow: Boolean = false): List<Survey> {
        val mapper = SurveyMediaMapper(context, db)
        mapper.init()

        val surveyList = arrayListOf<Survey>()
        var cursor: Cursor? = null

        try {
            cursor = db.queryAll("ProductSurveyQueuedQuestions")

            if(configureCursorWindow) {
                cursor.configureWindow(name = "surveyConfigureCursorWindow")
            }

            while (cursor.moveToNext()) {
                val survey = Survey()
                try {
                    getSurveyDetails(survey, cursor, mapper)
                } catch (rowEx: Exception) {
                    // Oversized-blob errors are rethrown rather than skipped so that the outer
                    // handler can retry the whole read; any other row error drops only that row.
                    if (rowEx is SQLiteBlobTooBigException) throw rowEx
                    SabianUtilities.WriteLog("Could not read survey row. Skipping " + rowEx.message)
                    rowEx.printStackTrace()
                    continue
                }
                surveyList.add(survey)
            }
        } catch (ex: Exception) {
            SabianUtilities.WriteLog("Could not write survey. Skipping " + ex.message)
            ex.printStackTrace()

            // Rows too large for the default cursor window are retried once with a configured window
            if(!configureCursorWindow && ex is SQLiteBlobTooBigException) {
                // The retry builds a new mapper and a new list and starts again from the first
                // row, so surveys collected before the failure are discarded; a failure during the
                // retry is not retried again.
                SabianUtilities.WriteLog("Attempting to retry by configure cursor window")
                return getOfflineSurveys(context, db,true)
            }
        } finally {
            // Closes this attempt's cursor after any retry has returned.
            cursor?.close()
        }
        return surveyList
    }

    private fun getSurveyDetails(survey: Survey, cursor: Cursor, mediaMapper: SurveyMediaMapper) {
        val user: SabianUser? = NortatraHelper.getCurrentUser()
        survey.UserID = cursor.getLong(cursor.getColumnIndex("UserID"))
        // With no current user the survey gets CompanyID -1; UserID always comes from the row.
        survey.CompanyID = user?.companyID ?: -1L
        survey.ID = cursor.getLong(cursor.getColumnIndex("QuestionnaireID"))
        survey.productID = cursor.getLong(cursor.getColumnIndex("ProductID"))
        survey.skuID = cursor.getLong(cursor.getColumnIndex("SkuID"))
        survey.contextType = cursor.getString(cursor.getColumnIndex("Context"))
        survey.productType = cursor.getString(cursor.getColumnIndex("ProductType"))
        survey.dateCreated = cursor.getString(cursor.getColumnIndex("DateAdded"))
        survey.contextDataString = cursor.getString(cursor.getColumnIndex("ContextData"))

        val respondent = SurveyRespondent()
        // Coordinates are read as numbers and stored as strings; for example, 1.25 becomes "1.25".
        respondent.latitude = cursor.getDouble(cursor.getColumnIndex("Latitude")).toString()
        respondent.longitude = cursor.getDouble(cursor.getColumnIndex("Longitude")).toString()
        respondent.date = survey.dateCreated
        respondent.outletID = cursor.getLong(cursor.getColumnIndex("OutletID"))

        val questions: String = cursor.getString(cursor.getColumnIndex("QuestionsData"))

        val types = HashMap<Type, Any>()
        types[Long::class.java] = TypeAdapters.LongTypeAdapter()
        val gson = SabianUtilities.GetStandardGson(types)
        // Parsed with a Long type adapter registered, the same setup used for the nested JSON in
        // the mapper and the compressor.
        respondent.questions = gson.fromJson(questions, Array<SurveyQuestion>::class.java).toArrayList()
        mediaMapper.mapTo(respondent)

        // Runs after mapTo, so it sees questions whose media has already been swapped; the
        // questions are then removed from the respondent.
        respondent.mapResponsesFromQuestions(false)
        respondent.questions = null
        survey.respondent = respondent
    }
}
