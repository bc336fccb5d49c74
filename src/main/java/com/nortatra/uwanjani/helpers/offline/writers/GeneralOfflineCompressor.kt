/*
 * Strips image content from offline records in place, choosing a per-type compressor by the record
 * key. The compressor map is built lazily on first use. "checkins" and "checkouts" both go to
 * attendance handling. Each nested compressor casts every element to its expected type, clears
 * photo or image fields on it and on any nested outlet, and returns the same objects in a new
 * array.
 */
package com.nortatra.uwanjani.helpers.offline.writers

import com.nortatra.uwanjani.structures.SabianAttendance
import com.nortatra.uwanjani.structures.SabianAudit
import com.nortatra.uwanjani.structures.SabianBase
import com.nortatra.uwanjani.structures.SabianOrder
import com.nortatra.uwanjani.structures.SabianOutlet

class GeneralOfflineCompressor : AbstractOfflineCompressor() {

    /**
     * Lookups are exact and case-sensitive; "checkins" and "checkouts" each get their own
     * AttendanceCompressor instance.
     */
    private val compressors: Map<String, IOfflineCompressor> by lazy {
        hashMapOf<String, IOfflineCompressor>().apply {
                put("checkins", AttendanceCompressor())
                put("checkouts", AttendanceCompressor())
                put("outlets", OutletCompressor())
                put("orders", OrdersCompressor())
                put("audits", AuditCompressor())
        }
    }

    /**
     * Any key not in the map, for example "payments", returns null, so callers can tell "no
     * compressor" apart from an empty result.
     */
    override fun compress(key: String, base: Array<SabianBase>): Array<SabianBase>? {
        val compressor = compressors[key] ?: return null
        return compressor.compress(key, base)
    }

    override fun getID(): String {
        return "GeneralOfflineCompressor"
    }

    /**
     * Every element must be a SabianAttendance or the cast throws; its photo becomes an empty
     * string and any nested outlet is cleared too.
     */
    private class AttendanceCompressor: IOfflineCompressor {
        override fun compress(key: String, base: Array<SabianBase>): Array<SabianBase> {
            val compressed = ArrayList<SabianBase>()
            base.forEach {
                val attendance = it as SabianAttendance
                attendance.photo = ""
                attendance.outlet?.apply { compressOutlet(this) }
                compressed.add(attendance)
            }
            return compressed.toTypedArray()
        }
    }

    /**
     * Unlike the other compressors this one is public, so it can be used on plain outlet arrays
     * outside this class.
     */
    class OutletCompressor: IOfflineCompressor {
        override fun compress(key: String, base: Array<SabianBase>): Array<SabianBase> {
            val compressed = ArrayList<SabianBase>()
            base.forEach {
               val outlet = it as SabianOutlet
                compressOutlet(outlet)
                compressed.add(outlet)
            }
            return compressed.toTypedArray()
        }
    }

    private class OrdersCompressor: IOfflineCompressor {
        override fun compress(key: String, base: Array<SabianBase>): Array<SabianBase> {
            val compressed = ArrayList<SabianBase>()
            base.forEach {
                val order = it as SabianOrder
                // Images are replaced with an empty array only when present; a null array stays
                // null, so null and empty remain distinct.
                if(order.images != null) order.images = arrayOf()
                order.outlet?.apply { compressOutlet(this) }
                compressed.add(order)
            }
            return compressed.toTypedArray()
        }
    }

    private class AuditCompressor: IOfflineCompressor {
        override fun compress(key: String, base: Array<SabianBase>): Array<SabianBase> {
            val compressed = ArrayList<SabianBase>()
            base.forEach {
                val audit = it as SabianAudit
                // Same rule as orders: only a non-null images array is emptied.
                if(audit.images != null) audit.images = arrayOf()
                audit.outlet?.apply { compressOutlet(this) }
                compressed.add(audit)
            }
            return compressed.toTypedArray()
        }
    }

    companion object {
        /**
         * Shared by all four compressors; both fields become empty strings rather than null.
         */
        fun compressOutlet(outlet: SabianOutlet) {
            outlet.encodedPhoto = ""
            outlet.image = ""
        }
    }
}
