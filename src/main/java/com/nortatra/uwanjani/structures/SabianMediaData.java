/*
 * Maps one row of the Media table to a user ID, a media type and encoded data. It overrides
 * getTable and getColumnForeignKey to name that table and its _id key. getNeededColumns lets a
 * query skip the data column, and getDetails then tolerates that column being absent.
 */
package com.nortatra.uwanjani.structures;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A stored media item: its type and its encoded data
 *
 */
public class SabianMediaData extends SabianDatabaseObject{

    private long UserID;
    private String type;
    private String encoded;

    public SabianMediaData(){

    }

    public SabianMediaData(String type, String encoded){

        this.type = type;
        this.encoded = encoded;
    }

    public long getID() {
        return DBID;
    }

    @Override
    public void getDetails(Cursor cursor) {
        DBID = cursor.getLong(cursor.getColumnIndex("_id"));
        UserID = cursor.getLong(cursor.getColumnIndex("UserID"));
        type = cursor.getString(cursor.getColumnIndex("MediaType"));

        try{
            // getColumnIndex gives -1 for a column missing from the result, and reading that index
            // throws; the exception is caught so that encoded keeps its earlier value.
            encoded = cursor.getString(cursor.getColumnIndex("MediaData"));
        }
        catch (Exception e){
            //The data column may not have been queried
        }
    }

    @Override
    public ContentValues getInsertUpdateParams() {

        ContentValues values = new ContentValues();
        values.put("UserID", this.UserID);
        values.put("MediaType", this.type);
        values.put("MediaData", this.encoded);

        return values;
    }

    @Override
    protected Map.Entry<String, Object> getColumnForeignKey(){
        // The row is identified by _id paired with DBID, so the key points at a row only once DBID
        // holds that row's _id, for example after getDetails.
        return new AbstractMap.SimpleEntry<String, Object>("_id", this.getID());
    }

    public long getUserID() {
        return UserID;
    }

    public SabianMediaData setUserID(long userID) {
        this.UserID = userID;
        return this;
    }

    public String getType() {
        return type;
    }

    public SabianMediaData setType(String type) {
        this.type = type;
        return this;
    }

    public String getEncoded() {
        return encoded;
    }

    public SabianMediaData setEncoded(String encoded) {
        this.encoded = encoded;
        return this;
    }

    /**
     * For example, withData false gives only _id, MediaType and UserID, which keeps the encoded
     * data out of a listing query.
     */
    public static String[] getNeededColumns(boolean withData){
        List<String> columns = new ArrayList<>();

        columns.add("_id");
        columns.add("MediaType");
        columns.add("UserID");

        if(withData)columns.add("MediaData");

        return columns.toArray(new String[0]);
    }

    @Override
    protected String getTable() {
        return "Media";
    }
}
