/*
 * Application entry point that keeps a static reference to itself, runs a one-time setup of the
 * app's helpers, services and notification channels, and installs an uncaught-exception handler
 * built with the configured feedback email addresses. setUp can be called again later, but it
 * repeats the work only when asked to rebuild.
 */
package com.nortatra.uwanjani.operations;

import androidx.multidex.MultiDexApplication;

import com.android.volley.VolleyLog;
import com.google.common.base.Joiner;
import com.rohitss.uceh.UCEHandler;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.broadcasters.ActionHelpers;
import com.nortatra.uwanjani.helpers.NortatraConfig;
import com.nortatra.uwanjani.helpers.NortatraHelper;
import com.nortatra.uwanjani.helpers.NortatraOptions;
import com.nortatra.uwanjani.helpers.NortatraSystem;
import com.nortatra.uwanjani.helpers.features.UserFeatureHelper;
import com.nortatra.uwanjani.services.NortatraServices;
import com.nortatra.uwanjani.services.notifications.FirebaseHelper;
import com.nortatra.uwanjani.services.notifications.NortatraNotificationChannel;

public class NortatraApplication extends MultiDexApplication {

    /**
     * Set in onCreate, so getInstance returns null until the application object has been created.
     */
    private static NortatraApplication instance;

    public static NortatraApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        setUp(true);
        new UCEHandler.Builder(this).addCommaSeparatedEmailAddresses(Joiner.on(",").join(NortatraConfig.FEEDBACK_EMAILS)).build();

        SabianUtilities.setIsLogActive(false);
    }

    /**
     * Guards setUp so that calls without rebuild do nothing once a full run has finished.
     */
    private boolean hasInitialized = false;

    public void setUp() {
        this.setUp(false);
    }

    public void setUp(boolean rebuild) {
        // A rebuild clears the flag, forcing every init step below to run again.
        if (rebuild) {
            hasInitialized = false;
        }
        if (hasInitialized) {
            return;
        }

        NortatraSystem.init(getApplicationContext());

        ActionHelpers.init();

        NortatraOptions.init(getApplicationContext());

        UserFeatureHelper.init(getApplicationContext(), true);

        NortatraHelper.init(getApplicationContext());

        FirebaseHelper.init(getApplicationContext());

        NortatraServices.start(getApplicationContext());

        NortatraNotificationChannel.clearOldChannels(getApplicationContext());

        VolleyLog.DEBUG = false;

        // Set only after every step above has returned, so a step that throws leaves the flag
        // false and the next setUp call starts again from the first step.
        hasInitialized = true;
    }

}
