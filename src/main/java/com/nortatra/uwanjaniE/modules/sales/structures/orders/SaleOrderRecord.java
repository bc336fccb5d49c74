/*
 * Turns the sale record into an order that is stored in SalesOrders, with its items in
 * SalesOrderItems, and keyed by an OrderID column instead of SalesID. It adds delivery and
 * pay-on-delivery flags, which are read and written as 0/1 integer columns after the inherited
 * columns. It also supplies an order number taken from the absolute ID when none is set. Payment
 * state depends on payOnDelivery alone, and the first-time-sale check combines it with delivery
 * state.
 */
package com.nortatra.uwanjaniE.modules.sales.structures.orders;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.structures.SabianException;
import com.nortatra.uwanjaniE.modules.sales.structures.sales.SaleRecord;

import java.util.AbstractMap;
import java.util.Map;

import javax.annotation.Nullable;

public class SaleOrderRecord extends SaleRecord {

    @SerializedName(value = "IsDelivered")
    public boolean isDelivered;


    /**
     * Marked transient so Gson never serializes it. It is set through the chaining setter.
     */
    private transient OnOrderSelectListener onOrderSelectListener;

    @SerializedName(value = "payOnDelivery")
    public boolean payOnDelivery;


    public String orderNumber;

    @SerializedName(value = "orders")
    public SaleOrderRecordItem[] orders;

    public OnOrderSelectListener getOnOrderSelectListener() {
        return onOrderSelectListener;
    }


    /**
     * Totals come from the orders array rather than the inherited sales array. A null or empty
     * array leaves the existing totals unchanged.
     */
    @Override
    public void manuallyCalculateTotals() {
        calculateTotalFromList(orders);
    }

    public SaleOrderRecord setOnOrderSelectListener(OnOrderSelectListener onOrderSelectListener) {
        this.onOrderSelectListener = onOrderSelectListener;
        return this;
    }

    /**
     * The parent reads the shared columns first, including ID through getColumnForeignKey, which
     * resolves to OrderID here. Only a stored 1 counts as true.
     */
    @Override
    public void getDetails(Cursor cursor) {
        super.getDetails(cursor);
        isDelivered = cursor.getInt(cursor.getColumnIndex("IsDelivered")) == 1;
        payOnDelivery = cursor.getInt(cursor.getColumnIndex("PayOnDelivery")) == 1;
    }

    @Override
    public ContentValues getInsertUpdateParams() {
        ContentValues contentValues = super.getInsertUpdateParams();
        contentValues.put("IsDelivered", isDelivered ? 1 : 0);
        contentValues.put("PayOnDelivery", payOnDelivery ? 1 : 0);
        return contentValues;
    }

    /**
     * The parent both reads and writes ID under this key, so an order keeps its ID in the OrderID
     * column.
     */
    @Override
    protected Map.Entry<String, Object> getColumnForeignKey() {
        return new AbstractMap.SimpleEntry<>("OrderID", ID);
    }

    @Override
    protected String getItemsTable() {
        return "SalesOrderItems";
    }

    @Override
    protected String getTable() {
        return "SalesOrders";
    }


    /**
     * For example, an empty orderNumber with ID -42 gives "42". That value is stored, so later
     * calls return it even if ID changes.
     */
    public String getOrderNumber() {
        if (!SabianUtilities.IsStringEmpty(orderNumber)) return orderNumber;
        return generateOrderNumber();
    }

    private String generateOrderNumber() {
        orderNumber = "" + Math.abs(ID);
        return orderNumber;
    }


    public void markAsDelivered(@Nullable SQLiteDatabase database) throws SabianException {
        markAsDelivered(true, database);
    }

    public void markAsDelivered() throws SabianException {
        markAsDelivered(true, null);
    }

    /**
     * Returns at once if the order is already delivered, so a repeat call writes nothing. With
     * update false, only the in-memory flag changes. Otherwise only the IsDelivered column is
     * passed to the inherited update.
     */
    public void markAsDelivered(boolean update, @Nullable SQLiteDatabase database) throws SabianException {
        if (isDelivered) return;
        isDelivered = true;
        if (update) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("IsDelivered", isDelivered ? 1 : 0);
            update(database, contentValues, true);
        }
    }


    @Override
    public String getTransactionType() {
        return "order";
    }

    /**
     * Use to specify whether current record has been paid.
     */
    public boolean isPaid() {
        return !payOnDelivery;
    }


    /**
     * Order is paid without delivery
     */
    public boolean isPaidWithoutDelivery() {
        return isPaid() && !isDelivered;
    }

    /**
     * Get whether the order is a first time order
     */
    public boolean isFirstTimeSale() {
        // When not delivered, the result is true only if paid up front, that is payOnDelivery is
        // false. When delivered, the result is true only if payOnDelivery is true. So a prepaid
        // order counts before delivery, and a pay-on-delivery order counts after it.
        return !isDelivered ? isPaidWithoutDelivery() : !isPaid();
    }


    public interface OnOrderSelectListener {
        void onSelect(SaleOrderRecord saleOrderRecord);
    }

}
