package com.nortatra.uwanjani.structures;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * An outlet type kept in the "OutletTypes" table, matched on OutletTypeID and not on the local
 * _id.
 */
public class SabianOutletCategory extends SabianBase {
    public int ID;
    public String Name;

    public SabianOutletCategory() {
    }

    public SabianOutletCategory(int id, String name) {
        this.ID = id;
        this.Name = name;
    }

    /**
     * The cursor must already be on a row that has the _id, OutletTypeID and Name columns.
     */
    public SabianOutletCategory(Cursor cursor) {
        initElements();
        getDetails(cursor);
    }

    public int getID() {
        return ID;
    }

    public SabianOutletCategory setID(int ID) {
        this.ID = ID;
        return this;
    }

    public String getName() {
        return Name;
    }

    public SabianOutletCategory setName(String name) {
        Name = name;
        return this;
    }

    /**
     * Insert the category into the database
     *
     * @param checkExisting check first before inserting
     * @param update        overwrite if the category exists
     * @throws SabianException when unable to insert
     */
    public void create(boolean checkExisting, boolean update) throws SabianException {
        // Throws code 102 when the category exists and update is false. Any SQLException,
        // including a failed insert, becomes code 101.
        initElements();
        try {
            SQLiteDatabase db = sdb.getWritableDatabase();

            if (!checkExisting) {
                db.insertOrThrow("OutletTypes", null, getInsertUpdateParams());
                return;
            }
            if (DatabaseUtils.queryNumEntries(db, "OutletTypes", "OutletTypeID=?", new String[]{ID + ""}) > 0) {

                if (!update) {
                    throw new SabianException("Category already exists", 102);
                }
                db.update("OutletTypes", getInsertUpdateParams(), "OutletTypeID=?", new String[]{ID + ""});
            } else {
                db.insertOrThrow("OutletTypes", null, getInsertUpdateParams());
            }

        } catch (SQLException e) {
            e.printStackTrace();
            throw new SabianException(e.getMessage(), 101);
        }
    }


    /**
     * Update the category in database with the values stored in this instance
     *
     * @throws SabianException when unable to update
     */
    public void update() throws SabianException {
        update(null);
    }

    /**
     * Update the category with unique ID matching this item
     *
     * @param values content values used to update
     * @throws SabianException when unable to update
     */
    public void update(ContentValues values) throws SabianException {
        SQLiteDatabase db = sdb.getWritableDatabase();
        try {
            // Unlike SabianOrder.update, a missing row always throws code 102. That exception is
            // not an SQLException, so the catch below does not rewrap it.
            if (DatabaseUtils.queryNumEntries(db, "OutletTypes", "OutletTypeID=?", new String[]{ID + ""}) <= 0) {
                throw new SabianException("Category does not exist", 102);
            }
            db.update("OutletTypes", values == null ? getInsertUpdateParams() : values, "OutletTypeID=?", new String[]{ID + ""});
        } catch (SQLException e) {
            e.printStackTrace();
            throw new SabianException(e.getMessage(), 101);
        }
    }

    /**
     * Get the details from the SQLiteDatabase by the match of this instance ID
     *
     * @throws SabianException when this object is not matched in the local database
     */
    public void getDetails() throws SabianException {
        SQLiteDatabase db = sdb.getWritableDatabase();
        if (DatabaseUtils.queryNumEntries(db, "OutletTypes", "OutletTypeID=?", new String[]{ID + ""}) <= 0) {
            throw new SabianException("Category does not exist", 102);
        }
        Cursor c = db.rawQuery("select * from " + "OutletTypes" + " where " +
                "OutletTypeID" + "=?", new String[]{ID + ""});
        c.moveToFirst();
        // The cursor is closed right after the fields are copied, so nothing keeps it open.
        getDetails(c);
        c.close();
    }

    /**
     * Get the data fields from the SQLiteDatabase
     *
     * @param cursor containing all the fields needed
     */
    public void getDetails(Cursor cursor) {
        DBID = cursor.getInt(cursor.getColumnIndex("_id"));
        ID = cursor.getInt(cursor.getColumnIndex("OutletTypeID"));
        Name = cursor.getString(cursor.getColumnIndex("Name"));
    }

    /**
     * The content values used to create/update this category in the SQLite database
     *
     * @return content values to be added to the database
     */
    public ContentValues getInsertUpdateParams() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("OutletTypeID", ID);
        contentValues.put("Name", Name);

        return contentValues;
    }

    @Override
    public String toString() {
        return "SabianOutletCategory{" +
                "ID=" + ID +
                ", Name='" + Name + '\'' +
                '}';
    }

    /**
     * Equality uses ID only and ignores Name, matching hashCode. Two categories that both still
     * have the default ID 0 compare as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof SabianOutletCategory)) {
            return false;
        }

        SabianOutletCategory item = (SabianOutletCategory) obj;
        return this.getID() == item.getID();
    }

    @Override
    public int hashCode() {
        return this.getID();
    }
}
