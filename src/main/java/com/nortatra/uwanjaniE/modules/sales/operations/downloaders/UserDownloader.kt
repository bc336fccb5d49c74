/*
 * Stores the downloaded salesperson locally, along with their routes and targets, and tags the
 * user's stock with its owner. On write, it rebuilds a SalesPerson from the stored current user.
 * Download also publishes the user through NortatraHelper and downloader.currentUser, and appends
 * the user's stock to downloader.stock for later downloaders to save.
 */
package com.nortatra.uwanjaniE.modules.sales.operations.downloaders

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.helpers.NortatraHelper
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.modules.sales.structures.models.SalesHomeData
import com.nortatra.uwanjaniE.structures.SalesPerson
import com.nortatra.uwanjaniE.utilities.ProductStockManager

class UserDownloader : ISalesOfflineDownloader,ISalesOfflineDataLoader {
    @Throws(SabianException::class)
    override fun download(data: SalesHomeData,downloader:SalesOfflineDataDownloader) {
        val sql = downloader.sql
        val user = data.user
        if (user != null) {
            // The Users table is emptied first so it holds only this user, and the new row id is
            // copied back onto the object.
            sql.delete("Users",null,null)
            val id = sql.insertOrThrow("Users", null,user.insertUpdateParams)
            user.setDBID(id)
        }
        user?.clearRoutes(sql)
        user?.routes= data.routes

        // A failure while storing routes is logged and swallowed, so the rest of the download
        // still runs.
        try {
            user?.storeRoutes(sql)
        } catch (e: Exception) {
            SabianUtilities.WriteLog("Could not store routes "+e.message)
            e.printStackTrace()
        }

        val stock = user?.currentStock
        if(user!=null && stock!=null){
            for(s in stock){
                // The owner type "user" and the UserID set here match the lookup that write uses
                // to read this stock back.
                s.ownerType="user"
                s.ownerID = user.UserID
            }
            downloader.stock.addAll(stock)
        }


        user?.clearAndCreateTargets(sql)
        // With a null user, every step above is skipped, but the current user is still set to null
        // here and on the downloader.
        NortatraHelper.setCurrentUser(user)
        downloader.currentUser = user
    }

    @Throws(SabianException::class)
    override fun write(data: SalesHomeData, context: Context, sql: SQLiteDatabase) {
        val user = NortatraHelper.getCurrentUser(context,true)
        val currentUser = SalesPerson.fromUser(user)

        val routes = currentUser.getRoutes(true)
        val manager = ProductStockManager(context,sql)
        // This throws if there is no stored current user, because of the non-null assertion.
        currentUser.currentStock=manager.getAll("user",user!!.UserID).toTypedArray()
        currentUser.getTargets(context,true,sql)
        data.user=currentUser
        data.routes=routes

    }
}
