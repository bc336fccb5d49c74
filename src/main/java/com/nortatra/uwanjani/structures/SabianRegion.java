/*
 * Holds a region that is either a circle (center latitude and longitude plus a radius) or a
 * polygon of boundary points. It is stored as a row of the local SQLite Routes table keyed by
 * RouteID and read back through getDetails. Whenever boundaryCoordinates holds at least one point,
 * the polygon takes over, and center, radius and containment are all derived from the points
 * instead of the stored latitude, longitude and radius. Active verification in isUserBound reads
 * the device location and tests it against the polygon or, if there is none, the circle with a
 * small margin. Check-out state combines the server flag with a count of today's closed
 * RegionCheckIns rows, which SabianRegionAttendance writes.
 */
package com.nortatra.uwanjani.structures;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.helpers.NortatraLocationHelper;

import java.util.ArrayList;
import java.util.List;

public class SabianRegion extends SabianBase {

    /**
     * getDetails(Cursor) fills both ID and RouteID from the RouteID column. RouteID is the key
     * that every query, equals and hashCode use.
     */
    public long ID, RouteID, UserID;
    /**
     * Holds the raw JSON of the boundary points as stored in the BoundaryCoordinates column.
     * getInsertUpdateParams refreshes it from boundaryCoordinates when that array is non-null;
     * otherwise the last loaded string is written back unchanged.
     */
    public String boundaryPointsString;
    /**
     * A null or empty array makes the region a circle, and one or more points switch every
     * geometric method to polygon mode.
     */
    @SerializedName("BoundaryPoints")
    public GeoFenceBoundaries[] boundaryCoordinates;
    @SerializedName("VisitDay")
    public String visitDay;
    @SerializedName("UserIsBound")
    public boolean userIsBound;
    @SerializedName("UserDistance")
    public float userDistance;
    @SerializedName("Status")
    public int status;
    @SerializedName("RadiusCover")
    public float radiusCover;
    @SerializedName("Longitude")
    public float longitudeData;
    @SerializedName("Latitude")
    public float latitudeData;
    @SerializedName("Name")
    public String name;
    @SerializedName("parent")
    public SabianRegion parent;
    @SerializedName("GeoFenceData")
    public GeoFenceInfo geoFenceInfo = new GeoFenceInfo();
    public static final int GLOBAL_ROUTE_ACCESS_ID = 0;
    private double areaCover = 0;
    /**
     * SabianRegionAttendance records the ID of the last region checked out under this options key.
     */
    public static final String LAST_CHECKED_OUT_REGION_META_KEY = "lastRegionCheckOutID";

    public double geoFenceMarginError = 0.1; // FOR + AND - e.g. 8 = 7.9, 8.1

    @SerializedName("UserIsCheckedOut")
    public boolean userIsCheckedOutToday = false;
    /**
     * Only getDetails sets this, from the count of today's closed RegionCheckIns rows for this
     * user, and it is never written to the Routes table.
     */
    public boolean userIsCheckedOutTodayLocally = false;

    /**
     * Caches the result of getDistributors; because the field is transient, Gson skips it.
     */
    private transient ArrayList<SabianDistributor> distributors;

    public GeoFenceBoundaries[] getBoundaryCoordinates() {
        return boundaryCoordinates;
    }

    /**
     * A region is in polygon mode only when the boundary array is non-null and has at least one
     * point.
     */
    public boolean isLoadFromBoundary() {
        return this.boundaryCoordinates == null ? false : boundaryCoordinates.length > 0;
    }

    public SabianRegion() {
        initElements();
    }

    public void insert() {
        insert(null);
    }

    /**
     * Stores the new row ID in DBID. Passing a database in lets clearAndCreate run the delete and
     * the insert on one handle. Unlike create, this lets SQLException from insertOrThrow reach the
     * caller.
     */
    public void insert(SQLiteDatabase WriteSDB) {
        initElements();
        if (WriteSDB == null) {
            WriteSDB = this.sdb.getWritableDatabase();
        }
        DBID = WriteSDB.insertOrThrow("Routes", null, getInsertUpdateParams());
    }

    /**
     * With checkExisting false it inserts without looking. With it true, an existing row for this
     * RouteID is updated when allowUpdate is set, or rejected with code 102. SQL errors surface as
     * code 101, and DBID is not set here.
     */
    public void create(boolean checkExisting, boolean allowUpdate) throws SabianException {
        initElements();
        try {
            SQLiteDatabase wDB = this.sdb.getWritableDatabase();
            if (!checkExisting) {
                wDB.insertOrThrow("Routes", null, getInsertUpdateParams());
            } else {
                if (DatabaseUtils.queryNumEntries(wDB, "Routes", "RouteID=?", new String[]{this.RouteID + ""}) > 0) {
                    if (!allowUpdate) {
                        throw new SabianException("Route already exists", 102);
                    }
                    wDB.update("Routes", getInsertUpdateParams(), "RouteID=?", new String[]{this.RouteID + ""});
                } else {
                    wDB.insertOrThrow("Routes", null, getInsertUpdateParams());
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
     * A null params writes every column from getInsertUpdateParams. A non-null one updates only
     * its own columns, as SabianRegionAttendance does with IsCheckedOut alone. A missing RouteID
     * row gives code 102.
     */
    public void update(ContentValues params) throws SabianException {
        SQLiteDatabase wDB = this.sdb.getWritableDatabase();
        try {
            if (DatabaseUtils.queryNumEntries(wDB, "Routes", "RouteID=?", new String[]{this.RouteID + ""}) <= 0) {
                throw new SabianException("Route does not exist", 102);
            }
            wDB.update("Routes", params == null ? getInsertUpdateParams() : params, "RouteID=?", new String[]{this.RouteID + ""});
        } catch (SQLException e) {
            e.printStackTrace();
            throw new SabianException(e.getMessage(), 101);
        }

    }

    /**
     * Loads this region by RouteID, or fails with code 102 if it is absent. The subquery counts
     * this user's RegionCheckIns rows for the region whose CheckOutTime falls on SQLite's current
     * date (date() with no argument is today's UTC date). getDetails(Cursor) turns that count into
     * userIsCheckedOutTodayLocally.
     */
    public void getDetails() throws SabianException {
        SQLiteDatabase wDB = this.sdb.getWritableDatabase();
        if (DatabaseUtils.queryNumEntries(wDB, "Routes", "RouteID=?", new String[]{this.RouteID + ""}) <= 0) {
            throw new SabianException("Route does not exist", 102);
        }
        Cursor c = wDB.rawQuery("SELECT pr.*," +
                "(SELECT COUNT(c.RegionID) FROM RegionCheckIns c WHERE c.RegionID=pr.RouteID AND " +
                "c.RegionID IS NOT NULL AND c.UserID=" + this.UserID + " AND c.CheckOutTime IS NOT NULL AND date(c.CheckOutTime)=date())localTodaysCheckOutCount " +
                "FROM Routes pr WHERE RouteID=?", new String[]{this.RouteID + ""});
        c.moveToFirst();

        getDetails(c);
        c.close();
    }

    public void clearAndCreate() {
        this.clearAndCreate(null);
    }

    /**
     * Replaces the row for this RouteID by deleting and then inserting. The two steps share no
     * transaction, so an insert that throws leaves the row removed.
     */
    public void clearAndCreate(SQLiteDatabase WriteSDB) {
        this.delete(WriteSDB);
        this.insert(WriteSDB);
    }

    public void delete() {
        this.delete(null);
    }

    public void delete(SQLiteDatabase WriteSDB) {
        initElements();
        if (WriteSDB == null) {
            WriteSDB = this.sdb.getWritableDatabase();
        }
        WriteSDB.delete("Routes", "RouteID = ?", new String[]{"" + this.RouteID});
    }

    /**
     * Expects a cursor positioned on a Routes row that also carries the localTodaysCheckOutCount
     * column, as getDetails() builds it.
     */
    public void getDetails(Cursor c) {
        DBID = c.getInt(c.getColumnIndex("_id"));
        ID = RouteID = c.getInt(c.getColumnIndex("RouteID"));
        name = c.getString(c.getColumnIndex("RouteName"));
        UserID = c.getInt(c.getColumnIndex("UserID"));
        userIsCheckedOutToday = c.getInt(c.getColumnIndex("IsCheckedOut")) == 1;
        userIsCheckedOutTodayLocally = c.getInt(c.getColumnIndex("localTodaysCheckOutCount")) > 0;
        setLatitudeData(c.getFloat(c.getColumnIndex("Latitude")));
        setLongitudeData(c.getFloat(c.getColumnIndex("Longitude")));
        setRadiusCover(c.getFloat(c.getColumnIndex("RadiusCover")));
        this.boundaryPointsString = c.getString(c.getColumnIndex("BoundaryCoordinates"));
        // If parsing the boundary JSON throws, the array is left null and the region falls back to
        // circle mode.
        try {
            this.boundaryCoordinates = SabianUtilities.GetStandardGson().fromJson(this.boundaryPointsString, GeoFenceBoundaries[].class);
        } catch (Exception ex) {
            this.boundaryCoordinates = null;
            SabianUtilities.WriteLog("Could not load boundary coordinates " + ex.getMessage());
        }

    }

    public double getUserDistanceFrom(double Latitude, double Longitude) {
        // Gives the distance from the given point to the region center, which for a polygon is the
        // center of its bounding box. The units are whatever SabianUtilities.getDistanceBetween
        // returns.
        return Double.valueOf(SabianUtilities.getDistanceBetween(Latitude, Longitude, getLatitude(), getLongitude()));
    }

    public ContentValues getInsertUpdateParams() {
        ContentValues values = new ContentValues();
        values.put("UserID", this.UserID);
        values.put("RouteID", this.RouteID);
        values.put("RouteName", this.name);
        values.put("Latitude", this.latitudeData);
        values.put("Longitude", this.longitudeData);
        values.put("RadiusCover", this.radiusCover);
        values.put("VisitDay", this.visitDay);
        // The boolean is stored as 1 or 0, and getDetails reads it back by comparing the integer
        // to 1.
        values.put("IsCheckedOut", this.userIsCheckedOutToday);
        if (boundaryCoordinates != null) {
            this.boundaryPointsString = SabianUtilities.GetStandardGson().toJson(boundaryCoordinates);
        }

        values.put("BoundaryCoordinates", this.boundaryPointsString);

        return values;
    }

    public SabianRegion setRouteID(long routeID) {
        RouteID = routeID;
        return this;
    }

    public SabianRegion setName(String name) {
        this.name = name;
        return this;
    }

    public SabianRegion setStatus(int status) {
        this.status = status;
        return this;
    }

    public SabianRegion setUserID(int UserID) {
        this.UserID = UserID;
        return this;
    }

    public SabianRegion setRadiusCover(float radiusCover) {
        this.radiusCover = radiusCover;
        return this;
    }

    public SabianRegion setLongitudeData(float longitudeData) {
        this.longitudeData = longitudeData;
        return this;
    }

    public SabianRegion setLatitudeData(float latitudeData) {
        this.latitudeData = latitudeData;
        return this;
    }

    public SabianRegion setID(long ID) {
        this.ID = ID;
        return this;
    }

    /**
     * Two regions are equal when their RouteIDs match, whatever their other fields hold; hashCode
     * agrees because it hashes RouteID alone.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SabianRegion that = (SabianRegion) o;

        return RouteID == that.RouteID;

    }

    /**
     * In polygon mode the radius is the side of a square of the same area.
     * SphericalUtil.computeArea gives square metres and its square root gives metres, so an area
     * of 250000 yields 500. Otherwise the stored radiusCover is returned.
     */
    public float getRadiusCover() {
        if (isLoadFromBoundary()) {
            return (float) Math.sqrt((float) SphericalUtil.computeArea(getBoundaryPaths()));
        }
        return radiusCover;
    }

    /**
     * Dividing by 1000 turns metres into kilometres, so 500 becomes 0.5.
     */
    public float getRadiusCover(boolean inKm) {
        float raidus = getRadiusCover();
        if (inKm) {
            return raidus / 1000;
        } else {
            return raidus;
        }
    }

    /**
     * One polygon vertex, named lat and lng in JSON.
     */
    public static class GeoFenceBoundaries {
        @SerializedName("lng")
        public float longitude;
        @SerializedName("lat")
        public float latitude;

        public GeoFenceBoundaries(float latitude, float longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public GeoFenceBoundaries() {

        }
    }

    /**
     * Compares the distance to the center with getRadiusCover(true), first storing both values and
     * their difference in geoFenceInfo. Outside the radius a point still counts within
     * geoFenceMarginError: with radius 8, distance 8.05 gives 8 > 7.95 (bound), while distance 8.2
     * gives 8 > 8.1 (not bound). Inside, the test is strict, so a distance exactly equal to the
     * radius is not bound.
     */
    private boolean isBoundInCircle(double geoLat, double geoLng) {
        double distance = getUserDistanceFrom(geoLat, geoLng);
        boolean isBounded = true;

        double currentRadius = getRadiusCover(true);

        //Update the geofence info
        this.setGeoFenceInfo(new GeoFenceInfo()
                .setUserDistance((float) distance)
                .setRadius((float) currentRadius)
                .setDifference((float) (currentRadius - distance)));
        if (distance > currentRadius) {
            isBounded = currentRadius > (distance - geoFenceMarginError);
        } else {
            isBounded = currentRadius > distance;
        }
        return isBounded;
    }

    private boolean isBoundInBoundary(double geoLat, double geoLng) {
        List<LatLng> boundPaths = getBoundaryPaths();
        LatLng geoLatLng = new LatLng(geoLat, geoLng);
        // The true geodesic flag makes PolyUtil treat polygon edges as great-circle segments.
        return PolyUtil.containsLocation(geoLatLng, boundPaths, true);
    }

    public double getLongitude() {
        return isLoadFromBoundary() ? getCenterInBoundary().longitude : longitudeData;
    }

    public double getLatitude() {
        return isLoadFromBoundary() ? getCenterInBoundary().latitude : latitudeData;
    }

    /**
     * The user counts as checked out if either the server flag or the local RegionCheckIns count
     * from getDetails says so.
     */
    public boolean isUserCheckedOutToday() {
        return this.userIsCheckedOutToday ? true : userIsCheckedOutTodayLocally ? true : false;
    }

    public boolean isUserBound() {
        return this.userIsBound;
    }

    /**
     * Without active verification this returns the userIsBound value received in JSON. With it,
     * the current location from NortatraLocationHelper is tested against the polygon when one
     * exists, else against the circle. The result is returned but never stored in userIsBound.
     */
    public boolean isUserBound(Context context, boolean activelyVerify) {

        if (!activelyVerify) {
            return isUserBound();
        }

        Double geoLat = NortatraLocationHelper.getLatitude(context);
        Double geoLng = NortatraLocationHelper.getLongitude(context);

        if (isLoadFromBoundary()) {
            SabianUtilities.WriteLog("Using polygon to validate bounds");
            return isBoundInBoundary(geoLat, geoLng);
        } else {
            SabianUtilities.WriteLog("Using circle to validate bounds");
            return isBoundInCircle(geoLat, geoLng);
        }
    }

    /**
     * Returns the center of the points' bounding box, not their centroid. It needs a non-null,
     * non-empty boundaryCoordinates, which is why getLatitude and getLongitude call it only in
     * polygon mode.
     */
    public GeoFenceBoundaries getCenterInBoundary() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < boundaryCoordinates.length; i++) {
            GeoFenceBoundaries geoBoundary = boundaryCoordinates[i];
            LatLng latLng = new LatLng(geoBoundary.latitude, geoBoundary.longitude);
            builder.include(latLng);
        }
        LatLngBounds bounds = builder.build();
        LatLng center = bounds.getCenter();

        return new GeoFenceBoundaries((float) center.latitude, (float) center.longitude);
    }

    public SabianRegion setGeoFenceInfo(GeoFenceInfo geoFenceInfo) {
        this.geoFenceInfo = geoFenceInfo;
        return this;
    }

    /**
     * Recomputes the same snapshot that isBoundInCircle records and replaces geoFenceInfo with it;
     * Radius has already been divided by 1000.
     */
    public GeoFenceInfo getGeoFenceInfo(double geoLat, double geoLng) {
        double distance = getUserDistanceFrom(geoLat, geoLng);
        double currentRadius = getRadiusCover(true);
        geoFenceInfo = new GeoFenceInfo()
                .setUserDistance((float) distance)
                .setRadius((float) currentRadius)
                .setDifference((float) (currentRadius - distance));
        return geoFenceInfo;
    }

    /**
     * Returns an empty list when there are no boundary points, so computeArea and containsLocation
     * receive a list rather than null.
     */
    private List<LatLng> getBoundaryPaths() {
        ArrayList<LatLng> boundPaths = new ArrayList<>();
        if (this.boundaryCoordinates == null) {
            return new ArrayList<>();
        }

        for (GeoFenceBoundaries geoBound : this.boundaryCoordinates) {
            boundPaths.add(new LatLng(geoBound.latitude, geoBound.longitude));
        }
        return boundPaths;
    }

    /**
     * Snapshot of one bound check, where Difference = Radius - UserDistance is positive when the
     * point lies inside the circle.
     */
    public static class GeoFenceInfo {
        public float Radius;
        public float UserDistance;
        public float Difference;
        public float MarginError;

        public GeoFenceInfo setRadius(float radius) {
            Radius = radius;
            return this;
        }

        public GeoFenceInfo setUserDistance(float userDistance) {
            UserDistance = userDistance;
            return this;
        }

        public GeoFenceInfo setDifference(float difference) {
            Difference = difference;
            return this;
        }

        public GeoFenceInfo setMarginError(float marginError) {
            MarginError = marginError;
            return this;
        }

        /**
         * Divides Radius by 1000 when inKm is set; callers in this class store Radius already
         * divided once by getRadiusCover(true).
         */
        public float getRadiusCover(boolean inKm) {
            if (inKm) {
                return Radius / 1000;
            } else {
                return Radius;
            }
        }

        @Override
        public String toString() {
            return "GeoFenceInfo{" +
                    "Radius=" + Radius +
                    ", UserDistance=" + UserDistance +
                    ", Difference=" + Difference +
                    ", MarginError=" + MarginError +
                    '}';
        }
    }

    /**
     * Formats a distance in metres below 1000 and in kilometres from 1000 up, so 1500 gives '1.5
     * Kilometers' and 999 gives '999.0 Meters'.
     */
    public static class DistanceDescription {
        String description, measurement;
        double distance;
        double measuredDistance;

        public DistanceDescription(double distance) {
            this.distance = distance;
            buildDescription();
        }

        public DistanceDescription(float distance) {
            this.distance = distance;
            buildDescription();
        }

        private void buildDescription() {
            this.measurement = "Meters";
            this.measuredDistance = 0;
            if (distance >= 1000) {
                this.measuredDistance = distance / 1000;
                this.measurement = "Kilometers";
            } else {
                this.measuredDistance = distance;
                this.measurement = "Meters";
            }

            description = measuredDistance + " " + measurement;
        }

        public String getDescription() {
            return description;
        }

        public String getMeasurement() {
            return measurement;
        }

        /**
         * Returns the converted value that matches getMeasurement, such as 1.5 for 1500, not the
         * raw distance.
         */
        public double getDistance() {
            return measuredDistance;
        }
    }

    public double getAreaCover(boolean inSquareMetres) {
        return inSquareMetres ? areaCover : Math.sqrt(areaCover);
    }

    public double getAreaCover() {
        return getAreaCover(false);
    }

    /**
     * Reads the Distributors rows whose RegionID equals this RouteID once and caches the list,
     * returning the same list until refresh is true. An empty result is cached as an empty list
     * and is not queried again.
     */
    public ArrayList<SabianDistributor> getDistributors(boolean refresh) {
        if (refresh) {
            this.distributors = null;
        }
        if (this.distributors != null) {
            return this.distributors;
        }
        SQLiteDatabase sdb = this.sdb.getWritableDatabase();
        this.distributors = new ArrayList<>();
        Cursor c = sdb.rawQuery("SELECT * FROM Distributors WHERE RegionID=?", new String[]{this.RouteID + ""});

        while (c.moveToNext()) {
            SabianDistributor dist = new SabianDistributor(c);
            this.distributors.add(dist);
        }
        c.close();
        return this.distributors;
    }

    @Override
    public int hashCode() {
        // Casting the long keeps only its low 32 bits, so distinct RouteIDs may share a hash,
        // while equal RouteIDs always hash alike.
        return (int) (RouteID);
    }

    /**
     * Shows both the stored latitude and longitude and the effective center, which differ in
     * polygon mode.
     */
    @Override
    public String toString() {
        return "SabianRegion{" +
                "RouteID=" + RouteID +
                ", name='" + name + '\'' +
                ", radiusCover=" + radiusCover +
                ", longitudeData=" + longitudeData +
                ", latitudeData=" + latitudeData +
                ", latitude=" + getLatitude() +
                ", longitude=" + getLongitude() +
                '}';
    }
}
