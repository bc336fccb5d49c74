/*
 * Records a user's check-out from a region as a row in the local RegionCheckIns table, then marks
 * the matching Routes row as checked out. doCheckOut either stamps existing open rows
 * (CheckOutTime null) or inserts a new one inside a single transaction, and it stores the region
 * ID under SabianRegion.LAST_CHECKED_OUT_REGION_META_KEY. SabianRegion.getDetails counts the
 * closed rows dated today to set userIsCheckedOutTodayLocally.
 */
package com.nortatra.uwanjani.structures;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.helpers.NortatraOptions;
import com.nortatra.uwanjani.helpers.NortatraSystem;

public class SabianRegionAttendance extends SabianAttendance {
    public long RegionID;
    /**
     * Because this is true, updateRegionDetails always writes IsCheckedOut locally.
     */
    private static final boolean ALWAYS_UPDATE_ATTENDANCE_REGION_LOCALLY = true;

    @Override
    protected String getTable() {
        return "RegionCheckIns";
    }

    /**
     * Reads a RegionCheckIns row into the inherited fields, using the same column names as
     * getInsertUpdateParams.
     */
    @Override
    public void getDetails(Cursor c) {
        DBID = c.getInt(c.getColumnIndex("_id"));
        RegionID = c.getLong(c.getColumnIndex("RegionID"));
        UserID = c.getInt(c.getColumnIndex("UserID"));
        CheckInID = c.getInt(c.getColumnIndex("CheckInID"));
        DBID = c.getInt(c.getColumnIndex("_id"));
        CheckInTime = c.getString(c.getColumnIndex("CheckInTime"));
        CheckOutTime = c.getString(c.getColumnIndex("CheckOutTime"));
        latitude = c.getDouble(c.getColumnIndex("Latitude"));
        longitude = c.getDouble(c.getColumnIndex("Longitude"));
    }

    @Override
    public ContentValues getInsertUpdateParams() {
        ContentValues values = new ContentValues();

        values.put("RegionID", this.RegionID);
        values.put("UserID", this.UserID);
        values.put("CheckInID", this.CheckInID);
        values.put("CheckInTime", this.CheckInTime);
        values.put("CheckOutTime", this.CheckOutTime);
        values.put("Latitude", this.latitude);
        values.put("Longitude", this.longitude);

        return values;

    }

    @Override
    public void doCheckIn(Context ctx, boolean updatedb) throws SabianException {
        // Region check-ins are not recorded
    }

    /**
     * With updatedb false only the flags change and the region is updated; no RegionCheckIns row
     * is written.
     */
    @Override
    public void doCheckOut(Context ctx, boolean updatedb) throws SabianException {

        this.isCheckIn = false;
        this.isCheckOut = true;
        this.sdb = NortatraSystem.getSDB(ctx);
        if (updatedb) {
            SQLiteDatabase wSDB = this.sdb.getWritableDatabase();
            // This count is taken before the transaction starts, and any number of open rows for
            // this user and region are handled together.
            long numEntries = DatabaseUtils.queryNumEntries(wSDB, "RegionCheckIns", "UserID=? AND RegionID=? AND CheckOutTime IS NULL", new String[]{"" + this.UserID, "" + this.RegionID});

            wSDB.beginTransaction();
            try {
                if (numEntries > 0) {

                    SabianUtilities.WriteLog("Checking out the database for cout ID " + this.CheckOutID);

                    // An open row for this user and region is stamped with CheckOutTime instead of
                    // adding a new one. The region is marked checked out here, since the return
                    // skips updateRegionDetails below.
                    if (this.CheckOutID != -1) {
                        ContentValues params = new ContentValues();
                        params.put("CheckOutTime", this.CheckOutTime);
                        wSDB.update("RegionCheckIns", params, "UserID=? AND RegionID=? AND CheckOutTime IS NULL", new String[]{"" + this.UserID, "" + this.RegionID});
                        NortatraOptions.addOption(SabianRegion.LAST_CHECKED_OUT_REGION_META_KEY, "" + RegionID, true);
                        updateRegionDetails();
                        wSDB.setTransactionSuccessful();
                        // The finally block still runs endTransaction, which commits because
                        // success was already set.
                        return;
                    } else {
                        // With CheckOutID -1 the open rows are deleted and replaced by the full
                        // row inserted below.
                        wSDB.delete("RegionCheckIns", "UserID=? AND RegionID=? AND CheckOutTime IS NULL", new String[]{"" + this.UserID, "" + this.RegionID});
                    }
                }
                wSDB.insertOrThrow("RegionCheckIns", null, getInsertUpdateParams());
                NortatraOptions.addOption(SabianRegion.LAST_CHECKED_OUT_REGION_META_KEY, "" + RegionID, true);
                wSDB.setTransactionSuccessful();
            } catch (SQLException e) {
                // setTransactionSuccessful was never reached, so endTransaction in finally rolls
                // back the delete or insert, and the error is rethrown with code 101.
                SabianUtilities.WriteLog("Could not store region check out data " + e.getMessage());
                e.printStackTrace();
                throw new SabianException(e.getMessage(), 101);
            } finally {
                wSDB.endTransaction();
            }
        }
        // Runs after the transaction has ended, and also when updatedb is false.
        updateRegionDetails();
    }

    /**
     * Builds a bare region from RegionID when none is attached, then sets only IsCheckedOut = 1
     * through SabianRegion.update(params). A missing Routes row (code 102) or an SQL error is
     * logged and swallowed, so the check-out itself still succeeds.
     */
    private void updateRegionDetails() {
        if (this.region == null) {
            this.region = new SabianRegion();
            this.region.RouteID = this.RegionID;
        }

        if (ALWAYS_UPDATE_ATTENDANCE_REGION_LOCALLY) {
            try {
                ContentValues params = new ContentValues();
                params.put("IsCheckedOut", 1);
                this.region.update(params);
                SabianUtilities.WriteLog("Region Attendance : Region updated locally");
            } catch (Exception e) {
                SabianUtilities.WriteLog("Region Attendance : Failed to update the region locally " + e.getMessage());
                e.printStackTrace();
            }
            return;
        }
    }

    public SabianRegionAttendance setRegionID(long regionID) {
        RegionID = regionID;
        return this;
    }
}
