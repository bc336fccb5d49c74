/*
 * Reads the queued "attendance" offline actions as JSON and turns them into SabianAttendance
 * records. It fills each record's photo with the encoded media found for its localMediaID and
 * returns the records under the "attendance" key. AttendanceOfflineSyncCompressor acts on the same
 * key.
 */
package com.nortatra.uwanjaniE.modules.sales.operations.offline

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.dorbevan.utilities.gson.TypeAdapters
import com.nortatra.uwanjani.helpers.offline.writers.AbstractOfflineWriter
import com.nortatra.uwanjani.operations.managers.OfflineActionManager
import com.nortatra.uwanjani.structures.SabianAttendance
import com.nortatra.uwanjani.structures.SabianBase
import java.lang.reflect.Type

class AttendanceOfflineSyncWriter : AbstractOfflineWriter() {
    override fun getID(): String {
        return "AttendanceOfflineSyncWriter"
    }

    override fun write(context: Context): Map<String, Array<SabianBase>> {
        val data = linkedMapOf<String, Array<SabianBase>>()
        val baseData = OfflineActionManager(context)
            .getActionsAsJson("attendance", null)
        // Gson is built with LongTypeAdapter registered for Long, so the records' long fields are
        // read through that adapter.
        val gson = SabianUtilities.GetStandardGson(hashMapOf<Type, Any>(
            Long::class.java to TypeAdapters.LongTypeAdapter()
        ))
        val attendances = gson.fromJson<Array<SabianAttendance>>(baseData, Array<SabianAttendance>::class.java)
            .toList()
        // Records with no localMediaID, or whose media has no encoded content, keep their photo
        // unchanged.
        MediaSyncWriterHelper(context).sync(attendances, { it.localMediaID }, { attendance, encoded ->
            attendance.photo = encoded
        })

        data["attendance"] = attendances.toTypedArray<SabianBase>()

        return data
    }
}
