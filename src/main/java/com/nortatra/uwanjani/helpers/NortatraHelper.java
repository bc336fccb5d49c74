/*
 * Holds the signed-in user and launch state in static fields and keeps them in step with the
 * stored session option. init sets up option and system storage and then derives the first-launch
 * and logged-in flags from stored options, once per process unless forced. loginUser writes the
 * session and sets the static user. logOutUser tears down services, announces the logout, then
 * deletes the session option and the Users table. getCurrentUser(Context...) rebuilds the user
 * lazily from the stored session ID whenever the static field is empty.
 */
package com.nortatra.uwanjani.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.broadcasters.ActionHelpers;
import com.nortatra.uwanjani.broadcasters.ActionUserSessionLoad;
import com.nortatra.uwanjani.helpers.features.UserFeatureHelper;
import com.nortatra.uwanjani.services.NortatraServices;
import com.nortatra.uwanjani.structures.SabianException;
import com.nortatra.uwanjani.structures.SabianUser;

import javax.annotation.Nullable;

@SuppressWarnings("ALL")
public class NortatraHelper {
    public static final String SESSION_KEY = "current_user_session";
    private static final String STARTUP_KEY = "system_session";
    private static boolean hasInitialized = false;
    private static boolean firstTimeLaunch = false;
    private static boolean userIsLoggedIn = false;
    private static SabianUser currentUser = null;

    /**
     * force clears the guard flag so the full initialisation in init(Context) runs again instead
     * of returning early.
     */
    public static void init(Context context, boolean force) {
        if (force) hasInitialized = false;
        NortatraHelper.init(context);
    }

    public static void init(Context context) {
        if (hasInitialized) {
            return;
        }

        // Option and system storage are set up first because both status checks below read stored
        // options.
        NortatraOptions.init(context);
        NortatraSystem.init(context);

        NortatraHelper.checkFirstTimeStatus();

        NortatraHelper.checkUserStatus();

        hasInitialized = true;
    }

    public static boolean loginUser(Context context, SabianUser userToLogin) {
        try {
            NortatraOptions.init(context);
            // Stores the user ID as text with overwrite on, so a new login replaces an existing
            // session instead of failing because the key already exists.
            NortatraOptions.addOption(SESSION_KEY, userToLogin.UserID + "", true);
            NortatraHelper.setCurrentUser(userToLogin);
            NortatraHelper.setUserIsLoggedIn(true);
            SabianUtilities.WriteLog("User " + userToLogin.getNames() + "\'s session updated successfully");
            return true;
        } catch (Exception e) {
            NortatraHelper.setCurrentUser(null);
            NortatraHelper.setUserIsLoggedIn(false);
            return false;
        }
    }

    public static boolean logOutUser(Context context) {

        NortatraServices.firebaseUnSubscribeFromRegionalTopics();

        NortatraServices.stopNotificationService(context);

        NortatraServices.stopGeoService(context);

        ActionHelpers.init();

        // The logout action fires while the current user is still set, so listeners receive the
        // user who is leaving; the static user is cleared only further down.
        ActionHelpers.getActionUserSessionLoad().trigger(
                ActionUserSessionLoad
                        .buildPayload()
                        .setAction(ActionUserSessionLoad.ACTION_LOGOUT)
                        .setUser(getCurrentUser())
                        .setContext(context)
        );

        UserFeatureHelper.deInit(context.getApplicationContext(), true);

        ActionHelpers.clear();

        try {
            NortatraOptions.init(context);

            // deleteOption also returns true when the key is already absent, so the static user is
            // cleared in that case too; the else branch is reached only when a stored key could
            // not be deleted.
            if (NortatraOptions.deleteOption(SESSION_KEY)) {
                // clear static usr session
                NortatraHelper.setCurrentUser(null);
                NortatraHelper.setUserIsLoggedIn(false);

                SabianUtilities.WriteLog("User's session deleted successfully");
            } else {
                SabianUtilities.WriteLog("No user session identified");
            }

            // Clear the user's table
            final SQLiteDatabase sdb = NortatraSystem.getSDB(context).getWritableDatabase();
            // Every row of Users is removed; a failure here or above is only logged, and the
            // method still returns true.
            sdb.delete("Users", null, null);
        } catch (Exception e) {
            SabianUtilities.WriteLog("User session exception thrown " + e.getMessage());
        }
        return true;
    }

    /**
     * Treats the stored session ID as a user ID and builds the user from it; if constructing the
     * user throws SabianException, the session counts as lost and both static fields are cleared.
     */
    private static void checkUserStatus() {
        String id = NortatraOptions.getOption(SESSION_KEY);
        if (id != null) {
            try {
                final long uid = Long.parseLong(id);

                NortatraHelper.setCurrentUser(new SabianUser(uid));
                NortatraHelper.setUserIsLoggedIn(true);
            } catch (SabianException e) {
                e.printStackTrace();
                // if we can not get a user for the session we consider it lost
                NortatraHelper.setUserIsLoggedIn(false);
                NortatraHelper.setCurrentUser(null);
            }

        } else {
            NortatraHelper.setUserIsLoggedIn(false);
        }
    }

    /**
     * A first launch means STARTUP_KEY has no stored value; this class only reads that option and
     * never writes it.
     */
    private static void checkFirstTimeStatus() {
        String id = NortatraOptions.getOption(STARTUP_KEY);
        if (id == null) {
            NortatraHelper.setFirstTimeLaunch(true);
        } else {
            NortatraHelper.setFirstTimeLaunch(false);
        }
    }

    public static void setCurrentUser(SabianUser user) {
        NortatraHelper.currentUser = user;
    }

    public static void setUserIsLoggedIn(boolean loggedIn) {
        NortatraHelper.userIsLoggedIn = loggedIn;
    }

    public static SabianUser getCurrentUser() {
        return NortatraHelper.currentUser;
    }

    /**
     * Returns the stored session ID as a long, or throws SabianException when the option is
     * missing or not a number; a stored "abc", for example, falls through to the throw.
     */
    private static long getCurrentUserSessionID(Context context) throws SabianException {
        NortatraOptions.init(context);
        String sUserID = NortatraOptions.getOption(SESSION_KEY);
        if (sUserID != null) {
            try {
                return Long.parseLong(sUserID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        throw new SabianException("User session not found");
    }

    @Nullable
    public static SabianUser getCurrentUser(Context c) throws SabianException {
        return getCurrentUser(c, false);
    }

    @Nullable
    public static SabianUser getCurrentUser(Context c, boolean reset) throws SabianException {
        // reset drops the cached user, so the check below fails and the user is rebuilt from the
        // stored session ID.
        if (reset) NortatraHelper.currentUser = null;

        if (NortatraHelper.currentUser != null) {
            return NortatraHelper.currentUser;
        }

        // Construct the user from the stored session ID
        NortatraHelper.currentUser = new SabianUser(getCurrentUserSessionID(c));
        return NortatraHelper.currentUser;
    }

    public static boolean isUserLoggedIn() {
        return userIsLoggedIn;
    }

    public static boolean isFirstTimeLaunch() {
        return firstTimeLaunch;
    }

    public static void setFirstTimeLaunch(boolean launch)
    {
        NortatraHelper.firstTimeLaunch = launch;
    }

    public static void setHasInitialized(boolean b) {
        NortatraHelper.hasInitialized = b;
    }
}
