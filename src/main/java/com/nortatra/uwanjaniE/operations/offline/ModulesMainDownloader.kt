/*
 * Hands module syncing off to the shared action-data broadcaster: both directions build an
 * ActionDataLoader payload carrying the HomeData and fire it, using the constructor's status as
 * the action code. The offline downloader builds it with -1 and the loader with 10.
 */
package com.nortatra.uwanjaniE.operations.offline

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.nortatra.uwanjani.broadcasters.ActionDataLoader
import com.nortatra.uwanjani.broadcasters.ActionHelpers
import com.nortatra.uwanjaniE.structures.json.HomeData

class ModulesMainDownloader(private val status: Int) : IMainOfflineDataDownloader,
    IMainOfflineDataLoader {

    override fun download(data: HomeData, downloader: MainOfflineDataDownloader) {
        ActionHelpers.init()
        // Unlike write, the download path also tags the source context and attaches the raw JSON.
        ActionHelpers.getActionDataDownload().trigger(
            ActionDataLoader.Payload<HomeData>().setAction(status).setContext(
                downloader.context
            ).setSourceContext("service").setData(data)
                .setDataJson(data.jsonData)
        )
    }

    override fun write(data: HomeData, context: Context, sql: SQLiteDatabase) {
        ActionHelpers.init()
        ActionHelpers.getActionDataDownload()
            .trigger(ActionDataLoader.Payload<HomeData>().setAction(status).setContext(context).setData(data))
    }
}
