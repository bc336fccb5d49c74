/*
 * Represents a sales order for an outlet, moved between JSON (through Gson field names) and a
 * local SQLite "Orders" table. create, update and getDetails find a row by the order ID in ID,
 * while the local row id returned on insert is kept as DBID and keys a separate
 * "MarketInformation" row. Product orders and wins are not stored as columns but packed into one
 * JSON "OrderData" value by getInsertUpdateParams and unpacked by getDetails(Cursor). Setters
 * return this so calls can be chained before persisting, and market-information photos are carried
 * as a JSON array of media ids that is resolved back to images through the media helper.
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
import com.nortatra.uwanjani.helpers.UwanjaniMediaHelper;
import com.nortatra.uwanjani.structures.audits.SabianProductAudit;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SabianOrder extends SabianBase {
    public int ID;
    public long UserID;
    public long OutletID;
    public long RegionID;
    public String OutletName;
    public String PaymentMode;
    public String DeviceTime;
    public long CompanyID;
    public int OrdersCount;
    public int OrdersProductCount;
    public int OrdersWinCount;
    public String OutletPhotoUrl;

    @SerializedName("Outlet")
    public SabianOutlet outlet;

    @SerializedName("Region")
    public SabianRegion region;

    @SerializedName("User")
    public SabianUser user;

    /**
     * Both arrays start empty rather than null, so serialisation writes empty lists until
     * setOrderList or getDetails(Cursor) replaces them.
     */
    public SabianProductOrder[] orders = new SabianProductOrder[0];
    public SabianProductOrder[] wins = new SabianProductOrder[0];


    public SabianProductAudit[] selectedWins = new SabianProductOrder[0];

    public LinkedHashMap<String, String> marketInfo = new LinkedHashMap<>();

    /**
     * Transient members are skipped by Java serialisation and by Gson's default settings, so these
     * lists, the listener and the other transient fields below never reach the JSON payload.
     */
    private transient ArrayList<SabianProductOrder> orderList;
    private transient ArrayList<SabianProductAudit> selectedWinList;


    public boolean displayWinHistory = true;
    public boolean displayOrderHistory = true;
    public SabianOrder setDisplayWinHistory(boolean displayWinHistory){
        this.displayWinHistory = displayWinHistory;
        return this;
    }
    public SabianOrder setDisplayOrderHistory(boolean displayOrderHistory){
        this.displayOrderHistory = displayOrderHistory;
        return this;
    }

    private transient OnOrderItemSelectedListener onOrderItemSelectedListener;

    /**
     * Besides the JSON key, this flag is also set from the outlet's isLocal value whenever
     * setOutlet is called.
     */
    @SerializedName("OutletIsOffline")
    public boolean outletIsOffline = false;


    public int getID() {
        return ID;
    }

    public long getUserID() {
        return UserID;
    }

    public long getOutletID() {
        return OutletID;
    }

    public String getOutletName() {
        return OutletName;
    }

    public String getPaymentMode() {
        return PaymentMode;
    }

    public String getDeviceTime() {
        return DeviceTime;
    }

    public long getCompanyID() {
        return CompanyID;
    }

    public int getOrdersCount() {
        return OrdersCount;
    }

    public int getOrdersProductCount() {
        return OrdersProductCount;
    }

    public int getOrdersWinCount() {
        return OrdersWinCount;
    }

    public String getOutletPhotoUrl() {
        return OutletPhotoUrl;
    }

    public SabianProductOrder[] getOrders() {
        return orders;
    }

    public SabianProductOrder[] getWins() {
        return wins;
    }

    public SabianOutlet getOutlet() {
        return outlet;
    }

    public SabianRegion getRegion() {
        return region;
    }

    /**
     * Keeps the list and also copies it into the orders array, which is what gets serialised and
     * stored. Items added to the list later do not appear in orders until this is called again. A
     * null list sets orderList to null but leaves the previous orders array in place.
     */
    public SabianOrder setOrderList(ArrayList<SabianProductOrder> orderList) {
        this.orderList = orderList;
        if (orderList != null) {
            orders = orderList.toArray(new SabianProductOrder[orderList.size()]);
        }
        return this;
    }

    /**
     * Follows the same pattern as setOrderList: the array copy is what gets serialised, and a null
     * argument leaves selectedWins unchanged.
     */
    public SabianOrder setSelectedWinList(ArrayList<SabianProductAudit> selectedWinList) {
        this.selectedWinList = selectedWinList;
        if (selectedWinList != null) {
            selectedWins = selectedWinList.toArray(new SabianProductAudit[selectedWinList.size()]);
        }
        return this;
    }

    public OnOrderItemSelectedListener getOnOrderItemSelectedListener() {
        return onOrderItemSelectedListener;
    }

    public SabianOrder setOnOrderItemSelectedListener(OnOrderItemSelectedListener onOrderItemSelectedListener) {
        this.onOrderItemSelectedListener = onOrderItemSelectedListener;
        return this;
    }

    /**
     * Describes the JSON kept in the OrderData column; for example, two orders and no wins become
     * one object holding an orders array of two and an empty wins array.
     */
    public static class OrderData {
        public SabianProductOrder[] orders;
        public SabianProductOrder[] wins;
    }

    public interface OnOrderItemSelectedListener {
        void OnOrderSelected(SabianOrder order);

        void OnWinsSelected(SabianOrder order);

        void OnOrdersSelected(SabianOrder order);
    }


    /**
     * Holds the market-information text; when it is non-empty after an insert in create, it is
     * written to the MarketInformation table keyed by the new DBID.
     */
    public transient String marketInformationQuestions = "";


    public SabianOrder setMarketInformationQuestions(String marketInformationQuestions) {
        this.marketInformationQuestions = marketInformationQuestions;
        return this;
    }

    /**
     * With checkExisting false the row is inserted without checking for a duplicate OrderID.
     * Otherwise an existing row with the same OrderID causes error 102 when update is false, or is
     * overwritten when update is true, and a missing row is inserted. Only the insert paths record
     * DBID and write market information; the overwrite path does neither. SQL failures are
     * rethrown as error 101.
     */
    public void create(boolean checkExisting, boolean update) throws SabianException {
        initElements();
        try {
            SQLiteDatabase db = sdb.getWritableDatabase();

            if (!checkExisting) {

                // insertOrThrow returns the new local row id, and it must be stored before
                // createMarketInformation runs, because that method keys its row on DBID.
                long DBID= db.insertOrThrow("Orders", null, getInsertUpdateParams());
                setDBID(DBID);

                if (!SabianUtilities.IsStringEmpty(marketInformationQuestions)) {
                    createMarketInformation();
                }
                return;
            }
            if (DatabaseUtils.queryNumEntries(db, "Orders", "OrderID=?", new String[]{"" + ID}) > 0L) {


                if (!update) {
                    throw new SabianException("Order already exists", 102);
                }
                db.update("Orders", getInsertUpdateParams(), "OrderID=?", new String[]{"" + ID});
            } else {

                long DBID= db.insertOrThrow("Orders", null, getInsertUpdateParams());
                setDBID(DBID);

                if (!SabianUtilities.IsStringEmpty(marketInformationQuestions)) {
                    createMarketInformation();
                }

            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw new SabianException(e.getMessage(), 101);
        }
    }

    /**
     * Relies on DBID already being set, for example by create or getDetails. It deletes any
     * earlier market-information rows for that DBID before inserting, so repeated calls leave a
     * single row for this order.
     */
    public void createMarketInformation() throws SabianException {
        try {
            SQLiteDatabase db = sdb.getWritableDatabase();
            db.delete("MarketInformation", "OrderID=?", new String[]{"" + DBID});
            ContentValues values = new ContentValues();
            values.put("UserID", UserID);
            values.put("OrderID", DBID);
            values.put("MarketData", marketInformationQuestions);
            db.insertOrThrow("MarketInformation", null, values);
        } catch (SQLException e) {
            e.printStackTrace();
            throw new SabianException(e.getMessage(), 101);
        }
    }


    public void update() throws SabianException {
        update(null, false);
    }

    /**
     * When no row matches ID, the call only logs, and it throws 102 only when create is true;
     * otherwise it returns without writing. A null values argument writes the full
     * getInsertUpdateParams set. Unlike create, this method and getDetails use sdb without calling
     * initElements, so the instance must already be initialised.
     */
    public void update(ContentValues values, boolean create) throws SabianException {
        SQLiteDatabase db = sdb.getWritableDatabase();
        try {
            if (DatabaseUtils.queryNumEntries(db, "Orders", "OrderID=?", new String[]{"" + ID}) <= 0L) {
                SabianUtilities.WriteLog("Order does not exist");
                if (create) {
                    throw new SabianException("Order does not exist", 102);
                }
            } else {
                db.update("Orders", values == null ? getInsertUpdateParams() : values, "OrderID=?", new String[]{"" + ID});
            }

        } catch (SQLException e) {
            e.printStackTrace();
            throw new SabianException(e.getMessage(), 101);
        }
    }

    /**
     * Needs ID to be set first. Checking that the row exists (error 102 if not) ensures
     * moveToFirst lands on a row, and the finally block closes the cursor even if reading fails.
     */
    public void getDetails() throws SabianException {
        SQLiteDatabase db = sdb.getWritableDatabase();
        if (DatabaseUtils.queryNumEntries(db, "Orders", "OrderID=?", new String[]{"" + ID}) <= 0L) {
            throw new SabianException("Order does not exist", 102);
        }
        Cursor cursor = db.rawQuery(("select * from Orders where ") + ("OrderID=?"), new String[]{"" + ID});
        try {
            cursor.moveToFirst();
            getDetails(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads columns by name, so the cursor must already be positioned on an Orders row. When
     * OrderData is empty, orders and wins keep whatever they held before, such as the empty arrays
     * from construction.
     */
    public void getDetails(Cursor cursor) {
        DBID = cursor.getInt(cursor.getColumnIndex("_id"));
        ID = cursor.getInt(cursor.getColumnIndex("OrderID"));
        OutletID = cursor.getInt(cursor.getColumnIndex("OutletID"));
        UserID = cursor.getInt(cursor.getColumnIndex("UserID"));
        DeviceTime = cursor.getString(cursor.getColumnIndex("DeviceTime"));

        String orderData = cursor.getString(cursor.getColumnIndex("OrderData"));
        if (!SabianUtilities.IsStringEmpty(orderData)) {
            OrderData data = SabianUtilities.GetStandardGson().fromJson(orderData, OrderData.class);
            orders = data.orders;
            wins = data.wins;
        }
    }

    /**
     * Only outlet, user, device time, OrderID and the packed OrderData go into the row; outlet
     * name, counts, photos and market text are not included. A null orders or wins array stays
     * null inside OrderData.
     */
    public ContentValues getInsertUpdateParams() {
        ContentValues values = new ContentValues();
        values.put("OutletID", OutletID);
        values.put("UserID", UserID);
        values.put("DeviceTime", DeviceTime);
        values.put("OrderID", ID);

        OrderData data = new OrderData();
        if (orders != null) {
            data.orders = orders;
        }
        if (wins != null) {
            data.wins = wins;
        }
        values.put("OrderData", SabianUtilities.GetStandardGson().toJson(data));
        return values;
    }

    public boolean isOutletIsOffline() {
        return outletIsOffline;
    }

    public SabianOrder setOutletIsOffline(boolean outletIsOffline) {
        this.outletIsOffline = outletIsOffline;
        return this;
    }

    /**
     * If this order contains any images, then the images are encoded as ids to Media ids
     * This method uses the ids to query the database and retrieve base64
     * images that are corresponding to the media ids in the order
     *
     * @return array of strings, each representing a media item in this order
     */
    public String[] getMarketInfoBase64ImageCollectionFromMedia() {
        // Expects marketInfoPhotos to hold a JSON array as written by setMarketInfoPhotos. Returns
        // null when the string is empty or cannot be parsed.
        String mediaIds = marketInfoPhotos;
        if (SabianUtilities.IsStringEmpty(mediaIds)) {
            return null;
        }

        String[] ids;
        try {
            ids = SabianUtilities.GetStandardGson().fromJson(mediaIds, String[].class);
        } catch (JsonSyntaxException e) {
            SabianUtilities.WriteLog("Could not generate photo ids " + e.getMessage());
            e.printStackTrace();
            return null;
        }

        ArrayList<Long> finalIds = new ArrayList<>();

        // For example, ["12","x","7"] yields ids 12 and 7, because "x" fails to parse and is
        // dropped, so the media lookup receives only numeric ids.
        for (String id : ids) {
            try {
                finalIds.add(Long.parseLong(id));
            } catch (NumberFormatException e) {
                // Ids that are not numeric are skipped
            }
        }
        Long[] inNumbers = finalIds.toArray(new Long[finalIds.size()]);


        return UwanjaniMediaHelper.getMedia(getContext(), inNumbers);

    }


    private transient ArrayList<String> encodedMarketInformationPhotos;
    /**
     * The encoded photo ids for the market information photographs
     */
    public String marketInfoPhotos;


    /**
     * Stores the photos as one JSON array string and puts the same string under the "images" key
     * of marketInfo, recreating the map first if it is null.
     */
    public <T> SabianOrder setMarketInfoPhotos(T[] photos) {

        marketInfoPhotos = SabianUtilities.GetStandardGson().toJson(photos);
        if (marketInfo == null) {
            marketInfo = new LinkedHashMap<>();
        }
        marketInfo.put("images", marketInfoPhotos);
        return this;
    }

    @SerializedName("images")
    public String[] images;

    public SabianOrder setImages(String[] images) {
        this.images = images;
        return this;
    }

    /**
     * Dereferences outlet, so a null argument fails here. Copies its OutletID and takes the
     * offline flag from outlet.isLocal, so both stay consistent with the attached outlet.
     */
    public SabianOrder setOutlet(SabianOutlet outlet) {
        this.outlet = outlet;
        this.OutletID = outlet.OutletID;

        setOutletIsOffline(outlet.isLocal);
        return this;
    }

    public ArrayList<String> getEncodedMarketInformationPhotos() {
        return encodedMarketInformationPhotos;
    }

    public SabianOrder setEncodedMarketInformationPhotos(ArrayList<String> encodedMarketInformationPhotos) {
        this.encodedMarketInformationPhotos = encodedMarketInformationPhotos;
        return this;
    }
}
