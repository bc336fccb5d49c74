/*
 * Records one offline change to an entity as a row in the OfflineData table. The row holds the
 * acting user, an optional outlet, an action type string, the entity serialized to JSON by Gson,
 * and a creation timestamp. Rows are matched by action type plus outlet ID, so storing inserts a
 * new row and updating rewrites the matching row. Callers must set the user before storing or
 * updating, because building the column values reads user.UserID.
 */
package com.nortatra.uwanjani.structures.offline;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.base.Joiner;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.database.NortatraDatabase;
import com.nortatra.uwanjani.helpers.NortatraSystem;
import com.nortatra.uwanjani.structures.SabianBase;
import com.nortatra.uwanjani.structures.SabianDatabaseObject;
import com.nortatra.uwanjani.structures.SabianException;
import com.nortatra.uwanjani.structures.SabianOutlet;
import com.nortatra.uwanjani.structures.SabianUser;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;

public final class OfflineAction<T extends SabianBase> extends SabianDatabaseObject {


    /**
     * Database helper copied from the inherited sdb when the object is constructed; used whenever
     * a caller passes no database handle.
     */
    private final NortatraDatabase db;

    /**
     * Entity to be saved
     */
    private T target;

    /**
     * User performing the action
     */
    private SabianUser user;

    /**
     * Outlet subject to the action
     */
    private SabianOutlet outlet;

    /**
     * Type of change made to the entity
     */
    private String action;


    /**
     * Calls initElements() before copying the inherited sdb into db.
     */
    public OfflineAction(String action, SabianOutlet target) {
        this.action = action;
        this.outlet = target;
        initElements();
        db = sdb;
    }

    public OfflineAction<T> setTarget(T target) {
        this.target = target;
        return this;
    }

    public OfflineAction<T> setUser(SabianUser user) {
        this.user = user;
        return this;
    }

    @Override
    protected String getTable() {
        return "OfflineData";
    }

    /**
     * A null handle falls back to this object's own writable database. Every call inserts a new
     * row and does not check for a matching row first.
     */
    public void storeAction(SQLiteDatabase db) throws SabianException {
        if (db == null) {
            initElements();
            db = this.db.getWritableDatabase();
        }

        insert(db);
    }

    public void storeAction() throws SabianException {
        storeAction(db.getWritableDatabase());
    }

    /**
     * Checks for a row with the same action type and outlet. If none is found, it either inserts
     * one, which goes through this object's own database rather than the handle passed in, or it
     * fails.
     */
    public void updateAction(SQLiteDatabase db, boolean insertIfNotExists) throws SabianException {
        if (db == null) {
            initElements();
            db = this.db.getWritableDatabase();
        }

        try {
            if (!exists(db)) {
                if (insertIfNotExists) {
                    storeAction();
                } else {
                    throw new SabianException("No records match the ones specified");
                }
            } else {
                // Keep the original creation date when updating
                ContentValues values = getInsertUpdateParams();
                values.remove("DateCreated");

                update(db, values, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new SabianException(e.getMessage());
        }
    }

    public void updateAction(boolean insertIfNotExists) throws SabianException {
        updateAction(db.getWritableDatabase(), insertIfNotExists);
    }

    /**
     * Fields that are already set are kept; otherwise only the user and outlet IDs are filled from
     * the row. The target is not rebuilt from the OfflineData column.
     */
    @Override
    public void getDetails(Cursor cursor) {
        if (user == null) {
            user = new SabianUser();
            user.UserID = cursor.getLong(cursor.getColumnIndex("UserID"));
        }
        action = cursor.getString(cursor.getColumnIndex("ActionType"));
        if (outlet == null) {
            outlet = new SabianOutlet();
            outlet.OutletID = cursor.getLong(cursor.getColumnIndex("OutletID"));
        }
    }

    @Override
    public ContentValues getInsertUpdateParams() {
        // The whole target is stored as a Gson JSON string; a null target serializes as "null".
        String data = SabianUtilities.GetStandardGson().toJson(target);
        ContentValues values = new ContentValues();
        // OutletID is left out when there is no outlet, while user must be non-null or the next
        // put throws.
        if (outlet != null) {
            values.put("OutletID", outlet.OutletID);
        }
        values.put("UserID", user.UserID);
        values.put("ActionType", action);
        values.put("OfflineData", data);
        values.put("DateCreated", NortatraSystem.getCurrentDateString());
        return values;
    }

    @Override
    protected Map.Entry<String, String[]> getQueryParameters(String uniqueValue) {
        ArrayList<String> clause = new ArrayList<>();
        ArrayList<String> params = new ArrayList<>();

        clause.add("ActionType = ?");
        params.add(this.action);

        if (outlet != null) {
            clause.add("OutletID = ?");
            params.add(outlet.OutletID + "");
        }

        String clause_joined = Joiner.on(" And ").join(clause);
        String[] args = params.toArray(new String[]{});

        return new AbstractMap.SimpleEntry<>(clause_joined, args);
    }

    @Override
    protected Map.Entry<String, Object> getColumnForeignKey() {
        // Returns no foreign-key column for this table.
        return null;
    }
}
