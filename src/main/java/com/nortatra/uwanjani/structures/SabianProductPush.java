/*
 * Stores a product entry in the ProductPush table, keyed by PushID, and reads it back into the
 * inherited product fields. create, update and getDetails each first count the rows whose PushID
 * equals this.ID, then insert, update or load. getInsertUpdateParams supplies the column values
 * for both kinds of write, and getDetails(Cursor) maps a row back onto the object. A SQLException
 * is rethrown as SabianException code 101, while a row found when it must be absent, or missing
 * when it must be present, gives code 102.
 */
package com.nortatra.uwanjani.structures;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dorbevan.utilities.SabianUtilities;

public class SabianProductPush extends SabianProduct {

    public SabianProductPush(Cursor cursor) {

        super(cursor);

    }

    /**
     * With ignoreDuplicates false the row is inserted without a lookup, so a clashing key fails
     * inside insertOrThrow and comes out as code 101. With it true, an existing PushID gives code
     * 102 unless deleteExisting is set; in that case the row is overwritten in place by an update,
     * not deleted.
     */
    @Override
    public void create(boolean ignoreDuplicates, boolean deleteExisting) throws SabianException {

        this.initElements();

        try {

            SQLiteDatabase sdb = this.sdb.getWritableDatabase();

            // Actual insert
            if (!ignoreDuplicates) {

                sdb.insertOrThrow("ProductPush", null, this.getInsertUpdateParams());

                return;

            }

            // Check if it already exists
            if (DatabaseUtils.queryNumEntries(sdb, "ProductPush", "PushID=?", new String[]{"" + this.ID}) > 0) {

                // Check if it is to be deleted
                if (!deleteExisting) {

                    throw new SabianException("Product already exists", 102);

                } else { // Replace existing

                    sdb.update("ProductPush", this.getInsertUpdateParams(), "PushID=?", new String[]{"" + this.ID});

                }

            } else { // Doesn't exist, do the insert

                sdb.insertOrThrow("ProductPush", null, this.getInsertUpdateParams());

            }

        } catch (SQLException e) {

            e.printStackTrace();

            throw new SabianException(e.getMessage(), 101);

        }

    }

    @Override
    public void update() throws SabianException {

        this.update(null);

    }

    /**
     * The code 102 thrown here is not a SQLException, so it passes the catch unchanged. A null
     * params writes the full column set from getInsertUpdateParams, while a non-null one writes
     * only the columns it carries.
     */
    @Override
    public void update(ContentValues params) throws SabianException {

        SQLiteDatabase sdb = this.sdb.getWritableDatabase();

        try {

            if (DatabaseUtils.queryNumEntries(sdb, "ProductPush", "PushID=?", new String[]{"" + this.ID}) > 0) {

                // Store
                sdb.update("ProductPush", ((params == null) ? this.getInsertUpdateParams() : params), "PushID=?", new String[]{"" + this.ID});

            } else {

                // Throw record not found error
                throw new SabianException("Product does not exist", 102);

            }

        } catch (SQLException e) {

            e.printStackTrace();

            throw new SabianException(e.getMessage(), 101);

        }

    }

    @Override
    public void getDetails() throws SabianException {

        SQLiteDatabase sdb = this.sdb.getWritableDatabase();

        // Search criteria
        if (DatabaseUtils.queryNumEntries(sdb, "ProductPush", "PushID=?", new String[]{"" + this.ID}) > 0) {

            // Get the details
            String sql = "select * from ProductPush where " +
                    "ProductID=?";

            Cursor c = sdb.rawQuery(sql, new String[]{"" + this.ID});

            // The finally closes the cursor even when mapping the row throws.
            try {

                c.moveToFirst();

                this.getDetails(c);

            } finally {

                c.close();

            }

        } else {

            // Throw record not found error
            throw new SabianException("Product does not exist", 102);

        }

    }

    /**
     * RegionID is written but not read back here, and because the Name column may hold the
     * description, name can come back holding the description text.
     */
    @Override
    public void getDetails(Cursor c) {

        this.DBID = c.getInt(c.getColumnIndex("_id"));
        this.ID = c.getInt(c.getColumnIndex("ProductID"));
        this.name = c.getString(c.getColumnIndex("Name"));
        this.CategoryID = c.getInt(c.getColumnIndex("CategoryID"));
        this.SubCategoryID = c.getInt(c.getColumnIndex("SubCategoryID"));
        this.CatName = c.getString(c.getColumnIndex("CategoryName"));
        this.CatSubName = c.getString(c.getColumnIndex("SubCategoryName"));
        this.companyID = c.getInt(c.getColumnIndex("CompanyID"));

    }

    @Override
    public ContentValues getInsertUpdateParams() {

        ContentValues cv = new ContentValues();

        // PushID and ProductID both take this.ID. Name holds the description when it is non-empty,
        // otherwise the name.
        cv.put("PushID", this.ID);
        cv.put("ProductID", this.ID);
        cv.put("Name", (!SabianUtilities.IsStringEmpty(this.description)) ? this.description : this.name);
        cv.put("CategoryID", this.CategoryID);
        cv.put("SubCategoryID", this.SubCategoryID);
        cv.put("CategoryName", this.CatName);
        cv.put("SubCategoryName", this.CatSubName);
        cv.put("CompanyID", this.companyID);
        cv.put("RegionID", this.regionID);

        return cv;

    }

}
