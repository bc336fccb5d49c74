/*
 * Syncs usage data on download. On write, it fills the payload's product categories, POS materials
 * and pricings from offline storage.
 */
package com.nortatra.uwanjaniE.modules.sales.operations.downloaders

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.nortatra.uwanjani.helpers.offline.OfflineData
import com.nortatra.uwanjani.structures.SabianProductCategory
import com.nortatra.uwanjaniE.helpers.EnterpriseProductsOfflineHelper
import com.nortatra.uwanjaniE.modules.sales.structures.models.SalesHomeData
import com.nortatra.uwanjaniE.operations.DataUsageSyncer
import com.nortatra.uwanjaniE.structures.UsageData

class UsageDataDownloader : ISalesOfflineDownloader,ISalesOfflineDataLoader{
    override fun download(data: SalesHomeData,downloader:SalesOfflineDataDownloader) {
        // The payload must really be a UsageData instance, because any other SalesHomeData makes
        // this cast throw ClassCastException.
        DataUsageSyncer(downloader.context,data as UsageData,downloader.sql).sync()
    }

    override fun write(data: SalesHomeData, context: Context, sql: SQLiteDatabase) {
        val products = EnterpriseProductsOfflineHelper.getProducts(context)
        val posMaterials = OfflineData.getPosMaterials(context)
        val pricings = OfflineData.getPricings(context)
        // Each offline list is copied into a new array, which replaces whatever the payload held
        // before.
        data.categories=products.toTypedArray<SabianProductCategory>()
        data.posMaterials=posMaterials.toTypedArray()
        data.pricings=pricings.toTypedArray()
    }
}
