/*
 * Hands the whole SalesHomeData, together with its JSON form, to the shared data-download action
 * under the sales source context. The status given to the constructor becomes the payload's
 * action, and ActionHelpers.init runs before every trigger.
 */
package com.nortatra.uwanjaniE.modules.sales.operations.downloaders

import com.nortatra.uwanjani.broadcasters.ActionDataLoader
import com.nortatra.uwanjani.broadcasters.ActionHelpers
import com.nortatra.uwanjani.structures.data.IData
import com.nortatra.uwanjaniE.modules.sales.structures.models.SalesHomeData

class ModulesSalesOfflineDataDownloader(private val status: Int) : ISalesOfflineDownloader {
    override fun download(data: SalesHomeData, downloader: SalesOfflineDataDownloader) {
        ActionHelpers.init()
        ActionHelpers.getActionDataDownload()
            .trigger(
                ActionDataLoader.Payload<IData>()
                    .setAction(status)
                    .setContext(downloader.context)
                    .setData(data)
                    .setSourceContext("sales")
                    .setDataJson(data.jsonData)
            )

    }
}
