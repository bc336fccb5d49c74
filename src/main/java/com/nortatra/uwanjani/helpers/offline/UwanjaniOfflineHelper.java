/*
 * Static helper around the "OfflineData" SQLite table, which holds actions recorded offline for
 * each user and optionally for each outlet. init runs the NortatraHelper and OfflineData setup and
 * caches the current user. Counts use DatabaseUtils.queryNumEntries filtered by user, action type
 * and outlet. Stored rows for an action type are joined into a JSON array string and parsed back
 * with Gson. Adding or updating an action stores it through OfflineAction, then publishes the
 * user's new total on a BehaviorSubject. The sync entry points either start the sync service or
 * post a notification whose Yes and No actions target that service.
 */
package com.nortatra.uwanjani.helpers.offline;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.google.common.base.Joiner;
import com.google.common.reflect.TypeToken;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.OfflineActivity;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.helpers.NortatraHelper;
import com.nortatra.uwanjani.helpers.NortatraSystem;
import com.nortatra.uwanjani.operations.NortatraApplication;
import com.nortatra.uwanjani.services.NortatraServices;
import com.nortatra.uwanjani.services.UwanjaniSyncService;
import com.nortatra.uwanjani.services.notifications.NotificationAction;
import com.nortatra.uwanjani.services.notifications.Notifier;
import com.nortatra.uwanjani.structures.SabianBase;
import com.nortatra.uwanjani.structures.SabianException;
import com.nortatra.uwanjani.structures.SabianOutlet;
import com.nortatra.uwanjani.structures.SabianUser;
import com.nortatra.uwanjani.structures.offline.OfflineAction;

import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.lang.reflect.Type;
import java.util.ArrayList;

@Deprecated
public class UwanjaniOfflineHelper {

    /**
     * These values are passed as actionType and matched against the ActionType column by the count
     * and data queries.
     */
    public static final String OFFLINE_ACTION_AUDIT = "Audit";
    public static final String OFFLINE_ACTION_NEW_OUTLET = "NewOutlet";
    public static final String OFFLINE_ACTION_CHECKIN = "CheckIn";
    public static final String OFFLINE_ACTION_CHECKOUT = "CheckOut";
    public static final String OFFLINE_ACTION_EOD = "EndOfDayReport";
    public static final String OFFLINE_ACTION_ORDER = "Order";
    public static final String OFFLINE_ACTION_ROUTE_CHECKOUT = "RegionCheckOut";

    /**
     * Created on first use by getOfflineChangeEvent; being a BehaviorSubject, it gives each new
     * subscriber the last published count.
     */
    private static BehaviorSubject<Long> offlineChangeEvent;
    private static boolean hasInitialized;
    /**
     * Cached by init and refreshed by the count methods. addOfflineAction, updateOfflineAction and
     * getOfflineActionJsonData read it without refreshing, and getOfflineActionJsonData
     * dereferences it, so it must be set before they run.
     */
    private static SabianUser currentUser;

    /**
     * With overwrite set to true, the flag is cleared so the setup in init(context) runs again.
     */
    public static void init(Context context, boolean overwrite) {
        if (overwrite) {
            hasInitialized = false;
        }
        init(context);
    }

    public static void init(Context context) {
        if (hasInitialized) return;
        NortatraHelper.init(context);
        OfflineData.init(context);
        currentUser = NortatraHelper.getCurrentUser();
    }

    public static BehaviorSubject<Long> getOfflineChangeEvent() {
        if (null == offlineChangeEvent) {
            offlineChangeEvent = BehaviorSubject.create();
        }
        return offlineChangeEvent;
    }

    public static long getOfflineActionCount() {
        return getOfflineActionCount(null);
    }

    /**
     * Returns 0 when no user is logged in, before any database access. A null outlet counts all of
     * the user's rows. Otherwise the whole argument array is rebuilt, because placeholders bind in
     * order: for user 7 and outlet 12 the selection is "UserID=? AND OutletID=?" with ["7","12"].
     */
    public static long getOfflineActionCount(SabianOutlet outlet) {
        if (!NortatraHelper.isUserLoggedIn()) {
            return 0;
        }


        NortatraApplication mNortatraApplication = NortatraApplication.getInstance();
        currentUser = NortatraHelper.getCurrentUser();

        SQLiteDatabase mDb = NortatraSystem.getSDB(mNortatraApplication).getWritableDatabase();
        String condition = "UserID=?";
        String[] values = new String[]{currentUser.UserID + ""};

        if (null != outlet) {
            condition += " AND OutletID=?";
            values = new String[]{currentUser.UserID + "", outlet.OutletID + ""};
        }
        return DatabaseUtils.queryNumEntries(mDb, "OfflineData", condition, values);
    }

    /**
     * Same as the outlet-only count with an ActionType filter added: user 7, action "Order" and
     * outlet 12 give "UserID=? AND ActionType=? AND OutletID=?" with ["7","Order","12"].
     */
    public static long getOfflineActionCount(String action, SabianOutlet outlet) {
        if (!NortatraHelper.isUserLoggedIn()) {
            return 0;
        }

        NortatraApplication mNortatraApplication = NortatraApplication.getInstance();
        currentUser = NortatraHelper.getCurrentUser();

        SQLiteDatabase mDb = NortatraSystem.getSDB(mNortatraApplication).getWritableDatabase();
        String condition = "UserID=? AND ActionType=?";
        String[] values = new String[]{currentUser.UserID + "", action};

        if (null != outlet) {
            condition += " AND OutletID=?";
            values = new String[]{currentUser.UserID + "", action, outlet.OutletID + ""};
        }
        return DatabaseUtils.queryNumEntries(mDb, "OfflineData", condition, values);
    }

    /**
     * The published value is the user's total across all action types and outlets, not the count
     * for this type. If storing throws, nothing is published.
     */
    public static <T extends SabianBase> void addOfflineAction(String actionType, SabianOutlet outlet, T target) throws SabianException {
        SabianUtilities.WriteLog("Adding offline action " + actionType);
        new OfflineAction<T>(actionType, outlet)
                .setTarget(target)
                .setUser(currentUser)
                .storeAction();
        getOfflineChangeEvent().onNext(getOfflineActionCount());
    }

    /**
     * Publishes the user's total count in the same way as addOfflineAction after the stored action
     * is updated.
     */
    public static <T extends SabianBase> void updateOfflineAction(String actionType, SabianOutlet outlet, T target, boolean removeOverride) throws SabianException {
        SabianUtilities.WriteLog("Updating offline action " + actionType);
        new OfflineAction<T>(actionType, outlet)
                .setTarget(target)
                .setUser(currentUser)
                .updateAction(removeOverride);
        getOfflineChangeEvent().onNext(getOfflineActionCount());
    }

    /**
     * Wraps the stored OfflineData column values in brackets, joined with commas, so each stored
     * value must already be one JSON element: rows {"a":1} and {"b":2} give [{"a":1},{"b":2}].
     * Unlike the count methods, it does not check that a user is logged in.
     */
    public static String getOfflineActionJsonData(String actionType, SabianOutlet outlet) {
        NortatraApplication mNortatraApplication = NortatraApplication.getInstance();
        StringBuilder appendable = new StringBuilder();
        appendable.append("[");

        SQLiteDatabase mDb = NortatraSystem.getSDB(mNortatraApplication).getWritableDatabase();
        String condition = "UserID=? AND ActionType=?";
        String[] values = new String[]{currentUser.UserID + "", actionType};

        if (null != outlet) {
            condition += " AND OutletID=?";
            values = new String[]{currentUser.UserID + "", actionType, outlet.OutletID + ""};
        }

        String searchQuery = "SELECT * FROM OfflineData" +
                " WHERE " + condition;
        Cursor cursor = null;
        ArrayList<String> rows = new ArrayList<>();

        try {
            cursor = mDb.rawQuery(searchQuery, values);
            while (cursor.moveToNext()) {
                rows.add(
                        cursor.getString(cursor.getColumnIndex("OfflineData")));
            }
            // The rows are joined only after all of them are read, so a failure part way through
            // the read returns "[]" rather than a partial array.
            appendable.append(Joiner.on(",").join(rows));
        } catch (Exception e) {
            SabianUtilities.WriteLog("Could not write sync data " + e.getMessage());
        } finally {
            // The cursor is closed whether or not the read failed.
            if (null != cursor)
                cursor.close();
        }
        appendable.append("]");
        return appendable.toString();
    }

    /**
     * Checks, in order, for network access, a logged-in user and at least one offline record; only
     * then does it call sync, which by default starts the sync service. NortatraHelper.init runs
     * first so the login check has state to read.
     */
    public static void notifyOfOfflineRecords(Context mContext) {
        if (!SabianUtilities.IsNetworkOn(mContext)) {
            SabianUtilities.WriteLog("No need to notify user of unsynced content. No internet available");
            return;
        }

        NortatraHelper.init(mContext);

        if (!NortatraHelper.isUserLoggedIn()) {
            SabianUtilities.WriteLog("No need to notify user of unsynced since he or she is not logged in");
            return;
        }

        long offlineCount = getOfflineActionCount(null);
        if (!(offlineCount > 0)) {
            SabianUtilities.WriteLog("No need to notify user of unsynced since he or she does not have any offline records");
            return;
        }

        sync(mContext);
    }

    public static void sync(Context context) {
        sync(context, true);
    }


    /**
     * Returns at once if an upload sync is already running. With useSyncService set to true the
     * service is started directly; otherwise the user is asked through a notification.
     */
    public static void sync(Context context, boolean useSyncService) {
        if (UwanjaniSyncService.isSyncingToOnline()) {
            SabianUtilities.WriteLog("No need to notify user of unsynced since the process is ongoing");
            return;
        }

        if (useSyncService) {
            NortatraServices.startSyncService(context);
            return;
        }

        Intent yesIntent = new Intent(context, UwanjaniSyncService.class);
        yesIntent.setAction("OnlineUploadSync");
        // Both PendingIntents use request code 0 and the same service, but their actions differ,
        // so Android treats them as distinct and neither replaces the other.
        PendingIntent yesPendingIntent = PendingIntent.getService(context, 0, yesIntent, NortatraServices.Config.getPendingIntentFlags());


        Intent cancelSyncIntent = new Intent(context, UwanjaniSyncService.class);
        cancelSyncIntent.setAction("OnlineUploadSyncStop");
        PendingIntent cancelSyncPendingIntent = PendingIntent.getService(context, 0, cancelSyncIntent, NortatraServices.Config.getPendingIntentFlags());


        ArrayList<NotificationAction> actions = new ArrayList<>();
        actions.add(new NotificationAction(R.mipmap.ic_refresh_18, "Yes", yesPendingIntent));
        actions.add(new NotificationAction(R.mipmap.ic_cancel_36, "No", cancelSyncPendingIntent));

        Notifier.notify(
                context,
                200,
                context.getString(R.string.notification_sync_content),
                context.getString(R.string.notification_sync_content_message),
                OfflineActivity.class,
                actions,
                true
        );
        SabianUtilities.WriteLog("Just notified the user of un synced offline records");
    }

    /**
     * true notifies on any Android version; false notifies only on API 26 (Oreo) and above and
     * does nothing below that. A null Boolean throws on unboxing.
     */
    public static void notifyOfOfflineRecords(Context mContext, Boolean ignoreSystemVersion) {
        if (ignoreSystemVersion) {
            notifyOfOfflineRecords(mContext);
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifyOfOfflineRecords(mContext);
        }
    }

    /**
     * TypeToken turns the array class into a Type for Gson; when no rows match, "[]" parses to an
     * empty array.
     */
    public static <T extends SabianBase> T[] getOfflineActionData(String actionType, SabianOutlet outlet, Class<T[]> clzz) {
        String json = getOfflineActionJsonData(actionType, outlet);
        Type type = TypeToken.of(clzz).getType();
        T[] data = SabianUtilities.GetStandardGson().fromJson(json, type);
        return data;
    }

    /**
     * When no user is logged in, the count is 0, so subscribers receive 0.
     */
    public static void refreshOfflineCount() {
        long offlineCount = getOfflineActionCount(null);
        getOfflineChangeEvent().onNext(offlineCount);
    }
}
