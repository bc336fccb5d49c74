/*
 * Deletes locally stored offline records from a SQLite database after a sync. clean stores the
 * given SyncedData and database in fields, then runs each cleanup step in a fixed order, so the
 * private steps are only valid after clean has set those fields. Most tables are cleared by the
 * current user's UserID, and Media is cleared outright. Outlets are removed by their local row
 * IDs, taken from the synced data or, when that has none, from pending "NewOutlet" offline
 * actions. Outlet photos are removed the same way.
 */
package com.nortatra.uwanjani.helpers.offline.writers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.base.Joiner;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.helpers.NortatraOptions;
import com.nortatra.uwanjani.helpers.offline.UwanjaniOfflineHelper;
import com.nortatra.uwanjani.services.SyncedData;
import com.nortatra.uwanjani.structures.SabianOutlet;
import com.nortatra.uwanjani.structures.SabianUser;

import java.util.ArrayList;
import java.util.List;

public class GeneralOfflineCleaner implements IOfflineCleaner {

    /**
     * Payload from the latest clean call; cleanUpOutlets may replace it with a new SyncedData
     * built from offline actions.
     */
    private SyncedData data;
    private SQLiteDatabase syncSQL;
    private SabianUser currentUser;

    /**
     * The user's UserID scopes every per-user delete, so currentUser must be non-null before clean
     * runs or the field access throws.
     */
    public GeneralOfflineCleaner(SabianUser currentUser) {
        this.currentUser = currentUser;
    }

    @Override
    public void clean(Context context, SyncedData data, SQLiteDatabase syncSQL) {

        this.data = data;
        this.syncSQL = syncSQL;

        // Only cleanUpOutlets reads data; the later steps delete by the current user or delete
        // whole tables.
        cleanUpOutlets();
        cleanUpMedia();
        cleanUpOfflineActions();
        cleanUpAudits();
        cleanUpOrders();
        cleanUpEODs();
        cleanUpTasks();
        cleanUpAttendances();
        cleanUpRegionAttendances();
    }

    private void cleanUpMedia(){
        // With no where clause this removes every Media row, regardless of user.
        syncSQL.delete(
                "Media",
                null,
                null);
    }

    private void cleanUpOfflineActions(){
        // UserID is turned into text by concatenation and bound as the argument, so UserID 42
        // binds "42".
        syncSQL.delete(
                "OfflineData",
                "UserID=?",
                new String[]{
                        currentUser.UserID + ""
                }
        );
    }

    private void cleanUpOutlets() {

        SabianUtilities.WriteLog("Cleaning up outlets");

        // When no outlets came with the synced data, pending "NewOutlet" actions supply the outlet
        // IDs instead.
        if (this.data == null || this.data.outlets == null) {

            SabianUtilities.WriteLog("No outlets found for clean up sync task.");

            SabianOutlet[] outletsOffline = UwanjaniOfflineHelper
                    .getOfflineActionData("NewOutlet", null, SabianOutlet[].class);
            // A null result means nothing to clean, so the method returns before building any SQL.
            if (outletsOffline == null) {
                SabianUtilities.WriteLog("No outlets found for clean up sync task completely.");
                return;
            } else {
                if (this.data == null) {
                    // data is null when clean was called with null, so an empty SyncedData is made
                    // to hold the fallback outlets.
                    this.data = new SyncedData();
                }
                this.data.outlets = outletsOffline;
            }
        }

        List<Long> outletIds = new ArrayList<>();

        for (SabianOutlet outlet : this.data.outlets) {
            outletIds.add(outlet.DBID);
        }

        // The statement is only issued when at least one ID was collected.
        if(outletIds.size() > 0){
            // IDs are joined with commas, so outlets with DBIDs 3, 7 and 9 give DELETE FROM
            // Outlets WHERE _id IN (3,7,9).
            String sql = "DELETE FROM Outlets WHERE _id IN (" + Joiner.on(",").join(outletIds) +
                    ")";
            syncSQL.execSQL(sql);
        }


        List<Long> mediaIds = new ArrayList<>();

        for (SabianOutlet outlet : this.data.outlets) {
            // A localPhotoID of -1 or below marks an outlet without a local photo, so outlets with
            // IDs 5 and -1 give IN (5).
            if(outlet.localPhotoID > -1){
                mediaIds.add(outlet.localPhotoID);
            }
        }

        if(mediaIds.size() > 0){
            String sql = "DELETE FROM Media WHERE _id IN (" + Joiner.on(",").join(mediaIds) +
                    ")";
            syncSQL.execSQL(sql);
        }

        SabianUtilities.WriteLog("Outlets have been cleaned up");
    }

    private void cleanUpAudits(){
        syncSQL.delete(
                "Audits",
                "UserID=?",
                new String[]{
                        currentUser.UserID + ""
                }
        );

        SabianUtilities.WriteLog("Cleaned up offline audits");
    }

    private void cleanUpOrders(){
        syncSQL.delete(
                "Orders",
                "UserID=?",
                new String[]{
                        currentUser.UserID + ""
                }
        );
        // Market information rows for the same user are removed together with the orders.
        syncSQL.delete(
                "MarketInformation",
                "UserID=?",
                new String[]{
                        currentUser.UserID + ""
                }
        );

        SabianUtilities.WriteLog("Cleaned up offline orders");
    }

    private void cleanUpEODs(){
        syncSQL.delete(
                "Reports",
                "UserID=?",
                new String[]{
                        currentUser.UserID + ""
                }
        );

        SabianUtilities.WriteLog("Cleaned up end of day reports");
    }

    private void cleanUpTasks(){
        syncSQL.delete(
                "Tasks",
                "UserID=?",
                new String[]{
                        currentUser.UserID + ""
                }
        );
    }

    private void cleanUpAttendances(){
        syncSQL.delete(
                "Checkins",
                "UserID=?",
                new String[]{
                        currentUser.UserID + ""
                }
        );
    }

    private void cleanUpRegionAttendances(){
        // Region check-ins are deleted, and the stored last region check-out ID is dropped along
        // with them.
        syncSQL.delete(
                "RegionCheckIns",
                "UserID=?",
                new String[]{
                        currentUser.UserID + ""
                }
        );

        // forget the ID of the last region check out
        NortatraOptions.deleteOption("lastRegionCheckOutID");
    }
}
