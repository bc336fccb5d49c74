/*
 * Stores downloaded warehouses and their attendances through a SalesWarehouseManager. On write, it
 * loads all warehouses and the current warehouse back into the payload. The manager is created
 * lazily and then reused by both methods.
 */
package com.nortatra.uwanjaniE.modules.sales.operations.downloaders

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjaniE.modules.sales.operations.managers.warehouse.SalesWarehouseManager
import com.nortatra.uwanjaniE.modules.sales.structures.models.SalesHomeData

class WareHouseDownloader(private var manager: SalesWarehouseManager?=null): ISalesOfflineDownloader,ISalesOfflineDataLoader {
    override fun download(data: SalesHomeData,downloader:SalesOfflineDataDownloader) {
        val context = downloader.context
        val user = downloader.currentUser
        val sql = downloader.sql
        if(manager==null){
            // The manager receives downloader.currentUser, which is only set if UserDownloader ran
            // before this.
            manager = SalesWarehouseManager(context,user,sql)
        }
        if(data.wareHouses !=null){

            val wareHouses = data.wareHouses.toList()
            // Warehouse stock is not stored here; instead, the manager's warehouse stock is added
            // to downloader.stock for StockDownloader to save.
            manager!!.storeAll(wareHouses,storeStock = false,storeCurrentWarehouse = false,storeAttendances = true,assignLocalAttendances = true)
            downloader.stock.addAll(manager!!.warehouseStock)
            data.wareHouses=wareHouses.toTypedArray()
            SabianUtilities.WriteLog("Ang The warehouses have been set "+wareHouses.size)
        }
        else{
            SabianUtilities.WriteLog("Ang No warehouses have been set")
        }

        // A current warehouse already in the payload is kept, and only a missing one is looked up.
        if(data.currentWarehouse ==null){
            data.currentWarehouse= manager!!.getCurrentWarehouse(false)
        }
    }

    override fun write(data: SalesHomeData, context: Context, sql: SQLiteDatabase) {
        // If download already built the manager, it keeps that earlier context, user and database
        // rather than these arguments.
        if(manager==null){
            manager = SalesWarehouseManager(context,data.user,sql)
        }
        data.wareHouses=manager!!.getAll(true,true,true).toTypedArray()
        data.currentWarehouse= manager!!.getCurrentWarehouse(false)
    }
}
