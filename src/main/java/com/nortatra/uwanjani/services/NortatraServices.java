/*
 * Static entry points that start, stop and check the app's background services and manage the
 * Firebase topic for the current user's route. `start` initializes `NortatraHelper` and then
 * decides from the login state whether to start `UwanjaniNotificationService`. The subscribe and
 * unsubscribe methods both build the topic name from the route id, so the two names must stay
 * identical. The nested `Config` supplies the `PendingIntent` flags that the services use for
 * their notification actions.
 */
package com.nortatra.uwanjani.services;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.helpers.NortatraHelper;
import com.nortatra.uwanjani.structures.SabianRegion;

/***********
 *          This is a multi-purpose class to run all services and related functions on the akida app
 *          It issues Firebase subscriptions and unsubscription , pusher connection inits etc etc
 */
public class NortatraServices
{
    /**
     * NortatraHelper.init runs first so the isUserLoggedIn check below is made after initialization.
     * Services start only for a logged-in user.
     */
    public static void start(Context context)
    {
        NortatraHelper.init(context);

        try
        {
            // The returned token is thrown away, and any exception from this call is swallowed, so
            // the login check below still runs.
            FirebaseInstanceId.getInstance().getToken();
        }

        catch (Exception ignored)
        {

        }

        //the user is already logged int
        if (NortatraHelper.isUserLoggedIn())
        {
            //start the notification service which handles pusher
            startNotificationService(context);
        }
        else
        {
            SabianUtilities.WriteLog("No user initialized so no need for services");
        }

        SabianUtilities.WriteLog("Config services have been initialized");
    }

    /**
     * Uses the route from `getRoute(false)`. For a route id of 12, the topic is "pushProducts-12".
     * A user without a route subscribes to nothing.
     */
    public static void firebaseSubscribeToRegionalTopics()
    {
        if (!NortatraHelper.getCurrentUser().hasRoute())
        {
            return;
        }

        SabianRegion region = NortatraHelper.getCurrentUser().getRoute(false);

        //get the firebase messaging service and subscibe for new products push notifications

        try
        {
            FirebaseMessaging.getInstance().subscribeToTopic("pushProducts-" + region.RouteID);
            SabianUtilities.WriteLog("Firebase topics have been subscribed to");
        }

        catch (Exception ignored)
        {

        }
    }

    /**
     * Guards run in order: logged in, has a route, route not null. The topic name must be built
     * exactly as in the subscribe method, or the device stays on the old topic.
     */
    public static void firebaseUnSubscribeFromRegionalTopics()
    {
        if (!NortatraHelper.isUserLoggedIn())
        {
            SabianUtilities.WriteLog("No user logged in. Cannot unsubscribe a logged out user");
            return;
        }

        if (!NortatraHelper.getCurrentUser().hasRoute())
        {
            return;
        }

        if (NortatraHelper.getCurrentUser().getRoute(false) == null)
        {
            return;
        }

        SabianRegion region = NortatraHelper.getCurrentUser().getRoute(false);

        //get the firebase messaging service and un-subscibe for new products push notifications

        try
        {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("pushProducts-" + region.RouteID);
            SabianUtilities.WriteLog("Firebase topics have been un subscribed from");
        }

        catch (Exception ignored)
        {

        }
    }

    /**
     * Any failure to start the service is swallowed, so callers can't detect it.
     */
    public static void startNotificationService(Context context)
    {
        try
        {
            //start the pusher service
            context.startService(new Intent(context, UwanjaniNotificationService.class));
            SabianUtilities.WriteLog("Messaging service has been started");
        }

        catch (Exception ignored)
        {

        }
    }

    /**
     * Unlike the start method, this has no try block, so exceptions from `stopService` reach the
     * caller.
     */
    public static void stopNotificationService(Context context)
    {
        Intent intent = new Intent(context, UwanjaniNotificationService.class);
        context.stopService(intent);
        SabianUtilities.WriteLog("Messaging service has been stopped");
    }

    public static void startGeoService(Context context)
    {
        Intent intent = new Intent(context, UwanjaniGeoService.class);
        context.startService(intent);
        SabianUtilities.WriteLog("Geo service has been started");
    }

    /**
     * Builds the intent through `UwanjaniGeoService.getStopIntent`, which targets the same service
     * component as `startGeoService`.
     */
    public static void stopGeoService(Context context)
    {
        context.stopService(UwanjaniGeoService.getStopIntent(context));
    }

    public static boolean isNotificationServiceRunning(Context context)
    {
        return isServiceRunning(context, UwanjaniNotificationService.class);
    }

    public static boolean isGeoServiceRunning(Context context)
    {
        return isServiceRunning(context, UwanjaniGeoService.class);
    }

    public static void startSyncService(Context context)
    {
        Intent intent = new Intent(context, UwanjaniSyncService.class);
        // The action string travels in the start intent for `UwanjaniSyncService` to read.
        intent.setAction("OnlineUploadSync");
        context.startService(intent);
    }

    /**
     * A general starter for any prepared intent. On failure it logs the exception message and does
     * not rethrow.
     */
    public static void startService(Context context, Intent intent)
    {
        try
        {
            context.startService(intent);
            SabianUtilities.WriteLog("Akida service has been started");
        }

        catch (Exception e)
        {
            SabianUtilities.WriteLog("Could not start the specified service " + e.getMessage());
        }
    }

    /**
     * Compares the fully qualified class name with the component of each running service and stops
     * at the first match. `Integer.MAX_VALUE` asks for the whole list. From Android 8 this call
     * reports only the caller's own services, and those are the ones queried here.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass)
    {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (serviceClass.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }

        return false;
    }

    public static class Config
    {
        /**
         * `FLAG_UPDATE_CURRENT` replaces the extras of an existing matching `PendingIntent`.
         * `FLAG_IMMUTABLE` is required for apps targeting Android 12 and above.
         */
        public static int getPendingIntentFlags()
        {
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
    }
}
