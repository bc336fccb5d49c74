/*
 * Moves settings between the payload and UwanjaniSettings: download stores data.settings for the
 * downloader's context, while write replaces data.settings with what getSettings returns.
 */
package com.nortatra.uwanjaniE.operations.offline

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.nortatra.uwanjani.helpers.UwanjaniSettings
import com.nortatra.uwanjaniE.structures.json.HomeData

class SettingsMainDownloader : IMainOfflineDataDownloader, IMainOfflineDataLoader {

    override fun download(data: HomeData, downloader: MainOfflineDataDownloader) {
        UwanjaniSettings.storeSettings(
            downloader.context,
            data.settings
        )
    }

    override fun write(data: HomeData, context: Context, sql: SQLiteDatabase) {
        data.settings = UwanjaniSettings.getSettings(context,true)
    }
}
