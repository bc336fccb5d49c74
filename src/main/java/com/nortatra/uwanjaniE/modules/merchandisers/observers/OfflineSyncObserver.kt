package com.nortatra.uwanjaniE.modules.merchandisers.observers

import com.nortatra.uwanjani.broadcasters.ActionOfflineDataSubmit
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjaniE.modules.merchandisers.offline.SurveyOfflineSyncCleaner
import com.nortatra.uwanjaniE.modules.merchandisers.offline.SurveyOfflineSyncCompressor
import com.nortatra.uwanjaniE.modules.merchandisers.offline.SurveyOfflineSyncWriter
import com.nortatra.uwanjaniE.modules.sales.operations.offline.CustomerOfflineSyncCleaner
import com.nortatra.uwanjaniE.modules.sales.operations.offline.CustomerOfflineSyncWriter
import com.nortatra.uwanjaniE.modules.sales.operations.offline.SalesOfflineSyncCleaner
import java.util.Observable

/**
 * This class handles the offline synchronization for the merchandising module
 */
class OfflineSyncObserver : SabianObserver() {

    /**
     * Each call handles at most one stage: 0 adds writers, 1 adds cleaners, 10 adds compressors.
     * Any other stage value adds nothing.
     */
    override fun update(sender: Observable?, arg: Any?) {
        /** Get the payload */
        val payload = arg as? ActionOfflineDataSubmit.Payload ?: return

        /** Handles the register part of the logic */
        if(payload.uploadStage == ActionOfflineDataSubmit.UPLOAD_STAGE_BEFORE) {
            handleWrite(payload)
        }

        /** Handles the clean part of the job */
        if(payload.uploadStage == ActionOfflineDataSubmit.UPLOAD_STAGE_AFTER) {
            // The cleaners cover surveys, customers and sales, while handleWrite adds writers only
            // for surveys and customers.
            handleClean(payload)
        }

        /** Handles the compress part of the job */
        if(payload.uploadStage == ActionOfflineDataSubmit.UPLOAD_STAGE_COMPRESS) {
            handleCompress(payload)
        }
    }

    /**
     * Handles the post sync clean up
     */
    private fun handleClean(payload: ActionOfflineDataSubmit.Payload) {
        /** Push the cleaner for :surveys */
        payload.addCleaner(SurveyOfflineSyncCleaner())

        /** Push the cleaner for :customers */
        payload.addCleaner(CustomerOfflineSyncCleaner())

        /** Push the cleaner for :sales */
        payload.addCleaner(SalesOfflineSyncCleaner())
    }

    /**
     * Handles the pre sync processing
     */
    private fun handleWrite(payload: ActionOfflineDataSubmit.Payload) {
        /** Push the writer for :surveys */
        payload.addWriter(SurveyOfflineSyncWriter())

        /** Push the writer for :customer */
        payload.addWriter(CustomerOfflineSyncWriter())
    }

    /**
     * Handles the post sync compression steps
     */
    private fun handleCompress(payload: ActionOfflineDataSubmit.Payload) {
        /** Push the compressor for :surveys */
        payload.addCompressor(SurveyOfflineSyncCompressor())
    }

    override fun getID(): String {
        // canonicalName is null only for local, anonymous or array classes. This class is none of
        // those, so its fully qualified name is returned.
        return javaClass.canonicalName ?: "MerchandiserOfflineSyncObserver"
    }
}
