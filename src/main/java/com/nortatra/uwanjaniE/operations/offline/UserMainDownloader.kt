/*
 * Stores and restores the signed-in user. download wipes the Users table, inserts the payload's
 * user with its routes attached, saves the new row id and modules, and makes it the current user
 * both globally and on the downloader; with no user it clears the current user. write reads the
 * current user back, loads its modules and copies the user and its routes into the HomeData.
 */
package com.nortatra.uwanjaniE.operations.offline

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.helpers.NortatraHelper
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianUser
import com.nortatra.uwanjaniE.structures.json.HomeData

class UserMainDownloader : IMainOfflineDataDownloader, IMainOfflineDataLoader {

    override fun download(data: HomeData, downloader: MainOfflineDataDownloader) {
        val sql = downloader.sql
        val context = downloader.context

        // Clear previous data
        sql.delete("Users", null, null)

        // Add current User
        if (data.user != null) {

            // Attach the routes to the user
            data.user.routes = data.routes

            // Store User within Database
            val user: SabianUser? = data.user
            // insertOrThrow raises on failure instead of returning -1, so the delete above is
            // rolled back with the downloader's transaction.
            val userID = sql.insertOrThrow("Users", null, user?.getInsertUpdateParams())
            // Keeps the row id returned by the insert on the user object.
            data.user.setDBID(userID)

            // Store current user modules
            data.user.storeModules(context,true)

            // Set current user within app
            NortatraHelper.setCurrentUser(data.user)
            // Also set on the downloader so steps that run after this one see the new user.
            downloader.currentUser = data.user


        } else {
            // The Users table is already empty here, so the global current user is cleared to
            // match.
            NortatraHelper.setCurrentUser(null)
        }

        SabianUtilities.WriteLog("E Service : Synced salesUser")
    }

    @Throws(SabianException::class)
    override fun write(data: HomeData, context: Context, sql: SQLiteDatabase) {

        // Get current user
        val currentUser = NortatraHelper.getCurrentUser(context, true)

        // Fetch current user's modules
        if (currentUser != null) {
            currentUser.getModules(context,true, true)
        }
        // With no current user, both data.user and data.routes end up null.
        data.user = currentUser
        data.routes = currentUser?.getRoutes(true)

        SabianUtilities.WriteLog("Loaded the user")
    }
}
