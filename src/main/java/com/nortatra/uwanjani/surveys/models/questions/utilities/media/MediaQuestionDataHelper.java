/*
 * Static access layer for the media table that keeps a process-wide list of loaded draft media
 * records in a shared field. init or getDrafts fill that list once: they read JSON arrays of media
 * IDs from the drafts table, then load the matching media rows. Later getDrafts calls return the
 * same list unless a refresh is forced. storeMedia inserts a row and appends the record to the
 * list, while deleteMedia removes rows by ID, ID list or URI from the database only. Read methods
 * close their cursors and rethrow any failure wrapped in a new Exception.
 */
package com.nortatra.uwanjani.surveys.models.questions.utilities.media;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.google.common.base.Joiner;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.database.NortatraDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MediaQuestionDataHelper {

    /**
     * Null until the first getDrafts or storeMedia. getDrafts returns this same list object, so
     * callers share it and can see later appends.
     */
    private static ArrayList<MediaQuestionData> data;


    /**
     * Errors are logged and swallowed. Because getDrafts sets the cache to an empty list before
     * reading, a failure leaves that empty list in place, and later non-forced getDrafts calls
     * return it without retrying.
     */
    public static void init(Context context,boolean deleteDrafts) {
        try {
            MediaQuestionDataHelper.getDrafts(context,deleteDrafts);
        } catch (Exception e) {
            SabianUtilities.WriteLog("MQDH", "Could not get media drafts " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static MediaQuestionData storeMedia(Context context, MediaQuestionData data) throws Exception{
        return storeMedia(NortatraDatabase.getInstance(context).getWritableDatabase(), data);
    }

    /**
     * insertOrThrow raises on failure, so the record is cached only after a successful insert. The
     * new row ID is written back into the passed object, which is then returned.
     */
    public static MediaQuestionData storeMedia(SQLiteDatabase database, MediaQuestionData data) throws Exception{
        long id = database.insertOrThrow("ProductSurveyQuestionMedia", null, data.getInsertUpdateParams());
        data.setID(id);

        // If no drafts were loaded yet, this creates the cache, so a later non-forced getDrafts
        // returns only stored records without reading the drafts table.
        if(MediaQuestionDataHelper.data==null)
            MediaQuestionDataHelper.data   = new ArrayList<>();

            MediaQuestionDataHelper.data.add(data);


        return data;
    }


    public static void deleteMedia(Context context, long mediaID) throws Exception{
        deleteMedia(NortatraDatabase.getInstance(context).getWritableDatabase(), mediaID);
    }

    public static void deleteMedia(Context context,  Uri photoUri) throws Exception{
        deleteMedia(NortatraDatabase.getInstance(context).getWritableDatabase(), photoUri);
    }

    public static void deleteMedia(Context context, List<Long> mediaIDs) throws  Exception{
        deleteMedia(NortatraDatabase.getInstance(context).getWritableDatabase(),mediaIDs);
    }

    /**
     * Deletes the single row with this _id, passed as a bound argument; the cached list is left as
     * it is.
     */
    public static  void deleteMedia(SQLiteDatabase database, long  mediaID) throws Exception{
        int  rowCount=database.delete("ProductSurveyQuestionMedia", "_id=?", new String[]{mediaID+"" });
        SabianUtilities.WriteLog("Dev2018_Media",rowCount+ " photos deleted");
    }

    public static  void deleteMedia(SQLiteDatabase database, List<Long> mediaIDs) throws Exception{
        // IDs are joined straight into an in clause; for example, [3, 7] gives _id in (3,7).
        int rowCount=database.delete("ProductSurveyQuestionMedia", String.format("_id in (%s)", Joiner.on(",").join(mediaIDs)), null);
        SabianUtilities.WriteLog("Dev2018_Media",rowCount+ " photos deleted");
    }

   public static  void deleteMedia(SQLiteDatabase database, Uri photoUri) throws Exception{
        // Matches on the URI's string form, so it must equal the stored MediaUri text exactly, and
        // every row with that text is removed.
        int rowCount =database.delete("ProductSurveyQuestionMedia", "MediaUri=?", new String[]{photoUri.toString()});
       SabianUtilities.WriteLog("Dev2018_Media",rowCount+ " medias deleted");
    }

    public  static  List<MediaQuestionData>  getDrafts(Context context) throws  Exception{
        return  getDrafts(context,false);
    }

    public  static List<MediaQuestionData>  getDrafts(Context context,boolean forceRefresh) throws  Exception{
        return  getDrafts(context,forceRefresh,null);
    }

    /**
     * Passed draftIDs are used only when the cache is empty or a refresh is forced; otherwise the
     * cached list is returned and the IDs are ignored.
     */
    public  static  List<MediaQuestionData>  getDrafts(Context context,boolean forceRefresh,Long[] draftIDs)  throws  Exception{
        if(forceRefresh) data=null;
        if(data != null)  return data;
        // The cache is assigned before any query, so an exception below leaves it as an empty
        // list.
        data = new ArrayList<>();
        if(draftIDs==null){
            draftIDs=getDraftIDs(context);
        }

        if(draftIDs == null || draftIDs.length==0){
            SabianUtilities.WriteLog("MQDH : No draft media found");
            return data;
        }

        List<MediaQuestionData> medias = getMedia(context, draftIDs);
        data.addAll(medias);
        return data;
    }

    private   static   Long[]   getDraftIDs(Context context) throws Exception{
        SQLiteDatabase database = NortatraDatabase.getInstance(context).getWritableDatabase();
        ArrayList<Long>  mediaDataArr =  new ArrayList<>();
        Cursor cursor = null;
        Long[]  mediaDataAsLongArr = new Long[0];
        Exception exception=null;
        try {

            // An empty drafts table returns an empty array without running the select.
            if(DatabaseUtils.queryNumEntries(database, "ProductSurveyQuestionDrafts", null) ==0){
                return mediaDataAsLongArr;
            }

            cursor = database.rawQuery("select _id, MediaData from ProductSurveyQuestionDrafts" , null);


            while(cursor.moveToNext())
            {
                String mediaData = cursor.getString(cursor.getColumnIndex("MediaData"));
                long   rowid = cursor.getLong(cursor.getColumnIndex("_id"));

                // Rows with empty MediaData are logged and skipped, as are rows whose JSON is not
                // an array of numbers, so one bad row does not stop the others.
                if(SabianUtilities.IsStringEmpty(mediaData)){
                    SabianUtilities.WriteLog(String.format("MQDH : Could not get media data for %d with %s since it's empty",rowid,mediaData));
                    continue;
                }

                try {
                    // For example, MediaData [4,9] adds IDs 4 and 9. IDs repeated across rows stay
                    // repeated here, and the later in clause still matches each row once.
                    mediaDataArr.addAll(Arrays.asList(SabianUtilities.GetStandardGson().fromJson(mediaData,Long[].class)));
                }catch (Exception ie) {
                    SabianUtilities.WriteLog(String.format("MQDH : Could not get media data for %d with %s due to an error : %s",rowid,mediaData,ie.getMessage()));
                    ie.printStackTrace();
                }
            }

        } catch (Exception ex) {
            SabianUtilities.WriteLog("MQDH : Could not get media " + ex.getMessage());
            ex.printStackTrace();
            exception=ex;
        } finally {  if (cursor != null) cursor.close();   }

        // Only failures outside the per-row parse reach this point, and they are rethrown wrapped
        // after the cursor is closed.
        if(exception !=null) throw new Exception(exception);

        return  mediaDataArr.toArray(new Long[mediaDataArr.size()]);
    }

    public  static List<MediaQuestionData>  getMedia(Context context,Long[] mediaIDs) throws  Exception{
        SQLiteDatabase database = NortatraDatabase.getInstance(context).getWritableDatabase();
        // For example, Long[] {4, 9} becomes the condition _id in (4,9).
        String strIDs=Joiner.on(",").join(mediaIDs);
        String  queryWhereCondition = String.format("_id in (%s)",strIDs);
        Exception exception=null;

        Cursor cursor = null;
        ArrayList<MediaQuestionData> drafts =  new ArrayList<>();
        try {
            MediaQuestionData tempData;

            // Counting first lets a miss return an empty list without opening a cursor.
            if (DatabaseUtils.queryNumEntries(database, "ProductSurveyQuestionMedia",queryWhereCondition) <= 0) {
                SabianUtilities.WriteLog("MQDH : No media found for media data "+strIDs);
                return  drafts;
            }


            // The selected columns must cover every column getDetails reads. MediaData is left
            // out, so returned records carry no encoded media.
            cursor= database.rawQuery("select _id,QuestionnaireID,QuestionID,MediaUri,MediaType,IsDraft,UserID,OutletID,ProductID,SkuID,Context from ProductSurveyQuestionMedia where "+queryWhereCondition ,null);

            while(cursor.moveToNext()) {
                tempData = new MediaQuestionData().getDetails(cursor);
                drafts.add(tempData);
            }


        } catch (Exception e) {
            SabianUtilities.WriteLog("MQDH : Could not get media data " + e.getMessage());

            e.printStackTrace();
            exception=e;
        }finally {  if (cursor != null) cursor.close(); }
        if(exception !=null) throw new Exception(exception);
        return drafts;
    }

    /**
     * Returns MediaData strings in cursor order, which need not match the order of mediaIDs. IDs
     * with no row add nothing, and rows whose MediaData is null add null.
     */
    public static List<String> getEncodedMedia(Context context, Long[] mediaIDs) throws Exception {
        ArrayList<String> mediaData = new ArrayList<>();
        SQLiteDatabase database = NortatraDatabase.getInstance(context).getWritableDatabase();
        ArrayList<String>  mediaDataAsLongStringArr = new ArrayList<>();
        // Each Long is unboxed here, so a null element throws.
        for (long id:mediaIDs ) {
            mediaDataAsLongStringArr.add(id+"");
        }
        String  strIDs=Joiner.on(",").join(mediaDataAsLongStringArr);
        Cursor cursor = null;
        Exception exception=null;
        try {
            cursor = database.rawQuery("select MediaData from ProductSurveyQuestionMedia where _id in ("+strIDs+")", null);
            SabianUtilities.WriteLog("Dev2018_QsLoader", "Starting to read image data from database");
            // The read loop holds the class lock, so two threads in this method never read their
            // cursors at the same time.
            synchronized (MediaQuestionDataHelper.class){
                while(cursor.moveToNext()) {
                    String encodedMedia = cursor.getString(cursor.getColumnIndex("MediaData"));
                    mediaData.add(encodedMedia);
                }
            }

            SabianUtilities.WriteLog("Dev2018_QsLoader", "Done reading image data from database");
        } catch (Exception ex) {
            exception=ex;
            ex.printStackTrace();
            SabianUtilities.WriteLog("Dev2018_QsLoader", "Failed to read image data from database " + ex.getMessage());
        }finally {
            if (cursor != null)cursor.close();
        }

        if(exception !=null) throw new Exception(exception);

        return mediaData;
    }

    public static List<String> getEncodedMedia(Context context, List<Long> mediaIDs) throws Exception {
        // Copies the list into an array and delegates to the array form.
        return  getEncodedMedia(context,mediaIDs.toArray(new Long[mediaIDs.size()]));
    }


}
