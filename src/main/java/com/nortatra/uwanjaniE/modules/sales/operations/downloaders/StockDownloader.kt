/*
 * Saves the stock rows gathered on the shared downloader to the local database, updating rows that
 * already exist, then runs the manager's cleanup.
 */
package com.nortatra.uwanjaniE.modules.sales.operations.downloaders

import com.nortatra.uwanjaniE.modules.sales.structures.models.SalesHomeData
import com.nortatra.uwanjaniE.utilities.ProductStockManager

class StockDownloader(private var manager: ProductStockManager?=null): ISalesOfflineDownloader{
    override fun download(data: SalesHomeData,downloader:SalesOfflineDataDownloader) {
        if(manager==null){
            manager = ProductStockManager(downloader.context,downloader.sql)
        }
        // Only stock added to downloader.stock before this runs gets stored, such as stock from
        // UserDownloader and WareHouseDownloader.
        manager!!.storeAll(downloader.stock,updateIfFound = true)
        manager!!.clean()
    }
}
