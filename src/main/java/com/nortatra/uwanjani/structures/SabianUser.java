/*
 * Represents a user stored as one row of the Users table keyed by UserID, with the company and
 * module list kept in that row as JSON strings through the shared Gson instance. Loading runs an
 * existence check, a raw query and then getDetails(Cursor), and saving builds ContentValues in
 * getInsertUpdateParams. Today's routes are read from the Routes table for the current weekday
 * name and cached in the routes array, which later route lookups reuse until refreshed. Module
 * names are also kept under the USER_FEATURES option, and reloading them reinitialises the action
 * and feature helpers. Photo helpers turn Base64 data or a stored URI string into an image or Uri.
 */
package com.nortatra.uwanjani.structures;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.broadcasters.ActionHelpers;
import com.nortatra.uwanjani.helpers.NortatraHelper;
import com.nortatra.uwanjani.helpers.NortatraOptions;
import com.nortatra.uwanjani.helpers.features.UserFeatureHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.joda.time.DateTime;

public class SabianUser extends SabianBase implements Cloneable {
    public long UserID;
    public String Token;
    @SerializedName("FirstName")
    public String firstname;
    @SerializedName("LastName")
    public String lastname;
    @SerializedName("company")
    public SabianCompany company;
    public String email;
    @SerializedName("Photo")
    public String photo;
    /**
     * The persisted form of photoUri. photoUri is transient, so Gson skips it, and getImageUri
     * rebuilds it from this string.
     */
    public String photoUriString;
    public transient Uri photoUri;
    @SerializedName("Phone")
    public String phone;
    @SerializedName("IDNumber")
    public String idnumber;
    @SerializedName("IsAdmin")
    public boolean isAdmin;
    @SerializedName("CompanyID")
    public long companyID;
    /**
     * Cache of today's routes. Null means not loaded yet, and an empty array means loaded with
     * none; several route methods treat these two cases differently.
     */
    public SabianRegion[] routes;
    /**
     * When set, getNames returns this instead of joining first and last name.
     */
    public String names;
    @SerializedName("PhotoUrl")
    public String photoUrl = "http://no-photo.example";
    public SabianRole role;
    public String[] modules;
    public static final String NO_PHOTO_URL = "http://no-photo.example";

    public SabianUser() {
        initElements();
    }

    /**
     * Loads the user straight from the database, so it throws code 102 when no row has this ID.
     */
    public SabianUser(long USER_ID) throws SabianException {
        this();
        UserID = USER_ID;
        getDetails();
    }

    /**
     * Clear a user and add the new one
     */
    public void clearAndCreate() {
        clearAndCreate(null);
    }

    /**
     * Deletes any row with this UserID before inserting, so the table ends with a single row for
     * the user even if one was there already. The db parameter lets callers reuse a handle, and
     * null opens a writable one.
     */
    public void clearAndCreate(SQLiteDatabase db) {
        initElements();
        if (db == null)
            db = sdb.getWritableDatabase();
        db.delete("Users", "UserID=?", new String[]{UserID + ""});
        insert(db);
    }

    /**
     * Insert a created user
     */
    public void insert() {
        insert(null);
    }

    /**
     * Stores the row id returned by insertOrThrow in DBID. A constraint failure throws
     * SQLException, which is not caught here.
     */
    public void insert(SQLiteDatabase db) {
        initElements();
        if (db == null)
            db = sdb.getWritableDatabase();
        DBID = db.insertOrThrow("Users", null, getInsertUpdateParams());
    }

    public boolean exists() {
        return exists(null);
    }

    public boolean exists(SQLiteDatabase db) {
        initElements();
        if (db == null)
            db = sdb.getWritableDatabase();

        return DatabaseUtils.queryNumEntries(db, "Users", "UserID=?", new String[]{UserID + ""}) > 0;
    }

    /**
     * checkForDuplicates true means overwrite here: an existing user is updated, and only with
     * false does an existing user throw code 102. A user not yet stored is inserted in either
     * case.
     */
    public void create(boolean checkForDuplicates) throws SabianException {
        initElements();
        try {
            SQLiteDatabase db = sdb.getWritableDatabase();
            if (!exists(db)) {
                insert(db);
            } else if (checkForDuplicates) {
                db.update("Users", getInsertUpdateParams(), "UserID=?", new String[]{UserID + ""});
            } else {
                throw new SabianException("User already exists", 102);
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
     * A null params writes every field, and a non-null one writes only its own columns. A missing
     * row throws code 102 instead of updating nothing.
     */
    public void update(ContentValues params) throws SabianException {
        initElements();
        SQLiteDatabase db = sdb.getWritableDatabase();
        try {
            final boolean exists = DatabaseUtils.queryNumEntries(db, "Users", "UserID=?", new String[]{UserID + ""}) > 0;
            if (exists) {
                db.update("Users", params == null ? getInsertUpdateParams() : params, "UserID=?", new String[]{UserID + ""});
            } else {
                throw new SabianException("User does not exist", 102);
            }

        } catch (SQLException e) {
            e.printStackTrace();
            throw new SabianException(e.getMessage(), 101);
        }
    }

    public void getDetails() throws SabianException {
        initElements();
        SQLiteDatabase db = sdb.getWritableDatabase();
        getDetails(db);
    }


    /**
     * A null db makes it open its own writable handle. It throws code 102 when no Users row
     * matches UserID.
     */
    public void getDetails(SQLiteDatabase db) throws SabianException {
        if (db == null) {
            initElements();
            db = sdb.getWritableDatabase();
        }
        if (!exists(db)) {
            throw new SabianException("User does not exist", 102);
        }
        String query = "select * from Users where UserID=?";
        Cursor c = db.rawQuery(query, new String[]{UserID + ""});
        try {
            c.moveToFirst();
            getDetails(c);
        } finally {
            c.close();
        }
    }

    /**
     * Column names differ from the JSON names, for example Firstname here against FirstName for
     * Gson. Modules and Company hold JSON and share one try, so a bad Modules value is only logged
     * and also skips reading Company. An empty PhotoUrl falls back to NO_PHOTO_URL.
     */
    private void getDetails(Cursor c) {
        UserID = c.getLong(c.getColumnIndex("UserID"));
        firstname = c.getString(c.getColumnIndex("Firstname"));
        lastname = c.getString(c.getColumnIndex("Lastname"));
        email = c.getString(c.getColumnIndex("Email"));
        photoUriString = c.getString(c.getColumnIndex("PhotoUri"));
        idnumber = c.getString(c.getColumnIndex("IDNumber"));
        companyID = c.getLong(c.getColumnIndex("CompanyID"));
        DBID = c.getLong(c.getColumnIndex("_id"));
        photoUrl = c.getString(c.getColumnIndex("PhotoUrl"));
        Token = c.getString(c.getColumnIndex("UserToken"));
        isAdmin = c.getInt(c.getColumnIndex("IsAdmin")) == 1;
        String module = c.getString(c.getColumnIndex("Modules"));
        try {
            if (!SabianUtilities.IsStringEmpty(module))
                modules = SabianUtilities.GetStandardGson().fromJson(module, String[].class);
            module = c.getString(c.getColumnIndex("Company"));
            if (!SabianUtilities.IsStringEmpty(module)) {
                company = SabianUtilities.GetStandardGson().fromJson(module, SabianCompany.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (SabianUtilities.IsStringEmpty(photoUrl))
            photoUrl = NO_PHOTO_URL;
    }

    /**
     * Also changes the field: an empty photoUrl is replaced with NO_PHOTO_URL before it is
     * written. Modules and Company are put only when non-null, so an update with either null
     * leaves that stored JSON as it was.
     */
    public ContentValues getInsertUpdateParams() {
        if (SabianUtilities.IsStringEmpty(photoUrl))
            photoUrl = NO_PHOTO_URL;
        ContentValues values = new ContentValues();
        values.put("UserID", UserID);
        values.put("Firstname", firstname);
        values.put("Lastname", lastname);
        values.put("Email", email);
        values.put("IDNumber", idnumber);
        values.put("CompanyID", companyID);
        values.put("PhotoUri", photoUriString);
        values.put("PhotoUrl", photoUrl);
        values.put("UserToken", Token);
        // Stored as 1 or 0 and read back by comparing with 1.
        values.put("IsAdmin", isAdmin ? 1 : 0);
        // Update modules
        if (modules != null) {
            values.put("Modules", SabianUtilities.GetStandardGson().toJson(modules));
        }
        if (company != null) {
            final String json = SabianUtilities.GetStandardGson().toJson(company);
            values.put("Company", json);
        }
        return values;
    }

    /**
     * When routes is not loaded, it counts this user's Routes rows for today's full weekday name
     * (Joda pattern EEEE) without filling the cache. Once loaded, it uses the cached length.
     */
    public boolean hasRoute() {
        if (routes == null) {
            SQLiteDatabase db = sdb.getWritableDatabase();
            return DatabaseUtils.queryNumEntries(db, "Routes", "UserID=? AND VisitDay=?", new String[]{UserID + "", DateTime.now().toString("EEEE")}) > 0;
        }
        return routes.length > 0;
    }

    /**
     * Looks only at the cache and never queries, so it is false before getRoutes has run.
     */
    public boolean hasCurrentRoute() {
        return routes != null && routes.length > 0;
    }

    public SabianRegion getRoute() {
        return getRoute(false);
    }

    /**
     * getRoutes fills the cache first, so hasRoute then checks its length. With no routes today it
     * returns null rather than reading index 0.
     */
    public SabianRegion getRoute(boolean onlyDefined) {
        SabianRegion[] route = getRoutes(onlyDefined);
        if (!hasRoute()) {
            return null;
        }
        return route[0];
    }

    /**
     * With refresh false, it returns the first cached route or null without touching the database.
     * With refresh true, it goes through getRoute(onlyDefined), which may query.
     */
    public SabianRegion getRoute(boolean onlyDefined, boolean refresh) {
        if (!refresh) {
            if (!hasCurrentRoute()) return null;
            return routes[0];
        } else
            return getRoute(onlyDefined);
    }

    /**
     * The argument order is refresh then onlyDefined, the reverse of getRoute(boolean, boolean).
     */
    public SabianRegion getCurrentRoute(boolean refresh, boolean onlyDefined) {
        if (refresh)
            return getRoute(onlyDefined, true);
        return getRoute(onlyDefined, false);
    }

    public SabianRegion getCurrentRoute() {
        return getCurrentRoute(false, false);
    }

    /**
     * onlyDefined true clears the cache and forces a reload from the database. The query adds a
     * localTodaysCheckOutCount column per route, counting this user's RegionCheckIns rows for that
     * route that were checked out on today's date. That column is passed along with the route
     * columns to SabianRegion.getDetails.
     */
    public SabianRegion[] getRoutes(boolean onlyDefined) {
        if (onlyDefined) {
            this.routes = null;
        }
        if (this.routes != null)
            return this.routes;
        SQLiteDatabase db = sdb.getWritableDatabase();
        ArrayList<SabianRegion> routeList = new ArrayList<>();

        String query = "SELECT pr.*, (SELECT COUNT(c.RegionID) FROM RegionCheckIns c WHERE c.RegionID IS NOT NULL AND c.RegionID=pr.RouteID AND c.UserID= " + UserID + " AND c.CheckOutTime IS NOT NULL AND date(c.CheckOutTime)=date())" +
                "localTodaysCheckOutCount FROM Routes pr WHERE pr.UserID=? AND pr.VisitDay=?";
        Cursor c = db.rawQuery(query, new String[]{UserID + "", DateTime.now().toString("EEEE")});

        while (c.moveToNext()) {
            SabianRegion route = new SabianRegion();
            route.getDetails(c);
            routeList.add(route);
        }
        c.close();
        // An empty result still yields a zero-length array, so the cache counts as loaded and the
        // next call does not query again.
        this.routes = routeList.toArray(new SabianRegion[routeList.size()]);
        return this.routes;
    }

    public void storeRoutes() throws SabianException {
        storeRoutes(null);
    }

    /**
     * Does nothing when routes is null. Otherwise it deletes every row in Routes, not only this
     * user's, then inserts each cached route stamped with this UserID. The closing getRoute reads
     * from the cache that is already set.
     */
    public void storeRoutes(SQLiteDatabase db) throws SabianException {
        if (routes == null) return;
        initElements();
        if (db == null) db = sdb.getWritableDatabase();
        //Clean the db of existing routes and recreate these
        db.delete("Routes", null, null);
        SabianUtilities.WriteLog("Total routes " + routes.length);
        if (routes != null && routes.length > 0) {
            for (SabianRegion route : routes) {
                SabianUtilities.WriteLog("Storing routes for user " + route.name + " " + route.RouteID);
                route.UserID = UserID;
                route.insert(db);
            }
            getRoute();
        }
    }

    public void clearRoutes() throws SabianException {
        clearRoutes(null);
    }

    /**
     * Removes only this user's rows and sets the cache to an empty array, so later lookups report
     * no route without querying. SQLException is wrapped without a code.
     */
    public void clearRoutes(SQLiteDatabase db) throws SabianException {
        initElements();
        if (db == null) db = sdb.getWritableDatabase();
        try {
            db.delete("Routes", "UserID=?", new String[]{UserID + ""});
            setRoutes(new SabianRegion[0]);
        } catch (SQLException e) {
            throw new SabianException(e.getMessage());
        }
    }

    public SabianUser setRoutes(SabianRegion[] routes) {
        this.routes = routes;
        return this;
    }

    public SabianUser setUserID(long userID) {
        UserID = userID;
        return this;
    }

    public SabianUser setFirstname(String firstname) {
        this.firstname = firstname;
        return this;
    }

    public SabianUser setLastname(String lastname) {
        this.lastname = lastname;
        return this;
    }

    /**
     * An empty photoUrl reads as NO_PHOTO_URL.
     */
    public String getPhotoUrl() {
        if (SabianUtilities.IsStringEmpty(photoUrl)) return NO_PHOTO_URL;
        return photoUrl;
    }

    /**
     * Identity is UserID alone, and hashCode uses the same long.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SabianUser that = (SabianUser) o;

        return UserID == that.UserID;

    }

    @Override
    public int hashCode() {
        return Long.valueOf(UserID).hashCode();
    }

    public String[] getModules(Context context) {
        return getModules(context, false, false);
    }


    /**
     * ignoreLocal clears the cached array so it is reread from the USER_FEATURES option. A cached
     * array is returned at once, before any reload step. A missing option or a JSON error returns
     * null. With reloadingModules, the feature helper is deinitialised before the read; after a
     * successful read this user becomes the current user, and the action and feature helpers are
     * initialised again.
     */
    public String[] getModules(Context context, boolean ignoreLocal, boolean reloadingModules) {
        if (ignoreLocal) {
            this.modules = null;
        }

        if (this.modules != null) {
            return this.modules;
        }
        if (reloadingModules) {
            UserFeatureHelper.deInit(context, false);
        }

        try {
            String modules = NortatraOptions.getOption("USER_FEATURES", null);

            if (SabianUtilities.IsStringEmpty(modules)) {
                return null;
            }
            this.modules = SabianUtilities.GetStandardGson().fromJson(modules, String[].class);

            if (reloadingModules) {
                NortatraHelper.setCurrentUser(this);
                //Reload action helpers
                ActionHelpers.init(true);
                //Force load user features
                UserFeatureHelper.init(context, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return this.modules;
    }

    public void storeModules(Context context) {
        storeModules(context, true);
    }

    /**
     * Writes modules as JSON to USER_FEATURES, or deletes the option when modules is null, so a
     * later getModules with ignoreLocal returns null. With refreshUserFeatures, the feature helper
     * is deinitialised before the write and the helpers are reinitialised after it.
     */
    public void storeModules(Context context, boolean refreshUserFeatures) {
        if (refreshUserFeatures) {
            UserFeatureHelper.deInit(context, false);
        }


        if (this.modules != null) {
            String modules = SabianUtilities.GetStandardGson().toJson(this.modules);
            SabianUtilities.WriteLog("The modular string being stored is " + modules);
            NortatraOptions.addOption("USER_FEATURES", modules, true);
            SabianUtilities.WriteLog("Refreshed modules for application nigga");
        } else {
            SabianUtilities.WriteLog("No modular data found nigga");
            NortatraOptions.deleteOption("USER_FEATURES");
        }

        if (refreshUserFeatures) {
            //Reload action helpers
            ActionHelpers.init(true);
            //Force load user features
            UserFeatureHelper.init(context, true);
        }
    }

    /**
     * Makes an exact, case-sensitive match against the in-memory list only. Nothing is loaded and
     * context is not read, so it is false until modules are set.
     */
    public boolean hasModule(Context context, String FEATURE) {
        if (modules == null) return false;
        if (modules.length == 0) return false;
        for (String module : modules) {
            if (!SabianUtilities.IsStringEmpty(module)) {
                if (module.equals(FEATURE)) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getPhone() {
        return phone;
    }

    public String getNames() {
        if (!SabianUtilities.IsStringEmpty(names)) return names;
        return firstname + " " + lastname;
    }


    /**
     * photo holds Base64 image bytes; decodeByteArray returns null when the bytes are not an
     * image.
     */
    public Bitmap getImageFromData() {
        byte[] data = Base64.decode(photo, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Returns the cached photoUri if present. Otherwise it decodes photo, adds it to the
     * MediaStore images titled with firstname followed by UserID, and caches the returned Uri. Any
     * failure is logged, and the result then stays null.
     */
    public Uri getImageUriAndStore(Context c) {
        if (photoUri != null) {
            return photoUri;
        }
        try {
            Bitmap b = getImageFromData();

            b.compress(Bitmap.CompressFormat.JPEG, 10, new ByteArrayOutputStream());
            String uri = MediaStore.Images.Media.insertImage(c.getContentResolver(), b, firstname + UserID, null);
            photoUri = Uri.parse(uri);
        } catch (Exception e) {
            Log.e("Uwanj_Loader", "Could not load image " + e.getMessage());
        }
        return photoUri;
    }

    /**
     * Rebuilds the transient photoUri from photoUriString when needed, and returns null if both
     * are empty.
     */
    public Uri getImageUri() {
        if (photoUri != null) {
            return photoUri;
        }
        if (!SabianUtilities.IsStringEmpty(photoUriString))
            photoUri = Uri.parse(photoUriString);
        return photoUri;
    }

    /**
     * Queries the content resolver for the photo's row and returns its _data column, the file path
     * MediaStore records for it.
     */
    public String getUserImagePath(Context c) {
        getImageUri();
        Cursor cursor = c.getContentResolver().query(photoUri, null, null, null, null);
        try {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex("_data"));
        } finally {
            cursor.close();
        }
    }

    /**
     * Copies fields into a new instance instead of calling super.clone. References such as routes,
     * modules and role are shared, not copied.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        SabianUser user = new SabianUser();
        user.role = role;
        user.UserID = UserID;
        user.photo = photo;
        user.names = names;
        user.Token = Token;
        user.photoUri = photoUri;
        user.photoUrl = photoUrl;
        user.idnumber = idnumber;
        user.firstname = firstname;
        user.lastname = lastname;
        user.email = email;
        user.companyID = companyID;
        user.photoUriString = photoUriString;
        user.routes = routes;
        user.isAdmin = isAdmin;
        user.modules = modules;
        user.phone = phone;
        return user;
    }

    /**
     * Copies identity, company, names, routes, the admin flag and contact fields. First and last
     * name, photo fields, token and modules are left at their defaults.
     */
    public SabianUser shallowClone() {
        SabianUser user = new SabianUser();
        user.UserID = UserID;
        user.companyID = companyID;
        user.company = company;
        user.names = names;
        user.routes = routes;
        user.isAdmin = isAdmin;
        user.email = email;
        user.phone = phone;
        return user;
    }

    /**
     * Names the table and key column that hold meta data for users.
     */
    @Override
    public String getMetaTable() {
        return "UserMeta";
    }

    @Override
    public String getMetaIDColumn() {
        return "UserID";
    }
}
