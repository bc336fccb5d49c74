package com.nortatra.uwanjani;

import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

/**
 * Stands for the device's location service behind Settings.Secure.isLocationProviderEnabled, which
 * Robolectric answers with false whatever the provider's state: the answer is the LocationManager's
 * (ShadowLocationManager.setProviderEnabled sets it). Use with @Config(shadows = DeviceLocationSettings.class).
 */
@Implements(Settings.Secure.class)
public class DeviceLocationSettings extends ShadowSettings.ShadowSecure {
    @Implementation
    protected static boolean isLocationProviderEnabled(ContentResolver resolver, String provider) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(provider);
    }
}
