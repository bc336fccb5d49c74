/*
 * Clears uploaded offline survey data after a sync. It deletes the media rows with IsDraft 0, so
 * draft media is kept, and removes every queued survey row.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.offline

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.helpers.offline.writers.IOfflineCleaner
import com.nortatra.uwanjani.services.SyncedData

class SurveyOfflineSyncCleaner : IOfflineCleaner {
    override fun clean(context: Context, data: SyncedData, syncSQL: SQLiteDatabase) {
        syncSQL.delete("ProductSurveyQuestionMedia", "IsDraft = ?", arrayOf<String>("0"))
        syncSQL.delete("ProductSurveyQueuedQuestions", null, null)
        SabianUtilities.WriteLog("Cleaned out offline surveys")
    }
}
