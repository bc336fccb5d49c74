/*
 * Competitor product stored in the CompanyCompetitors table. Rows are located by the CompetitorID
 * column, which holds this object's ID, not by the local _id. SQLite errors surface as
 * SabianException code 101, and a row that is missing or already present surfaces as code 102.
 * Selection state and a select listener live only in memory and are never written to the table.
 * Equality and hashing use the name alone, ignoring case, while areContentsTheSame also compares
 * the flags and ID.
 */
package com.nortatra.uwanjani.structures.competitors;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.nortatra.uwanjani.auditors.competitors.OnCompetitorSelectListener;
import com.nortatra.uwanjani.structures.SabianBase;
import com.nortatra.uwanjani.structures.SabianException;
import com.nortatra.uwanjani.structures.SabianProduct;
import com.nortatra.uwanjani.surveys.models.SurveyContextType;

import javax.annotation.Nullable;

public class SabianProductCompetitor extends SabianProduct {

    /**
     * Sentinel ID. isCustom() treats any ID at or below -1 as custom.
     */
    public static int NO_ID = -1;

    public boolean isCustom = false;
    private boolean isSelected;
    /**
     * transient keeps the listener out of Java and Gson serialization.
     */
    private transient OnCompetitorSelectListener onCompetitorSelectListener;

    public SabianProductCompetitor() {
    }

    public SabianProductCompetitor(Cursor c) {
        super(c);
    }

    public OnCompetitorSelectListener getOnCompetitorSelectListener() {
        return onCompetitorSelectListener;
    }

    public SabianProductCompetitor setOnCompetitorSelectListener(OnCompetitorSelectListener onCompetitorSelectListener) {
        this.onCompetitorSelectListener = onCompetitorSelectListener;
        return this;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public SabianProductCompetitor setSelected(boolean selected) {
        isSelected = selected;
        return this;
    }

    public boolean isCustom() {
        // Either the flag or an ID of -1 or lower marks the competitor as custom. IDs -1 and -5
        // count as custom even when isCustom is false, while ID 0 does not.
        return isCustom || ID <= -1;
    }

    public SabianProductCompetitor setCustom(boolean custom) {
        isCustom = custom;
        return this;
    }

    @Override
    public void create(boolean checkVarietyForExisting, boolean replaceIfExist) throws SabianException {
        initElements();
        try {
            SQLiteDatabase db = sdb.getWritableDatabase();
            // Without the existence check the row is inserted directly and the new _id is not
            // recorded. Only the checked insert below stores it through setDBID.
            if (!checkVarietyForExisting) {
                db.insertOrThrow("CompanyCompetitors", null, getInsertUpdateParams());
            } else if (DatabaseUtils.queryNumEntries(db, "CompanyCompetitors", "CompetitorID=?", new String[]{ID + ""}) > 0) {
                if (!replaceIfExist) {
                    throw new SabianException("Product already exists", 102);
                } else {
                    db.update("CompanyCompetitors", getInsertUpdateParams(), "CompetitorID=?", new String[]{ID + ""});
                }
            } else {
                long varID = db.insertOrThrow("CompanyCompetitors", null, getInsertUpdateParams());
                setDBID(varID);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // Code 101 marks database failures, which lets callers tell them apart from the 102
            // existence errors.
            throw new SabianException(e.getMessage(), 101);
        }
    }

    @Override
    public void update() throws SabianException {
        update(null);
    }

    @Override
    public void update(ContentValues params) throws SabianException {
        SQLiteDatabase db = sdb.getWritableDatabase();
        try {
            // The row must already exist. A non-null params writes just those columns, while null
            // rewrites every column from getInsertUpdateParams.
            if (DatabaseUtils.queryNumEntries(db, "CompanyCompetitors", "CompetitorID=?", new String[]{ID + ""}) <= 0) {
                throw new SabianException("Product does not exist", 102);
            } else {
                ContentValues values = params;
                if(values == null) {
                    values = getInsertUpdateParams();
                }
                db.update("CompanyCompetitors", values, "CompetitorID=?", new String[]{ID + ""});
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw new SabianException(e.getMessage(), 101);
        }
    }

    @Override
    public void delete() throws SabianException {
        SQLiteDatabase db = sdb.getWritableDatabase();
        try {
            // There is no existence check, so deleting an absent CompetitorID affects zero rows
            // and throws nothing.
            db.delete("CompanyCompetitors", "CompetitorID=?", new String[]{ID + ""});
        } catch (SQLException e) {
            e.printStackTrace();
            throw new SabianException(e.getMessage(), 101);
        }
    }

    @Override
    public void getDetails() throws SabianException {
        SQLiteDatabase db = sdb.getWritableDatabase();
        // The count check comes before the query so that a missing row raises 102 instead of being
        // read from an empty cursor. The finally block closes the cursor even if reading a column
        // throws.
        if (DatabaseUtils.queryNumEntries(db, "CompanyCompetitors", "CompetitorID=?", new String[]{ID + ""}) <= 0) {
            throw new SabianException("Product does not exist", 102);
        } else {
            Cursor c = db.rawQuery("select * from CompanyCompetitors where " + "CompetitorID=?", new String[]{ID + ""});
            try {
                c.moveToFirst();
                getDetails(c);
            } finally {
                c.close();
            }
        }
    }

    @Override
    public void getDetails(Cursor row) {
        // Columns are read by name: _id goes into DBID and CompetitorID into ID. Fields not listed
        // here keep their previous values.
        DBID = row.getInt(row.getColumnIndex("_id"));
        ID = row.getLong(row.getColumnIndex("CompetitorID"));
        name = row.getString(row.getColumnIndex("Name"));

        CategoryID = row.getInt(row.getColumnIndex("CategoryID"));
        SubCategoryID = row.getInt(row.getColumnIndex("SubCategoryID"));
        companyID = row.getInt(row.getColumnIndex("CompanyID"));
    }

    @Override
    public ContentValues getInsertUpdateParams() {
        // _id is left out, so updates never change it, and description is not stored.
        ContentValues values = new ContentValues();
        values.put("CompetitorID", ID);
        values.put("Name", name);
        values.put("CategoryID", CategoryID);
        values.put("SubCategoryID", SubCategoryID);

        values.put("CompanyID", companyID);

        return values;
    }

    @Override
    public boolean areContentsTheSame(SabianBase obj) {
        if (!(obj instanceof SabianProductCompetitor)) {
            return false;
        }
        SabianProductCompetitor point = (SabianProductCompetitor) obj;
        // This is stricter than equals. Two rows with the same name but a different ID, flag or
        // selection are equal, yet differ in content. name must be non-null on both sides.
        return point.isCustom == isCustom && point.isSelected == isSelected && point.name.equals(name) && point.ID == ID;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SabianProductCompetitor that = (SabianProductCompetitor) o;
        // Names are compared case-insensitively, so "Brand A" equals "BRAND A". hashCode
        // lowercases in the same way so it stays consistent with equals.
        return name.toLowerCase().equals(that.name.toLowerCase());
    }

    @Override
    public int hashCode() {
        return name.toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return "SabianProductCompetitor{" +
                "isSelected=" + (isSelected ? "Yes" : "No") +
                ", isCustom=" + isCustom +
                ", ID=" + ID +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                '}';
    }

    /**
     * Audits identify the competitor by its CompetitorID value, not by the local DBID.
     */
    @Override
    protected long getAuditableID() {
        return this.ID;
    }

    @Override
    protected String getAuditableType() {
        return SurveyContextType.COMPETITOR_ACTIVITY.getName();
    }

    @Override
    @Nullable
    public String getAuditableProductType() {
        return "competitor";
    }
}
