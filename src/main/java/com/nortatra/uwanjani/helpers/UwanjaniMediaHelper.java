/*
 * Stores media strings as rows of the Media table in NortatraDatabase and reads them back by row
 * _id. Each stored row is tagged with the current user's UserID. The store methods return the new
 * row IDs, which the read methods accept singly, as an array giving data only, or as an array
 * giving an ID-to-data map.
 */
package com.nortatra.uwanjani.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.base.Joiner;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.database.NortatraDatabase;
import com.nortatra.uwanjani.structures.SabianUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

@Deprecated
public class UwanjaniMediaHelper {

    /**
     * Returns the new row _id, or -1 when the insert throws SQLException; the failure is logged,
     * not rethrown.
     */
    public synchronized static long storeMedia(Context context, String mediaString){
        SabianUser user = NortatraHelper.getCurrentUser();

        SQLiteDatabase db = NortatraDatabase.getInstance(context).getWritableDatabase();

        ContentValues media = new ContentValues();
        media.put("UserID", user.UserID);
        media.put("MediaData", mediaString);

        long mediaID;
        try{
            mediaID = db.insertOrThrow("Media", null, media);

        }catch (SQLException sx){
            SabianUtilities.WriteLog("Could not store media " + sx.getMessage());
            sx.printStackTrace();

            mediaID = -1;
        }

        return mediaID;
    }

    /**
     * Failed inserts are dropped, so the result can be shorter than the input and positions need
     * not line up: three strings with the second failing give two IDs.
     */
    public synchronized static long[] storeMedia(Context context, String[] mediaArray){
        ArrayList<Long> mediaRetIDs = new ArrayList<>();
        for(String mediaString : mediaArray){
            long retID = storeMedia(context, mediaString);
            if(retID != -1){
                mediaRetIDs.add(retID);
            }
        }

        return ArrayUtils.toPrimitive(mediaRetIDs.toArray(new Long[mediaRetIDs.size()]));
    }

    public static String getMedia(Context context, long mediaID){
        SQLiteDatabase  db = NortatraDatabase.getInstance(context).getWritableDatabase();

        String  selection = "_id=?";
        String[] selectionArgs = new String[]{
                "" + mediaID
        };

        // The count check first makes an unknown ID return null rather than read an empty cursor.
        long count = DatabaseUtils.queryNumEntries(db, "Media", selection, selectionArgs);
        if(count <= 0){
            SabianUtilities.WriteLog("No media matches the media id provided("+mediaID+")");
            return null;
        }

        String query = "SELECT MediaData FROM Media WHERE _id=? LIMIT 1";

        Cursor cursor = db.rawQuery(query, new String[]{
                "" + mediaID
        });
        cursor.moveToFirst();

        String mediaData = cursor.getString(cursor.getColumnIndex("MediaData"));

        cursor.close();

        return mediaData;
    }

    /**
     * Returns null for an empty array. The IDs are joined into the SQL text, e.g. {4, 9} becomes
     * "IN (4,9)". Unknown IDs are skipped, and row order is whatever the query yields, not the
     * input order.
     */
    public static String[] getMedia(Context context, Long[] mediaIDs){
        if(mediaIDs.length <= 0)
            return null;

        ArrayList<String> mediaList = new ArrayList<>();

        SQLiteDatabase db = NortatraDatabase.getInstance(context).getWritableDatabase();

        String query = "SELECT MediaData FROM Media WHERE _id IN (" + Joiner.on(",").join(mediaIDs) + ")" ;

        Cursor cursor = db.rawQuery(query, null);

        while(cursor.moveToNext()){
            mediaList.add(cursor.getString(cursor.getColumnIndex("MediaData")));
        }

        cursor.close();

        return mediaList.toArray(new String[mediaList.size()]);
    }

    /**
     * Same lookup as getMedia(Context, Long[]), but keyed by _id, so the caller can match results
     * to IDs; IDs with no row are absent from the map.
     */
    public static Map<Long, String> getMappedMedia(Context context, Long[] mediaIDs){
        if(mediaIDs.length <= 0)
            return null;

        Map<Long, String> mediaMap = new HashMap<>();

        SQLiteDatabase db = NortatraDatabase.getInstance(context).getWritableDatabase();

        String query = "SELECT _id, MediaData FROM Media WHERE _id IN (" + Joiner.on(",").join(mediaIDs) + ")" ;

        Cursor cursor = db.rawQuery(query, null);

        while(cursor.moveToNext()){
            String mediaData = cursor.getString(cursor.getColumnIndex("MediaData"));
            long mediaID = cursor.getLong(cursor.getColumnIndex("_id"));

            mediaMap.put(mediaID, mediaData);
        }

        cursor.close();

        return mediaMap;
    }
}
