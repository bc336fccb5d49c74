/*
 * Saves the downloaded settings and currency to local storage on download, and on write reads the
 * stored values back into a SalesHomeData.
 */
package com.nortatra.uwanjaniE.modules.sales.operations.downloaders

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.nortatra.uwanjani.helpers.UwanjaniSettings
import com.nortatra.uwanjaniE.modules.sales.helpers.SalesHelper
import com.nortatra.uwanjaniE.modules.sales.structures.models.SalesHomeData

class SettingsDownloader : ISalesOfflineDownloader,ISalesOfflineDataLoader{
    override fun download(data: SalesHomeData,downloader:SalesOfflineDataDownloader) {
        // Only the downloader's context is used here; its database handle is not touched.
        UwanjaniSettings.storeSettings(downloader.context,data.settings)
        SalesHelper.storeCurrency(downloader.context, data.currency)
    }

    override fun write(data: SalesHomeData, context: Context, sql: SQLiteDatabase) {
        data.settings=UwanjaniSettings.getSettings(context,true)
        data.currency = SalesHelper.getCurrency(context)
    }
}
