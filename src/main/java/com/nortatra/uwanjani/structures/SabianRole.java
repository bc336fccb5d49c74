/*
 * Maps one row of the OutletPositions table, keyed by OutletPositionID, to an ID and name pair,
 * with create, update and load operations run through the inherited sdb helper. Writes take their
 * columns from getInsertUpdateParams, and reads fill the fields through getDetails(Cursor). A
 * failing SQL call is rethrown as a SabianException with code 101, while a missing or duplicate
 * row gives code 102.
 */
package com.nortatra.uwanjani.structures;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class SabianRole extends SabianBase {
    public int ID;
    public String Name;
    /**
     * A shared instance with ID -1 for places where no role is chosen. Because equals compares
     * only IDs, any role with ID -1 equals it.
     */
    public static final SabianRole NO_ROLE = new SabianRole(-1, "[I don't know]");

    public SabianRole() {
    }

    /**
     * Reads the fields from the cursor's current row, so the cursor must already be positioned on
     * a row.
     */
    public SabianRole(Cursor c) {
        initElements();
        getDetails(c);
    }

    public SabianRole(int ID, String Name) {
        this.ID = ID;
        this.Name = Name;
    }

    public int getID() {
        return ID;
    }

    public SabianRole setID(int ID) {
        this.ID = ID;
        return this;
    }

    public String getName() {
        return Name;
    }

    public SabianRole setName(String name) {
        Name = name;
        return this;
    }

    /**
     * With checkForDuplicates false, the row is inserted directly, and a clashing key surfaces as
     * an SQLException with code 101. Otherwise the ID is counted first. For example, an existing
     * ID 5 is updated in place when overwrite is true and throws code 102 when it is false, while
     * an absent ID is inserted.
     */
    public void create(boolean checkForDuplicates, boolean overwrite) throws SabianException {
        initElements();
        try {
            SQLiteDatabase db = sdb.getWritableDatabase();
            if (!checkForDuplicates) {
                db.insertOrThrow("OutletPositions", null, getInsertUpdateParams());
            } else {
                final boolean exists = DatabaseUtils.queryNumEntries(db, "OutletPositions", "OutletPositionID=?", new String[]{"" + ID}) > 0;
                if (exists && overwrite) {
                    db.update("OutletPositions", getInsertUpdateParams(), "OutletPositionID=?", new String[]{"" + ID});
                } else if (exists) {
                    throw new SabianException("Category already exists", 102);
                } else {
                    db.insertOrThrow("OutletPositions", null, getInsertUpdateParams());
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw new SabianException(e.getMessage(), 101);
        }
    }

    public void update() throws SabianException {
        update(null);
    }

    /**
     * A null params writes every field from getInsertUpdateParams, and a non-null one writes only
     * the given columns. The existence check turns an update that would match zero rows into code
     * 102.
     */
    public void update(ContentValues params) throws SabianException {
        SQLiteDatabase db = sdb.getWritableDatabase();
        try {
            final boolean exists = DatabaseUtils.queryNumEntries(db, "OutletPositions", "OutletPositionID=?", new String[]{"" + ID}) > 0;
            if (exists) {
                db.update("OutletPositions", params == null ? getInsertUpdateParams() : params, "OutletPositionID=?", new String[]{"" + ID});
            } else {
                throw new SabianException("Category does not exist", 102);
            }

        } catch (SQLException e) {
            e.printStackTrace();
            throw new SabianException(e.getMessage(), 101);
        }
    }

    /**
     * Loads the row whose OutletPositionID equals ID into this object, overwriting DBID and Name.
     * The cursor is closed in finally even if reading fails.
     */
    public void getDetails() throws SabianException {
        SQLiteDatabase db = sdb.getWritableDatabase();
        final boolean exists = DatabaseUtils.queryNumEntries(db, "OutletPositions", "OutletPositionID=?", new String[]{"" + ID}) > 0;
        if (exists) {
            String query = "select * from OutletPositions where OutletPositionID=?";
            Cursor c = db.rawQuery(query, new String[]{"" + ID});
            try {
                c.moveToFirst();
                getDetails(c);
            } finally {
                c.close();
            }
        } else {
            throw new SabianException("Category does not exist", 102);
        }
    }

    /**
     * Reads _id into the inherited DBID and the two mapped columns from the cursor's current row.
     */
    public void getDetails(Cursor c) {
        DBID = c.getInt(c.getColumnIndex("_id"));
        ID = c.getInt(c.getColumnIndex("OutletPositionID"));
        Name = c.getString(c.getColumnIndex("Name"));
    }

    /**
     * DBID is not written, so the same values serve both insert and update.
     */
    public ContentValues getInsertUpdateParams() {
        ContentValues values = new ContentValues();
        values.put("OutletPositionID", ID);
        values.put("Name", Name);
        return values;
    }

    @Override
    public String toString() {
        return "SabianRole{" +
                "ID=" + ID +
                ", Name='" + Name + '\'' +
                '}';
    }

    /**
     * Identity is the ID alone, so two roles with the same ID but different names are equal;
     * hashCode returns the ID to match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SabianRole that = (SabianRole) o;

        return getID() == that.getID();

    }

    @Override
    public int hashCode() {
        return getID() ;
    }
}
