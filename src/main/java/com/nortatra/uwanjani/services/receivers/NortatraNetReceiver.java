/*
 * Handles a broadcast in two steps: it first notifies the offline-records helper, passing true,
 * and then starts the app's background services, logging after each step. Both steps run inside
 * one try block. A Throwable from the offline step therefore skips service start-up, and any
 * failure is only printed instead of escaping onReceive.
 */
package com.nortatra.uwanjani.services.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.helpers.offline.UwanjaniOfflineHelper;
import com.nortatra.uwanjani.services.NortatraServices;

public class NortatraNetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            checkOfflineRecords(context);
            startServices(context);

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void startServices(Context context) {
        NortatraServices.start(context);
        SabianUtilities.WriteLog("Nortatra services have been initialized from net");
    }

    private void checkOfflineRecords(Context context) {

        UwanjaniOfflineHelper.notifyOfOfflineRecords(context, true);

        SabianUtilities.WriteLog("Offline records have been notified");
    }
}
