/*
 * Persists one row per object through a template. The subclass supplies the table, a column/value
 * pair that identifies the row, a cursor reader and the values to write. This class turns that
 * pair into a "column = ?" filter and runs create, insert, update, delete, the existence check and
 * the read with it. Each operation accepts an optional SQLiteDatabase, and when it is null,
 * initElements runs and the writable database is used. SQLException becomes SabianException code
 * 101, and row-existence conflicts become code 102 with text from getRowExistsMessage.
 */
package com.nortatra.uwanjani.structures;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dorbevan.utilities.SabianUtilities;

import java.util.AbstractMap;
import java.util.Map;

public abstract class SabianDatabaseObject extends SabianBase {

    protected abstract String getTable();

    public void create(boolean onlyIfNotExist, boolean overrideIfExists) throws SabianException {
        create(null, onlyIfNotExist, overrideIfExists);
    }

    public void create(SQLiteDatabase db, boolean onlyIfNotExist, boolean overrideIfExists) throws SabianException {
        // The filter is built before the database is resolved, so getColumnForeignKey must already
        // return a usable pair.
        Map.Entry<String, String[]> idMap = getQueryParameters();
        String where = idMap.getKey();
        String[] selectionArgs = idMap.getValue();

        String table = getTable();
        String rowExistsMsg = getRowExistsMessage(true);

        try {
            if (db == null){
                initElements();
                db = sdb.getWritableDatabase();
            }
            // With onlyIfNotExist false, no existence check runs, and insert also sets DBID from
            // the new row.
            if (!onlyIfNotExist) {
                insert(db);
                return;
            }

            if(exists(db)) {
                if (!overrideIfExists) {
                    throw new SabianException(rowExistsMsg, 102);
                }
                // The override path rewrites the matched row with the full getInsertUpdateParams
                // set.
                db.update(table, getInsertUpdateParams(), where, selectionArgs);
            } else {
                insert(db);
            }

        } catch (SQLException e) {
            e.printStackTrace();
            throw new SabianException(e.getMessage(), 101);
        }
    }

    public void clearAndCreate() throws SabianException{
        clearAndCreate(null);
    }

    public void clearAndCreate(SQLiteDatabase db) throws SabianException{
        // The two steps run as separate statements, so if the insert throws, the delete has
        // already taken effect.
        delete(db);
        insert(db);
    }

    public void delete() throws SabianException {
        delete(null);
    }

    public void delete(SQLiteDatabase db) throws SabianException{
        if (db == null){
            initElements();
            db = sdb.getWritableDatabase();
        }
        Map.Entry<String, String[]> idMap = getQueryParameters();
        // Removes every row that matches the key, not just the first one.
        db.delete(getTable(), idMap.getKey(), idMap.getValue());
    }

    public void insert() throws SabianException {
        insert(null);
    }
    public void insert(SQLiteDatabase db) throws SabianException{
        String table = getTable();
        try {
            if (db == null){
                initElements();
                db = sdb.getWritableDatabase();
            }
            // insertOrThrow returns the new row id, which becomes DBID; any exception, not only
            // SQLException, is turned into code 101.
            DBID = db.insertOrThrow(table, null, getInsertUpdateParams());

        } catch (Exception e) {
            e.printStackTrace();
            throw new SabianException(e.getMessage(), 101);
        }
    }

    public void update() throws SabianException {
        update(null);
    }

    public void update(SQLiteDatabase db) throws SabianException {
        if (db == null){
            initElements();
            db = sdb.getWritableDatabase();
        }
        update(db, null, false);
    }

    public void update(final ContentValues insertUpdateParams, final boolean generateIfNotFound) throws SabianException {
        update(null, insertUpdateParams, generateIfNotFound);
    }

    public void update(SQLiteDatabase db, final ContentValues insertUpdateParams, final boolean generateIfNotFound) throws SabianException {
        if (db == null){
            initElements();
            db = sdb.getWritableDatabase();
        }

        String rowNotFound = getRowExistsMessage(false);

        try {
            // A missing row raises code 102 only when generateIfNotFound is true; otherwise
            // nothing is written and no error is raised.
            if(!exists(db)) {
                if (generateIfNotFound) {
                    throw new SabianException(rowNotFound, 102);
                }
            } else {
                forceUpdate(db, insertUpdateParams);
            }

        } catch (SQLException e) {
            e.printStackTrace();
            throw new SabianException(e.getMessage(), 101);
        }
    }

    /**
     * Runs no existence check and has no null fallback for db; a filter that matches nothing
     * updates zero rows without error, and any exception becomes code 101 without a printed stack
     * trace.
     */
    public void forceUpdate(SQLiteDatabase db, final ContentValues insertUpdateParams) throws SabianException {

        try {
            String table = getTable();
            Map.Entry<String, String[]> idMap = getQueryParameters();
            String where = idMap.getKey();
            String[] selectionArgs = idMap.getValue();
            db.update(table,
                    insertUpdateParams == null ? getInsertUpdateParams() : insertUpdateParams, where, selectionArgs);
        } catch (Exception e){
            throw new SabianException(e.getMessage(), 101);
        }
    }

    public boolean exists() {
        return exists(null);
    }

    public boolean exists(SQLiteDatabase db) {
        Map.Entry<String, String[]> idMap = getQueryParameters();
        String where = idMap.getKey();
        String[] selectionArgs = idMap.getValue();

        if (db == null){
            initElements();
            db = sdb.getWritableDatabase();
        }
        return DatabaseUtils.queryNumEntries(db, getTable(), where, selectionArgs) > 0;
    }

    /**
     * A call to get original details
     * @throws SabianException
     */
    public void getDetails() throws SabianException{
        initElements();
        SQLiteDatabase db = sdb.getWritableDatabase();
        getDetails(db);
    }

    public void getDetails(SQLiteDatabase db) throws SabianException {
        if (db == null){
            initElements();
            db = sdb.getWritableDatabase();
        }
        // get the details
        Map.Entry<String, String[]> idMap = getQueryParameters("");
        String where = idMap.getKey();
        String[] selectionArgs = idMap.getValue();

        Cursor cursor;
        String query = getQuery();

        if(!SabianUtilities.IsStringEmpty(query)){
            // A custom query must not carry its own WHERE: "SELECT * FROM Outlets" with the pair
            // ("OutletID", 42) becomes "SELECT * FROM Outlets WHERE OutletID = ?" with args
            // {"42"}.
            query = String.format("%s WHERE %s", query, where);
            cursor = db.rawQuery(query, selectionArgs);
        } else {
            cursor = db.query(getTable(), null, where, selectionArgs, null, null, null);
        }

        try {
            // The cursor is closed in the finally block even if the subclass reader throws.
            cursor.moveToFirst();
            getDetails(cursor);
        } finally {
            cursor.close();
        }
    }

    protected Map.Entry<String, String[]> getQueryParameters(){
        return getQueryParameters(null);
    }

    protected Map.Entry<String, String[]> getQueryParameters(String table){
        String where;
        Map.Entry<String, Object> columnForeignKey = getColumnForeignKey();
        // The pair ("OutletID", 42) gives "OutletID = ?" with args {"42"}, or "Outlets.OutletID =
        // ?" when the table is "Outlets"; a null value is bound as the text "null".
        String tmpWhere = String.format("%s = ?", columnForeignKey.getKey());

        where = (!SabianUtilities.IsStringEmpty(table) ? String.format("%s.%s", table, tmpWhere) : tmpWhere );
        String[] selectionArgs = new String[]{columnForeignKey.getValue() + ""};

        return new AbstractMap.SimpleEntry<>(where, selectionArgs);
    }

    /**
     * The key is the column name, and the value is compared after string conversion.
     */
    protected abstract Map.Entry<String, Object> getColumnForeignKey();

    public abstract void getDetails(Cursor cursor);

    public abstract ContentValues getInsertUpdateParams();

    /**
     * An optional custom select query used by getDetails.
     *
     * The where clause from the query parameters is appended to it.
     * When null or empty, a plain query on the table is used.
     *
     * @return the query, or null
     */
    protected String getQuery(){
        return null;
    }

    protected String getRowExistsMessage(boolean alreadyExists) {
        // Subclasses can override these texts to give clearer code 102 messages.
        return alreadyExists ?
                "Object already exists" : "Object does not exist";

    }

}
