/*
 * Static helpers for the app that hand out a database handle from NortatraDatabase, create picture
 * folders under the app's external files directory, pick a device identifier, load Roboto fonts
 * from assets, format the current time and build in-app notifications from stored settings and the
 * location mode. State lives in static fields: a database reference and a cached default
 * notification sound. init sets the database reference once, while getSDB fetches it again on
 * every call and overwrites the same field.
 */
package com.nortatra.uwanjani.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.common.base.Joiner;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.adapters.notifications.SabianNotification;
import com.nortatra.uwanjani.database.NortatraDatabase;
import com.nortatra.uwanjani.structures.SabianAppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class NortatraSystem {

    public static final int NOTIFICATION_ICON = R.mipmap.ic_logo_2019;
    /**
     * Shared database reference; both init and getSDB write it.
     */
    private static NortatraDatabase sdb;
    /**
     * Once set, later init calls return at once and leave sdb as it is.
     */
    private static boolean hasInitialized;
    /**
     * Filled on the first getDefaultNotificationSound call and reused after that.
     */
    private static Uri defaultNotificationSound;

    public static void init(Context context) {
        if (hasInitialized) {
            return;
        }
        sdb = NortatraDatabase.getInstance(context);
        hasInitialized = true;
    }

    /**
     * Does not depend on init having run: it asks NortatraDatabase for the instance each time and
     * stores it in the shared field before returning it.
     */
    public static NortatraDatabase getSDB(Context context) {
        sdb = NortatraDatabase.getInstance(context);
        return sdb;
    }

    public static String getPhotosDirectory(Context context) {
        // The File is turned into a String by concatenation, so the returned path always ends in a
        // slash and callers can append a file name directly.
        String path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/Uwanjani/";
        File file = new File(path);
        if (!file.exists()) {
            // mkdirs also creates missing parent folders; its result is not checked, so the path
            // is returned whether or not the folder now exists.
            file.mkdirs();
        }
        return path;
    }

    public static String getMediaDirectory(Context context) {
        // Nested inside the photos folder, so mkdirs here also creates the Uwanjani parent when it
        // is missing.
        String path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/Uwanjani/Media/";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    public static String getDeviceID(Context context) {
        try {
            // The Firebase instance ID is the default answer; below API 29 it is replaced by the
            // telephony device ID whenever that is non-null.
            String deviceID = FirebaseInstanceId.getInstance().getId();
            if (Build.VERSION.SDK_INT < 29) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String deviceIDTemp = telephonyManager.getDeviceId();
                if (deviceIDTemp != null) {
                    deviceID = deviceIDTemp;
                }
            }

            return deviceID;
        } catch (Exception e) {
            SabianUtilities.WriteLog("SabianDeviceID : Could not get device id " + e.getMessage());
            e.printStackTrace();
        }
        return "";
    }


    public static Typeface getRobotoTypeface(Context context, String weight, boolean condensed) {
        // For example, weight "Bold" with condensed true loads "fonts/RobotoCondensed-Bold.ttf",
        // and with condensed false it loads "fonts/Roboto-Bold.ttf".
        String fontName = "Roboto" + (condensed ? "Condensed" : "") + "-" + weight;
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf");
    }

    public static Typeface getRobotoTypeface(Context context, String weight) {
        return getRobotoTypeface(context, weight, false);
    }

    public static Boolean isGpsStatusOn(Context context) {
        // Asks whether the provider named "gps" is enabled in the secure settings.
        return Settings.Secure.isLocationProviderEnabled(context.getContentResolver(), "gps");
    }

    public static String getCurrentIsoDateString() {
        // Date and time are separated by a literal T, with no milliseconds or zone offset, in the
        // device's default zone taken from DateTime.now.
        return getCurrentDateTime().toString(DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss"));
    }

    public static String getCurrentDateString() {
        // Same fields as the ISO variant, but with a space between date and time.
        return getCurrentDateTime().toString(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
    }

    public static DateTime getCurrentDateTime() {
        return DateTime.now();
    }

    public static TimeZone getCurrentTimeZone() {
        return Calendar.getInstance().getTimeZone();
    }

    /**
     * Returns an empty list when nothing needs attention; when both apply, the update notice comes
     * before the location notice.
     */
    public static ArrayList<SabianNotification> getNotifications(Context context) {
        ArrayList<SabianNotification> notifications = new ArrayList<>();
        SabianAppSettings appSettings = UwanjaniSettings.getSettings(context, false);
        if (appSettings != null) {
            if (appSettings.version != null) {
                // An update notice is added only when settings exist, carry a version, and that
                // version reports it is not up to date.
                if (!appSettings.version.isUpToDateWithCurrent()) {
                    //Notify update is available
                    SabianNotification updateNotification = new SabianNotification(
                            context.getString(R.string.new_update_available_title),
                            context.getString(R.string.new_update_available_text))
                            .setButtonText(context.getString(R.string.new_update_available_download_button))
                            .setColor(R.color.uwanjani_theme_color)
                            .setAction("update");
                    notifications.add(updateNotification);
                }
            }
        }

        try {
            // getInt throws when the setting is missing; the catch below logs it and the list is
            // still returned, holding at most the update notice.
            int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            // Every mode other than high accuracy, including location switched off, adds the
            // notice with the "changeLocation" action.
            if (locationMode != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                SabianNotification locationNotification = new SabianNotification(
                        context.getString(R.string.location_mode_not_accurate_title),
                        context.getString(R.string.location_mode_not_accurate_text))
                        .setButtonText(context.getString(R.string.location_mode_button))
                        .setColor(R.color.uwanjani_theme_color)
                        .setAction("changeLocation");
                notifications.add(locationNotification);
            }
        } catch (Exception e) {
            SabianUtilities.WriteLog("Could not get location settings " + e.getMessage());
            e.printStackTrace();
        }

        return notifications;
    }

    public static Uri getDefaultNotificationSound() {
        if (defaultNotificationSound != null) {
            return defaultNotificationSound;
        }

        // Only the first call reaches RingtoneManager; later calls return the stored Uri.
        defaultNotificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        return defaultNotificationSound;
    }

    public static String getDeviceDetails() {
        ArrayList<String> data = new ArrayList<>();
        data.add("Device:" + Build.DEVICE);
        data.add("Model:" + Build.MODEL);
        data.add("Product:" + Build.PRODUCT);
        data.add("SDK:" + Build.VERSION.SDK_INT);
        data.add("PhoneOS:" + Build.VERSION.RELEASE);
        // Fields are joined with underscores, giving something like
        // "Device:x_Model:y_Product:z_SDK:28_PhoneOS:9".
        return Joiner.on("_").join(data);
    }

    /**
     * Always returns both keys; if the package cannot be found, VersionName stays "Unknown" and
     * VersionCode becomes "-1".
     */
    public static Map<String, String> getAppVersion(Context context) {
        Map<String, String> versionInfo;

        String versionName = "Unknown";
        String versionCode = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            SabianUtilities.WriteLog("Package manager has crashed bro " + e.getMessage());
            e.printStackTrace();
            versionCode = "-1";
        }

        versionInfo = new HashMap<>();
        versionInfo.put("VersionName", versionName);
        versionInfo.put("VersionCode", versionCode);

        return versionInfo;
    }
}
