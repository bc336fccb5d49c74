/*
 * Runs a post-upload cleanup of offline data on a background task and reports the outcome to an
 * optional listener. The constructor initialises the system, helper and offline helpers, opens the
 * writable database and captures the current user. delete then starts a CleanUpTask built from
 * those values. The task fires the offline-data-submit action at its after-upload stage with a
 * list of cleaners. It then runs each cleaner against the synced data and finally signals that
 * offline records changed.
 */
package com.nortatra.uwanjani.helpers.offline;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dorbevan.utilities.threads.Callback;
import com.dorbevan.utilities.threads.SabianAsyncTask;
import com.nortatra.uwanjani.broadcasters.ActionHelpers;
import com.nortatra.uwanjani.broadcasters.ActionOfflineDataSubmit;
import com.nortatra.uwanjani.database.NortatraDatabase;
import com.nortatra.uwanjani.helpers.NortatraHelper;
import com.nortatra.uwanjani.helpers.NortatraSystem;
import com.nortatra.uwanjani.helpers.offline.listeners.OnOfflineSyncDeleteListener;
import com.nortatra.uwanjani.helpers.offline.writers.GeneralOfflineCleaner;
import com.nortatra.uwanjani.helpers.offline.writers.IOfflineCleaner;
import com.nortatra.uwanjani.operations.managers.OfflineActionManager;
import com.nortatra.uwanjani.services.SyncedData;
import com.nortatra.uwanjani.structures.SabianUser;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class OfflineSyncDeleter {

    private final Context context;
    private final OnOfflineSyncDeleteListener onOfflineSyncDeleteListener;

    /**
     * Holds the running task so that a new delete call can cancel it before starting another.
     */
    private SabianAsyncTask cleanUpTask;

    private final SQLiteDatabase syncSQL;
    private final SabianUser currentUser;
    private final SyncedData data;

    public OfflineSyncDeleter(Context context, SyncedData data, OnOfflineSyncDeleteListener onOfflineSyncDeleteListener) {
        this.context = context;

        NortatraSystem.init(context);
        NortatraHelper.init(context);
        UwanjaniOfflineHelper.init(context, false);

        this.data = data;
        this.syncSQL = NortatraDatabase.getInstance(context).getWritableDatabase();
        this.onOfflineSyncDeleteListener = onOfflineSyncDeleteListener;

        // Captured once, so a task started later still cleans for the user present at
        // construction.
        this.currentUser = NortatraHelper.getCurrentUser();
    }

    public void delete(){
        doCleanUp();
    }

    /**
     * Subclasses can override this to supply a different Callable; each call builds a new task
     * from the captured fields.
     */
    protected CleanUpTask getCleanUpTask(){
        return new CleanUpTask(context, data, syncSQL, currentUser);
    }

    private void doCleanUp(){
        if(cleanUpTask != null){
            cleanUpTask.cancel();
            cleanUpTask = null;
        }

        cleanUpTask = new SabianAsyncTask();
        cleanUpTask.executeAsync(getCleanUpTask(), new Callback<Void>() {
            @Override
            public void onBefore() {
                if(onOfflineSyncDeleteListener != null){
                    onOfflineSyncDeleteListener.onBefore();
                }
            }

            @Override
            public void onComplete(Void response) {
                if(onOfflineSyncDeleteListener != null){
                    onOfflineSyncDeleteListener.onSuccess();
                }
            }

            @Override
            public void onError(Throwable error) {
                if(onOfflineSyncDeleteListener != null){
                    // Any Throwable from the task is wrapped in an Exception before it reaches the
                    // listener.
                    onOfflineSyncDeleteListener.onError(new Exception(error));
                }
            }
        });
    }

    protected static class CleanUpTask implements Callable<Void>{

        private final Context context;
        private final SabianUser currentUser;
        private final SQLiteDatabase syncSQL;
        private final SyncedData data;

        public CleanUpTask(Context context, SyncedData data, SQLiteDatabase syncSQL, SabianUser currentUser){
            this.context = context;
            this.data = data;
            this.syncSQL = syncSQL;
            this.currentUser = currentUser;
        }



        @Override
        public Void call() {

            ArrayList<IOfflineCleaner> cleaners = new ArrayList<>();

            //Create cleaners
            cleaners.add(new GeneralOfflineCleaner(currentUser));

            ActionHelpers.init();
            // The cleaners list goes into the action payload before the loop runs, so the loop
            // cleans with whatever the list holds once the trigger call returns.
            ActionHelpers.getActionOfflineDataSubmit()
                    .trigger( ActionOfflineDataSubmit.buildPayload(context)
                            .setUploadStage(ActionOfflineDataSubmit.UPLOAD_STAGE_AFTER)
                            .setCleaners(cleaners)
                    );

            //tell the cleaners to do their jobs
            for (IOfflineCleaner cleaner : cleaners){
                cleaner.clean(context, data, syncSQL);
            }

            refresh();

            return null;
        }



        /**
         * Runs after every cleaner has finished. It emits 0L on the offline change event and asks
         * OfflineActionManager to notify offline records again.
         */
        private void refresh(){
            UwanjaniOfflineHelper.getOfflineChangeEvent().onNext(0L);
            new OfflineActionManager(context, null, null, false).notifyOfflineRecords(0L);
        }

    }
}
