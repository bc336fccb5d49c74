package com.nortatra.uwanjani.operations.managers

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.nortatra.uwanjani.database.NortatraDatabase
import com.nortatra.uwanjani.helpers.NortatraHelper
import com.nortatra.uwanjani.helpers.NortatraOptions
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianUser

class CurrentUserManager(internal val context: Context, database: SQLiteDatabase? = null) {

    protected var currentUser: SabianUser? = null
    /**
     * The database is resolved only on first use.
     */
    private val sql: SQLiteDatabase by lazy() {
        // fall back to the shared writable database
        database ?: NortatraDatabase.getInstance(context).writableDatabase
    }

    /**
     * Stores the user and optionally its routes, then records the session ID so get() can reload
     * the user later.
     */
    @Throws(Exception::class)
    fun store(user: SabianUser, includesRoutes: Boolean = true)
    {
        // first we store our current user
        user.clearAndCreate(this.sql)

        // Old routes are cleared first so they do not remain beside the new ones.
        if (includesRoutes)
        {
            // secondly clean and store our routes
            user.clearRoutes(this.sql)
            user.storeRoutes(this.sql)
        }

        this.currentUser = user // this user
            // add an option here for this session
        NortatraOptions.addOption("current_user_session", user.UserID.toString(),
            true)

        // update here
        NortatraHelper.setCurrentUser(user)

        // user is logged in
        NortatraHelper.setUserIsLoggedIn(true)

    }

    /**
     * Returns the cached user unless refresh is set; otherwise it loads the user by the stored
     * session ID.
     */
    @Throws(Exception::class)
    fun get(refresh: Boolean = false): SabianUser?
    {
        var currentUser: SabianUser? = null

        // force a refresh here by repulling the current user from
        // the database
        if (refresh)
            this.currentUser = null

        // make sure we have not loaded this user yet
        if (this.currentUser != null)
            return this.currentUser

        // attempt to find the current user ID
        // from the options
        NortatraOptions.init(this.context)
        val currentUserID = NortatraOptions.getOption(
            "current_user_session")

        // if we have a stored user ID,
        // then lets try to load this user
        // from the database
        if (currentUserID != null)
        {
            // lets see if we find this user on our local database
            val tempUser = SabianUser()
            // toLong throws NumberFormatException on a non-numeric value, and the catch below does
            // not handle that.
            tempUser.UserID = currentUserID.toLong()

            // On SabianException, null is cached, so the next call tries the load again.
            try {
                tempUser.getDetails(this.sql)

                // full load the routes
                // getCurrentRoute will do this for us
                // run this to be sure that we have everything collected
                tempUser.getCurrentRoute(true, true)

                // now lets keep this loaded user
                currentUser = tempUser

            } catch (ex: SabianException)
            {
                ex.printStackTrace()
            }

            // finally lets remember this user
            this.currentUser = currentUser
        }

        // Returns null when no session ID is stored.
        return currentUser
    }
}
