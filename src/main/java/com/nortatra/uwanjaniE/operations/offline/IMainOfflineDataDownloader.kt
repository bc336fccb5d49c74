/*
 * Contract for one step that stores part of a HomeData payload offline.
 */
package com.nortatra.uwanjaniE.operations.offline

import com.nortatra.uwanjaniE.structures.json.HomeData

interface IMainOfflineDataDownloader {
    @Throws(Exception::class)
    fun download(data: HomeData, downloader: MainOfflineDataDownloader)
}
