/*
 * Adds the vendor issue writer and then the return writer to offline submit payloads, but only at
 * upload stage 0. Other argument types and other stages are ignored.
 */
package com.nortatra.uwanjaniE.modules.vendors.observers

import com.nortatra.uwanjani.broadcasters.ActionOfflineDataSubmit
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjaniE.modules.vendors.offline.VendorIssueOfflineWriter
import com.nortatra.uwanjaniE.modules.vendors.offline.VendorReturnOfflineWriter
import java.util.Observable

class OfflineSyncObserver : SabianObserver() {
    override fun update(o: Observable?, arg: Any?) {
        val payload = arg as? ActionOfflineDataSubmit.Payload ?: return
        if (payload.uploadStage == 0) {
            handleWrite(payload)
        }
    }

    private fun handleWrite(payload: ActionOfflineDataSubmit.Payload) {
        payload.addWriter(VendorIssueOfflineWriter())
        payload.addWriter(VendorReturnOfflineWriter())
    }

    override fun getID(): String {
        // canonicalName is null for anonymous and local classes, and in that case the fixed
        // fallback id is used.
        val id = this.javaClass.canonicalName

        return if (id != null) id.toString() else "VendorOfflineSyncObserver";
    }
}
