/*
 * Shared base for stored entities. It lazily obtains the database singleton and keeps key/value
 * meta rows in a per-subclass meta table, matched by MetaKey plus an id column. Subclasses set
 * META_TABLE and may override the id column (default "_id"), the id value (default DBID) and the
 * meta type. The meta methods use sdb directly, so initElements must have run on the instance
 * before they are called. It also provides Gson serialization, a context that falls back to the
 * application, and negative ids for records created offline.
 */
package com.nortatra.uwanjani.structures;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.database.NortatraDatabase;
import com.nortatra.uwanjani.helpers.NortatraSystem;
import com.nortatra.uwanjani.operations.NortatraApplication;

public class SabianBase  {

    /**
     * This is null until a subclass sets it, and every meta query below names this table.
     */
    protected transient String META_TABLE;
    protected transient String META_ID_COLUMN = "_id";

    private transient SabianMeta metaManager;

    /**
     * Current context object
     *
     */
    private Context context;

    /**
     * Local database id
     */
    public long DBID;

    /**
     * Team leader ID
     */
    public long TeamLeaderID;

    /**
     * Defaults to -1 and is serialized under the key LocalPhotoID.
     */
    @SerializedName("LocalPhotoID")
    public long localPhotoID = -1L;


    /**
     * Sabian database
     */
    protected transient NortatraDatabase sdb;


    /**
     * Sets the local database row ID
     *
     * @return this instance
     */
    public SabianBase setDBID(long DBID) {
        this.DBID = DBID;
        return this;
    }

    /**
     * Initializes necessary class properties to appropriate values
     */
    protected void initElements() {
        // Once sdb is set, later calls keep the existing handle.
        if (sdb != null) {
            return;
        }
        sdb = NortatraDatabase.getInstance(NortatraApplication.getInstance());
    }

    public String getMetaTable(){
        return META_TABLE;
    }

    public String getMetaIDColumn(){
        return META_ID_COLUMN;
    }

    protected long getMetaIDParameter(){
        return DBID;
    }

    public String getMetaValue(String metaKey){
        return getMetaValue(metaKey, null);
    }

    /**
     * For key "color" and DBID 7, the filter is "MetaKey=? AND _id = ?" with args {"color", "7"};
     * a missing key returns defaultResponse without opening a cursor, and if several rows match,
     * the first one is read.
     */
    public String getMetaValue(String metaKey, String defaultResponse){
        SQLiteDatabase db = sdb.getWritableDatabase();

        String metaTable = getMetaTable();
        // where string
        String where = "MetaKey=? AND " + getMetaIDColumn() + " = ?";

        //check if exists
        if(DatabaseUtils.queryNumEntries(db, metaTable, where, new String[]{metaKey, getMetaIDParameter() + ""}) <= 0){
            return defaultResponse;
        }

        Cursor cursor = db.rawQuery("select * from " + metaTable + " where " + where, new String[]{metaKey, getMetaIDParameter() + ""});
        cursor.moveToFirst();
        String ret = cursor.getString(cursor.getColumnIndex("MetaValue"));
        cursor.close();
        return ret;
    }

    public boolean createMeta(String key, String value, boolean overwrite){
        //check if meta exists
        if(metaKeyExists(key)){
            if(overwrite){
                return updateMeta(key, value);
            } else {
                return false;
            }
        }

        //initialize the database
        SQLiteDatabase db = sdb.getWritableDatabase();

        ContentValues vals = getMetaInsertUpdateValues(key, value);
        // insert returns -1 on failure, so true means a row was added.
        return db.insert(getMetaTable(), null, vals) > -1;
    }

    public boolean updateMeta(String key, String value){
        //check if meta exists
        if(metaKeyExists(key)){
            //initialize the database
            SQLiteDatabase db = sdb.getWritableDatabase();

            //where string
            String where = "MetaKey=? AND " + getMetaIDColumn() + " = ?";
            String[] selectionArgs = new String[]{key, getMetaIDParameter() + ""};

            ContentValues vals = getMetaInsertUpdateValues(key, value);
            // Returns true when at least one row changed.
            return db.update(getMetaTable(),
                    vals,
                    where,
                    selectionArgs
            ) > 0;
        } else {
            return false;
        }
    }

    public boolean deleteMeta(String key){
        SQLiteDatabase db = sdb.getWritableDatabase();

        String where = "MetaKey=? AND " + getMetaIDColumn() + " = ?";
        String[] selectionArgs = new String[]{key, getMetaIDParameter() + ""};

        return db.delete(getMetaTable(),
                where,
                selectionArgs) > -1;
    }

    private boolean metaKeyExists(String key){
        SQLiteDatabase db = sdb.getReadableDatabase();

        //check if exists
        return DatabaseUtils.queryNumEntries(db, getMetaTable(), "MetaKey=? AND " + getMetaIDColumn() + "=?", new String[]{key, getMetaIDParameter() + ""}) > 0;
    }

    private ContentValues getMetaInsertUpdateValues(String key, String value){
        ContentValues vals = new ContentValues();
        vals.put("MetaKey", key);
        vals.put("MetaValue", value);
        // DateCreated is rewritten on updates too, so it records the time of the last write.
        vals.put(getMetaIDColumn(), getMetaIDParameter());
        vals.put("DateCreated", NortatraSystem.getCurrentDateString());
        return vals;
    }

    public String toJson(){
        return SabianUtilities.GetStandardGson().toJson(this);
    }


    /**
     *
     * @return the set {@link Context}, or the application instance if none was set
     */
    public Context getContext(){
        if(this.context != null){
            return this.context;
        }
        return NortatraApplication.getInstance();
    }


    /**
     *
     * @param context try setting a particular {@link Context}
     * @return an instance of {@link SabianBase}
     */
    public SabianBase setBaseContext(Context context){
        this.context = context;
        return this;
    }

    /**
     * This method manages meta for a base class for every instance
     *
     * @param context
     * @return SabianMeta
     */
    public SabianMeta meta(Context context){
        // The manager is built once, with the id and meta type current at that moment; later calls
        // ignore their context argument and any later change of DBID.
        if (this.metaManager == null){
            //initialize the meta Manager
            this.metaManager = new SabianMeta(context, this.getMetaIDParameter(), this.getMetaType());
        }
        return this.metaManager;
    }

    protected String getMetaType(){
        return "";
    }

    public SabianMeta meta(){
        return meta(this.getContext());
    }


    /**
     * Provides a negative, timestamp based identifier for records created offline
     *
     * @return long
     */
    public long getNextOfflineID(){
        // A timestamp of 1,700 gives -1,700,000; the result stays below zero for any positive
        // timestamp, and two calls with the same timestamp return the same id.
        return SabianUtilities.GetCurrentTimestamp() * -1000L;
    }

    public boolean areContentsTheSame(SabianBase otherBase) {
        // Compares object identity only, so two distinct objects with equal fields are reported as
        // different.
        return this == otherBase;
    }
}
