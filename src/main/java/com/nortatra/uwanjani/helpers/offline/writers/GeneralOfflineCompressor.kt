package com.nortatra.uwanjani.helpers.offline.writers

import com.nortatra.uwanjani.structures.SabianAttendance
import com.nortatra.uwanjani.structures.SabianAudit
import com.nortatra.uwanjani.structures.SabianBase
import com.nortatra.uwanjani.structures.SabianOrder
import com.nortatra.uwanjani.structures.SabianOutlet

/**
 * Compresses offline records per key by clearing their photos and images.
 */
class GeneralOfflineCompressor : AbstractOfflineCompressor() {

    /**
     * Built on first use. Checkins and checkouts get separate AttendanceCompressor instances with
     * the same behaviour.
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
     * Returns null for any key without a compressor, so callers must keep the original array in
     * that case.
     */
    override fun compress(key: String, base: Array<SabianBase>): Array<SabianBase>? {
        val compressor = compressors[key] ?: return null
        return compressor.compress(key, base)
    }

    override fun getID(): String {
        return "GeneralOfflineCompressor"
    }

    private class AttendanceCompressor: IOfflineCompressor {
        override fun compress(key: String, base: Array<SabianBase>): Array<SabianBase> {
            val newNContained = ArrayList<SabianBase>()
            base.forEach {
                // Elements are cast unchecked, so a key paired with the wrong record type throws
                // ClassCastException. Records are changed in place and the same objects are
                // returned.
                val n = it as SabianAttendance
                n.photo = ""
                n.outlet?.apply { compressOutlet(this) }
                newNContained.add(n)
            }
            return newNContained.toTypedArray()
        }
    }

    class OutletCompressor: IOfflineCompressor {
        override fun compress(key: String, base: Array<SabianBase>): Array<SabianBase> {
            val nContained = ArrayList<SabianBase>()
            base.forEach {
               val n = it as SabianOutlet
                compressOutlet(n)
                nContained.add(n)
            }
            return nContained.toTypedArray()
        }
    }

    private class OrdersCompressor: IOfflineCompressor {
        override fun compress(key: String, base: Array<SabianBase>): Array<SabianBase> {
            val newNContained = ArrayList<SabianBase>()
            base.forEach {
                val n = it as SabianOrder
                // A null images list stays null. A non-null one becomes an empty array.
                if(n.images != null) n.images = arrayOf()
                n.outlet?.apply { compressOutlet(this) }
                newNContained.add(n)
            }
            return newNContained.toTypedArray()
        }
    }

    private class AuditCompressor: IOfflineCompressor {
        override fun compress(key: String, base: Array<SabianBase>): Array<SabianBase> {
            val newNContained = ArrayList<SabianBase>()
            base.forEach {
                val n = it as SabianAudit
                if(n.images != null) n.images = arrayOf()
                n.outlet?.apply { compressOutlet(this) }
                newNContained.add(n)
            }
            return newNContained.toTypedArray()
        }
    }

    companion object {
        /**
         * Clears both photo fields on the given outlet. Callers see the change through their own
         * reference.
         */
        fun compressOutlet(outlet: SabianOutlet) {
            outlet.encodedPhoto = ""
            outlet.image = ""
        }
    }
}
