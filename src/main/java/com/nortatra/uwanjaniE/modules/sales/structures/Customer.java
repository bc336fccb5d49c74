/*
 * Represents a sales customer built on the outlet base class, adding address, category, warehouse,
 * order and sales counts, stock, inventory and attendance records. getInsertUpdateParams and
 * getDetails map it to and from database rows, and getDefaultQuery builds the outlet query whose
 * computed columns getDetails reads. Attendance checks rebuild a sorted list from the attendances
 * array each time, and addAttendance writes the list back to that array, so the array holds the
 * lasting state.
 */
package com.nortatra.uwanjaniE.modules.sales.structures;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.common.collect.Collections2;
import com.google.gson.annotations.SerializedName;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.structures.SabianAttendance;
import com.nortatra.uwanjani.structures.SabianOutlet;
import com.nortatra.uwanjaniE.structures.ProductStock;
import com.nortatra.uwanjaniE.structures.WareHouse;
import com.nortatra.uwanjaniE.structures.inventory.ProductInventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Customer extends SabianOutlet {

    @SerializedName("Address")
    public String address;

    @SerializedName("OutletTypeCategory")
    public CustomerTypeCategory typeCategory;

    @SerializedName("OutletTypeCategoryID")
    public long typeCategoryID;

    @SerializedName("warehouse")
    public WareHouse wareHouse;

    /**
     * Stays at -1 unless the payload or a cursor supplies a count.
     */
    @SerializedName("TodaysSalesCount")
    public int todaysSalesCount = -1;

    /**
     * getDetails fills this from the localTodaysSalesCount column, which getDefaultQuery counts
     * from local Sales rows dated today.
     */
    public int localTodaysSalesCount = -1;

    @SerializedName("PendingOrdersCount")
    public int pendingOrdersCount;

    public ArrayList<ProductInventory> inventories;

    @SerializedName("currentStock")
    public ProductStock[] currentStock;

    @SerializedName("attendances")
    public SabianAttendance[] attendances;

    /**
     * Working copy rebuilt from the attendances array on every attendance check, so edits made
     * only to this list are lost on the next check.
     */
    public ArrayList<SabianAttendance> attendanceList = new ArrayList<>();

    /**
     * This field and the listener below are transient, so Gson skips them and a clone comes back
     * without them.
     */
    private transient boolean displayRegion = false;

    public transient OnCustomerSelectListener onCustomerSelectListener;

    public Customer() {
        super();
    }

    public Customer(long outletID) {
        this();

        this.OutletID = outletID;
    }

    /**
     * Only onCustomerSelect must be implemented; the other three callbacks default to doing
     * nothing.
     */
    public interface OnCustomerSelectListener {
        /**
         * Callback for a particular {@link Customer} instance indicating successful selection of the
         * outlet
         *
         * @param customer Customer instance
         * @param position Adapter position
         */
        void onCustomerSelect(Customer customer, int position);

        default void onCustomerContactClick(Customer customer, int position) {
            //To be overridden in implemented classes
        }

        default void onCustomerLongSelect(Customer customer, int position) {

        }

        default void onCustomerEditClick(Customer customer, int position) {
            //To be overridden in implemented classes
        }
    }

    @Override
    public ContentValues getInsertUpdateParams() {
        ContentValues cv = super.getInsertUpdateParams();

        // With a category object, both its ID and name are written; otherwise only typeCategoryID
        // is written and no name column is set.
        if (typeCategory != null) {
            cv.put("CategoryTypeID", typeCategory.ID);
            cv.put("CategoryTypeName", typeCategory.Name);
        } else
            cv.put("CategoryTypeID", typeCategoryID);

        // Warehouse columns are written only when a warehouse is set.
        if (wareHouse != null) {
            cv.put("WareHouseID", wareHouse.ID);
            cv.put("WareHouseName", wareHouse.name);
        }

        cv.put("Address", address);
        cv.put("EmailAddress", email);
        cv.put("TodaysSalesCount", todaysSalesCount);
        // Stored inverted: a local customer is written as IsOnline 0, which getDetails turns back
        // into isLocal true.
        cv.put("IsOnline", !isLocal ? 1 : 0);

        return cv;
    }

    @Override
    public void getDetails(Cursor cursor) {

        super.getDetails(cursor);

        // Any exception, such as a missing column, stops the reads at that point and is logged, so
        // fields read before it keep their new values and the rest keep their old ones.
        try {
            long typeID = cursor.getLong(cursor.getColumnIndex("CategoryTypeID"));
            String typeName = cursor.getString(cursor.getColumnIndex("CategoryTypeName"));

            // A category and a warehouse object are always built here, even when the stored IDs
            // and names are empty; the category ID is narrowed to int.
            typeCategory = new CustomerTypeCategory((int) typeID, typeName);

            wareHouse = new WareHouse();

            wareHouse.ID = cursor.getLong(cursor.getColumnIndex("WareHouseID"));
            wareHouse.name = cursor.getString(cursor.getColumnIndex("WareHouseName"));

            address = cursor.getString(cursor.getColumnIndex("Address"));
            email = cursor.getString(cursor.getColumnIndex("EmailAddress"));

            todaysSalesCount = cursor.getInt(cursor.getColumnIndex("TodaysSalesCount"));
            localTodaysSalesCount = cursor.getInt(cursor.getColumnIndex("localTodaysSalesCount"));
            pendingOrdersCount = cursor.getInt(cursor.getColumnIndex("pendingOrdersCount"));

            isLocal = cursor.getInt(cursor.getColumnIndex("IsOnline")) == 0;
        } catch (Exception e) {
            SabianUtilities.WriteLog("Something happened. DB didn't upgrade to Callisto V4?");

            e.printStackTrace();
        }
    }

    public boolean isDisplayRegion() {
        return displayRegion;
    }

    public Customer setDisplayRegion(boolean displayRegion) {
        this.displayRegion = displayRegion;

        return this;
    }

    /**
     * Passing null clears the category object but keeps the previous typeCategoryID, which
     * getInsertUpdateParams still writes.
     */
    public Customer setTypeCategory(CustomerTypeCategory category) {
        this.typeCategory = category;
        if (category != null)
            this.typeCategoryID = category.getID();

        return this;
    }

    public Customer setInventories(ArrayList<ProductInventory> inventories) {
        this.inventories = inventories;

        return this;
    }

    public Customer addInventory(ProductInventory inventory) {
        if (this.inventories == null)
            this.inventories = new ArrayList<>();

        this.inventories.add(inventory);

        return this;
    }

    public Customer clearInventories() {
        this.inventories = new ArrayList<>();

        return this;
    }

    /**
     * Stores the result of shallowClone instead of the argument; null clears the warehouse.
     */
    public Customer setWareHouse(WareHouse warehouse) {
        if (warehouse != null)
            this.wareHouse = warehouse.shallowClone();
        else
            this.wareHouse = warehouse;

        return this;
    }

    public boolean hasPendingOrders() {
        return this.pendingOrdersCount > 0;
    }

    /**
     * Uses the base check-in test when the attendances array is null or empty; otherwise it takes
     * only today's records and reports whether the first is a check-in, returning false when none
     * is from today.
     */
    public boolean lastAttendanceWasCheckIn() {
        ArrayList<SabianAttendance> attendances;

        if (this.attendances == null) {
            return super.hasCheckInDoneToday();
        }

        if (this.attendances.length <= 0)
            return super.hasCheckInDoneToday();

        initAttendanceList();

        attendances = getTodaysAttendances();

        if (attendances != null && attendances.size() > 0) {
            return attendances.get(0).isCheckIn;
        }

        return false;
    }

    /**
     * Check-out counterpart of lastAttendanceWasCheckIn, with the same fallback and the same false
     * result when no record is from today.
     */
    public boolean lastAttendanceWasCheckOut() {
        ArrayList<SabianAttendance> attendances;

        if (this.attendances == null) {
            return super.hasCheckOutDoneToday();
        }

        if (this.attendances.length <= 0)
            return super.hasCheckOutDoneToday();

        initAttendanceList();

        attendances = getTodaysAttendances();

        if (attendances != null && attendances.size() > 0) {
            return attendances.get(0).isCheckOut;
        }

        return false;
    }

    /**
     * Keeps the entries for which isTodays holds and sorts them by reversed compareTo, so index 0
     * is the entry that compareTo ranks highest.
     */
    protected ArrayList<SabianAttendance> getTodaysAttendances() {
        ArrayList<SabianAttendance> attendances;

        initAttendanceList();

        Collection<SabianAttendance> results = Collections2.filter(attendanceList, SabianAttendance::isTodays);

        if (results != null) {
            attendances = new ArrayList<>(results);
            Collections.sort(attendances, (sabian1, sabian2) -> sabian2.compareTo(sabian1));
            return attendances;
        }

        return null;
    }

    /**
     * Arrays.asList is backed by the array, so this sort also reorders the attendances field
     * itself, in reversed compareByID order.
     */
    private void initAttendanceList() {
        attendanceList = new ArrayList<>();

        if (this.attendances == null)
            this.attendances = new SabianAttendance[0];

        List<SabianAttendance> attendances = Arrays.asList(this.attendances);
        Collections.sort(attendances, (sabian1, sabian2) -> sabian2.compareByID(sabian1));

        attendanceList.addAll(attendances);
    }

    /**
     * Add an attendance to the list of ongoing attendances
     *
     * @param attendance   {@link SabianAttendance} instance
     * @param isNewSession Whether this attendance should be given a new ID following the latest attendance
     */
    public void addAttendance(SabianAttendance attendance, boolean isNewSession) {
        initAttendanceList();

        // A new session takes the head entry's ID plus one, e.g. a head ID of 7 gives 8, or 1 when
        // there are no attendances.
        if (isNewSession)
            attendance.ID = attendanceList != null && attendanceList.size() > 0 ? attendanceList.get(0).ID + 1 : 1;

        //Only add if it wasn't previously added
        if (!attendanceList.contains(attendance)) {
            // New entries go to the front; an entry already present by equals is not added again,
            // though its ID may already have been changed above.
            attendanceList.add(0, attendance);
        }

        // Writes the list back to the array, which later checks and serialization read.
        attendances = attendanceList.toArray(new SabianAttendance[attendanceList.size()]);

        SabianUtilities.WriteLog("Attendance has been added with ID " + attendance.ID + " and date " + attendance.getAttendanceTime().toString());
    }

    public void addAttendance(SabianAttendance attendance) {
        addAttendance(attendance, true);
    }

    @Override
    public Customer setName(String name) {
        super.setName(name);

        return this;
    }

    @Override
    public Customer setOutletID(long outletID) {
        super.setOutletID(outletID);

        return this;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {

        // Copies through a JSON round trip, so only serialized fields carry over; a parse failure
        // is logged and returns null instead of throwing.
        Customer copy = null;

        String data = this.toJson();

        try {
            copy = SabianUtilities.GetStandardGson().fromJson(data, Customer.class);
        } catch (Exception e) {
            e.printStackTrace();

            SabianUtilities.WriteLog("Could not get outlet copy " + e.getMessage());
        }

        return copy;
    }

    @Override
    public String toString() {
        return super.toString() + "Customer {pendingOrdersCount=" + this.pendingOrdersCount + "}";
    }

    @Override
    protected String getQuery(String filter, long userID) {
        return getDefaultQuery(filter, userID);
    }

    /**
     * Gets the default query for retrieving customers
     *
     * @param filter The where condition value
     * @param userID The ID of the user associated with this request
     * @return The query
     */
    public static String getDefaultQuery(String filter, long userID) {
        // Each subquery counts the outlet's rows dated today by SQLite's UTC date('now'); only the
        // check-in and check-out counts are limited to userID. Pending orders are those whose
        // IsDelivered is not 1, so a NULL IsDelivered is not counted. The photo and offline-added
        // values come from OutletMeta, keyed by the row's _id.
        String query = "SELECT o.*" +
                ",(SELECT COUNT(c.OutletID) FROM CheckIns c WHERE c.OutletID=o.OutletID AND c.UserID=" + userID + " AND c.CheckInTime IS NOT NULL AND date(c.CheckInTime)=date('now'))localTodaysCheckInCount" +
                ",(SELECT COUNT(c.OutletID) FROM CheckIns c WHERE c.OutletID=o.OutletID AND c.UserID=" + userID + " AND c.CheckOutTime IS NOT NULL AND date(c.CheckOutTime)=date('now'))localTodaysCheckOutCount" +
                ",(SELECT COUNT(a.OutletID) FROM Audits a WHERE a.OutletID=o.OutletID AND a.DeviceTime IS NOT NULL AND date(a.DeviceTime)=date('now'))localTodaysAuditsCount" +
                ",(SELECT COUNT(ord.OutletID) FROM SalesOrders ord WHERE ord.OutletID=o.OutletID AND ord.DateCreated IS NOT NULL AND date(ord.DateCreated)=date('now'))localTodaysOrdersCount" +
                ",(SELECT COUNT(s.OutletID) FROM Sales s WHERE s.OutletID=o.OutletID AND s.DateCreated IS NOT NULL AND date(s.DateCreated)=date('now'))localTodaysSalesCount" +
                ",(SELECT COUNT(s.OutletID) FROM SalesOrders s WHERE s.OutletID=o.OutletID AND s.IsDelivered != 1)pendingOrdersCount" +
                ",(SELECT om.MetaValue FROM OutletMeta om WHERE om.OutletID=o._id AND om.MetaKey='OutletPhotoUri' LIMIT 1)localPhotoUri" +
                ",(SELECT om.MetaValue FROM OutletMeta om WHERE om.OutletID=o._id AND om.MetaKey='OutletOfflineAdded' LIMIT 1)localOutlet" +
                " FROM Outlets o";

        // The filter is appended verbatim after WHERE and must be a complete condition with no
        // ORDER BY; an empty filter returns all outlets. For example, o.OutletID=5 ends the query
        // with WHERE o.OutletID=5 ORDER BY o.OutletID DESC.
        query = SabianUtilities.IsStringEmpty(filter) ? query : query + " WHERE " + filter;

        query += " ORDER BY o.OutletID DESC";

        return query;
    }
}
