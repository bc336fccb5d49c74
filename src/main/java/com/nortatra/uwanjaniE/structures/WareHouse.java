/*
 * A warehouse record that is filled either from JSON through Gson field names or from a local
 * database cursor, and written back as ContentValues. Today's check-in and check-out state comes
 * from two sources: counts supplied in the JSON, and local counts that the query from
 * getDefaultQuery computes from the CheckIns table. The attendances array is the stored form.
 * updateAttendanceListFromAttendances rebuilds attendanceList from it before each attendance read
 * or add, and addAttendance copies the merged list back into the array. Equality and hashing
 * depend on ID alone.
 */
package com.nortatra.uwanjaniE.structures;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.gson.annotations.SerializedName;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.helpers.NortatraHelper;
import com.nortatra.uwanjani.structures.SabianAttendance;
import com.nortatra.uwanjani.structures.SabianDatabaseObject;
import com.nortatra.uwanjani.structures.SabianRegion;
import com.nortatra.uwanjani.structures.SabianUser;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class WareHouse extends SabianDatabaseObject {

    @SerializedName("currentStock")
    public ProductStock[] currentStock;
    @SerializedName("IsChecked")
    public boolean isChecked;
    @SerializedName("IsCurrent")
    public boolean isCurrent;
    @SerializedName("attendances")
    public SabianAttendance[] attendances;
    public String dateCreated;
    /**
     * Both local counts start at -1 and stay there unless getDetails finds their columns. Every
     * check treats only values above zero as done, so -1 and 0 both mean none.
     */
    public int localTodaysCheckInCount = -1;
    public int localTodaysCheckOutCount = -1;
    public int unApprovedStock;
    public int unApprovedReturns;
    public int unApprovedOrders;
    public int unApprovedTransfers;
    public int unApprovedSalesOrders;
    @SerializedName("Name")
    public String name;
    @SerializedName("MaxOrderLevel")
    public int maxOrderLevel;
    @SerializedName("MinOrderLevel")
    public int minOrderLevel;
    @SerializedName("ContactPerson")
    public SabianUser user;
    @SerializedName("Region")
    public SabianRegion region;
    @SerializedName("PhotoUrl")
    public String image = "http://www.no_url.example";
    /**
     * Derived copy of attendances that is replaced on every rebuild. Edits made straight to this
     * list are lost unless they are written back into attendances, and only addAttendance does
     * that.
     */
    public ArrayList<SabianAttendance> attendanceList;
    @SerializedName("TodaysCheckInCount")
    public int todaysCheckInCount = -1;
    @SerializedName("TodaysCheckOutCount")
    public int todaysCheckOutCount = -1;
    /**
     * Transient, so serialization skips the listener and it is never part of the stored data.
     */
    private transient OnWarehouseListSelectListener onWarehouseListSelectListener;
    /**
     * Server warehouse ID, kept in the WareHouseID column and separate from DBID, which getDetails
     * reads from _ID.
     */
    public long ID;

    public WareHouse setName(String name) {
        this.name = name;
        return this;
    }

    public WareHouse setID(long id) {
        this.ID = id;
        return this;
    }

    public long getID() {
        return this.ID;
    }

    public WareHouse() {
    }

    public WareHouse(long ID) {
        this.ID = ID;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public interface OnWarehouseListSelectListener {
        void onWarehouseSelect(WareHouse warehouse, int position);
    }

    public String getName() {
        return name;
    }

    public int getMaxOrderLevel() {
        return maxOrderLevel;
    }

    public int getMinOrderLevel() {
        return minOrderLevel;
    }

    public SabianRegion getRegion() {
        return region;
    }

    public SabianUser getUser() {
        return user;
    }

    public String getImage() {
        return image;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public WareHouse.OnWarehouseListSelectListener getOnWarehouseListSelectListener() {
        return onWarehouseListSelectListener;
    }

    public WareHouse setOnWarehouseListSelectListener(WareHouse.OnWarehouseListSelectListener
                                                              onWarehouseListSelectListener) {
        this.onWarehouseListSelectListener = onWarehouseListSelectListener;
        return this;
    }

    /**
     * With no attendance array this falls back to the counters. Otherwise only today's newest
     * entry decides. If attendances exist but none is from today, the result is false even when
     * todaysCheckInCount is positive: a lone check-in from yesterday plus a count of 2 returns
     * false.
     */
    public boolean lastAttendanceWasCheckIn() {

        if (this.attendances == null) {
            return hasCheckInDoneToday();
        }
        if (this.attendances.length <= 0) {
            return hasCheckInDoneToday();
        }

        ArrayList<SabianAttendance> todaysAttendances = getTodaysAttendances();
        if (todaysAttendances != null && todaysAttendances.size() > 0) {
            //attendances are neatly sorted last check in first
            return todaysAttendances.get(0).isCheckIn;
        }
        return false;
    }

    /**
     * Mirror of lastAttendanceWasCheckIn that reads isCheckOut from today's newest entry.
     */
    public boolean lastAttendanceWasCheckOut() {

        if (this.attendances == null) {
            return hasCheckOutDoneToday();
        }
        if (this.attendances.length <= 0) {
            return hasCheckOutDoneToday();
        }

        ArrayList<SabianAttendance> todaysAttendances = getTodaysAttendances();
        if (todaysAttendances != null && todaysAttendances.size() > 0) {
            //attendances are neatly sorted last check in first
            return todaysAttendances.get(0).isCheckOut;
        }
        return false;
    }

    /**
     * Returns null rather than an empty list when nothing is from today, and both callers test for
     * null. The filtered view is copied into an ArrayList before sorting. The comparator reverses
     * SabianAttendance.compareTo, so index 0 is the entry compareTo ranks highest.
     */
    protected ArrayList<SabianAttendance> getTodaysAttendances() {
        updateAttendanceListFromAttendances();
        Collection<SabianAttendance> checkInList = Collections2.filter(attendanceList, attendance -> attendance.isTodays());
        if (checkInList == null || checkInList.size() <= 0) {
            return null;
        }

        ArrayList<SabianAttendance> _temp = new ArrayList<>(checkInList);

        Collections.sort(_temp, (a1, a2) -> a2.compareTo(a1));

        return _temp;
    }

    /**
     * True when either the JSON count or the local database count is positive. With both still at
     * the -1 default it is false.
     */
    public boolean hasCheckInDoneToday() {
        if (todaysCheckInCount > 0) {
            return true;
        }
        if (localTodaysCheckInCount > 0) {
            return true;
        }
        return false;
    }

    public boolean hasCheckOutDoneToday() {
        if (todaysCheckOutCount > 0) {
            return true;
        }
        if (localTodaysCheckOutCount > 0) {
            return true;
        }
        return false;
    }

    /**
     * Arrays.asList is backed by the array, so the sort below also reorders this.attendances in
     * place.
     */
    private void updateAttendanceListFromAttendances() {
        this.attendanceList = new ArrayList<>();
        if (this.attendances == null) {
            // Replacing null with an empty array lets Arrays.asList run, and attendances is
            // non-null from then on.
            this.attendances = new SabianAttendance[0];
        }

        List<SabianAttendance> attendances = Arrays.asList(this.attendances);
        // The lambda's parameters are swapped, so the order is the reverse of compareByID.
        // addAttendance treats index 0's ID plus one as the next ID, which is a fresh ID only if
        // this order puts the largest ID first.
        Collections.sort(attendances, (a2, a1) -> a1.compareByID(a2));

        attendanceList.addAll(attendances);
    }


    public void addAttendance(SabianAttendance attendance, boolean autoIncrementAttendanceID) {
        updateAttendanceListFromAttendances();

        if (autoIncrementAttendanceID) {
            // Worked example: with list IDs 7, 5, 3 the new attendance gets 8, and with an empty
            // list it gets 1. Any ID the caller had set is overwritten.
            attendance.ID = attendanceList != null && attendanceList.size() > 0 ? attendanceList.get(0).ID + 1 : 1;
        }
        //eliminate the possibility that the attendance already exists in the list
        if (!this.attendanceList.contains(attendance)) {
            // The new entry goes to the front, keeping the newest-first shape the rebuild
            // produces.
            this.attendanceList.add(0, attendance);
        }

        // The merged list is copied back into a new array so the next rebuild sees the added
        // entry.
        this.attendances = new SabianAttendance[this.attendanceList.size()];
        attendances = this.attendanceList.toArray(this.attendances);
        SabianUtilities.WriteLog("Attendance has been added with ID " + attendance.ID + " and date " + attendance.getAttendanceTime().toString());
        if (attendance.isCheckIn) {
            // Math.max turns the -1 default into 0 before adding, so -1 becomes 1 and 3 becomes 4.
            // These counters rise even when contains found the attendance already present and
            // nothing was inserted.
            this.todaysCheckInCount = Math.max(this.todaysCheckInCount, 0) + 1;
        }
        if (attendance.isCheckOut) {
            this.todaysCheckOutCount = Math.max(this.todaysCheckOutCount, 0) + 1;
        }
    }

    /**
     * Always auto-numbers the attendance ID.
     */
    public void addAttendance(SabianAttendance attendance) {
        addAttendance(attendance, true);
    }

    /**
     * Recomputes both counters from the stored attendances. Example: two of today's check-ins plus
     * yesterday's check-out give in 2 and out 0. With no attendances it returns early and leaves
     * the counters as they were, -1 or JSON values included.
     */
    public void getAttendanceCountsFromAttendances() {
        this.updateAttendanceListFromAttendances();

        if (this.attendanceList.size() == 0) {
            return;
        }

        this.todaysCheckInCount = Collections2.filter(this.attendanceList, new Predicate<SabianAttendance>() {
            @Override
            public boolean apply(SabianAttendance sabianAttendance) {
                return sabianAttendance.isCheckIn && sabianAttendance.isTodays();
            }
        }).size();
        this.todaysCheckOutCount = Collections2.filter(this.attendanceList, new Predicate<SabianAttendance>() {
            @Override
            public boolean apply(SabianAttendance sabianAttendance) {
                return sabianAttendance.isCheckOut && sabianAttendance.isTodays();
            }
        }).size();
    }

    /**
     * Copies only ID, name and the same region reference. Counters return to -1, and attendances,
     * user and stock are left null.
     */
    public WareHouse shallowClone() {
        WareHouse shallowedWarehouse = new WareHouse();
        shallowedWarehouse.ID = this.ID;
        shallowedWarehouse.region = this.region;
        shallowedWarehouse.name = this.name;
        return shallowedWarehouse;
    }

    /**
     * Only ID is compared, so two warehouses with the same ID but different names are equal. The
     * exact getClass check makes a subclass instance unequal to a plain WareHouse.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WareHouse warehouse = (WareHouse) o;

        if (getID() != warehouse.getID()) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit ID into an int by XORing its high and low halves, which matches equals
        // comparing ID alone.
        return (int) (getID() ^ (getID() >>> 32));
    }

    @Override
    public String toString() {
        return "WareHouse{" +
                "ID=" + ID +
                ", unApprovedOrders=" + unApprovedOrders +
                ", unApprovedTransfers=" + unApprovedTransfers +
                ", unApprovedStock=" + unApprovedStock +
                ", unApprovedSalesOrders=" + unApprovedSalesOrders +
                ", name='" + name + '\'' +
                ", maxOrderLevel=" + maxOrderLevel +
                ", minOrderLevel=" + minOrderLevel +
                ", region=" + region +
                ", image='" + image + '\'' +
                ", isChecked=" + isChecked +
                ", isCurrent=" + isCurrent +
                ", todaysCheckInCount=" + todaysCheckInCount +
                ", localTodaysCheckInCount=" + localTodaysCheckInCount +
                ", todaysCheckOutCount=" + todaysCheckOutCount +
                ", localTodaysCheckOutCount=" + localTodaysCheckOutCount +
                '}';
    }

    @Override
    protected Map.Entry<String, Object> getColumnForeignKey() {
        // Supplies the WareHouseID column name paired with this object's ID as the key entry.
        return new AbstractMap.SimpleEntry<String, Object>("WareHouseID", ID);
    }

    @Override
    protected String getTable() {
        return "WareHouses";
    }


    @Override
    protected String getQuery() {
        // The "w" alias must match the warehouse alias in getDefaultQuery. Without a current user,
        // -1 is passed, so the subqueries count CheckIns rows whose UserID is -1.
        String whereClause = getQueryParameters("w").getKey();
        SabianUser currentUser = NortatraHelper.getCurrentUser();
        return getDefaultQuery(whereClause, currentUser != null ? currentUser.UserID : -1);
    }

    @Override
    public void getDetails(Cursor details) {
        // Column names read here must match those produced by getDefaultQuery and written by
        // getInsertUpdateParams.
        this.DBID = details.getLong(details.getColumnIndex(BaseColumns._ID));

        this.ID = details.getLong(details.getColumnIndex("WareHouseID"));
        this.name = details.getString(details.getColumnIndex("Name"));

        this.region = new SabianRegion();
        this.region.ID = details.getLong(details.getColumnIndex("RegionID"));
        // getColumnIndex gives -1 for an absent column, and reading that index can throw. Catching
        // it keeps the rest of the row loading and leaves region.name unset.
        try {
            this.region.name = details.getString(details.getColumnIndex("RouteName"));
        } catch (Exception e) {
            SabianUtilities.WriteLog("Could not get region name from warehouse " + e.getMessage());
            e.printStackTrace();
        }

        this.maxOrderLevel = details.getInt(details.getColumnIndex("MaxReorderLevel"));
        this.minOrderLevel = details.getInt(details.getColumnIndex("MinReorderLevel"));

        this.user = new SabianUser();
        this.user.firstname = details.getString(details.getColumnIndex("ContactName"));
        // The whole contact name goes into firstname, matching the single ContactName column that
        // getInsertUpdateParams fills from getNames().
        this.user.lastname = "";
        this.user.email = details.getString(details.getColumnIndex("ContactEmail"));
        this.user.phone = details.getString(details.getColumnIndex("ContactPhone"));

        this.unApprovedReturns = details.getInt(details.getColumnIndex("unApprovedReturns"));
        this.unApprovedTransfers = details.getInt(details.getColumnIndex("unApprovedTransfers"));
        this.unApprovedStock = details.getInt(details.getColumnIndex("unApprovedStock"));
        this.unApprovedOrders = details.getInt(details.getColumnIndex("unApprovedOrders"));
        this.unApprovedSalesOrders = details.getInt(details.getColumnIndex("unApprovedSalesOrders"));

        this.dateCreated = details.getString(details.getColumnIndex("CreatedOn"));

        // These columns exist only when the row came from getDefaultQuery's subqueries. Otherwise
        // the counts keep their -1 default. The unApproved and CreatedOn columns above are read
        // without such a check.
        int checkInCountIndex = details.getColumnIndex("localTodaysCheckInCount");
        if (checkInCountIndex >= 0) {
            this.localTodaysCheckInCount = details.getInt(checkInCountIndex);
        }
        int checkOutCountIndex = details.getColumnIndex("localTodaysCheckOutCount");
        if (checkOutCountIndex >= 0) {
            this.localTodaysCheckOutCount = details.getInt(checkOutCountIndex);
        }
    }

    @Override
    public ContentValues getInsertUpdateParams() {
        // Attendances, check counts, dateCreated and image are not written. Region and contact
        // columns are left out of the values when their objects are null.
        ContentValues contentValues = new ContentValues();
        contentValues.put("WareHouseID", ID);
        contentValues.put("Name", this.name);
        if (this.region != null) {
            contentValues.put("RegionID", this.region.ID);
        }
        contentValues.put("MaxReorderLevel", this.maxOrderLevel);
        contentValues.put("MinReorderLevel", this.minOrderLevel);
        if (this.user != null) {
            contentValues.put("ContactName", this.user.getNames());
            contentValues.put("ContactEmail", this.user.email);
            contentValues.put("ContactPhone", this.user.phone);
        }
        contentValues.put("unApprovedReturns", this.unApprovedReturns);
        contentValues.put("unApprovedTransfers", this.unApprovedTransfers);
        contentValues.put("unApprovedStock", this.unApprovedStock);
        contentValues.put("unApprovedOrders", this.unApprovedOrders);
        contentValues.put("unApprovedSalesOrders", this.unApprovedSalesOrders);
        return contentValues;
    }

    /**
     * Two correlated subqueries count today's CheckIns rows for this warehouse and user, aliased
     * to the names getDetails looks for. SQLite's date('now') is UTC, so "today" follows UTC
     * dates. The LEFT JOIN keeps warehouses with no matching route, whose RouteName is then null.
     */
    public static String getDefaultQuery(String whereClause, long currentUserID) {
        String query = "SELECT w.*,r.RouteName as RouteName," +
                "(SELECT COUNT(c.WareHouseID) FROM CheckIns c WHERE c.WareHouseID=w.WareHouseID AND c.UserID=" +
                currentUserID +
                " AND c.CheckInTime IS NOT NULL AND date(c.CheckInTime)=date('now'))" +
                "localTodaysCheckInCount," +
                "(SELECT COUNT(c.WareHouseID) FROM CheckIns c WHERE c.WareHouseID=w.WareHouseID AND c.UserID=" +
                currentUserID +
                " AND c.CheckOutTime IS NOT NULL AND date(c.CheckOutTime)=date('now'))" +
                "localTodaysCheckOutCount" +
                " FROM WareHouses w LEFT JOIN Routes r ON r.RouteID = w.RegionID";

        // The clause is appended as given and must use the w alias. Example: "w.WareHouseID=5"
        // produces "... ON r.RouteID = w.RegionID WHERE w.WareHouseID=5 ORDER BY w.WareHouseID
        // DESC".
        if (!SabianUtilities.IsStringEmpty(whereClause)) {
            query = query + " WHERE " + whereClause;
        }

        // Rows come back highest WareHouseID first.
        query = query + " ORDER BY w.WareHouseID DESC";
        return query;
    }
}
