/*
 * Reads and writes rows of the ProductUniqueQuestionAnswers table, where each row records an
 * answer given to a question, keyed by the pair of Answer and QuestionID. create inserts a row,
 * and can first count matches to reject or overwrite a duplicate. update changes rows that must
 * already exist, and getDetails loads the fields from the stored row. getInsertUpdateParams is
 * where fields map to columns, with booleans stored as 1 or 0. SQL failures are rethrown as
 * SabianException with code 101, a duplicate or missing answer uses code 102, and equals and
 * hashCode use the same Answer and QuestionID pair as the queries.
 */
package com.nortatra.uwanjani.surveys.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.nortatra.uwanjani.database.NortatraDatabase;
import com.nortatra.uwanjani.structures.SabianBase;
import com.nortatra.uwanjani.structures.SabianException;

public class SurveyUniqueAnswers extends SabianBase {

    public long QuestionID;
    public long SurveyID;
    public String Answer;
    public boolean isOffline;
    /**
     * Set by create, by update or by setSdb. getDetails() reads it without setting it.
     */
    private transient NortatraDatabase sdb = null;
    public boolean isFromSub = false;

    /**
     * With checkDuplicates false, the row is inserted straight away and DBID takes the new row id.
     * With it true, matching rows are counted first. No match leads to an insert. One or more
     * matches either throw code 102 or, when replaceDuplicates is true, overwrite every matching
     * row with the current fields.
     */
    public void create(Context ctx, boolean checkDuplicates, boolean replaceDuplicates) throws SabianException {
        sdb = NortatraDatabase.getInstance(ctx);

        try{
            SQLiteDatabase db = sdb.getWritableDatabase();

            if(!checkDuplicates){
                DBID = db.insertOrThrow("ProductUniqueQuestionAnswers", null, getInsertUpdateParams());
            } else{
                // QuestionID is passed as a string because SQLite selection arguments are given as
                // a String array.
                long numEntries = DatabaseUtils.queryNumEntries(db, "ProductUniqueQuestionAnswers",
                        "Answer=? AND QuestionID=?", new String[]{Answer, "" + QuestionID});
                if(numEntries > 0){
                    if(!replaceDuplicates){
                        throw new SabianException("Answer already exists", 102);
                    } else{
                        db.update("ProductUniqueQuestionAnswers", getInsertUpdateParams(), "Answer=? AND QuestionID = ?",
                                new String[]{Answer, QuestionID + ""});
                    }
                } else{
                    DBID = db.insertOrThrow("ProductUniqueQuestionAnswers", null, getInsertUpdateParams());
                }
            }

        } catch (SQLException ex){
            ex.printStackTrace();
            throw new SabianException(ex.getMessage(), 101);
        }

    }

    /**
     * Call this method only when you have already set variables that can be used in a WHERE clause
     * The where clause that we use here for update is [ Answer = ? AND QuestionID = ? ]
     * @param ctx any context
     * @throws SabianException if an exception occurs
     */
    public void update(Context ctx) throws SabianException{
        update(ctx, null);
    }

    /**
     * A null updateParams writes every field from getInsertUpdateParams; otherwise only the given
     * columns change. When no row matches, code 102 is thrown before any write.
     */
    public void update(Context ctx, ContentValues updateParams) throws SabianException {
        sdb = NortatraDatabase.getInstance(ctx);
        SQLiteDatabase db = sdb.getWritableDatabase();
        try{
            long numEntries = DatabaseUtils.queryNumEntries(db, "ProductUniqueQuestionAnswers",
                    "Answer=? AND QuestionID=?", new String[]{Answer, "" + QuestionID});
            if(numEntries <= 0){
                throw new SabianException("Answer does not exist", 102);
            } else{
                db.update("ProductUniqueQuestionAnswers", updateParams == null ? getInsertUpdateParams() : updateParams, "Answer=? AND QuestionID=?",
                        new String[]{Answer, QuestionID + ""});
            }
        } catch (SQLException ex){
            ex.printStackTrace();
            throw new SabianException(ex.getMessage(), 101);
        }
    }

    /**
     * Needs sdb already set, because this method does not fetch the database itself. When several
     * rows match, only the first row returned is read.
     */
    public void getDetails() throws SabianException{
        SQLiteDatabase db = sdb.getWritableDatabase();
        long numEntries = DatabaseUtils.queryNumEntries(db, "ProductUniqueQuestionAnswers",
                "Answer=? AND QuestionID=?", new String[]{Answer, "" + QuestionID});
        if(numEntries <= 0){
            throw new SabianException("Answer does not exist", 102);
        } else{
            String[] searchValues = {Answer, "" + QuestionID};
            String query = "select * from ProductUniqueQuestionAnswers"
                    + " where " + "Answer=? AND QuestionID=?";
            Cursor cursor = db.rawQuery(query, searchValues);
            try{
                cursor.moveToFirst();
                getDetails(cursor);
            } finally{
                cursor.close();
            }
        }
    }

    /**
     * Reads the row at the cursor's current position, so the cursor must already be on a row.
     */
    public void getDetails(Cursor cursor){
        QuestionID = cursor.getLong(cursor.getColumnIndex("QuestionID"));
        SurveyID = cursor.getLong(cursor.getColumnIndex("SurveyID"));
        Answer = cursor.getString(cursor.getColumnIndex("Answer"));
        isOffline = cursor.getInt(cursor.getColumnIndex("IsOffline")) == 1;
        isFromSub = cursor.getInt(cursor.getColumnIndex("IsSub")) == 1;
        DBID = cursor.getInt(cursor.getColumnIndex("_id"));
    }

    /**
     * DBID is not included, so the database assigns _id on insert and leaves it unchanged on
     * update.
     */
    public ContentValues getInsertUpdateParams(){
        ContentValues vals = new ContentValues();
        vals.put("QuestionID", QuestionID);
        vals.put("SurveyID", SurveyID);
        vals.put("Answer", Answer);
        vals.put("IsOffline", isOffline ? 1 : 0);
        vals.put("IsSub", isFromSub ? 1 : 0);
        return vals;
    }

    public SurveyUniqueAnswers setQuestionID(long questionID) {
        QuestionID = questionID;
        return this;
    }

    public SurveyUniqueAnswers setSurveyID(long surveyID) {
        SurveyID = surveyID;
        return this;
    }

    public SurveyUniqueAnswers setAnswer(String answer) {
        Answer = answer;
        return this;
    }

    public SurveyUniqueAnswers setOffline(boolean offline) {
        isOffline = offline;
        return this;
    }

    public SurveyUniqueAnswers setSdb(NortatraDatabase sdb) {
        this.sdb = sdb;
        return this;
    }

    public boolean isFromSub() {
        return isFromSub;
    }

    public SurveyUniqueAnswers setFromSub(boolean fromSub) {
        isFromSub = fromSub;
        return this;
    }

    /**
     * Ignores SurveyID, isOffline and isFromSub, so two answers with the same text to the same
     * question are equal whatever else differs.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SurveyUniqueAnswers that = (SurveyUniqueAnswers) o;

        if (QuestionID != that.QuestionID) return false;
        return Answer != null ? Answer.equals(that.Answer) : that.Answer == null;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit QuestionID into an int by XORing its high and low halves, then mixes in
        // the Answer hash.
        int result = (int) (QuestionID ^ (QuestionID >>> 32));
        result = 31 * result + (Answer != null ? Answer.hashCode() : 0);
        return result;
    }
}
