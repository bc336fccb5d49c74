/*
 * Holds one end-of-day report and moves it between its fields and the Reports table, where rows
 * are matched on ReportID. create, update and getDetails count the rows for ReportID before
 * acting. They read rows back through getDetails(Cursor) and write through getInsertUpdateParams,
 * and the chained setters return the same object for fluent building. The Photos column keeps
 * photo references as a JSON string, which getBase64ImageCollectionFromMedia turns into media
 * lookups. The transient photo fields hold in-memory photo data that Gson leaves out of its
 * output.
 */
package com.nortatra.uwanjani.structures;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.adapters.photos.models.PhotoItem;
import com.nortatra.uwanjani.helpers.UwanjaniMediaHelper;

import java.util.ArrayList;

public class SabianEODReport extends SabianBase {

    public long UserID;
    public long ReportID;
    public String Report;
    public String DeviceTime;
    public double Latitude;
    public double Longitude;
    public String DeviceID;
    /**
     * Gson reads and writes this field under the lowercase key photos rather than under the field
     * name.
     */
    @SerializedName("photos")
    public String Photos;


    /**
     * transient keeps these three fields out of Gson output, and no method writes them to the
     * Reports row; they carry photo data only while the object is in memory.
     */
    transient public String encodedPhotos;
    transient public ArrayList<String> encodedPhotoCollection;
    transient public ArrayList<PhotoItem> photoList;

    public SabianEODReport setPhotoCollection(ArrayList<PhotoItem> photoCollection){
        photoList = photoCollection;
        return this;
    }

    public SabianEODReport setEncodedPhotoCollection(ArrayList<String> encodedPhotoCollection){
        this.encodedPhotoCollection = encodedPhotoCollection;
        return this;
    }

    public SabianEODReport() {
        super();

        initElements();
    }

    /**
     * These are set through setters but are not part of getInsertUpdateParams or
     * getDetails(Cursor), so they are never stored in or read from Reports.
     */
    public long CompanyID;
    public long RegionID;

    /**
     * There are three outcomes. With isKnownID false the row is inserted with no ReportID value. A
     * known ReportID already stored is updated when update is true, or refused with code 102 when
     * it is false. A known ReportID not yet stored is inserted with ReportID added to the values.
     */
    public void create(boolean isKnownID, boolean update) throws SabianException {
        initElements();

        try {

            SQLiteDatabase db = sdb.getWritableDatabase();

            if (!isKnownID) {
                db.insertOrThrow("Reports", null, getInsertUpdateParams());
            } else {
                if (DatabaseUtils.queryNumEntries(db, "Reports", "ReportID=?", new String[]{"" + ReportID}) > 0) {

                    /*
                    ===========================================
                    Report in DB
                    ===========================================
                     */

                    if (update) {
                        db.update("Reports", getInsertUpdateParams(), "ReportID=?", new String[]{"" + ReportID});
                        return;
                    } else {
                        throw new SabianException("Report already exists", 102);
                    }
                } else {
                    // getInsertUpdateParams omits ReportID, so it is added here to insert the row
                    // under the caller's ID.
                    ContentValues values = getInsertUpdateParams();
                    values.put("ReportID", ReportID);
                    db.insertOrThrow("Reports", null, values);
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
     * A null updateParams writes all columns from getInsertUpdateParams, while a caller's own
     * ContentValues updates only those columns. A report with no row gives code 102 and a database
     * error gives code 101.
     */
    public void update(ContentValues updateParams) throws SabianException {

        SQLiteDatabase db = sdb.getWritableDatabase();

        try {

            //What if the report has already been saved to DB?
            if (DatabaseUtils.queryNumEntries(db, "Reports", "ReportID=?", new String[]{"" + ReportID}) > 0) {

            /*
            ===========================================
			Report exists
			===========================================
			 */
                if (updateParams == null) {
                    updateParams = getInsertUpdateParams();
                }

                db.update("Reports", updateParams, "ReportID=?", new String[]{"" + ReportID});
            } else {
                //There's nothing to update
                throw new SabianException("Report does not exist", 102);
            }
        } catch (SQLException e) {
            e.printStackTrace();

            throw new SabianException(e.getMessage(), 101);
        }
    }

    /**
     * Throws code 102 when ReportID has no row. Otherwise it loads the first matching row through
     * getDetails(Cursor) and closes the cursor even if reading fails.
     */
    public void getDetails() throws SabianException {

        SQLiteDatabase db = sdb.getWritableDatabase();

        if (DatabaseUtils.queryNumEntries(db, "Reports", "ReportID=?", new String[]{"" + ReportID}) > 0) {
            /*
            ===========================================
			Report exists
			===========================================
			 */
            Cursor cursor = db.rawQuery("SELECT pr.* FROM " + "Reports" + " pr WHERE " +
                            "ReportID" + "=?",
                    new String[]{"" + ReportID});

            //I know we have one result
            cursor.moveToFirst();
            try {
                getDetails(cursor);
            } finally {
                cursor.close();
            }

        } else {
            //There is nothing to get at all
            throw new SabianException("Report does not exist", 102);
        }
    }

    /**
     * The cursor must already be on a row that has all these columns; CompanyID, RegionID and the
     * transient photo fields keep their previous values.
     */
    public void getDetails(Cursor cursor) {

        DBID = cursor.getInt(cursor.getColumnIndex("_id"));
        UserID = cursor.getInt(cursor.getColumnIndex("UserID"));
        ReportID = cursor.getLong(cursor.getColumnIndex("ReportID"));
        setReport(cursor.getString(cursor.getColumnIndex("Report")));
        setDeviceTime(cursor.getString(cursor.getColumnIndex("DeviceTime")));
        setLatitude(cursor.getDouble(cursor.getColumnIndex("Latitude")));
        setLongitude(cursor.getDouble(cursor.getColumnIndex("Longitude")));
        setDeviceID(cursor.getString(cursor.getColumnIndex("DeviceID")));
        Photos = cursor.getString(cursor.getColumnIndex("Photos"));
    }

    public ContentValues getInsertUpdateParams() {
        ContentValues values = new ContentValues();
        values.put("UserID", this.UserID);
        values.put("Report", this.Report);
        values.put("DeviceTime", this.DeviceTime);
        values.put("Latitude", this.Latitude);
        values.put("Longitude", this.Longitude);
        values.put("DeviceID", this.DeviceID);
        values.put("Photos", this.Photos);

        return values;
    }


    public SabianEODReport setUserID(long userID) {
        this.UserID = userID;
        return this;
    }

    public SabianEODReport setReport(String report) {
        this.Report = report;
        return this;
    }

    public SabianEODReport setDeviceTime(String deviceTime) {
        this.DeviceTime = deviceTime;
        return this;
    }

    public SabianEODReport setLongitude(double longitude) {
        this.Longitude = longitude;
        return this;
    }

    public SabianEODReport setLatitude(double latitude) {
        this.Latitude = latitude;
        return this;
    }

    public SabianEODReport setDeviceID(String deviceID) {
        this.DeviceID = deviceID;
        return this;
    }

    public SabianEODReport setCompanyID(long companyID){
        CompanyID = companyID;
        return this;
    }

    public SabianEODReport setRegionID(long regionID){
        RegionID = regionID;
        return this;
    }

    //Photos holds a JSON array of media IDs; resolves them to the stored media
    public String[] getBase64ImageCollectionFromMedia(){

        // An empty Photos means no stored media, so null is returned before any parsing.
        if(SabianUtilities.IsStringEmpty(Photos)){
            return null;
        }

        String[] mediaIDs;

        try{
            mediaIDs = SabianUtilities.GetStandardGson().fromJson(Photos, String[].class);
        }
        catch (JsonSyntaxException e){
            SabianUtilities.WriteLog("Could not generate photo ids " + e.getMessage());
            e.printStackTrace();
            return null;
        }

        // For example, Photos ["12","x","40"] parses to three strings; "x" fails Long.parseLong
        // and is dropped, so media 12 and 40 are requested.
        ArrayList<Long> ids = new ArrayList<>();
        for(String id : mediaIDs){
            try{
                ids.add(Long.parseLong(id));
            }
            catch (NumberFormatException e){
                //Entries that are not numeric IDs are skipped
            }
        }

        // The boxed array is what UwanjaniMediaHelper.getMedia takes; when no entry is numeric, a
        // zero-length array is still passed to it.
        Long[] theIDs = ids.toArray(new Long[ids.size()]);

        return UwanjaniMediaHelper.getMedia(getContext(), theIDs);
    }

    /**
     * Looks only at the in-memory photoList, not at the Photos column, so it reflects
     * setPhotoCollection, and getDetails(Cursor) does not change it.
     */
    public boolean hasPhotos(){
        return photoList != null && photoList.size() > 0;
    }
}
