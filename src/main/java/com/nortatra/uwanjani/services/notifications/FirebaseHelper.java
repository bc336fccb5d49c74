/*
 * Asks Firebase for the instance ID asynchronously and logs its token when the task succeeds; the
 * token is not stored or sent anywhere. The init entry point ignores its Context argument.
 */
package com.nortatra.uwanjani.services.notifications;

import android.content.Context;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.dorbevan.utilities.SabianUtilities;

public class FirebaseHelper {

    public static void init(Context c){
        initFirebase();
    }

    private static void initFirebase() {
        try {
            // Only a success listener is attached, so a failed task yields no log line here.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    // Null checks keep the log call from running on a missing result or token.
                    if(instanceIdResult != null){
                        if(instanceIdResult.getToken() != null){
                            SabianUtilities.WriteLog("The firebase instance ID initialized with token "+instanceIdResult.getToken());
                        }
                    }
                }
            });
        } catch (Exception ex) {
            SabianUtilities.WriteLog("Could not initialize firebase token "+ex.getMessage());
            ex.printStackTrace();
        }
    }
}
