/*
 * Answers questions about the device's location settings and mock-location state by reading secure
 * system settings, the package manager and individual Location objects. Each query is independent
 * and reads current settings at call time, sharing only a weakly held context. Provider checks
 * treat GPS or network being enabled as location on, while the accuracy check requires
 * high-accuracy mode, derived from the providers-allowed string on releases before KitKat.
 */
package com.nortatra.uwanjani.utilities.location;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.dorbevan.utilities.SabianUtilities;

import java.lang.ref.WeakReference;
import java.util.List;

public class LocationAccuracyStatus {
    /**
     * Returned by getLocationMode when pre-KitKat providers are listed but neither GPS nor network
     * appears.
     */
    private static final int LOCATION_MODE_UNKNOWN = -1;
    /**
     * Held weakly, so get() yields null once the context is collected; every method here except
     * isMockLocation dereferences it, so the context must outlive use of this object.
     */
    private final WeakReference<Context> contextWeakReference;

    public LocationAccuracyStatus(Context context) {
      this.contextWeakReference = new WeakReference<>(context);
    }

    private Context getContext() {
        return this.contextWeakReference.get();
    }


    public boolean isLocationMockSettingsON() {
        // A null setting or the value "0" counts as off; any other stored value counts as on.
        String mockString = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);

        return mockString != null && !mockString.equals("0");
    }

    public boolean areThereMockPermissionApps() {

        PackageManager packageManager = getContext().getPackageManager();
        List<ApplicationInfo> packages =
                packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        int count = 0;

        // Counts packages other than this app that request the mock-location permission; one match
        // is enough for a true result.
        for (ApplicationInfo applicationInfo : packages) {
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(applicationInfo.packageName,
                        PackageManager.GET_PERMISSIONS);

                // Get Permissions
                String[] requestedPermissions = packageInfo.requestedPermissions;

                if (requestedPermissions != null) {
                    for (int i = 0; i < requestedPermissions.length; i++) {
                        if (requestedPermissions[i]
                                .equals("android.permission.ACCESS_MOCK_LOCATION")
                                && !applicationInfo.packageName.equals(getContext().getPackageName())) {
                            count++;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A package that cannot be looked up is logged and skipped rather than aborting
                // the scan.
                Log.e("Got exception ", e.getMessage());
            }
        }

        if (count > 0)

            return true;
        return false;
    }

    public boolean isLocationOn() {
        boolean enabled = false;

        int locationMode = Build.VERSION.SDK_INT;

        // Delegates entirely to the provider check, so true means GPS or network is enabled.
        enabled = isNetworkAndGPSLocationOn();

        return enabled;
    }

    public boolean isGpsOn() {
        if (Settings.Secure.isLocationProviderEnabled(getContext().getContentResolver(), LocationManager.GPS_PROVIDER)) {
            return true;
        }
        return false;
    }

    public boolean isNetworkAndGPSLocationOn() {
        ContentResolver contentResolver = getContext().getContentResolver();

        boolean gpsStatus = Settings.Secure.isLocationProviderEnabled(contentResolver, LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = Settings.Secure.isLocationProviderEnabled(contentResolver, LocationManager.NETWORK_PROVIDER);

        // Either provider alone is enough; only both disabled gives false.
        if (gpsStatus) {
            return true;
        }

        if (isNetworkEnabled) {
            return true;
        }

        return false;
    }


    public boolean isMockLocation(Location location) {
        // isFromMockProvider exists from API 18, so older releases and null locations report false
        // without calling it.
        return Build.VERSION.SDK_INT >= 18 && location != null && location.isFromMockProvider();
    }

    public boolean isLocationSetToAccurate() {
        try {
            // Any mode other than high accuracy gives false; if reading the mode throws, the
            // failure is logged and the method falls through to true.
            int locationMode = getLocationMode();

            if (locationMode != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                return false;
            }

        } catch (Exception ex) {
            SabianUtilities.WriteLog("Could not get location settings " + ex.getMessage());
            ex.printStackTrace();
        }

        return true;
    }

    private int getLocationMode() throws Exception {
        int locationMode = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Settings.Secure.getInt throws SettingNotFoundException when the setting is absent,
            // hence the throws clause.
            locationMode = Settings.Secure.getInt(getContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
        } else {
            // Example mapping: "gps,network" gives high accuracy, "gps" sensors only, "network"
            // battery saving, an empty or null value 0, and text naming neither provider
            // LOCATION_MODE_UNKNOWN.
            String locationSettings = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

            // Map the allowed providers onto the equivalent location mode
            if (TextUtils.isEmpty(locationSettings)) {
                locationMode = 0;
            } else if (locationSettings.contains(LocationManager.GPS_PROVIDER) && locationSettings.contains(LocationManager.NETWORK_PROVIDER)) {
                locationMode = Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
            } else if (locationSettings.contains(LocationManager.GPS_PROVIDER)) {
                locationMode = Settings.Secure.LOCATION_MODE_SENSORS_ONLY;
            } else if (locationSettings.contains(LocationManager.NETWORK_PROVIDER)) {
                locationMode = Settings.Secure.LOCATION_MODE_BATTERY_SAVING;
            } else {
                locationMode = LOCATION_MODE_UNKNOWN;
            }

        }
        return locationMode;
    }

}
