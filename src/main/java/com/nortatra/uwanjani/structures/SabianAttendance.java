/*
 * Models one attendance event, a check-in or check-out by a user at an outlet or warehouse, mapped
 * both to JSON through Gson names and to rows of the "Checkins" SQLite table. getDetails fills the
 * object from a row and getInsertUpdateParams builds the row to write, deriving check-in or
 * check-out time from attendanceTime when neither is set. doCheckIn and doCheckOut set the type
 * flags, rewrite the user's rows for the outlet inside one transaction, then call
 * updateOutletDataToList to raise the outlet's daily counts and re-cache it. Time strings are
 * parsed by getStandardDateFromFormats into Joda DateTime values that drive display, the today
 * check and ordering.
 */
package com.nortatra.uwanjani.structures;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.helpers.NortatraHelper;
import com.nortatra.uwanjani.helpers.NortatraSystem;
import com.nortatra.uwanjani.helpers.UwanjaniHelper;
import com.nortatra.uwanjani.helpers.UwanjaniMediaHelper;
import com.nortatra.uwanjani.operations.managers.MediaDataManager;
import com.nortatra.uwanjaniE.structures.WareHouse;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Ordering and equality use different keys: compareTo orders by parsed attendance time, while
 * equals and hashCode use only ID, so two records with the same time compare as 0 yet can be
 * unequal.
 */
public class SabianAttendance extends SabianDatabaseObject implements Comparable<SabianAttendance>
{
    /**
     * setType sets isCheckIn or isCheckOut only for these exact strings; any other non-empty type
     * clears both flags.
     */
    public static final  String TYPE_CHECK_IN      = "CheckIn";
    public static final  String TYPE_CHECK_OUT     = "CheckOut";
    // Whether the outlet's check in/out counts are always updated locally after an attendance
    private static final boolean ALWAYS_UPDATE_ATTENDANCE_OUTLET_LOCALLY = true;

    /**
     * Marker value for CheckOutID; doCheckOut updates an open row in place only when CheckOutID
     * differs from this, and otherwise deletes the open row and inserts a fresh one.
     */
    public static final int NO_CHECK_OUT = -1;

    /**
     * Transient, so Gson leaves it out of JSON; storeBase64FromEncodedPhoto clears it once the
     * data is stored as media and photo holds the media ID.
     */
    public transient String   encodedPhoto;       // Encoded photo
    public boolean  proceededCheckIn        = false;
    @SerializedName("Outlet")
    public SabianOutlet outlet;
    @SerializedName("Region")
    public SabianRegion region;
    @SerializedName("User")
    public SabianUser   user;
    /**
     * Holds a media ID as a decimal string when set by storeBase64FromEncodedPhoto;
     * getLocalMediaID returns null for anything that does not parse as a long.
     */
    public String   photo; // The ID of the photo

    /**
     * -1 means no ID; getInsertUpdateParams copies a set ID into CheckInID, and getDetails copies
     * CheckInID back into ID.
     */
    @SerializedName("ID")
    public long ID = -1;
    @SerializedName("outletID")
    public long OutletID = -1;
    /**
     * -1 means no warehouse, which is what belongsToWarehouse tests.
     */
    @SerializedName("WarehouseID")
    public long warehouseID = -1;
    @SerializedName("Warehouse")
    public WareHouse warehouse = null;
    @SerializedName("CheckInTime")
    public String CheckInTime;
    @SerializedName("CheckOutTime")
    public String CheckOutTime;
    @SerializedName("Latitude")
    public double latitude;
    @SerializedName("Longitude")
    public double longitude;
    @SerializedName("IsCheckIn")
    public boolean isCheckIn;
    @SerializedName("IsCheckOut")
    public boolean isCheckOut;
    @SerializedName("Type")
    public String  type;
    /**
     * Set only through setDateTime; none of the time getters here read it.
     */
    public transient DateTime dateTime;
    /**
     * Serialized as "deviceDate"; getInsertUpdateParams copies it into CheckInTime or CheckOutTime
     * when both are empty.
     */
    @SerializedName("deviceDate")
    public String     attendanceTime;
    /**
     * Cache filled by getAttendanceTime on the first successful parse; setAttendanceTime does not
     * clear it, so a later change to attendanceTime is not seen once a value is cached.
     */
    private transient DateTime attendanceDateTime;
    public long     UserID;
    public boolean  isOnline      = true;
    public int      CheckOutID    = NO_CHECK_OUT;
    public long     CheckInID     = -1;
    @SerializedName("OutletIsOffline")
    public boolean  outletIsOffline = false;

    @Override
    public void getDetails( Cursor cursor )
    {
        // Columns are looked up by name, so the cursor must already be positioned on a Checkins
        // row that has all of them.
        DBID = cursor.getInt( cursor.getColumnIndex( "_id" ) );

        OutletID = cursor.getLong( cursor.getColumnIndex( "OutletID" ) );
        warehouseID = cursor.getLong( cursor.getColumnIndex( "WareHouseID" ) );
        UserID = cursor.getInt( cursor.getColumnIndex( "UserID" ) );
        CheckInID = cursor.getLong( cursor.getColumnIndex( "CheckInID" ) );

        DBID = cursor.getInt( cursor.getColumnIndex( "_id" ) );
        CheckInTime = cursor.getString( cursor.getColumnIndex( "CheckInTime" ) );
        CheckOutTime = cursor.getString( cursor.getColumnIndex( "CheckOutTime" ) );
        latitude = cursor.getDouble( cursor.getColumnIndex( "Latitude" ) );
        longitude = cursor.getDouble( cursor.getColumnIndex( "Longitude" ) );
        attendanceTime = cursor.getString( cursor.getColumnIndex( "AttendanceTime" ) );
        type = cursor.getString( cursor.getColumnIndex( "AttendanceType" ) );
        photo = cursor.getString( cursor.getColumnIndex( "Photo" ) );

        // Set the ID according to the checkin ID
        ID = CheckInID;

        // Stored as 1 or 0 by getInsertUpdateParams; any value other than 1 reads as offline.
        int isOnlineValue = cursor.getInt( cursor.getColumnIndex( "IsOnline" ) );
        this.isOnline = isOnlineValue == 1;

        // Reset the status variables
        setType( type );
    }

    @Override
    public ContentValues getInsertUpdateParams()
    {
        // Keeps CheckInID in step with ID only when ID has been assigned, so a loaded CheckInID
        // survives on an object whose ID is still -1.
        if( ID != -1 )
        {
            CheckInID = ID;
        }

        // Runs only when neither time is set, and changes this object's fields as a side effect:
        // with isCheckIn true and attendanceTime non-empty, CheckInTime becomes attendanceTime and
        // CheckOutTime stays empty.
        if( SabianUtilities.IsStringEmpty( CheckInTime ) && SabianUtilities.IsStringEmpty( CheckOutTime ) )
        {
            if( !SabianUtilities.IsStringEmpty( attendanceTime ) )
            {
                if( isCheckIn )
                {
                    CheckInTime = attendanceTime;
                }

                if( isCheckOut )
                {
                    CheckOutTime = attendanceTime;
                }
            }
        }

        // The same columns getDetails reads, apart from _id, which SQLite assigns on insert and
        // doCheckIn or doCheckOut store in DBID.
        ContentValues attendanceContentValues = new ContentValues();
        attendanceContentValues.put( "OutletID", OutletID );
        attendanceContentValues.put( "WareHouseID", warehouseID );
        attendanceContentValues.put( "UserID", UserID );
        attendanceContentValues.put( "CheckInID", CheckInID );
        attendanceContentValues.put( "CheckInTime", CheckInTime );
        attendanceContentValues.put( "CheckOutTime", CheckOutTime );
        attendanceContentValues.put( "Latitude", latitude );
        attendanceContentValues.put( "Longitude", longitude );
        attendanceContentValues.put( "Photo", photo );
        attendanceContentValues.put( "AttendanceTime", attendanceTime );
        attendanceContentValues.put( "AttendanceType", type );
        attendanceContentValues.put( "IsOnline", isOnline ? 1 : 0 );

        return attendanceContentValues;
    }

    @Override
    protected Map.Entry<String, Object> getColumnForeignKey()
    {
        return new AbstractMap.SimpleEntry<String, Object>( "CheckInID", CheckInID );
    }

    public boolean isProceededCheckIn()
    {
        return proceededCheckIn;
    }

    /**
     * The flags are set first because getInsertUpdateParams and updateOutletDataToList both read
     * them; without database storage only the outlet counts change.
     */
    public void doCheckIn( Context context, boolean storeInDatabase ) throws SabianException
    {
        isCheckIn = true;
        isCheckOut = false;

        if( storeInDatabase )
        {
            sdb = NortatraSystem.getSDB( context );
            SQLiteDatabase db = sdb.getWritableDatabase();
            String[] checkInWhereParams = {"" + UserID, "" + OutletID};
            // Counted before the transaction starts; rows match on user and outlet alone, so
            // closed sessions are removed along with open ones.
            long checkInExists = DatabaseUtils.queryNumEntries( db, "Checkins", "UserID=? and OutletID=?", checkInWhereParams );

            db.beginTransaction();
            try
            {
                // Delete then insert leaves a single row for this user and outlet once the
                // transaction commits.
                if( checkInExists > 0 )
                {
                    db.delete( "Checkins", "UserID=? and OutletID=?", checkInWhereParams );
                }

                // insertOrThrow raises SQLException on failure, which is rethrown as
                // SabianException with code 101; endTransaction in the finally block then rolls
                // back the delete too.
                DBID = db.insertOrThrow( "Checkins", null, getInsertUpdateParams() );
                db.setTransactionSuccessful();
                // Called after the transaction is marked successful, so even if this throws,
                // endTransaction still commits the new row.
                updateOutletDataToList( context );
            }
            catch( SQLException e )
            {
                SabianUtilities.WriteLog( "Attendance : Could not store check in data " + e.getMessage() );
                e.printStackTrace();
                throw new SabianException( e.getMessage(), 101 );
            }
            finally
            {
                db.endTransaction();
            }
        }
        else
        {
            updateOutletDataToList( context );
        }
    }

    /**
     * Only open sessions, rows whose CheckOutTime is NULL, are matched, so closed check-ins for
     * the same outlet are kept.
     */
    public void doCheckOut( Context context, boolean storeInDatabase ) throws SabianException
    {
        isCheckIn = false;
        isCheckOut = true;

        if( storeInDatabase )
        {
            sdb = NortatraSystem.getSDB( context );
            SQLiteDatabase db = sdb.getWritableDatabase();
            String[] checkInWhereParams = {"" + UserID, "" + OutletID};

            long checkOutExists = DatabaseUtils.queryNumEntries( db, "Checkins", "UserID=? AND OutletID=? AND CheckOutTime IS NULL", checkInWhereParams );

            db.beginTransaction();
            try
            {
                if( checkOutExists > 0 )
                {
                    // Initialize the updation process
                    SabianUtilities.WriteLog( "Attendance : Checking out the database for cout ID " + CheckOutID );
                    // The update writes the CheckOutTime field exactly as it stands; unlike
                    // getInsertUpdateParams it does not fall back to attendanceTime, and it
                    // touches every open row for this user and outlet.
                    if( CheckOutID != -1 )
                    {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put( "CheckOutTime", CheckOutTime );

                        db.update( "Checkins", contentValues, "UserID=? AND OutletID=? AND CheckOutTime IS NULL", checkInWhereParams );
                        db.setTransactionSuccessful();
                        updateOutletDataToList( context );

                        // Returning inside try still runs the finally block, which commits because
                        // the transaction was marked successful just above.
                        return;
                    }
                    else
                    {
                        // Delete the session then create a new record
                        db.delete( "Checkins", "UserID=? AND OutletID=? AND CheckOutTime IS NULL", checkInWhereParams );
                    }
                }

                // Reached when there is no open row, or after deleting it; the new row carries
                // CheckOutTime, filled from attendanceTime when both times were empty.
                DBID = db.insertOrThrow( "Checkins", null, getInsertUpdateParams() );
                // Runs before setTransactionSuccessful, so if this throws, endTransaction rolls
                // back the insert and any delete before it.
                updateOutletDataToList( context );
                db.setTransactionSuccessful();
            }
            catch( SQLException e )
            {
                SabianUtilities.WriteLog( "Attendance : Could not store check in data " + e.getMessage() );
                e.printStackTrace();
                throw new SabianException( e.getMessage(), 101 );
            }
            finally
            {
                db.endTransaction();
            }
        }
        else
        {
            // Without database storage the outlet counts change only when a CheckOutID has been
            // assigned.
            if( CheckOutID != -1 )
            {
                updateOutletDataToList( context );
            }
        }

    }

    /**
     * Method updateOutletDataToList() increments the attached (or cached) outlet's check in/out
     * count, stores it locally and puts the outlet back into the cache
     *
     * @throws SabianException
     */
    private void updateOutletDataToList( Context context ) throws SabianException
    {
        // The constant is true, so the body always runs.
        if( ALWAYS_UPDATE_ATTENDANCE_OUTLET_LOCALLY )
        {
            // Use the outlet which have been uploaded for the outlet id
            if( outlet == null )
            {
                // Try getting the outlet itself from local storage
                outlet = UwanjaniHelper.getOutletFromCache( context, OutletID );

                if( outlet == null )
                {
                    SabianUtilities.WriteLog( "Attendance : No outlet found in cache for the outlet specified outlet ID" + OutletID );
                }

                SabianUtilities.WriteLog( "Attendance : Using outlet retrieved from local cache" );
            }
            else
            {
                SabianUtilities.WriteLog( "Attendance : Using outlet already attached to the attendance" );
            }

            if( outlet != null )
            {
                // Relies on doCheckIn or doCheckOut having set exactly one of the flags; with both
                // false nothing is incremented.
                if( isCheckIn )
                {
                    outlet.addTodaysCheckInCount();
                }
                if( isCheckOut )
                {
                    outlet.addTodaysCheckOutCount();
                }

                // Store the incremented counts of the outlet locally
                try
                {
                    // Only the column for the count that changed is written, leaving the other
                    // stored count untouched.
                    ContentValues outletData = new ContentValues();
                    if( isCheckIn )
                    {
                        outletData.put( "TodaysCheckInCount", outlet.todaysCheckInCount );
                    }
                    if( isCheckOut )
                    {
                        outletData.put( "TodaysCheckOutCount", outlet.todaysCheckOutCount );
                    }

                    // Failures are logged and swallowed, and the outlet is still cached below with
                    // its raised in-memory counts, so the cache can run ahead of the stored row.
                    outlet.update( outletData, false );
                }
                catch( Exception e )
                {
                    SabianUtilities.WriteLog( "Attendance : Failed to update the outlet localay " + e.getMessage() );
                    e.printStackTrace();
                }

                UwanjaniHelper.addOutletToCache( context, outlet, true );

                SabianUtilities.WriteLog( "Attendance : Outlet data has been updated successfully " + outlet.getName() + " " + outlet.getOutletID() );
            }
            else
            {
                SabianUtilities.WriteLog( "Attendance : No outlet data found for update" );
            }
        }
    }

    /**
     * Returns null for an empty string, a string matching neither known format, or any exception
     * thrown while converting.
     */
    public DateTime getCheckInDateTime()
    {
        if( SabianUtilities.IsStringEmpty( CheckInTime ) )
        {
            return null;
        }
        try
        {
            // Determine the data from the known formats
            Date standardCheckInDate = getStandardDateFromFormats( CheckInTime );
            if( standardCheckInDate == null )
            {
                return null;
            }
            return new DateTime( standardCheckInDate );
        }
        catch( Exception e )
        {
            e.printStackTrace();
            return null;
        }
    }

    public DateTime getCheckOutDateTime()
    {
        if( SabianUtilities.IsStringEmpty( CheckOutTime ) )
        {
            return null;
        }
        try
        {
            // Determine the data from the known formats
            Date standardCheckOutDate = getStandardDateFromFormats( CheckOutTime );
            if( standardCheckOutDate == null )
            {
                return null;
            }
            return new DateTime( standardCheckOutDate );
        }
        catch( Exception e )
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Method getAttendanceTime() returns the Joda DateTime interpretation of the attendance time
     * string of this class. The parsed value is kept and reused on later calls.
     */
    public DateTime getAttendanceTime()
    {
        // Use previously parsed attendance date time object
        if( attendanceDateTime != null )
        {
            return attendanceDateTime;
        }

        // Cant parse empty string objects
        if( SabianUtilities.IsStringEmpty( attendanceTime ) )
        {
            return null;
        }

        try
        {
            // Determine the data from the formats available
            Date attendanceDate = getStandardDateFromFormats( attendanceTime );
            if( attendanceDate == null )
            {
                return null;
            }
            // Cached only after a successful parse, so an empty or unparseable string is
            // re-examined on every call.
            attendanceDateTime = new DateTime( attendanceDate );

            return attendanceDateTime;
        }
        catch( Exception e )
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Method getAttendanceDate() returns the localdate i.e. the date, month and year of the
     * attendance dateTime, MINUS the time of the day.
     */
    public LocalDate getAttendanceDate()
    {
        DateTime localDateTime = getAttendanceTime();
        if( localDateTime == null )
        {
            return null;
        }
        return localDateTime.toLocalDate();
    }

    /**
     * Method isTodays() Determines whether the attendance was made within the today date
     */
    public boolean isTodays()
    {
        LocalDate attendanceDate = getAttendanceDate();
        if( attendanceDate == null )
        {
            return false;
        }
        // Both sides use the default time zone: the parsed Date becomes a DateTime in that zone,
        // and LocalDate.now() reads the date there.
        return attendanceDate.isEqual( LocalDate.now() );
    }

    /**
     * Method getStandardDateFromFormats() parses the given string with the first matching known
     * date/time format, returning null if none matches
     */
    private Date getStandardDateFromFormats( String string )
    {
        // Formats are tried in order and the first successful parse wins; a string with 'T'
        // between date and time fails the first pattern at that character and is read by the
        // second.
        ArrayList<String> formats = new ArrayList<String>();
        formats.add( "yyyy-MM-dd HH:mm:ss" );
        formats.add( "yyyy-MM-dd'T'HH:mm:ss" );

        for( String format : formats )
        {
            try
            {
                // A new SimpleDateFormat per attempt avoids sharing one non-thread-safe formatter;
                // parse(String) reads from the start and ignores trailing text, so a suffix such
                // as ".123" after the seconds is dropped.
                return new SimpleDateFormat( format ).parse( string );
            }
            catch( Exception e )
            {
            }
        }

        return null;
    }

    /**
     * A non-null format is a Joda pattern; null selects a fixed day-month-year "at" 12-hour
     * layout, and an unset or unparseable check-in time gives "".
     */
    public String getCheckInTime( String format )
    {
        DateTime checkInDateTime = getCheckInDateTime();
        if( checkInDateTime == null )
        {
            return "";
        }
        if( format != null )
        {
            return checkInDateTime.toString( format );
        }
        else
        {
            SimpleDateFormat formatter = new SimpleDateFormat( "dd-MMM-yyyy 'at' hh:mm a" );

            // The AM/PM markers are forced to "AM" and "PM" whatever the default locale uses,
            // while month abbreviations still follow the formatter's own default locale.
            DateFormatSymbols dfs = new DateFormatSymbols( Locale.getDefault() );
            String[] am_pm_strings = new String[]{"AM", "PM"};
            dfs.setAmPmStrings( am_pm_strings );

            formatter.setDateFormatSymbols( dfs );

            return formatter.format( checkInDateTime.toDate() );
        }
    }

    /**
     * Same rules as getCheckInTime, applied to the check-out time.
     */
    public String getCheckOutTime( String format )
    {
        DateTime checkOutTime = getCheckOutDateTime();
        if( checkOutTime == null )
        {
            return "";
        }
        if( format != null )
        {
            return checkOutTime.toString( format );
        }
        else
        {
            SimpleDateFormat formatter = new SimpleDateFormat( "dd-MMM-yyyy 'at' hh:mm a" );

            DateFormatSymbols dfs = new DateFormatSymbols( Locale.getDefault() );
            String[] am_pm_strings = new String[]{"AM", "PM"};
            dfs.setAmPmStrings( am_pm_strings );

            formatter.setDateFormatSymbols( dfs );

            return formatter.format( checkOutTime.toDate() );
        }
    }

    public SabianOutlet getOutlet()
    {
        return outlet;
    }

    public SabianRegion getRegion()
    {
        return region;
    }


    @Override
    protected String getTable()
    {
        return "Checkins";
    }

    /**
     * Static method returning the current user's open (not checked out) check in for the given
     * outlet id, or null if there is none
     *
     * @param outletID
     */
    public static SabianAttendance getUserCheckInWith( Context context, int outletID )
    {
        // A current user must exist, since its UserID is read with no null check.
        SabianUser user = NortatraHelper.getCurrentUser();
        SQLiteDatabase db = NortatraSystem.getSDB( context ).getWritableDatabase();
        String[] checkInWhereParams = {"" + user.UserID, "" + outletID};
        // The count guards the read below, so the cursor has at least one row when it is fetched.
        long checkInExists = DatabaseUtils.queryNumEntries( db, "Checkins", "UserID=? and OutletID=? and CheckOutTime is null", checkInWhereParams );
        if( checkInExists <= 0 )
        {
            return null;
        }
        else
        {
            String query = "select * from Checkins where UserID=? and OutletID=? and CheckOutTime is null";
            Cursor cursor = db.rawQuery( query, checkInWhereParams );
            // With several open rows, the first one the query returns is the one loaded.
            cursor.moveToFirst();

            SabianAttendance attendance = new SabianAttendance();
            attendance.getDetails( cursor );
            cursor.close();

            return attendance;
        }
    }

    @Override
    public String getMetaTable()
    {
        return "AttendanceMeta";
    }

    @Override
    public String getMetaIDColumn()
    {
        return "AttendanceID";
    }


    public SabianAttendance setLongitude( double longitude )
    {
        this.longitude = longitude;
        return this;
    }

    public SabianAttendance setLatitude( double latitude )
    {
        this.latitude = latitude;
        return this;
    }

    public SabianAttendance setPhoto( String photo )
    {
        this.photo = photo;
        return this;
    }

    public SabianAttendance setEncodedPhoto( String encodedPhoto )
    {
        this.encodedPhoto = encodedPhoto;
        return this;
    }

    public String getType()
    {
        return type;
    }

    /**
     * For example "CheckIn" gives isCheckIn true and isCheckOut false, while null or "" changes
     * neither flag.
     */
    public SabianAttendance setType( String type )
    {
        this.type = type;

        if( !SabianUtilities.IsStringEmpty( type ) )
        {
            // Reset the status variables
            isCheckIn = type.equals( SabianAttendance.TYPE_CHECK_IN );
            isCheckOut = type.equals( SabianAttendance.TYPE_CHECK_OUT );
        }

        return this;
    }

    public SabianAttendance setOnline( boolean online )
    {
        isOnline = online;
        return this;
    }

    public SabianAttendance setDateTime( DateTime dateTime )
    {
        this.dateTime = dateTime;
        return this;
    }

    public String getBase64ImageFromMedia()
    {
        // Null when photo is empty or not numeric, so no media lookup is attempted.
        Long mediaID = getLocalMediaID();
        if( mediaID == null )
        {
            return null;
        }

        return UwanjaniMediaHelper.getMedia( getContext(), mediaID );
    }

    public Long getLocalMediaID()
    {
        if( SabianUtilities.IsStringEmpty( photo ) )
        {
            return null;

        }

        try
        {
            return Long.parseLong( photo );
        }
        catch( NumberFormatException e )
        {
            return null;
        }
    }

    /**
     * Any failure is swallowed and null returned; encodedPhoto is cleared only after a successful
     * store, so the photo can be stored again on a later call.
     */
    public SabianMediaData storeBase64FromEncodedPhoto( String label, MediaDataManager mediaDataManager )
    {
        if( SabianUtilities.IsStringEmpty( encodedPhoto ) )
        {
            return null;
        }
        try
        {
            SabianMediaData stored = mediaDataManager.store( label, encodedPhoto );
            // photo is set before the encoded data is dropped, so getLocalMediaID can find the
            // stored media afterwards.
            photo = "" + stored.getID();
            // Nullify the base 64 encoded photo, to conserve memory, a media ID now exists so we can fetch the data using that
            stored.setEncoded( null );
            encodedPhoto = null;

            return stored;
        }
        catch( Exception e )
        {
        }
        return null;
    }

    public boolean isOutletIsOffline()
    {
        return outletIsOffline;
    }

    public SabianAttendance setOutletIsOffline( boolean outletIsOffline )
    {
        this.outletIsOffline = outletIsOffline;
        return this;
    }

    public SabianAttendance setOutletID( long outletID )
    {
        this.OutletID = outletID;
        return this;
    }


    public SabianAttendance setUserID( long userID )
    {
        this.UserID = userID;
        return this;
    }

    public SabianAttendance setCheckInTime( String checkInTime )
    {
        CheckInTime = checkInTime;
        return this;
    }

    public SabianAttendance setCheckOutTime( String checkOutTime )
    {
        CheckOutTime = checkOutTime;
        return this;
    }

    public SabianAttendance setAttendanceTime( String attendanceTime )
    {
        this.attendanceTime = attendanceTime;
        return this;
    }

    /**
     * -1 is the field's default, so a record never given a warehouse ID reports false.
     */
    public boolean belongsToWarehouse()
    {
        return warehouseID != -1;
    }

    public boolean belongsToOutlet()
    {
        return OutletID != -1;
    }

    @Override
    public boolean equals( Object o )
    {
        if( this == o )
        {
            return true;
        }
        if( o == null || getClass() != o.getClass() )
        {
            return false;
        }

        SabianAttendance that = ( SabianAttendance ) o;

        // Only ID is compared, so two records that were never assigned an ID (both -1) are equal.
        return ID == that.ID;

    }

    @Override
    public int hashCode()
    {
        // Folds the high and low 32 bits of the long ID, so equal IDs give equal hashes, as equals
        // requires.
        return ( int ) ( ID ^ ( ID >>> 32 ) );
    }

    /**
     * COMPARATOR METHODS
     */

    @Override
    public int compareTo( SabianAttendance another )
    {
        DateTime myAttandance = getAttendanceTime();
        DateTime anotherDateTime = another.getAttendanceTime();
        if( myAttandance == null || anotherDateTime == null )
        {
            // If either record lacks a parseable attendance time, ordering falls back to ID.
            return compareByID( another );
        }

        return myAttandance.compareTo( anotherDateTime );
    }

    public int compareByID( SabianAttendance another )
    {
        // Compares explicitly rather than subtracting, since the difference of two long IDs cast
        // to int could overflow and flip the sign.
        return ( ID < another.ID ) ? -1 : ( ( ID == another.ID ) ? 0 : 1 );
    }

}
