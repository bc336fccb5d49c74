/*
 * Contract for the storing direction: an implementation persists part of SalesHomeData using the
 * context and database held by the running SalesOfflineDataDownloader.
 */
package com.nortatra.uwanjaniE.modules.sales.operations.downloaders

import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.modules.sales.structures.models.SalesHomeData

interface ISalesOfflineDownloader {
    @Throws(SabianException::class)
    fun download(data: SalesHomeData, downloader: SalesOfflineDataDownloader)
}
