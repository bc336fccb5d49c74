/*
 * Opens system screens from an activity: the date and time settings, the location settings and
 * this app's store listing. The activity is held weakly and fetched again on each call. When a
 * launch throws, a message is shown, built from a shared string resource with the action's
 * wording. For the store listing a market: link is tried first and a web link second, and the
 * message appears only when both fail.
 */
package com.nortatra.uwanjani.operations;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;

import java.lang.ref.WeakReference;

public class DeviceActions {

    /**
     * Weak, so this helper does not keep the activity alive; getActivity returns null once the
     * activity has been collected.
     */
    private WeakReference<Activity> activityReference;

    public DeviceActions(Activity mActivity){
        activityReference = new WeakReference<>(mActivity);
    }

    private Activity getActivity(){
        return activityReference.get();
    }

    /**
     * Change the time in the device
     */
    public void changeTime() {
        Activity activity = getActivity();
        try {
            activity.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
        } catch (Exception e) {
            // The resource string is a format pattern whose placeholder receives the action
            // wording, here "change the time".
            SabianUtilities.DisplayMessage(activity,
                    String.format(activity.getString(R.string.error_device_action_message),
                            "change the time"));
        }
    }

    /**
     * Update the specific app from the store
     */
    public void updateApp() {
        Activity activity = getActivity();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName()))
            );
        } catch (Exception e) {
            // Startup of the market: link can fail when no installed app handles that scheme, so
            // the same listing is retried as a web link.
            try {
                SabianUtilities.WriteLog("Could not launch google play store " + e.getMessage());
                e.printStackTrace();
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()))
                );
            } catch (Exception e1) {
                // Reached only when the web link also fails; the wording "update the App" fills
                // the resource's placeholder.
                SabianUtilities.DisplayMessage(activity,
                        String.format(activity.getString(R.string.error_device_action_message),
                                "update the App"));
                e1.printStackTrace();
            }
        }
    }

    /**
     * Change the device location settings
     */
    public void changeLocation() {
        Activity activity = getActivity();
        try {
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } catch (Exception e) {
            SabianUtilities.DisplayMessage(activity,
                    String.format(activity.getString(R.string.error_device_action_message),
                            "change the location"));
            e.printStackTrace();
        }
    }

}
