/*
 * Strips bulky content from attendance records: for the "attendance" key written by
 * AttendanceOfflineSyncWriter it clears each photo and compresses any attached outlet. For every
 * other key it returns null.
 */
package com.nortatra.uwanjaniE.modules.sales.operations.offline

import com.nortatra.uwanjani.helpers.offline.writers.AbstractOfflineCompressor
import com.nortatra.uwanjani.helpers.offline.writers.GeneralOfflineCompressor
import com.nortatra.uwanjani.structures.SabianAttendance
import com.nortatra.uwanjani.structures.SabianBase

class AttendanceOfflineSyncCompressor : AbstractOfflineCompressor() {
    override fun getID(): String {
        return "AttendanceOfflineSyncCompressor"
    }

    override fun compress(key: String, base: Array<SabianBase>): Array<SabianBase>? {
        if (key != "attendance") return null
        return base.map { item ->
            val attendance = item as SabianAttendance
            // Clears the encoded photo that the writer filled in from local media.
            attendance.photo = ""
            attendance.outlet?.also {
                GeneralOfflineCompressor.compressOutlet(it)
            }
            attendance
        }.toTypedArray<SabianBase>()
    }
}
