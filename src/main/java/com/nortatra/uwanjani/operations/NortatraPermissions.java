/*
 * Wraps ContextCompat and ActivityCompat permission calls for one activity. Each check method asks
 * whether a permission is granted now; each request method records in private preferences that the
 * permissions were asked for, then starts the system request with a fixed code the activity gets
 * back. That record lets isPermissionDisabledByUser tell never asked apart from asked and blocked,
 * since the system rationale flag is false in both. The no-argument constructor leaves the
 * activity null, so only checkPermissionForLocationActivity(Context) works without one.
 */
package com.nortatra.uwanjani.operations;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks and requests the runtime permissions the app needs. The request codes are the ones the
 * activities' onRequestPermissionsResult handle.
 */
public class NortatraPermissions {

    /**
     * The codes are distinct so onRequestPermissionsResult can tell which request answered.
     */
    public static final int STORAGE_PERMISSION_REQUEST = 102;
    public static final int CAMERA_PERMISSION_REQUEST = 103;
    public static final int LOCATION_PERMISSION_REQUEST = 104;
    public static final int PHONE_STATE_PERMISSION_REQUEST = 105;
    public static final int PHONE_CALLS_PERMISSION_REQUEST = 106;
    public static final int LOCATION_ACTIVITY_PERMISSION_REQUEST = 107;
    public static final int RECORD_PERMISSION_REQUEST = 108;

    /**
     * Name of the SharedPreferences file holding one true flag per permission ever requested
     * through request; nothing here clears them.
     */
    private static final String PREFERENCES = "nortatra_permissions_requested";

    private Activity activity;

    public NortatraPermissions() {
    }

    public NortatraPermissions(Activity activity) {
        this.activity = activity;
    }

    private boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isGranted(String permission) {
        return isGranted(activity, permission);
    }

    /**
     * Every permission of the group is flagged before the dialog shows, whatever the user then
     * answers.
     */
    private void request(int requestCode, String... permissions) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        for (String permission : permissions) {
            editor.putBoolean(permission, true);
        }
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a read right after already sees the flags.
        editor.apply();
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * True when the permission was asked for before, is still refused, and the system no longer
     * shows its dialog (the user chose not to be asked again).
     */
    public boolean isPermissionDisabledByUser(String permission) {
        boolean requested = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(permission, false);
        // Example: asked and refused with do not ask again gives requested true, not granted and
        // no rationale, so true; refused without that choice shows a rationale, so false; never
        // asked leaves requested false, so false.
        return requested && !isGranted(permission)
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public boolean checkPermissionForCamera() {
        return isGranted(Manifest.permission.CAMERA);
    }

    public void requestPermissionForCamera() {
        request(CAMERA_PERMISSION_REQUEST, Manifest.permission.CAMERA);
    }

    public boolean checkPermissionForExternalStorage() {
        return isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void requestPermissionForExternalStorage() {
        // Write and read storage go in one request with one code, and both are flagged as asked.
        request(STORAGE_PERMISSION_REQUEST, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public boolean checkPermissionForLocation() {
        // Either fine or coarse access counts as location granted, so approximate-only grants pass
        // this check.
        return isGranted(Manifest.permission.ACCESS_FINE_LOCATION) || isGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public void requestPermissionForLocation() {
        // Both location permissions go in one request with one code, so the answer arrives as a
        // single callback.
        request(LOCATION_PERMISSION_REQUEST, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public boolean checkPermissionForLocationActivity() {
        return checkPermissionForLocationActivity(activity);
    }

    public boolean checkPermissionForLocationActivity(Context context) {
        // Before Android 10 activity recognition is not a runtime permission, so it is treated as
        // granted and the request below does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return true;
        return isGranted(context, Manifest.permission.ACTIVITY_RECOGNITION);
    }

    public void requestPermissionForLocationActivity() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;
        request(LOCATION_ACTIVITY_PERMISSION_REQUEST, Manifest.permission.ACTIVITY_RECOGNITION);
    }

    public boolean checkPermissionForRecord() {
        return isGranted(Manifest.permission.RECORD_AUDIO);
    }

    public void requestPermissionForRecord() {
        request(RECORD_PERMISSION_REQUEST, Manifest.permission.RECORD_AUDIO);
    }

    public boolean checkPermissionsForPhoneState() {
        return isGranted(Manifest.permission.READ_PHONE_STATE);
    }

    public void requestPermissionForPhoneState() {
        request(PHONE_STATE_PERMISSION_REQUEST, Manifest.permission.READ_PHONE_STATE);
    }

    public boolean checkPermissionsForMakingCalls() {
        return isGranted(Manifest.permission.CALL_PHONE);
    }

    public void requestPermissionForPhoneCalls() {
        request(PHONE_CALLS_PERMISSION_REQUEST, Manifest.permission.CALL_PHONE);
    }
}
