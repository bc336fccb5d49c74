/*
 * Maps one distributor between its public fields and the Distributors table. Rows are found by the
 * DistributorID column, which holds ID, not by the _id row key kept in DBID. Every write goes
 * through getInsertUpdateParams and every read ends in getDetails(Cursor), so those two methods
 * decide which columns are kept. Most methods call initElements first and take an optional
 * database; when given null they fall back to a writable one from sdb. Database errors in create
 * and update are rethrown as SabianException with code 101, while a row that is already present or
 * missing gives code 102.
 */
package com.nortatra.uwanjani.structures;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.nortatra.uwanjaniE.structures.ProductStock;

public class SabianDistributor extends SabianBase {

    public int ID;
    public String Name;
    public int RegionID;

    /**
     * Held in memory only: neither getInsertUpdateParams nor getDetails reads or writes it.
     */
    public ProductStock[] currentStock;

    public SabianDistributor() {
    }

    /**
     * The cursor must already be on a row that has the _id, DistributorID, Name and RegionID
     * columns.
     */
    public SabianDistributor(Cursor cursor) {
        initElements();
        getDetails(cursor);
    }

    public void clearAndCreate() {
        clearAndCreate(null);
    }

    /**
     * Replaces the stored distributor: it deletes every row whose DistributorID equals ID,
     * duplicates included, then inserts the current fields as a fresh row with a new DBID.
     */
    public void clearAndCreate(SQLiteDatabase db) {
        initElements();

        if (db == null) {
            db = sdb.getWritableDatabase();
        }

        db.delete("Distributors", "DistributorID=?", new String[]{"" + ID});
        insert(db);
    }

    public void insert() {
        insert(null);
    }

    public void insert(SQLiteDatabase db) {
        initElements();

        if (db == null) {
            db = sdb.getWritableDatabase();
        }

        // insertOrThrow raises SQLException on failure instead of returning -1, so DBID is only
        // assigned a real row key here.
        DBID = db.insertOrThrow("Distributors", null, getInsertUpdateParams());
    }

    public boolean exists() {
        return exists(null);
    }

    public boolean exists(SQLiteDatabase db) {
        initElements();

        if (db == null) {
            db = sdb.getWritableDatabase();
        }

        return DatabaseUtils.queryNumEntries(db, "Distributors", "DistributorID=?", new String[]{"" + ID}) > 0;
    }

    /**
     * With isKnownID false the lookup is skipped and a new row is inserted directly. With it true,
     * an existing DistributorID is updated in place when update is true, or refused with code 102
     * when it is false.
     */
    public void create(boolean isKnownID, boolean update) throws SabianException {
        initElements();

        try {

            SQLiteDatabase db = sdb.getWritableDatabase();

            //What if the distributor has already been saved to DB?
            if (isKnownID) {
                if (DatabaseUtils.queryNumEntries(db, "Distributors", "DistributorID=?", new String[]{"" + ID}) > 0) {

                    /*
                    ===========================================
                    Distributor in DB
                    ===========================================
                     */

                    if (update) {
                        db.update("Distributors", getInsertUpdateParams(), "DistributorID=?", new String[]{"" + ID});
                        // Returning here means the insert below runs only when no row with this ID
                        // was found.
                        return;
                    } else {
                        throw new SabianException("Category already exists", 102);
                    }

                }
            }

			/*
            ===========================================
			Distributor not in DB
			===========================================
			 */
            insert(db);
        } catch (SQLException e) {
            e.printStackTrace();

            throw new SabianException(e.getMessage(), 101);
        }
    }

    public void update() throws SabianException {
        update(null);
    }

    /**
     * A null updateParams writes all three columns; passing your own ContentValues updates only
     * those columns on the matching rows.
     */
    public void update(ContentValues updateParams) throws SabianException {
        SQLiteDatabase db = sdb.getWritableDatabase();

        try {
            //What if the distributor has already been saved to DB?
            if (DatabaseUtils.queryNumEntries(db, "Distributors", "DistributorID=?", new String[]{"" + ID}) > 0) {

                 /*
            ===========================================
			Distributor exists
			===========================================
			 */
                if (updateParams == null) {
                    updateParams = getInsertUpdateParams();
                }

                db.update("Distributors", updateParams, "DistributorID=?", new String[]{"" + ID});
            } else {
                //There's nothing to update
                throw new SabianException("Category does not exist", 102);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw new SabianException(e.getMessage(), 101);
        }
    }

    public void getDetails() throws SabianException {
        initElements();

        SQLiteDatabase db = sdb.getWritableDatabase();

        getDetails(db);
    }

    /**
     * Counts the matching rows first, so an absent distributor raises code 102 instead of reading
     * from an empty cursor.
     */
    public void getDetails(SQLiteDatabase db) throws SabianException {
        initElements();

        if (db == null) {
            db = sdb.getWritableDatabase();
        }

        if (DatabaseUtils.queryNumEntries(db, "Distributors", "DistributorID=?", new String[]{"" + ID}) > 0) {
            /*
            ===========================================
			Distributor exists
			===========================================
			 */
            Cursor cursor = db.rawQuery("select * from " + "Distributors" + " where " + "DistributorID" + "=?",
                    new String[]{"" + ID});

            //I know we have one result
            try {
                cursor.moveToFirst();
                getDetails(cursor);
            } finally {
                cursor.close();
            }

        } else {
            //There is nothing to get at all
            throw new SabianException("Category does not exist", 102);
        }
    }

    /**
     * Reads by column name from the cursor's current row without moving it, so the caller must
     * position the cursor first.
     */
    public void getDetails(Cursor cursor) {

        DBID = cursor.getInt(cursor.getColumnIndex("_id"));
        ID = cursor.getInt(cursor.getColumnIndex("DistributorID"));
        Name = cursor.getString(cursor.getColumnIndex("Name"));
        RegionID = cursor.getInt(cursor.getColumnIndex("RegionID"));
    }

    /**
     * _id is left out so SQLite assigns it on insert, and updates never touch the row key.
     */
    public ContentValues getInsertUpdateParams() {
        ContentValues values = new ContentValues();
        values.put("DistributorID", this.ID);
        values.put("Name", this.Name);
        values.put("RegionID", this.RegionID);

        return values;
    }
}
