/*
 * SabianOutlet models a sales outlet that is both a Gson-mapped server record and a row in the
 * local SQLite "Outlets" table. Records come in through the annotated fields or through
 * getDetails(Cursor), which reads the columns built by getDefaultQuery. That query adds today's
 * local check-in, check-out, audit and order counts and two OutletMeta values beside the table
 * columns. create and update write getInsertUpdateParams and keep the offline marker and local
 * photo URI as meta rows through createMeta and deleteMeta. Geo-fence checks compare the distance
 * from the current location to the outlet's coordinates with the radius in the app settings.
 * Identity is the OutletID: it drives equals, hashCode, the SQL where clause and the meta key, and
 * a negative value makes isLocal() true.
 */
package com.nortatra.uwanjani.structures;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.common.base.Joiner;
import com.google.gson.annotations.SerializedName;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.helpers.NortatraLocationHelper;
import com.nortatra.uwanjani.helpers.UwanjaniMediaHelper;
import com.nortatra.uwanjani.helpers.UwanjaniSettings;
import com.nortatra.uwanjani.modals.contacts.ContactPersonModal;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The ContactPerson getters near the end map the outlet's name, phone numbers, location and photo
 * onto that interface, and clone() copies the outlet through a JSON round trip instead of
 * super.clone().
 */
public class SabianOutlet extends SabianDatabaseObject
        implements ContactPersonModal.ContactPerson, Cloneable {

    /**
     * Used by equals, hashCode, getQueryParameters and getColumnForeignKey, so changing it on a
     * stored outlet makes later update or getDetails calls look up a different row; a value below
     * zero makes isLocal() report true.
     */
    @SerializedName("ID") public long OutletID;
    /**
     * Only read by toString; getInsertUpdateParams does not write it to the database.
     */
    @SerializedName("LocalID") public long AutoID;
    @SerializedName("Name") public String name;
    @SerializedName("PhotoUrl") public String image;
    /**
     * Not a column of Outlets: it is stored as an OutletMeta row under OUTLET_PHOTO_URI_META_KEY
     * and comes back through the localPhotoUri subselect of getDefaultQuery.
     */
    public String localPhotoUri;
    @SerializedName("Longitude") public double longitude = 0;
    @SerializedName("Latitude") public double latitude = 0;
    /**
     * Primary phone number; getContactList puts it before alternateContacts.
     */
    @SerializedName("MobilePhone") public String contacts;
    /**
     * Kept equal to the category ID by setCategory and setOutletType, and set to -1 when
     * setCategory receives null.
     */
    @SerializedName("Type") public int type;
    @SerializedName("ContactPerson") public String contactPerson;
    /**
     * Mirrors the role ID; only setRole writes it from a role.
     */
    @SerializedName("Position") public int position;
    @SerializedName("Location") public String locationName;
    @SerializedName("Email") public String email;
    @SerializedName("IsChecked") public boolean isChecked = false;
    @SerializedName("UserID") public long UserID;
    @SerializedName("RegionID") public long RouteID;
    /**
     * Has no serialized name; setUser copies it from the user, and getInsertUpdateParams persists
     * it.
     */
    public long CompanyID;

    /**
     * Set to true by create and, on read, whenever the localOutlet meta value is non-empty.
     */
    public boolean isLocal = false;
    public boolean isEdited = false;
    @SerializedName("Region") public SabianRegion region;
    public SabianUser user;

    /** Names and values of keys to be recorded */
    public static final transient String OUTLET_OFFLINE_META_KEY = "OutletOfflineAdded";
    /**
     * These strings are written into getDefaultQuery as MetaKey literals, so renaming either one
     * hides every meta row already stored under the old key.
     */
    public static final transient String OUTLET_PHOTO_URI_META_KEY = "OutletPhotoUri";

    /** Transient reference to bitmap */
    private transient Bitmap photo;

    public String getEncodedPhoto() {
        return encodedPhoto;
    }

    public SabianOutlet setEncodedPhoto(String encodedPhoto) {
        this.encodedPhoto = encodedPhoto;
        return this;
    }

    private transient String encodedPhoto;
    /**
     * Parsed lazily from localPhotoUri by getImageUri and kept in step with it by setImageUri.
     */
    public transient Uri imageUri;

    @SerializedName("CreatedOn") public String createdOn;
    @SerializedName("AlternativeMobilePhone") public String alternateContacts;

    /**
     * Built once by getContactList; later calls to setContacts or setAlternateContacts do not
     * rebuild it.
     */
    private transient ArrayList<String> contactList = null;

    public SabianOutlet setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
        return this;
    }

    public SabianOutlet setLastModifiedDate(String lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
        return this;
    }

    /**
     * Starts as an empty string rather than null, so toString prints nothing for it until it is
     * set.
     */
    @SerializedName("LastModified") public String lastModifiedDate = "";
    @SerializedName("CreatedBy") public int createdBy;
    @SerializedName("OutletType") public SabianOutletCategory outletType;
    public SabianOutletCategory category;
    /** Rather than using role object we recycle existing properties */
    @SerializedName("OutletPosition") public SabianRole outletPosition;
    public SabianRole role;

    /**
     * Each count starts at -1 for unknown; the has...DoneToday checks only test for a value above
     * zero, so -1 and 0 both read as not done. The local counterparts are filled from the
     * subselects of getDefaultQuery.
     */
    @SerializedName("TodaysCheckInCount")
    public int todaysCheckInCount = -1;
    public int localTodaysCheckInCount = -1;

    @SerializedName("TodaysCheckOutCount")
    public int todaysCheckOutCount = -1;
    public int localTodaysCheckOutCount = -1;

    @SerializedName("TodaysOrdersCount")
    public int todaysOrdersCount = -1;
    public int localTodaysOrdersCount = -1;

    @SerializedName("TodaysAuditCount")
    public int todaysAuditCount = -1;
    public int localTodaysAuditsCount = -1;

    public SabianOutlet setRequiresImageDelete(boolean requiresImageDelete) {
        isRequiresImageDelete = requiresImageDelete;
        return this;
    }

    /**
     * Consumed by update, which deletes the photo URI meta and then resets this flag to false.
     */
    public boolean isRequiresImageDelete = false;

    /**
     * Only this constructor, and those that chain to it, call initElements.
     */
    public SabianOutlet() {
        initElements();
    }

    /**
     * Does not call initElements; create, update and getDetails(SQLiteDatabase) call it themselves
     * when they get a null database.
     */
    public SabianOutlet(String name) {
        this.name = name;
    }

    public SabianOutlet(String name, String image) {
        this();
        this.image = image;
        this.name = name;
    }

    public SabianOutlet(String name, String image, String contacts) {
        this.image = image;
        this.name = name;
        this.contacts = contacts;
    }

    /**
     * A null, empty or whitespace-only image yields a placeholder URL, so callers always receive a
     * non-empty string; hasOnlineImage still tests the raw field.
     */
    public String getImage() {
        if (SabianUtilities.IsStringEmpty(image)) {
            return "http://sabian_no_image";
        }
        else if (SabianUtilities.IsStringEmpty(image.trim())) {
            return "http://sabian_no_image";
        } else {
            return image;
        }
    }

    public SabianOutlet setImage(String image) {
        this.image = image;
        return this;
    }

    private transient String lastImage;

    /**
     * Returns the last image when it is non-empty, otherwise the current image field.
     */
    public String getLastImage() {
        if (!SabianUtilities.IsStringEmpty(lastImage))
            return lastImage;
        return image;
    }

    public void resetLastImage() {
        lastImage = null;
    }

    public SabianOutlet setLastImage(String lastImage) {
        this.lastImage = lastImage;
        return this;
    }

    public Bitmap getImageBitmap() {
        return photo;
    }

    public SabianOutlet setImageBitmap(Bitmap m) {
        photo = m;
        return this;
    }

    public String getName() {
        return name;
    }

    public SabianOutlet setName(String name) {
        this.name = name;
        return this;
    }

    public String getContacts() {
        return contacts;
    }

    /**
     * The list holds the primary number first and the alternate second, skipping empty ones, so it
     * can have zero, one or two entries; it is cached after the first call.
     */
    public ArrayList<String> getContactList() {
        if (contactList != null)
            return contactList;
        contactList = new ArrayList<>();
        if (!SabianUtilities.IsStringEmpty(contacts))
            contactList.add(contacts);
        if (!SabianUtilities.IsStringEmpty(alternateContacts)) {
            contactList.add(alternateContacts);
        }
        return contactList;
    }

    /**
     * With contacts "0700" and alternate "0711" the default delimiter gives "0700 / 0711"; with
     * neither set the result is "".
     */
    public String getContactsAsString(String delimiter) {
        ArrayList<String> contacts = getContactList();
        if (contacts.size() <= 0)
            return "";
        return Joiner.on(delimiter).join(contacts);
    }

    public String getContactsAsString() {
        return getContactsAsString(" / ");
    }

    public SabianOutlet setContacts(String contacts) {
        this.contacts = contacts;
        return this;
    }

    public long getOutletID() {
        return OutletID;
    }

    public SabianOutlet setOutletID(long outletID) {
        OutletID = outletID;
        return this;
    }

    public int getType() {
        return type;
    }

    public SabianOutlet setType(int type) {
        this.type = type;
        return this;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public SabianOutlet setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
        return this;
    }

    public double getLongitude() {
        return longitude;
    }

    public SabianOutlet setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public double getLatitude() {
        return latitude;
    }

    public SabianOutlet setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public int getPosition() {
        return position;
    }

    public SabianOutlet setPosition(int position) {
        this.position = position;
        return this;
    }

    public SabianUser getUser() {
        return user;
    }

    /**
     * Stores user.shallowClone() rather than the instance passed in, and copies its companyID and
     * UserID; passing null clears user but leaves CompanyID and UserID as they were.
     */
    public SabianOutlet setUser(SabianUser user) {
        if (user != null) {
            this.user = user.shallowClone();
        }
        else {
            this.user = user;
        }
        if (user != null) {
            CompanyID = user.companyID;
            UserID = user.UserID;
        }
        return this;
    }

    public String getLocationName() {
        return locationName;
    }

    public SabianOutlet setLocationName(String locationName) {
        this.locationName = locationName;
        return this;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public SabianOutlet setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
        return this;
    }

    /**
     * localPhotoUri is parsed only when imageUri is still null, so an imageUri already held is
     * returned even if localPhotoUri was changed afterwards; with no localPhotoUri the current
     * imageUri, possibly null, is returned.
     */
    public Uri getImageUri() {
        if (this.localPhotoUri != null) {
            if (this.imageUri == null) {
                this.imageUri = Uri.parse(this.localPhotoUri);
            }
        }
        return imageUri;
    }

    /**
     * Keeps both forms of the local photo in step; passing null clears both.
     */
    public SabianOutlet setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
        if (this.imageUri != null)
            localPhotoUri = this.imageUri.toString();
        else
            localPhotoUri = null;
        return this;
    }

    public SabianOutletCategory getCategory() {
        return category;
    }

    /**
     * Sets both category and outletType to the same object, unlike setOutletType, which leaves
     * category untouched.
     */
    public SabianOutlet setCategory(SabianOutletCategory category) {
        this.category = category;
        this.outletType = category;
        if (category != null)
            this.type = category.getID();
        else
            this.type = -1;
        return this;
    }

    public SabianRole getRole() {
        if (this.outletPosition != null)
            return this.outletPosition;
        return role;
    }

    /**
     * A null role only clears role; position and outletPosition keep their previous values, so
     * getRole can still return the old outletPosition.
     */
    public SabianOutlet setRole(SabianRole role) {
        this.role = role;
        if (this.role != null) {
            this.position = this.role.getID();
            this.outletPosition = this.role;
        }
        return this;
    }

    public SabianOutlet setRouteID(long routeID) {
        RouteID = routeID;
        return this;
    }

    /**
     * Does not clear the cached imageUri, so getImageUri keeps returning an earlier parsed URI if
     * one is set.
     */
    public SabianOutlet setLocalPhotoUri(String localPhotoUri) {
        this.localPhotoUri = localPhotoUri;
        return this;
    }

    public void setLocalPhotoUri() {
        if (this.imageUri != null)
            setLocalPhotoUri(this.imageUri.toString());
    }

    public SabianOutlet setEmail(String email) {
        this.email = email;
        return this;
    }

    /**
     * A check-out recorded today makes the outlet count as checked whatever the stored flag says.
     */
    public boolean isChecked() {
        if (hasCheckOutDoneToday())
            return true;
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /** Check if check in has been made this day */
    public boolean hasCheckInDoneToday() {
        if (todaysCheckInCount > 0)
            return true;
        return localTodaysCheckInCount > 0;
    }

    public boolean hasCheckOutDoneToday() {
        if (todaysCheckOutCount > 0)
            return true;
        return localTodaysCheckOutCount > 0;
    }

    public boolean hasAuditDoneToday() {
        if (todaysAuditCount > 0)
            return true;
        return localTodaysAuditsCount > 0;
    }

    public boolean hasOrderDoneToday() {
        if (todaysOrdersCount > 0)
            return true;
        return localTodaysOrdersCount > 0;
    }

    /**
     * Only works when image holds a numeric media ID; any other image value returns null before
     * the media helper is called.
     */
    public String getBase64ImageFromMedia() {
        Long id = getLocalMediaID();
        if (id == null)
            return null;
        return UwanjaniMediaHelper.getMedia(getContext(), id);
    }

    public Long getLocalMediaID() {
        if (SabianUtilities.IsStringEmpty(image))
            return null;
        try {
            return Long.parseLong(image);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public transient OnOutletSelectedListener onOutletSelectedListener;

    public SabianOutlet setOnOutletSelectedListener(OnOutletSelectedListener onOutletSelectedListener) {
        this.onOutletSelectedListener = onOutletSelectedListener;
        return this;
    }

    public SabianOutlet setAlternateContacts(String alternateContacts) {
        this.alternateContacts = alternateContacts;
        return this;
    }

    /**
     * For example -15 gives 15; Math.abs leaves Long.MIN_VALUE negative.
     */
    public long getAbsoluteID() {
        return Math.abs(OutletID);
    }

    /**
     * Raising the count to at least zero first turns the unknown value -1 into 0, so one call
     * gives 1 and the outlet reads as checked out today.
     */
    public void addTodaysCheckOutCount() {
        this.todaysCheckOutCount = Math.max(this.todaysCheckOutCount, 0);
        this.todaysCheckOutCount++;
    }

    /**
     * Same floor-at-zero step as addTodaysCheckOutCount: -1 becomes 0 and then 1.
     */
    public void addTodaysCheckInCount() {
        this.todaysCheckInCount = Math.max(this.todaysCheckInCount, 0);
        this.todaysCheckInCount++;
    }

    public float getRadiusCover(Context context, boolean inKilometres) {
        return getRadiusCover(context, inKilometres, UwanjaniSettings.getSettings(context, false));
    }

    /**
     * The setting is taken as metres; for example 250 gives 250 or, in kilometres, 0.25. A null
     * settings object or outlet section throws here, and the context argument is not used.
     */
    public float getRadiusCover(Context context, boolean inKilometres, SabianAppSettings settings) {
        float distanceMetres = settings.outlet.geoFenceRadius;
        if (inKilometres)
            return (distanceMetres / 1000.0F);
        return distanceMetres;
    }

    public boolean isUserBound(Context context) {
        SabianAppSettings settings = UwanjaniSettings.getSettings(context, false);
        return isUserBound(context, settings);
    }

    /**
     * Missing settings, missing outlet settings or a disabled geo fence all return true, so the
     * user is treated as inside the fence; only with the fence active is the current location
     * compared.
     */
    public boolean isUserBound(Context context, SabianAppSettings settings) {
        if (settings == null) {
            SabianUtilities.WriteLog("Outlet : No settings found the app thus cannot validate geo fence for this outlet");
            return true;
        }
        if (settings.outlet == null) {
            SabianUtilities.WriteLog("Outlet : No outlet settings found the app thus cannot validate geo fence for this outlet");
            return true;
        }
        if (!settings.outlet.isGeoFenceActive) {
            SabianUtilities.WriteLog("Outlet : Geo fencing is disabled for the app thus cannot validate geo fence for this outlet");
            return true;
        }
        double userLat = NortatraLocationHelper.getLatitude(context);
        double userLon = NortatraLocationHelper.getLongitude(context);
        return isBound(context, userLat, userLon);
    }

    /**
     * Compares in kilometres with a strict test and reads the radius from fresh settings, not from
     * any settings passed to isUserBound. With a 200 m radius, 0.15 km gives true and exactly 0.2
     * km gives false.
     */
    public boolean isBound(Context context, double latitude, double longitude) {
        double distance = getUserDistanceFrom(latitude, longitude);
        boolean result = getRadiusCover(context, true) > distance;
        SabianUtilities.WriteLog("Outlet : Geo fencing status is " + result);
        return result;
    }

    /**
     * The code treats the result as kilometres: isBound compares it with a radius in kilometres,
     * and the overload below multiplies it by 1000 for metres.
     */
    public double getUserDistanceFrom(double latitude, double longitude) {
        return SabianUtilities.getDistanceBetween(latitude, longitude, this.latitude, this.longitude);
    }

    /**
     * inMetres is a boxed Boolean, so passing null throws a NullPointerException when it is
     * unboxed.
     */
    public double getUserDistanceFrom(double latitude, double longitude, Boolean inMetres) {
        double distance = getUserDistanceFrom(latitude, longitude);
        if (inMetres) {
            return distance * 1000.0;
        }
        return distance;
    }

    /**
     * The helper's latitude and longitude are boxed into Double and unboxed again by
     * getUserDistanceFrom.
     */
    public double getUserDistanceFromCurrentLocation(Context context, boolean inMetres) {
        Double latitude = NortatraLocationHelper.getLatitude(context);
        Double longitude = NortatraLocationHelper.getLongitude(context);
        return getUserDistanceFrom(latitude, longitude, inMetres);
    }

    public double getUserDistanceFromCurrentLocation(Context context) {
        return getUserDistanceFromCurrentLocation(context, false);
    }

    /**
     * Only onOutletSelect must be implemented; the long-press, contact and edit callbacks default
     * to doing nothing.
     */
    public interface OnOutletSelectedListener {
        void onOutletSelect(SabianOutlet outlet, int position);

        default void onOutletLongSelect(SabianOutlet outlet, int position) {

        }

        default void onOutletContactClick(SabianOutlet outlet, int position) {

        }

        default void onOutletEditClick(SabianOutlet outlet, int position) {

        }
    }

    /**
     * Unlike setCategory, a null outletType leaves type at its previous value.
     */
    public SabianOutlet setOutletType(SabianOutletCategory outletType) {
        this.outletType = outletType;
        if (this.outletType != null)
            this.type = this.outletType.getID();
        return this;
    }

    /**
     * True when the flag is set or the ID is negative, even if the flag itself is false.
     */
    public boolean isLocal() {
        return isLocal || (OutletID < 0);//When there is no online link for the outlet indicate it has to be picked from local
    }

    public boolean hasPhotoAsID() {
        return hasPhotoAsID(true);
    }

    /** Checks whether the photo tag holds a numeric media ID rather than a path */
    public boolean hasPhotoAsID(boolean applyLatestImage) {
        String photoPath;
        if (applyLatestImage && !SabianUtilities.IsStringEmpty(this.lastImage))
            photoPath = this.lastImage;
        else
            photoPath = this.image;
        if (SabianUtilities.IsStringEmpty(photoPath))
            return false;
        Pattern pattern = Pattern.compile("^\\d+$");
        Matcher matcher = pattern.matcher(photoPath);
        return matcher.matches();
    }

    /**
     * Writes the derived value into the field, so an outlet with a negative ID keeps isLocal true
     * even if its ID is later changed.
     */
    public void setIfIsLocal() {
        this.isLocal = isLocal();
    }

    /**
     * Either form of the local photo counts, since setLocalPhotoUri and setImageUri can each leave
     * the other unset.
     */
    public boolean hasLocalImage() {
        return !SabianUtilities.IsStringEmpty(this.localPhotoUri) || this.imageUri != null;
    }

    public boolean hasOnlineImage() {
        return !SabianUtilities.IsStringEmpty(this.image);
    }

    public boolean hasImage() {
        return hasLocalImage() || hasOnlineImage();
    }

    /**
     * Adds straight onto the stored value with no floor, so starting from -1 and adding 1 gives 0,
     * which hasCheckInDoneToday reads as not done.
     */
    public void addToCheckIn(int count) {
        this.todaysCheckInCount += count;
    }

    public void addToCheckOut(int count) {
        this.todaysCheckOutCount += count;
    }

    /**
     * The cursor must already be on a row and carry the columns of getDefaultQuery, because
     * getDetails(Cursor) neither moves it nor checks for missing columns.
     */
    public SabianOutlet(Cursor cursor) {
        this();
        getDetails(cursor);
    }

    @Override
    public void create(SQLiteDatabase db, boolean createIfNotExist, boolean updateIfExists) throws SabianException {
        // Every outlet that passes through create is marked local, whether it is inserted or
        // updated.
        this.isLocal = true;
        Map.Entry<String, String[]> params = getQueryParameters();
        try {
            if (db == null) {
                initElements();
                db = sdb.getWritableDatabase();
            }
            if (!createIfNotExist) {
                this.insert(db);
                addMetaData();
                return;
            }
            long recordCount = DatabaseUtils.queryNumEntries(db, "Outlets", params.getKey(), params.getValue());
            if (recordCount > 0) {
                if (updateIfExists) {
                    db.update("Outlets", getInsertUpdateParams(),
                            params.getKey(), params.getValue());
                }
                else {
                    throw new SabianException("Outlet already exists", 102);
                }
            }
            else {
                this.insert(db);
                addMetaData();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw new SabianException(e.getMessage(), 101);
        }
    }

    /**
     * The offline marker stores the OutletID as its value; getDefaultQuery reads it back as
     * localOutlet, and getDetails turns any non-empty value into isLocal true.
     */
    private void addMetaData() {
        createMeta(OUTLET_OFFLINE_META_KEY, OutletID + "", true);
        if (!SabianUtilities.IsStringEmpty(localPhotoUri)) {
            createMeta(OUTLET_PHOTO_URI_META_KEY, localPhotoUri, true);
        }
    }

    @Override
    public void update(SQLiteDatabase db, ContentValues values, boolean throwIfNotExist) throws SabianException {
        if (db == null) {
            initElements();
            db = sdb.getWritableDatabase();
        }
        Map.Entry<String, String[]> params = getQueryParameters();
        try {
            long recordCount = DatabaseUtils.queryNumEntries(db, "Outlets", params.getKey(), params.getValue());
            if (recordCount <= 0) {
                SabianUtilities.WriteLog("Outlet with ID " + OutletID + " does not exist");
                if (throwIfNotExist)
                    throw new SabianException("Outlet does not exist", 102);
            }
            else {
                if (values == null)
                    values = getInsertUpdateParams();
                // A pending image delete takes priority: the photo meta is only written when no
                // delete is requested, and the delete clears the flag before the row itself is
                // updated.
                if (!SabianUtilities.IsStringEmpty(localPhotoUri) && !isRequiresImageDelete)
                    createMeta(OUTLET_PHOTO_URI_META_KEY, localPhotoUri, true);
                if (isRequiresImageDelete) {
                    deleteMeta(OUTLET_PHOTO_URI_META_KEY);
                    setRequiresImageDelete(false);
                }
                db.update("Outlets", values, params.getKey(), params.getValue());
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw new SabianException(e.getMessage(), 101);
        }
    }

    @Override
    public void getDetails(SQLiteDatabase db) throws SabianException {
        Map.Entry<String, String[]> params = getQueryParameters("o");
        if (db == null) {
            initElements();
            db = sdb.getWritableDatabase();
        }
        if (!exists(db)) {
            throw new SabianException("Outlet does not exist", 102);
        }
        Cursor cursor = db.rawQuery(getQuery(params.getKey(), UserID), params.getValue());
        try {
            // The result of moveToFirst is not checked; the earlier exists call is what guarantees
            // a row.
            cursor.moveToFirst();
            getDetails(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Subclasses can override this to change the select; getDetails(SQLiteDatabase) always goes
     * through it.
     */
    protected String getQuery(String where, long currentUserID) {
        return getDefaultQuery(where, currentUserID);
    }

    @Override
    public void getDetails(Cursor cursor) {
        DBID = cursor.getLong(cursor.getColumnIndex("_id"));
        OutletID = cursor.getLong(cursor.getColumnIndex("OutletID"));
        UserID = cursor.getLong(cursor.getColumnIndex("UserID"));
        RouteID = cursor.getLong(cursor.getColumnIndex("RouteID"));
        name = cursor.getString(cursor.getColumnIndex("Name"));
        longitude = cursor.getDouble(cursor.getColumnIndex("Longitude"));
        latitude = cursor.getDouble(cursor.getColumnIndex("Latitude"));
        image = cursor.getString(cursor.getColumnIndex("PhotoUrl"));
        contacts = cursor.getString(cursor.getColumnIndex("Contacts"));
        contactPerson = cursor.getString(cursor.getColumnIndex("ContactPerson"));
        CompanyID = cursor.getLong(cursor.getColumnIndex("CompanyID"));
        todaysCheckInCount = cursor.getInt(cursor.getColumnIndex("TodaysCheckInCount"));
        todaysCheckOutCount = cursor.getInt(cursor.getColumnIndex("TodaysCheckOutCount"));
        todaysAuditCount = cursor.getInt(cursor.getColumnIndex("TodaysAuditCount"));
        todaysOrdersCount = cursor.getInt(cursor.getColumnIndex("TodaysOrdersCount"));

        localTodaysCheckInCount = cursor.getInt(cursor.getColumnIndex("localTodaysCheckInCount"));
        localTodaysCheckOutCount = cursor.getInt(cursor.getColumnIndex("localTodaysCheckOutCount"));
        localTodaysAuditsCount = cursor.getInt(cursor.getColumnIndex("localTodaysAuditsCount"));
        localTodaysOrdersCount = cursor.getInt(cursor.getColumnIndex("localTodaysOrdersCount"));
        localPhotoUri = cursor.getString(cursor.getColumnIndex("localPhotoUri"));
        // Any non-empty offline meta value marks the outlet as local.
        isLocal = !SabianUtilities.IsStringEmpty(cursor.getString(cursor.getColumnIndex("localOutlet")));
        try {
            long outletTypeID = cursor.getLong(cursor.getColumnIndex("CategoryID"));
            String outletTypeName = cursor.getString(cursor.getColumnIndex("CategoryName"));
            this.category = this.outletType = new SabianOutletCategory((int) outletTypeID, outletTypeName);
            if (!SabianUtilities.IsStringEmpty(localPhotoUri)) {
                imageUri = Uri.parse(localPhotoUri);
            }
            //Apply the role
            long roleID = cursor.getLong(cursor.getColumnIndex("RoleID"));
            String roleName = cursor.getString(cursor.getColumnIndex("RoleName"));
            this.outletPosition = new SabianRole((int) roleID, roleName);
            alternateContacts = cursor.getString(cursor.getColumnIndex("AlternateContacts"));
        } catch (Exception e) {
            SabianUtilities.WriteLog("Something happened. DB didn't upgrade to Callisto V4?");
            e.printStackTrace();
        }
    }

    @Override
    public ContentValues getInsertUpdateParams() {
        ContentValues values = new ContentValues();
        values.put("OutletID", OutletID);
        values.put("UserID", this.UserID);
        values.put("RouteID", this.RouteID);
        values.put("Name", this.name);
        values.put("Longitude", this.longitude);
        values.put("Latitude", this.latitude);
        values.put("PhotoUrl", this.image);
        values.put("Contacts", this.contacts);
        values.put("ContactPerson", this.contactPerson);
        values.put("CompanyID", this.CompanyID);
        values.put("TodaysCheckInCount", this.todaysCheckInCount);
        values.put("TodaysCheckOutCount", this.todaysCheckOutCount);
        values.put("TodaysOrdersCount", this.todaysOrdersCount);
        values.put("TodaysAuditCount", this.todaysAuditCount);
        values.put("AlternateContacts", this.alternateContacts);
        if (outletType != null) {
            //There are instances whereby the outlet type has not yet been sent thus null
            values.put("CategoryID", outletType.ID);
            values.put("CategoryName", outletType.Name);
        }
        //Apply role if specified
        if (this.outletPosition != null) {
            values.put("RoleID", this.outletPosition.ID);
            values.put("RoleName", this.outletPosition.Name);
        }
        return values;
    }

    @Override
    protected Map.Entry<String, Object> getColumnForeignKey() {
        return new AbstractMap.SimpleEntry<>("OutletID", (Object) this.OutletID);
    }

    @Override
    protected Map.Entry<String, String[]> getQueryParameters(String alias) {
        String whereStatement = "OutletID=?";
        if (!SabianUtilities.IsStringEmpty(alias))
            whereStatement = String.format("%s.%s", alias, whereStatement);
        String[] queryParameters = new String[1];
        queryParameters[0] = OutletID + "";
        Map<String, String[]> map = new HashMap<>();
        map.put(whereStatement, queryParameters);
        return map.entrySet().iterator().next();
    }

    @Override
    protected String getTable() {
        return "Outlets";
    }

    /** fetches the query for outlet */
    public static String getDefaultQuery(String where, long userID) {
        final StringBuilder sb = new StringBuilder();
        sb
                .append("SELECT o.*,");
        sb.append("(SELECT COUNT(c.")
                .append("OutletID")
                .append(") FROM ")
                .append("CheckIns")
                .append(" c WHERE c.")
                .append("OutletID")
                .append("=o.")
                .append("OutletID")
                .append(" AND c.")
                .append("UserID")
                .append("=")
                .append(userID)
                .append(" AND c.")
                .append("CheckInTime")
                .append(" IS NOT NULL AND date(c.CheckInTime)=date('now'))")
                .append("localTodaysCheckInCount");
        sb.append(",(SELECT COUNT(c.")
                .append("OutletID")
                .append(") FROM ")
                .append("CheckIns")
                .append(" c WHERE c.")
                .append("OutletID")
                .append("=o.")
                .append("OutletID")
                .append(" AND c.")
                .append("UserID")
                .append("=")
                .append(userID)
                .append(" AND c.")
                .append("CheckOutTime")
                .append(" IS NOT NULL AND date(c.CheckOutTime)=date('now'))")
                .append("localTodaysCheckOutCount");
        sb.append(",(SELECT COUNT(a.")
                .append("OutletID")
                .append(") FROM ")
                .append("Audits")
                .append(" a WHERE a.")
                .append("OutletID")
                .append("=o.")
                .append("OutletID")
                .append(" AND a.")
                .append("DeviceTime")
                .append(" IS NOT NULL AND date(a.DeviceTime)=date('now'))")
                .append("localTodaysAuditsCount");

        sb.append(",(SELECT COUNT(ord.")
                .append("OutletID")
                .append(") FROM ")
                .append("Orders")
                .append(" ord WHERE ord.")
                .append("OutletID")
                .append("=o.")
                .append("OutletID")
                .append(" AND ord.")
                .append("DeviceTime")
                .append(" IS NOT NULL AND date(ord.DeviceTime)=date('now'))")
                .append("localTodaysOrdersCount");

        // Both meta subselects match om.OutletID against the row's _id, not its OutletID column,
        // and LIMIT 1 keeps a duplicate meta key from making the subquery return several rows.
        sb.append(",(SELECT om.MetaValue FROM OutletMeta om WHERE om.")
                .append("OutletID=o._id")
                .append(" AND om.MetaKey='")
                .append(OUTLET_PHOTO_URI_META_KEY)
                .append("' LIMIT 1)localPhotoUri");
        sb.append(",(SELECT om.MetaValue FROM OutletMeta om WHERE om.")
                .append("OutletID=o._id")
                .append(" AND om.MetaKey='")
                .append(OUTLET_OFFLINE_META_KEY)
                .append("' LIMIT 1)localOutlet");
        sb.append(" FROM Outlets o");
        if (!SabianUtilities.IsStringEmpty(where))
            sb.append(" WHERE ").append(where);
        sb.append(" ORDER BY o.OutletID DESC");
        return sb.toString();
    }

    /**
     * Only OutletID is compared, so two different local records sharing an ID are equal; hashCode
     * uses the same value so the two stay consistent in hash-based collections.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SabianOutlet)) return false;

        SabianOutlet outlet = (SabianOutlet) obj;

        return getOutletID() == outlet.getOutletID();
    }

    @Override
    public int hashCode() {
        return Long.valueOf(getOutletID()).hashCode();
    }

    @Override
    public String toString() {
        return "SabianOutlet{ " +
                "lastModified=" + lastModifiedDate +
                ",OutletID=" + OutletID +
                ", AutoID=" + AutoID +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", contacts='" + contacts + '\'' +
                ", contactPerson='" + contactPerson + '\'' +
                ", UserID=" + UserID +
                ", createdBy=" + createdBy +
                ", RouteID=" + RouteID +
                ", todaysCheckInCount=" + todaysCheckInCount +
                ", localTodaysCheckInCount=" + localTodaysCheckInCount +
                ", todaysCheckOutCount=" + todaysCheckOutCount +
                ", localTodaysCheckOutCount=" + localTodaysCheckOutCount +
                ", todaysOrdersCount=" + todaysOrdersCount +
                ", localTodaysOrdersCount=" + localTodaysOrdersCount +
                ", todaysAuditCount=" + todaysAuditCount +
                ", localTodaysAuditsCount=" + localTodaysAuditsCount +
                ", CompanyID=" + CompanyID +
                ", createdOn='" + createdOn + '\'' +
                ", email='" + email + '\'' +
                ", isChecked='" + isChecked + '\'' +
                '}';
    }

    @Override
    public String getContactName() {
        return getName();
    }

    @Override
    public String getContactTelephone() {
        return getContacts();
    }

    @Override
    public String[] getContactTelephones() {
        // Returns zero, one or two numbers in the order built by getContactList.
        ArrayList<String> m = getContactList();
        return m.toArray(new String[m.size()]);
    }

    @Override
    public String getContactDescription() {
        // Falls back to "Location : Unknown" when no location name is set.
        return !SabianUtilities.IsStringEmpty(getLocationName()) ?
                getLocationName() : "Location : Unknown";
    }

    @Override
    public String getContactPhoto() {
        return getImage();
    }

    @Override
    public String getContactCoverPhoto() {
        return null;
    }

    @Override
    public String getContactMessageText() {
        return "Hello there " + getContactName();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        String json = toJson();
        try {
            return SabianUtilities.GetStandardGson().fromJson(json, SabianOutlet.class);
        } catch (Exception e) {
            e.printStackTrace();
            SabianUtilities.WriteLog("Could not get outlet copy " + e.getMessage());
        }
        return null;
    }

    @Override
    public String getMetaIDColumn() {
        return "OutletID";
    }

    @Override
    public String getMetaTable() {
        return "OutletMeta";
    }
}
