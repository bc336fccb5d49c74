/*
 * Holds one audit record (its audits, competitors, summaries and visibility audits) and stores it
 * in the Audits table of the local SQLite database, keyed by AuditID. Each collection exists
 * twice: as a public array, which is the form that gets stored, and as a transient ArrayList. The
 * list setters copy into the arrays, while the array setters and database reads change only the
 * arrays. getInsertUpdateParams packs audits and competitors into one JSON string in the AuditData
 * column, and getDetails unpacks that JSON back into the arrays. Database errors surface as
 * SabianException code 101, and missing or duplicate rows as code 102.
 */
package com.nortatra.uwanjani.structures;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.structures.audits.SabianProductAudit;
import com.nortatra.uwanjani.structures.audits.SabianProductAuditSummary;
import com.nortatra.uwanjani.structures.audits.SabianVisibilityAudit;
import com.nortatra.uwanjani.structures.competitors.SabianProductCompetitor;

import java.util.ArrayList;

public class SabianAudit extends SabianOrder {

    /**
     * Nothing in this class assigns these counts or keeps them in step with the arrays, so they
     * can differ from audits.length and competitors.length.
     */
    public int AuditsCount, CompetitorsCount;
    public SabianProductAuditSummary[] auditSummaries;
    public SabianVisibilityAudit[] visibilityAudits;
    /**
     * The transient lists mirror the arrays only after the list setters have run.
     */
    private transient ArrayList<SabianProductAuditSummary> auditSummaryList;
    private transient ArrayList<SabianVisibilityAudit> visibilityAuditList;

    public ArrayList<SabianProductAuditSummary> getAuditSummaryList() {
        return auditSummaryList;
    }

    /**
     * Copies the list into auditSummaries; a null list clears the list field but leaves the
     * previous array in place.
     */
    public SabianAudit setAuditSummaryList(ArrayList<SabianProductAuditSummary> auditSummaryList) {
        this.auditSummaryList = auditSummaryList;
        if (!(this.auditSummaryList == null)) {
            auditSummaries = auditSummaryList.toArray(new SabianProductAuditSummary[auditSummaryList.size()]);
        }
        return this;
    }

    /**
     * As with the summary setter, a null list leaves visibilityAudits unchanged.
     */
    public SabianAudit setVisibilityAuditList(ArrayList<SabianVisibilityAudit> visibilityAuditList) {
        this.visibilityAuditList = visibilityAuditList;
        if (visibilityAuditList != null) {
            visibilityAudits = visibilityAuditList.toArray(new SabianVisibilityAudit[visibilityAuditList.size()]);
        }
        return this;
    }

    public int getAuditsCount() {
        return AuditsCount;
    }

    public SabianProductAudit[] audits;
    public SabianProductCompetitor[] competitors;
    private transient ArrayList<SabianProductCompetitor> competitorList;
    private transient ArrayList<SabianProductAudit> auditList;
    private transient OnAuditItemSelectedListener onAuditItemSelectedListener;

    /**
     * Interface for passing selections back.
     */
    public interface OnAuditItemSelectedListener {

        void OnAuditsSelected(SabianAudit lastChosenAudit);
        void OnCompetitorsSelected(SabianAudit lastChosenAudit);
        void OnAuditSelected(SabianAudit lastChosenAudit);
    }

    public SabianProductAudit[] getAudits() {
        return audits;
    }

    /**
     * Returns the competitor array through its SabianProduct supertype; storing a non-competitor
     * product into the returned array throws ArrayStoreException at runtime.
     */
    public SabianProduct[] getCompetitors() {
        return competitors;
    }

    public OnAuditItemSelectedListener getOnAuditItemSelectedListener() {
        return onAuditItemSelectedListener;
    }

    public SabianAudit setOnAuditItemSelectedListener(OnAuditItemSelectedListener onAuditItemSelectedListener) {
        this.onAuditItemSelectedListener = onAuditItemSelectedListener;
        return this;
    }

    /**
     *
     * @param auditList ArrayList to be used to set the audits list
     *
     * @return SabianAudit
     */
    public SabianAudit setAuditList(ArrayList<SabianProductAudit> auditList){
        this.auditList = auditList;
        if(this.auditList != null) {
            this.audits = auditList.toArray(new SabianProductAudit[auditList.size()]);
        }
        return this;
    }


    /**
     *
     * @param competitorList ArrayList to be used to set the competitors list
     *
     * @return SabianAudit
     */
    public SabianAudit setCompetitorList(ArrayList<SabianProductCompetitor> competitorList){
        this.competitorList = competitorList;
        if(this.competitorList != null) {
            this.competitors = competitorList.toArray(new SabianProductCompetitor[competitorList.size()]);
        }
        return this;
    }


    /**
     * Replaces only the array while auditList keeps its old contents, so getAuditList and
     * getAudits can disagree afterwards; the other array setters below behave the same way.
     */
    public SabianAudit setAudits(SabianProductAudit[] audits) {
        this.audits = audits;
        return this;
    }

    public SabianAudit setCompetitors(SabianProductCompetitor[] competitors) {
        this.competitors = competitors;
        return this;
    }

    public SabianAudit setAuditSummaries(SabianProductAuditSummary[] auditSummaries) {
        this.auditSummaries = auditSummaries;
        return this;
    }

    public SabianVisibilityAudit[] getVisibilityAudits() {
        return visibilityAudits;
    }

    public ArrayList<SabianVisibilityAudit> getVisibilityAuditList() {
        return visibilityAuditList;
    }

    public SabianAudit setVisibilityAudits(SabianVisibilityAudit[] visibilityAudits) {
        this.visibilityAudits = visibilityAudits;
        return this;
    }

    public int getCompetitorsCount() {
        return CompetitorsCount;
    }

    @Override
    public void create(boolean onlyIfNotExist, boolean overrideIfExists) throws SabianException {
        // Makes sure sdb is set before the database handle is taken from it.
        initElements();

        try {
            SQLiteDatabase db = sdb.getWritableDatabase();
            // When onlyIfNotExist is false, no existence check runs: insertOrThrow either adds the
            // row or raises SQLException, which the catch below turns into code 101.
            if (!onlyIfNotExist) {
                db.insertOrThrow("Audits", null, getInsertUpdateParams());
                return;
            }

            // The ID is bound as text, so an ID of 15 is matched as "15".
            long existing = DatabaseUtils.queryNumEntries(db, "Audits", "AuditID=?", new String[]{ID + ""});
            if (existing > 0) {
                if (!overrideIfExists) {
                    // Thrown inside the try, but it is not an SQLException, so it passes the catch
                    // unchanged with code 102.
                    throw new SabianException("Audit already exists", 102);
                }
                // The override path rewrites every column of the existing row from the current
                // fields, including the AuditData JSON.
                db.update("Audits", getInsertUpdateParams(), "AuditID=?", new String[]{ID + ""});
            } else {
                db.insertOrThrow("Audits", null, getInsertUpdateParams());
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw new SabianException(e.getMessage(), 101);
        }

    }

    @Override
    public void update() throws SabianException {
        // Null params means the full getInsertUpdateParams set is written; false means a missing
        // row is only logged.
        update(null, false);
    }

    @Override
    public void update(final ContentValues insertUpdateParams, final boolean generateIfNotFound) throws SabianException {
        SQLiteDatabase db = sdb.getWritableDatabase();

        try {
            long existing = DatabaseUtils.queryNumEntries(db, "Audits", "AuditID=?", new String[]{ID + ""});
            // A missing row is always logged, but raises code 102 only when generateIfNotFound is
            // true; otherwise the method returns without writing.
            if (existing <= 0) {
                SabianUtilities.WriteLog("Audit does not exist");
                if (generateIfNotFound) {
                    throw new SabianException("Audit does not exist", 102);
                }
                return;
            }

            // Caller-supplied ContentValues replace the full set, so only the columns they contain
            // are changed.
            db.update("Audits", insertUpdateParams == null ? getInsertUpdateParams() : insertUpdateParams, "AuditID=?", new String[]{ID + ""});

        } catch (SQLException e) {
            e.printStackTrace();
            throw new SabianException(e.getMessage(), 101);
        }
    }

    @Override
    public void getDetails() throws SabianException {
        SQLiteDatabase db = sdb.getWritableDatabase();
        // Checking first turns a missing audit into code 102 instead of reading from an empty
        // cursor.
        if (DatabaseUtils.queryNumEntries(db, "Audits", "AuditID=?", new String[]{ID + ""}) <= 0) {
            throw new SabianException("Audit does not exist", 102);
        }

        // get the details
        String[] selectionArgs = new String[]{ID + ""};
        String query = "select * from Audits where ";
        query += "AuditID=?";

        // The cursor is closed in the finally block even if reading the row throws.
        Cursor cursor = db.rawQuery(query, selectionArgs);
        try {
            cursor.moveToFirst();
            getDetails(cursor);
        } finally {
            cursor.close();
        }
    }

    @Override
    public void getDetails(Cursor cursor) {
        // Reads the cursor's current row, so the caller must already have moved the cursor onto a
        // row; columns are looked up by name.
        DBID = cursor.getInt(cursor.getColumnIndex("_id"));
        ID = cursor.getInt(cursor.getColumnIndex("AuditID"));
        OutletID = cursor.getInt(cursor.getColumnIndex("OutletID"));
        UserID = cursor.getInt(cursor.getColumnIndex("UserID"));
        DeviceTime = cursor.getString(cursor.getColumnIndex("DeviceTime"));

        String auditDataStr = cursor.getString(cursor.getColumnIndex("AuditData"));
        // An empty AuditData value leaves audits and competitors as they were; only the arrays are
        // set here, and the list fields are not refreshed.
        if (!SabianUtilities.IsStringEmpty(auditDataStr)) {
            AuditData auditData = SabianUtilities.GetStandardGson().fromJson(auditDataStr, AuditData.class);
            competitors = auditData.competitors;
            audits = auditData.audits;
        }
    }

    @Override
    public ContentValues getInsertUpdateParams() {
        ContentValues vals = new ContentValues();
        vals.put("OutletID", OutletID);
        vals.put("UserID", UserID);
        vals.put("DeviceTime", DeviceTime);
        vals.put("AuditID", ID);

        // A null array is left null in the AuditData object rather than being replaced with an
        // empty one.
        AuditData auditData = new AuditData();
        if (competitors != null) {
            auditData.competitors = competitors;
        }
        if (audits != null) {
            auditData.audits = audits;
        }
        // This JSON is read back through the same AuditData class in getDetails(Cursor), so
        // renaming its fields changes the stored format for rows already saved.
        vals.put("AuditData", SabianUtilities.GetStandardGson().toJson(auditData));
        return vals;
    }

    /**
     *
     * @return this.auditList
     */
    public ArrayList<SabianProductAudit> getAuditList() {
        return auditList;
    }


    public ArrayList<SabianProductCompetitor> getCompetitorList() {
        return competitorList;
    }

    /**
     * Holds the audits and competitors stored as JSON in the AuditData column
     *
     */
    private static class AuditData {
        public SabianProductCompetitor[] competitors;
        public SabianProductAudit[] audits;
    }
}
