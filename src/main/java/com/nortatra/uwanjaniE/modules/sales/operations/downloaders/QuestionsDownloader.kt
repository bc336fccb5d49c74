/*
 * Syncs survey questions during an offline download through one QuestionsSyncHandler kept per
 * instance. The first call builds the handler from the downloader's context and database and
 * attaches a listener that only writes log lines. Later calls reuse the handler and just swap in
 * the new data.
 */
package com.nortatra.uwanjaniE.modules.sales.operations.downloaders

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.surveys.models.Survey
import com.nortatra.uwanjani.surveys.utilities.QuestionsSyncHandler
import com.nortatra.uwanjaniE.modules.sales.structures.models.SalesHomeData

class QuestionsDownloader: ISalesOfflineDownloader {

    private var questionsSyncer: QuestionsSyncHandler? = null

    override fun download(data: SalesHomeData, downloader: SalesOfflineDataDownloader) {
        this.questionsSyncer?.apply {
            this.data = data
        }?: run{
            this.questionsSyncer = QuestionsSyncHandler(downloader.context,data, downloader.sql)
            this.questionsSyncer!!.setOnSyncListener(object : QuestionsSyncHandler.OnSyncListener{
                override fun onBefore() {
                    SabianUtilities.WriteLog("SMR : Downloading surveys")
                }

                override fun onDownloaded(surveys: Array<Survey>) {
                    SabianUtilities.WriteLog("SMR : Surveys have been downloaded")
                }

                override fun onFailed(throwable: Throwable) {
                    SabianUtilities.WriteLog("SMR : Failed to download surveys ${throwable.message}")
                    throwable.printStackTrace()
                }

            })
        }
        // sync(false) runs on every call, whether the handler was just built or reused.
        this.questionsSyncer?.sync(false)
    }

}
