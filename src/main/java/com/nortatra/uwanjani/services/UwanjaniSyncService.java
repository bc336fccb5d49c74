/*
 * Runs as an Android service that writes local data into a sync file, uploads it with user, route,
 * company and location fields, and then deletes the synced local data. It can also mail a failure
 * report. onStartCommand dispatches on the intent action: sync, stop, report, or by default just
 * post the wait notice. On the sync path, syncOnline refreshes the transaction ID and creates an
 * OnlineSyncHandler, which chains file writing, the upload post, response parsing and cleanup
 * through callbacks, stopping the service at the end. The static isSyncingToOnline flag is raised
 * when writing begins and lowered on success or failure. A client bound through SyncBinder can
 * register an OnSyncOnlineListener to follow each step. One lazily built Notifier posts progress,
 * success and failure notices under ONLINE_NOTIFICATION_SYNC_ID; the failure notice's actions
 * restart this service with the retry, report or stop action.
 */
package com.nortatra.uwanjani.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.gson.JsonSyntaxException;
import com.dorbevan.utilities.SabianToast;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.helpers.NortatraConfig;
import com.nortatra.uwanjani.helpers.NortatraHelper;
import com.nortatra.uwanjani.helpers.NortatraLocationHelper;
import com.nortatra.uwanjani.helpers.NortatraSystem;
import com.nortatra.uwanjani.helpers.UwanjaniFeedBackEmailProvider;
import com.nortatra.uwanjani.helpers.offline.OfflineSyncDeleter;
import com.nortatra.uwanjani.helpers.offline.OfflineSyncFileWriter;
import com.nortatra.uwanjani.helpers.offline.listeners.OnOfflineSyncDeleteListener;
import com.nortatra.uwanjani.helpers.offline.listeners.OnOfflineSyncFileWriterListener;
import com.nortatra.uwanjani.services.notifications.NortatraNotificationChannel;
import com.nortatra.uwanjani.structures.SabianException;
import com.nortatra.uwanjani.structures.SabianRegion;
import com.nortatra.uwanjani.structures.SabianUser;
import com.nortatra.uwanjani.structures.data.OnlineSyncData;
import com.nortatra.uwanjani.utilities.SabianEmailSharer;
import com.nortatra.uwanjani.utilities.TransactionGenerator;
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UwanjaniSyncService extends NortatraService {
    public static boolean AUTOMATIC_SYNC_ENABLED = true;
    /**
     * First argument to the inherited startNotification. It differs from
     * ONLINE_NOTIFICATION_SYNC_ID, the ID the Notifier posts its progress and result notices
     * under.
     */
    private static final int INTENT_DATA_DOWNLOAD_NOTIFICATION = 20002;
    public static final int ONLINE_NOTIFICATION_SYNC_ID = 200;
    /**
     * Matched in onStartCommand and also set on the retry PendingIntent that notifySyncingFailed
     * attaches, so tapping retry re-enters the sync path.
     */
    public static final String INTENT_ACTION_SYNC_ONLINE = "OnlineUploadSync";
    public static final String INTENT_ACTION_STOP_SYNC_ONLINE = "OnlineUploadSyncStop";

    private static final String ERROR_DATABASE_CODE = "DB_ERROR";
    /**
     * Filled with the HTTP status in onErrorLoad; a status of 500 becomes SERVER_ERROR_500.
     */
    private static final String ERROR_SERVER = "SERVER_ERROR_%d";
    private static final String ERROR_UNKNOWN_ERROR = "UNKNOWN_ERROR";

    /**
     * Returned by onBind so bound clients can call getService and reach this instance, for example
     * to set a listener or call syncOnline.
     */
    private final IBinder mBinder = new SyncBinder();
    @Nullable
    private Notifier notifier;
    private SabianUser currentUser;
    private boolean userHasRoute;
    private SabianRegion currentRoute;
    /**
     * Static, so isSyncingToOnline() can be read without a bound instance, while the instance
     * setter writes the same field.
     */
    private static boolean isSyncingToOnline;
    private OnSyncOnlineListener onSyncOnlineListener;
    /**
     * Set only when the sync file is written successfully. doOnlineSync uploads it, and
     * notifySyncingFailed checks it before adding the read-grant flag.
     */
    private File uploadSyncFile;
    /**
     * Report action and its extras. notifySyncingFailed fills the message and code, and
     * onStartCommand reads all three before calling sendErrorReport.
     */
    public static final String INTENT_ACTION_REPORT = "OnlineErrorReport";
    public static final String INTENT_EXTRA_ERROR_MESSAGE = "OnlineErrorMessage";
    public static final String INTENT_EXTRA_ERROR_CODE = "OnlineErrorCode";
    public static final String INTENT_EXTRA_STACK_TRACE = "OnlineErrorStackTrace";
    @Nullable
    private TransactionGenerator transactionGenerator;

    /**
     * Removes the inherited wait notification before stopping the service; reached from
     * stopSyncOnline, onDestroy and both cleanup outcomes.
     */
    private void stop() {
        stopNotification();
        stopSelf();
    }

    public File getPublicWriteSyncFile(boolean createIfNotExists) {
        return OfflineSyncFileWriter.getPublicWriteSyncFile(getApplicationContext(), createIfNotExists);
    }


    // Mails the failure details, with the sync file attached, to the feedback recipients
    private int sendErrorReport(String message, String code, String stackTrace) {
        try {
            // A missing message or code ends the report early with an error toast; the finally
            // block runs stopNotification as well.
            if (SabianUtilities.IsStringEmpty(message)) {
                SabianUtilities.DisplayMessage(getApplicationContext(), "No message attached", SabianToast.MessageType.ERROR);
                stopNotification();
                return Service.START_NOT_STICKY;
            }
            if (SabianUtilities.IsStringEmpty(code)) {
                SabianUtilities.DisplayMessage(getApplicationContext(), "No status code attached", SabianToast.MessageType.ERROR);
                stopNotification();
                return Service.START_NOT_STICKY;
            }


            // Passing true lets the helper create the public sync file when it is absent; that
            // file becomes the mail attachment.
            final File errorLogFile = this.getPublicWriteSyncFile(true);
            SabianUser user = NortatraHelper.getCurrentUser();
            String[] recipients = new UwanjaniFeedBackEmailProvider(
                    getApplicationContext(), user, null
            ).getFeedBackEmails(true).toArray(new String[0]);
            SabianEmailSharer sharer = new SabianEmailSharer()
                    .setEmailRecipients(recipients)
                    .setType("plain/text")
                    .setSubject("Uwanjani Sync Failure");
            sharer
                    .addBodyLine("Fail Code : " + code)
                    .addBodyLine("Fail Message : " + message);
            // The stack trace line is added only when one was supplied, and the user and company
            // lines only when a current user exists.
            if (!SabianUtilities.IsStringEmpty(stackTrace))
                sharer.addBodyLine("Stack Trace : " + stackTrace);
            if (user != null) {
                sharer.addBodyLine("User ID : " + user.UserID);
                sharer.addBodyLine("Company ID : " + user.companyID);
            }
            sharer.setFile(getApplicationContext(), errorLogFile)
                    .share(getApplicationContext());
            // Report requests always return START_NOT_STICKY, so the system does not recreate the
            // service just to resend a report.
            return Service.START_NOT_STICKY;
        }catch (Exception e){
            SabianUtilities.DisplayMessage(getApplicationContext(), "Could not send report " + e.getMessage(), SabianToast.MessageType.ERROR);
            e.printStackTrace();
            return Service.START_NOT_STICKY;
        }finally {
            // Runs on every path, so the troubleshoot notice posted before this call is always
            // taken down.
            stopNotification();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Must run before the login check and user lookups below, which go through the same
        // helper.
        NortatraHelper.init(this.getApplicationContext());

        // A logged-out user gets the wait notice posted and immediately removed, and nothing is
        // synced.
        if (!NortatraHelper.isUserLoggedIn()) {
            startNotification();
            stopNotification();
            return START_NOT_STICKY;
        }
        // Tries the context-based lookup first; on SabianException it falls back to the
        // no-argument getCurrentUser.
        try {
            currentUser = NortatraHelper.getCurrentUser(this.getApplicationContext());
        } catch (SabianException e) {
            e.printStackTrace();
            currentUser = NortatraHelper.getCurrentUser();
        }


        // Cached so doOnlineSync can decide whether to send RouteID without querying the user
        // again.
        userHasRoute = currentUser.hasRoute();
        currentRoute = currentUser.getRoute(false);

        // A null intent, such as a sticky restart by the system, or an unrecognised action falls
        // through to the default: post the wait notice and return START_STICKY.
        if (intent != null) {
            if (!SabianUtilities.IsStringEmpty(intent.getAction())) {
                // Returns at once; the sync itself continues through the writer and network
                // callbacks.
                if (intent.getAction().equals(INTENT_ACTION_SYNC_ONLINE)) {
                    startNotification();
                    syncOnline();
                    return START_NOT_STICKY;
                } else if (intent.getAction().equals(INTENT_ACTION_STOP_SYNC_ONLINE)) {
                    stopSyncOnline(true);
                    return START_NOT_STICKY;
                } else if (intent.getAction().equals(INTENT_ACTION_REPORT)) {
                    final String message = intent.getStringExtra(INTENT_EXTRA_ERROR_MESSAGE);
                    final String code = intent.getStringExtra(INTENT_EXTRA_ERROR_CODE);
                    final String stackTrace = intent.getStringExtra(INTENT_EXTRA_STACK_TRACE);
                    // Shows a troubleshoot wait notice while the mail is prepared; sendErrorReport
                    // removes it when done.
                    startNotification(INTENT_DATA_DOWNLOAD_NOTIFICATION, "Offline Troubleshoot", "Please wait");
                    return sendErrorReport(message, code, stackTrace);
                }
            }
        }

        startNotification();
        return START_STICKY;
    }


    private void startNotification() {
        startNotification(INTENT_DATA_DOWNLOAD_NOTIFICATION, "Syncing Data", "Please wait");

    }

    /**
     * Reloads the user and route fields. The OnlineSyncHandler constructor calls it, so the fields
     * are current even when a bound client calls syncOnline without going through onStartCommand.
     */
    private void initElements() {
        currentUser = NortatraHelper.getCurrentUser();
        userHasRoute = currentUser.hasRoute();
        currentRoute = currentUser.getRoute(false);
    }

    /**
     * Public so a bound client can start a sync. A fresh transaction ID is generated before each
     * handler is created.
     */
    public void syncOnline() {
        if (transactionGenerator == null)
            transactionGenerator = new TransactionGenerator(getApplicationContext());
        transactionGenerator.generateID();
        new OnlineSyncHandler()
                .sync();
    }

    /**
     * Only the stop action passes true, which clears the Notifier's notice. The parse-failure path
     * passes false, so its failure notice stays visible.
     */
    private void stopSyncOnline(boolean removeNotification) {
        if (removeNotification)
            getNotifier().cancelNotification();
        setSyncingToOnline(false);
        stop();
    }

    private void stopSyncOnline() {
        stopSyncOnline(false);
    }

    /**
     * Built lazily, so the NotificationManager is looked up on first use. The handler and
     * stopSyncOnline share this one instance.
     */
    private Notifier getNotifier() {
        if (notifier == null)
            notifier = new Notifier();
        return notifier;
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Returns the enclosing service instance, so bound clients call its public methods directly.
     */
    public class SyncBinder extends Binder {
        public UwanjaniSyncService getService() {
            return UwanjaniSyncService.this;
        }
    }

    /**
     * One handler per syncOnline call. The steps run in order: write the file, post it, parse the
     * response, then delete the synced data. Each step starts only from the previous step's
     * success callback.
     */
    private class OnlineSyncHandler {
        Notifier notifier;

        /**
         * Refreshes the user fields before the sync, because doOnlineSync reads currentUser and
         * currentRoute.
         */
        public OnlineSyncHandler() {
            initElements();
            notifier = getNotifier();
        }

        public void sync() {
            initSync();
        }

        private void initSync() {
            new OfflineSyncFileWriter(getApplicationContext(), new OnOfflineSyncFileWriterListener() {
                @Override
                public void onBefore() {
                    // Raises the syncing flag and notifies the listener before the silent
                    // indeterminate progress notice; false means no sound.
                    beforeLoad();
                    notifier.notifyProgress(
                            getString(R.string.offline_write_sync_notification_title),
                            getString(R.string.offline_write_sync_notification_subtitle), false);
                }

                @Override
                public void onSuccess(File syncFile) {
                    uploadSyncFile = syncFile;
                    // Converts bytes to megabytes; 3,145,728 bytes / 1,048,576 logs as 3.00.
                    SabianUtilities.WriteLog(String.format("Done writing data. The result upload output size is %.2f mbs",
                            uploadSyncFile.length() / (1024.0 * 1024)));
                    // The upload starts only after a successful write, so uploadSyncFile is set by
                    // the time doOnlineSync reads it.
                    doOnlineSync();
                }

                @Override
                public void onError(Exception ex) {
                    // A write failure is reported with DB_ERROR, and the listener gets
                    // STATUS_CODE_EXCEPTION. afterLoad lowers the flag, but unlike the parse
                    // failure, stopSyncOnline is not called here.
                    notifier.notifySyncingFailed(ex.getMessage(), ERROR_DATABASE_CODE);
                    SabianUtilities.WriteLog(ex.getMessage());
                    if (onSyncOnlineListener != null) {
                        onSyncOnlineListener.OnError(ex.getMessage(), NortatraConfig.STATUS_CODE_EXCEPTION);
                        onSyncOnlineListener.OnException(ex, NortatraConfig.STATUS_CODE_EXCEPTION);
                    }
                    afterLoad();
                }
            }).write();
        }

        private void doOnlineSync() {
            SabianUtilities.WriteLog("Syncing data online with volley");
            // Builds a POST request with form fields, an Accept header and the sync file as a file
            // part; the outcome comes back through the three listener methods.
            SabianOnlineHandler sabianOnlineHandler = new SabianOnlineHandler(getApplicationContext(),
                    "https://sync-api.example/api/v1/sync",
                    new SabianOnlineHandler.OnRequestListener() {
                        @Override
                        public void onBeforeLoad() {
                            // notifySyncing passes true as isFirst, so the default sound plays
                            // when the upload starts.
                            notifier.notifySyncing();
                        }

                        @Override
                        public void onSuccessLoad(String response) {
                            crunchSyncedData(response);
                        }

                        @Override
                        public void onErrorLoad(String errorCode, String errorMessage, int statusCode) {
                            // The notice gets the formatted server code, while the listener gets
                            // the raw statusCode; a 404 shows as SERVER_ERROR_404.
                            notifier.notifySyncingFailed(errorMessage, String.format(ERROR_SERVER, statusCode));
                            if (onSyncOnlineListener != null) {
                                onSyncOnlineListener.OnError(errorMessage, statusCode);
                                onSyncOnlineListener.OnException(new SabianException(errorMessage), statusCode);
                            }
                            afterLoad();
                        }
                    });

            HashMap<String, String> params = new HashMap<>();
            params.put("UserID", currentUser.UserID + "");
            // RouteID is sent only when the user has a route, since currentRoute is only
            // meaningful then.
            if (userHasRoute) params.put("RouteID", currentRoute.RouteID + "");
            params.put("CompanyID", currentUser.companyID + "");
            // Coordinates are sent as strings built by concatenation, so 36.82 is sent as "36.82".
            Map<String, Double> locationMap = NortatraLocationHelper.getCurrentCoordinates(getApplicationContext());
            params.put("Longitude", locationMap.get("longitude") + "");
            params.put("Latitude", locationMap.get("latitude") + "");
            sabianOnlineHandler.setParams(params);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            sabianOnlineHandler.setHeaders(headers);
            HashMap<String, SabianOnlineHandler.FileParam> files = new HashMap<>();
            // The file travels under the field SyncFile with the file name SyncData.json.
            files.put("SyncFile", new SabianOnlineHandler.FileParam(
                    "SyncData.json", uploadSyncFile));
            sabianOnlineHandler.setFiles(files);
            sabianOnlineHandler.post();
        }

        private void crunchSyncedData(String response) {
            try {
                // Gson returns null for an empty body, so that case is turned into a
                // JsonSyntaxException and shares the failure branch.
                SyncedData syncedData = SabianUtilities.GetStandardGson().fromJson(response, SyncedData.class);
                if (syncedData == null)
                    throw new JsonSyntaxException("Empty response");
                // Keeps the raw response on the parsed object before it is passed to
                // OfflineSyncDeleter.
                syncedData.json = response;
                // On success the order is: show the success notice, lower the flag, call the
                // listener's OnSuccess with null rather than parsed data, delete the synced local
                // data, then reset the transaction ID.
                notifier.notifySyncingSuccess();
                afterLoad();
                if (onSyncOnlineListener != null)
                    onSyncOnlineListener.OnSuccess(null);
                doCleanUp(syncedData);
                if (transactionGenerator != null)
                    transactionGenerator.reset();
            } catch (JsonSyntaxException ex) {
                // The listener receives -1 as the status. stopSyncOnline() lowers the flag and
                // stops the service but keeps this failure notice.
                notifier.notifySyncingFailed("Could not write sync file " + ex.getMessage(), ERROR_UNKNOWN_ERROR);
                SabianUtilities.WriteLog("Response could not be crunched " + ex.getMessage());
                ex.printStackTrace();
                SabianUtilities.WriteLog("The response is " + response);
                if (onSyncOnlineListener != null) {
                    onSyncOnlineListener.OnError("Could sync data", -1);
                    onSyncOnlineListener.OnException(ex, -1);
                }
                stopSyncOnline();
            }
        }

        private void doCleanUp(SyncedData syncedData) {
            // The deleter gets the parsed response. Both of its outcomes stop the service, so the
            // service ends whether or not deletion succeeds.
            new OfflineSyncDeleter(getApplicationContext(), syncedData, new OnOfflineSyncDeleteListener() {
                @Override
                public void onSuccess() {
                    stop();
                }

                @Override
                public void onError(Exception ex) {
                    stop();
                }
            }).delete();
        }

        /**
         * Paired with afterLoad. The flag is true from the start of file writing until success or
         * a failure callback.
         */
        private void beforeLoad() {
            setSyncingToOnline(true);
            if (onSyncOnlineListener != null)
                onSyncOnlineListener.OnBeforeLoad();

        }

        private void afterLoad() {
            setSyncingToOnline(false);
        }
    }

    public static boolean isSyncingToOnline() {
        return isSyncingToOnline;
    }

    /**
     * Instance method that writes the static flag and returns this for chaining.
     */
    public UwanjaniSyncService setSyncingToOnline(boolean syncingToOnline) {
        isSyncingToOnline = syncingToOnline;
        return this;
    }

    /**
     * Holds one listener and replaces any previous one; every call site checks for null, so
     * passing null detaches it.
     */
    public UwanjaniSyncService setOnSyncOnlineListener(OnSyncOnlineListener onSyncOnlineListener) {
        this.onSyncOnlineListener = onSyncOnlineListener;
        return this;
    }

    /**
     * OnException has an empty default, so implementers may handle only OnError.
     */
    public interface OnSyncOnlineListener {
        void OnBeforeLoad();

        void OnSuccess(OnlineSyncData syncData);

        void OnError(String errorMessage, int statusCode);

        default void OnException(Exception ex, int statusCode){

        }
    }


    /**
     * Every notify method rebuilds the builder first, so actions and vibration from a failure
     * notice do not carry over to later progress or success notices.
     */
    private class Notifier {
        private final NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        private androidx.core.app.NotificationCompat.Builder notBuilder;

        public Notifier() {

        }

        void cancelNotification() {
            // Uses the ONLINE_NOTIFICATION_SYNC_ID slot. Progress, failure and success
            // notifications all replace one another there, and this clears whichever is showing.
            notificationManager.cancel(ONLINE_NOTIFICATION_SYNC_ID);
        }

        /**
         * Shows an indeterminate bar (max 0, progress 0, indeterminate true). The default sound
         * plays only when isFirst is true; otherwise the sound is cleared.
         */
        void notifyProgress(String title, String message, Boolean isFirst) {
            buildNotBuilder();
            notBuilder.setContentTitle(title)
                    .setContentText(message);
            if (isFirst) notBuilder.setSound(NortatraSystem.getDefaultNotificationSound());
            else notBuilder.setSound(null);
            notBuilder
                    .setProgress(0, 0, true);
            notificationManager.notify(ONLINE_NOTIFICATION_SYNC_ID, notBuilder.build());
        }

        /**
         * Determinate variant: a percent of 40 shows 40 of 100, and this variant never plays a
         * sound.
         */
        void notifyProgress(String title, String message, int percent) {
            buildNotBuilder();
            notBuilder.setContentTitle(title)
                    .setContentText(message);
            notBuilder.setSound(null);
            notBuilder
                    .setProgress(100, percent, false);
            notificationManager.notify(ONLINE_NOTIFICATION_SYNC_ID, notBuilder.build());
        }

        void notifySyncing() {
            notifyProgress(
                    getString(R.string.offline_sync_notification_title),
                    getString(R.string.offline_sync_notification_subtitle), true);
        }
        void notifySyncing(int percent) {
            notifyProgress(
                    getString(R.string.offline_sync_notification_title),
                    getString(R.string.offline_sync_notification_subtitle), percent);
        }



        void notifySyncingFailed(String error, String errorCode) {

            buildNotBuilder();
            // Android vibration pattern: wait 500 ms, then vibrate for 1000 ms.
            notBuilder.setVibrate(new long[]{500, 1000});
            notBuilder.setContentTitle(getString(R.string.offline_sync_notification_failed_title))
                    .setContentText(getString(R.string.offline_sync_notification_failed_sub_title));


            int flags = NortatraServices.Config.getPendingIntentFlags();
            Intent tryIntent = new Intent(getApplicationContext(), UwanjaniSyncService.class)
                    .setAction(INTENT_ACTION_SYNC_ONLINE);
            // All three PendingIntents use request code 0; their different actions keep them from
            // matching one another.
            PendingIntent tryPending = PendingIntent.getService(getApplicationContext(), 0, tryIntent, flags);
            notBuilder.addAction(R.mipmap.ic_refresh_18,
                    getString(R.string.offline_notification_retry), tryPending);

            Intent reportIntent = new Intent(getApplicationContext(), UwanjaniSyncService.class);
            // The read-grant flag is added only when a sync file was written, since that file is
            // what the report attaches.
            if(uploadSyncFile!=null)
                reportIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            reportIntent.putExtra(INTENT_EXTRA_ERROR_MESSAGE, error);
            reportIntent.putExtra(INTENT_EXTRA_ERROR_CODE, errorCode);
            reportIntent.setAction(INTENT_ACTION_REPORT);
            // The report intent carries this failure's message and code, which onStartCommand
            // hands to sendErrorReport.
            PendingIntent pendingReportIntent = PendingIntent.getService(getApplicationContext(), 0, reportIntent, flags);
            notBuilder.addAction(R.mipmap.ic_refresh_18,
                    getString(R.string.offline_notification_report), pendingReportIntent);

            Intent intent = new Intent(getApplicationContext(), UwanjaniSyncService.class)
                    .setAction(INTENT_ACTION_STOP_SYNC_ONLINE);
            // The cancel action leads to stopSyncOnline(true), which clears this notice and stops
            // the service.
            PendingIntent pending = PendingIntent.getService(getApplicationContext(), 0, intent, flags);
            notBuilder.addAction(R.mipmap.ic_cancel_36,
                    getString(R.string.offline_notification_cancel), pending);


            notificationManager.notify(ONLINE_NOTIFICATION_SYNC_ID, notBuilder.build());
        }

        private void buildNotBuilder() {
            String channelID = "";
            // On Android O and later a notification needs a channel, so one is created through
            // createImportantChannel; older versions skip this.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channelID = NortatraNotificationChannel.createImportantChannel(getApplicationContext());
            }
            notBuilder = new androidx.core.app.NotificationCompat.Builder(getApplicationContext(), channelID);
            notBuilder = new androidx.core.app.NotificationCompat.Builder(getApplicationContext(), channelID)
                    .setSound(NortatraSystem.getDefaultNotificationSound());
            // Auto-cancel dismisses the notice when the user taps it.
            notBuilder.setSmallIcon(R.mipmap.ic_logo_2019)

                    .setAutoCancel(true);
            notBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        }

        /**
         * Uses the same slot and vibration pattern as the failure notice, so it replaces any
         * progress notice still showing.
         */
        void notifySyncingSuccess() {
            buildNotBuilder();
            notBuilder.setContentTitle(getString(R.string.offline_sync_notification_success_title))
                    .setContentText(getString(R.string.offline_sync_notification_success_sub_title));
            notBuilder.setVibrate(new long[]{500, 1000});
            notificationManager.notify(ONLINE_NOTIFICATION_SYNC_ID, notBuilder.build());
        }
    }
}
