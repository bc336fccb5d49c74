/*
 * Stores one sales target in the SalesTargets SQLite table and finds it by the combination of
 * target type, target mode and user ID, not by its own ID. Every read and write builds its WHERE
 * clause through getQueryParameters and maps fields to columns through getInsertUpdateParams and
 * getDetails(Cursor). The database comes from the inherited sdb. SQL failures are rethrown as
 * SabianException code 101, and existence conflicts use code 102. targetType and targetMode must
 * be non-null before any database call, because both helpers read their titles.
 */
package com.nortatra.uwanjani.structures;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjaniE.modules.sales.helpers.SalesHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Sales data about a single target
 */

public class SalesTarget extends SabianBase {

    @SerializedName("UserID")
    public long userID;

    /**
     * Has no SerializedName, so Gson uses the field name as is. It is stored in the TargetID
     * column but is not part of the lookup key.
     */
    public long ID;

    @SerializedName("TargetType")
    public SalesTargetType targetType;
    @SerializedName("TargetMode")
    public SalesTargetMode targetMode;
    @SerializedName("TargetAmount")
    public int targetAmount;
    @SerializedName("CreatedOn")
    public String dateCreated;

    /**
     * With checkDuplicate false the row is inserted directly. Otherwise rows matching type, mode
     * and user are counted. A match is overwritten when update is true and gives code 102 when it
     * is false. No match means an insert, and its row id is recorded with setDBID.
     */
    public void create(boolean checkDuplicate, boolean update) throws SabianException {
        initElements();
        Map.Entry<String, String[]> params = getQueryParameters();
        String clause = params.getKey();
        String[] whereArgs = params.getValue();
        try {
            SQLiteDatabase db = sdb.getWritableDatabase();

            if(!checkDuplicate) {
                long did = db.insertOrThrow("SalesTargets", null, getInsertUpdateParams());
                setDBID(did);
                return ;
            }
            long records = DatabaseUtils.queryNumEntries(db, "SalesTargets", clause, whereArgs);
            if(records > 0) {
                if(update) {
                    // Uses the same clause as the count, so every row with this type, mode and
                    // user is overwritten, and DBID is left unchanged.
                    db.update("SalesTargets", getInsertUpdateParams(), clause, whereArgs);
                    return ;
                }
                throw new SabianException("Sales Target already exists", 102);
            }
            long did = db.insertOrThrow("SalesTargets", null, getInsertUpdateParams());
            setDBID(did);

        }catch (SQLException e) {
            e.printStackTrace();
            throw new SabianException(e.getMessage(), 101);
        }
    }

    public void clearAndCreate() throws SabianException {
        clearAndCreate(null);
    }

    /**
     * Deletes every row with this type, mode and user, then inserts the current fields, so at most
     * one such row remains afterwards. A null database falls back to sdb. The delete is outside
     * any try block, so its SQLException reaches the caller as is, while insert failures are
     * wrapped as code 101.
     */
    public void clearAndCreate(SQLiteDatabase sqLiteDatabase) throws SabianException {
        if(sqLiteDatabase == null) sqLiteDatabase = sdb.getWritableDatabase();

        Map.Entry<String, String[]> params = getQueryParameters();
        String clause = params.getKey();
        String[] whereArgs = params.getValue();

        sqLiteDatabase.delete("SalesTargets", clause, whereArgs);
        insert(sqLiteDatabase);
    }

    public void insert() throws SabianException {
        insert(null);
    }

    /**
     * Catches any Exception, not only SQLException, and stores the new row id directly in DBID.
     */
    public void insert(SQLiteDatabase sqLiteDatabase) throws SabianException {
        initElements();
        try {

            if(sqLiteDatabase == null) sqLiteDatabase = sdb.getWritableDatabase();

            long did = sqLiteDatabase.insertOrThrow("SalesTargets", null, getInsertUpdateParams());
            this.DBID = did;

        }catch (Exception e) {
            e.printStackTrace();
            throw new SabianException(e.getMessage(), 101);
        }
    }

    public void update() throws SabianException {
        update(null, false);
    }

    /**
     * A null contentValues writes every field. A missing row is only logged unless stopIfNoExist
     * is true, in which case code 102 is thrown.
     */
    public void update(ContentValues contentValues, boolean stopIfNoExist) throws SabianException {

        Map.Entry<String, String[]> params = getQueryParameters();
        String clause = params.getKey();
        String[] whereArgs = params.getValue();

        SQLiteDatabase db = sdb.getWritableDatabase();
        try {
            long records = DatabaseUtils.queryNumEntries(db, "SalesTargets", clause, whereArgs);
            if (records <= 0) {
                SabianUtilities.WriteLog("Sales Target with ID " + ID + " does not exist");
                if(stopIfNoExist)
                    throw new SabianException("Product does not exist", 102);
            } else {
                db.update("SalesTargets", contentValues!=null ? contentValues : getInsertUpdateParams(), clause, whereArgs);
            }
        }catch (SQLException e) {
            e.printStackTrace();
            throw new SabianException(e.getMessage(), 101);
        }
    }

    /**
     * Checks existence first, so an empty result gives code 102 instead of an empty cursor. The
     * unprefixed clause is appended to the SELECT and its values are bound as arguments.
     */
    public void getDetails() throws SabianException {

        Map.Entry<String, String[]> params = getQueryParameters();
        String clause = params.getKey();
        String[] whereArgs = params.getValue();

        SQLiteDatabase db = sdb.getWritableDatabase();

        long records = DatabaseUtils.queryNumEntries(db, "SalesTargets", clause, whereArgs);
        if(records <= 0) throw new SabianException("Sales Target does not exist", 102);

        Cursor c = db.rawQuery("SELECT * FROM SalesTargets WHERE "+clause, whereArgs);
        try {
            // Only the first matching row is loaded, even when several rows share the key.
            c.moveToFirst();
            getDetails(c);
        } finally {
            c.close();
        }
    }

    /**
     * Reads the row the cursor already points at, so the caller must position it first. Titles are
     * mapped back to enums, and an unknown title yields null.
     */
    public void getDetails(Cursor c) {
        DBID = c.getLong(c.getColumnIndex("_id"));
        ID = c.getLong(c.getColumnIndex("TargetID"));
        userID = c.getLong(c.getColumnIndex("UserID"));
        targetAmount = c.getInt(c.getColumnIndex("TargetAmount"));
        dateCreated = c.getString(c.getColumnIndex("CreatedOn"));
        targetType = getTypeFromTitle(c.getString(c.getColumnIndex("TargetType")));
        targetMode = getModeFromTitle(c.getString(c.getColumnIndex("TargetMode")));
    }

    /**
     * Enums are stored by their title, for example DAILY becomes "Daily" and AMOUNT becomes
     * "Amount".
     */
    public ContentValues getInsertUpdateParams() {
        ContentValues values = new ContentValues();
        values.put("TargetID", ID);
        values.put("UserID", userID);
        values.put("TargetType", targetType.title);
        values.put("TargetMode", targetMode.getTitle());
        values.put("TargetAmount", targetAmount);
        values.put("CreatedOn", dateCreated);
        return values;
    }

    public Map.Entry<String, String[]> getQueryParameters() {
        return getQueryParameters(null);
    }

    /**
     * A non-empty preString qualifies each column, for example "st" gives "st.TargetType=? AND
     * st.TargetMode = ? AND st.UserID = ?". The arguments for WEEKLY, PRODUCTS and user 7 are
     * {"Weekly", "Products", "7"}.
     */
    public Map.Entry<String, String[]> getQueryParameters(String preString) {
        String clause = SabianUtilities.IsStringEmpty(preString) ?
                String.format("%sTargetType=? AND %sTargetMode = ? AND %sUserID = ?", "", "", "") :
                String.format("%sTargetType=? AND %sTargetMode = ? AND %sUserID = ?", preString+".", preString+".", preString+".");
        String args[] = new String[]{ targetType.title, targetMode.getTitle(), ""+ userID };
        Map<String, String[]> out = new HashMap<>();
        out.put(clause, args);
        // The map holds exactly one entry, so next() returns that clause and its arguments.
        return out.entrySet().iterator().next();
    }

    /**
     * Linear, case-sensitive match on title. A null or unknown title returns null, because
     * equals(null) is false.
     */
    public static SalesTargetType getTypeFromTitle(String title) {
        for(SalesTargetType t : SalesTargetType.values())
            if(t.title.equals(title))
                return t;
        return null;
    }

    public static SalesTargetMode getModeFromTitle(String title) {
        for(SalesTargetMode t : SalesTargetMode.values())
            if(t.getTitle().equals(title))
                return t;
        return null;
    }

    /**
     * The SerializedName values equal the titles, so JSON and database rows use the same strings.
     */
    public static enum SalesTargetType {
        @SerializedName("Daily")
        DAILY("Daily"),
        @SerializedName("Weekly")
        WEEKLY("Weekly"),
        @SerializedName("Monthly")
        MONTHLY("Monthly");

        String title;

        SalesTargetType(String title) {
            this.title = title;
        }
    }

    /**
     * Each mode has a display title, an icon resource and a description pattern with one %d.
     * AMOUNT's currency is read from SalesHelper.getCurrency() once, when the enum class
     * initializes.
     */
    public static enum SalesTargetMode {
        @SerializedName("Products")
        PRODUCTS("Products",
                R.drawable.vc_add_shopping_cart_24dp,
                "%d items"),
        @SerializedName("Amount")
        AMOUNT("Amount",
                R.drawable.vc_dollar_sign_24dp,
                "%d ("+ SalesHelper.getCurrency()+")");

        String title;
        int vectorIcon;
        String description;

        public String getTitle() {
            return title;
        }

        public int getVectorIcon() {
            return vectorIcon;
        }

        public String getDescription() {
            return description;
        }

        SalesTargetMode(String title, int resId, String description) {
            this.title = title;
            this.vectorIcon = resId;
            this.description = description;
        }

        /**
         * Returns the title rather than the constant name, for example "Products" instead of
         * "PRODUCTS".
         */
        @Override
        public String toString() {
            return getTitle();
        }
    }
}
