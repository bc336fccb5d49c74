/*
 * Models a sale both as Gson-mapped fields and as a SQLite row in the Sales table, with its item
 * rows in SalesItems. getDetails and getInsertUpdateParams translate between fields and columns
 * whose names differ: customerID is OutletID, deviceTime is DateCreated, and isOffline is the
 * inverse of IsOnline. Payment types travel as a JSON string in one column, cached in
 * paymentTypeString. Subclasses redirect storage by overriding getTable, getItemsTable and
 * getColumnForeignKey, and redirect totals by overriding manuallyCalculateTotals. Equality and
 * hashing depend on ID alone.
 */
package com.nortatra.uwanjaniE.modules.sales.structures.sales;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.google.gson.annotations.SerializedName;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.structures.SabianDatabaseObject;
import com.nortatra.uwanjani.structures.SabianException;
import com.nortatra.uwanjani.structures.SabianRegion;
import com.nortatra.uwanjaniE.modules.sales.structures.Customer;
import com.nortatra.uwanjaniE.structures.ProductPaymentType;
import com.nortatra.uwanjaniE.structures.WareHouse;

import java.util.AbstractMap;
import java.util.Map;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

public class SaleRecord extends SabianDatabaseObject {

    public long UserID;


    @SerializedName("CustomerID")
    public long customerID;


    public long RouteID;


    @SerializedName("WarehouseID")
    public long warehouseID;


    @SerializedName("DistributorID")
    public long distributorID;

    @SerializedName("DeviceTime")
    public String deviceTime;


    public int totalQuantity;


    public double totalBeforeTax;

    @SerializedName("TotalAmount")
    public double totalAfterTax;

    public double totalTax;


    @SerializedName("PreferredDeliveryDate")
    public String preferredDeliveryDate;


    @SerializedName("PreferredDeliveryTime")
    public String preferredDeliveryTime;


    @SerializedName("TotalPaid")
    public double totalPaid;


    @SerializedName("paymentTypes")
    public ProductPaymentType[] paymentTypes;


    @SerializedName("SalesManSignature")
    public String salesSignature;

    @SerializedName("CustomerSignature")
    public String customerSignature;


    @SerializedName("Remarks")
    public String remarks;


    @SerializedName("CustomerPin")
    public String customerPin;


    @SerializedName("CustomerType")
    public String customerType;


    @SerializedName("sales")
    public SaleRecordItem[] sales;


    public Customer customer;
    public WareHouse wareHouse;
    public SabianRegion route;


    /**
     * Stored in the column named by getColumnForeignKey, which is SalesID here. It is separate
     * from DBID, which getDetails reads from the _ID column.
     */
    public long ID;


    /**
     * Persisted inverted as IsOnline, so true is written as 0.
     */
    public boolean isOffline = false;

    /**
     * Marked transient so Gson skips it. getInsertUpdateParams fills it from paymentTypes only
     * when it is empty, and reuses it once set. Later changes to paymentTypes are therefore not
     * written until setPaymentTypeString refreshes it.
     */
    public transient String paymentTypeString = null;

    public boolean manuallyCalculateTotals = true;


    public void manuallyCalculateTotals() {
        calculateTotalFromList(sales);
    }


    /**
     * A null or empty array returns without resetting, so the previous totals remain. Otherwise
     * all four totals restart at zero and add up each item's final values. For example, quantities
     * 2 and 3 with final prices 10.0 and 15.0 give totalQuantity 5 and totalAfterTax 25.0.
     */
    protected void calculateTotalFromList(SaleRecordItem[] items) {
        if (items == null || items.length <= 0)
            return;

        totalQuantity = 0;
        totalBeforeTax = 0;
        totalTax = 0;
        totalAfterTax = 0;

        for (SaleRecordItem item : items) {
            totalQuantity += item.quantity;
            totalTax += item.getFinalTotalTax();
            totalBeforeTax += item.getFinalTotalPriceBeforeTax();
            totalAfterTax += item.getFinalTotalPrice();
        }

    }

    /**
     * Get sale date created from stored date created
     */
    @Nullable
    public DateTime getDateCreated() {
        // Before parsing, runs of whitespace are turned into "T" and the text is lowercased, so a
        // date and time separated by a space becomes an ISO-style value. The normalized text is
        // written back to deviceTime, and that form is what gets persisted afterwards. A parse
        // failure is logged and returns null.
        if (SabianUtilities.IsStringEmpty(deviceTime))
            return null;

        try {
            deviceTime = deviceTime.replaceAll("\\s+", "T").toLowerCase();
            return DateTime.parse(deviceTime);
        } catch (Exception e) {
            SabianUtilities.WriteLog("Error getting date from date " + deviceTime + " " + e.getMessage());
        }
        return null;
    }

    @Override
    public void getDetails(Cursor cursor) {
        // Columns are looked up by name, so every named column must exist in the row the cursor
        // was queried from.
        this.DBID = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
        // The key column depends on the subclass, so the same line reads SalesID for sales and
        // OrderID for orders.
        ID = cursor.getLong(cursor.getColumnIndex(getColumnForeignKey().getKey()));
        UserID = cursor.getLong(cursor.getColumnIndex("UserID"));
        customerID = cursor.getLong(cursor.getColumnIndex("OutletID"));
        RouteID = cursor.getLong(cursor.getColumnIndex("RouteID"));
        warehouseID = cursor.getLong(cursor.getColumnIndex("WareHouseID"));
        distributorID = cursor.getLong(cursor.getColumnIndex("DistributorID"));
        deviceTime = cursor.getString(cursor.getColumnIndex("DateCreated"));

        totalQuantity = cursor.getInt(cursor.getColumnIndex("TotalQuantity"));
        totalBeforeTax = cursor.getDouble(cursor.getColumnIndex("TotalBeforeTax"));
        totalAfterTax = cursor.getDouble(cursor.getColumnIndex("TotalAfterTax"));
        totalTax = cursor.getDouble(cursor.getColumnIndex("TotalTax"));

        preferredDeliveryDate = cursor.getString(cursor.getColumnIndex("DeliveryDate"));
        preferredDeliveryTime = cursor.getString(cursor.getColumnIndex("DeliveryTime"));

        totalPaid = cursor.getDouble(cursor.getColumnIndex("TotalPaid"));
        // The JSON column is parsed back into an array. A failure is logged and leaves
        // paymentTypes as it was.
        try {
            String stringPaymentType = cursor.getString(cursor.getColumnIndex("PaymentTypes"));
            paymentTypes = SabianUtilities.GetStandardGson().fromJson(stringPaymentType, ProductPaymentType[].class);
        } catch (Exception e) {
            SabianUtilities.WriteLog("Could not get payment type " + e.getMessage());
        }


        salesSignature = cursor.getString(cursor.getColumnIndex("Signature"));
        customerSignature = cursor.getString(cursor.getColumnIndex("CustomerSignature"));
        remarks = cursor.getString(cursor.getColumnIndex("Remarks"));
        // A stored 0 means offline, and any other value reads as online.
        isOffline = cursor.getInt(cursor.getColumnIndex("IsOnline")) == 0;
    }

    @Override
    public ContentValues getInsertUpdateParams() {
        // Writes the same columns that getDetails reads, except _ID. PaymentTypes is included only
        // when a non-empty JSON string is available, so it is absent when paymentTypes is null and
        // no string is cached.
        ContentValues contentValues = new ContentValues();
        contentValues.put(getColumnForeignKey().getKey(), ID);
        contentValues.put("UserID", UserID);
        contentValues.put("OutletID", customerID);
        contentValues.put("RouteID", RouteID);
        contentValues.put("WareHouseID", warehouseID);
        contentValues.put("DistributorID", distributorID);
        contentValues.put("DateCreated", deviceTime);

        contentValues.put("TotalQuantity", totalQuantity);
        contentValues.put("TotalBeforeTax", totalBeforeTax);
        contentValues.put("TotalAfterTax", totalAfterTax);
        contentValues.put("TotalTax", totalTax);

        contentValues.put("TotalPaid", totalPaid);

        contentValues.put("DeliveryDate", preferredDeliveryDate);
        contentValues.put("DeliveryTime", preferredDeliveryTime);

        contentValues.put("Remarks", remarks);

        try {
            String stringPaymentType;
            // Reuses the cached string when one is set; otherwise paymentTypes is serialized into
            // the cache first.
            if (!SabianUtilities.IsStringEmpty(paymentTypeString)) {
                stringPaymentType = paymentTypeString;
            } else {
                setPaymentTypeString();
                stringPaymentType = paymentTypeString;
            }
            if (!SabianUtilities.IsStringEmpty(stringPaymentType))
                contentValues.put("PaymentTypes", stringPaymentType);
        } catch (Exception e) {
            SabianUtilities.WriteLog("Could not get payment type " + e.getMessage());
        }


        contentValues.put("Signature", salesSignature);
        contentValues.put("CustomerSignature", customerSignature);


        contentValues.put("IsOnline", isOffline ? 0 : 1);

        return contentValues;
    }

    @Override
    protected Map.Entry<String, Object> getColumnForeignKey() {
        return new AbstractMap.SimpleEntry<>("SalesID", ID);
    }

    @Override
    protected String getTable() {
        return "Sales";
    }

    @Override
    public void delete(SQLiteDatabase database) throws SabianException {
        super.delete(database);
        Map.Entry<String, String[]> map = getQueryParameters();
        database.delete(getItemsTable(), map.getKey(), map.getValue());
    }

    protected String getItemsTable() {
        return "SalesItems";
    }

    public String getTransactionType() {
        return "sale";
    }


    /**
     * A warehouseID of zero or less means the sale has no warehouse.
     */
    public boolean belongsToWarehouse() {
        return warehouseID > 0;
    }


    /**
     * A signature holding a numeric string is treated as a local media ID. Empty or non-numeric
     * text gives null.
     */
    public Long getLocalCustomerSignatureMediaID() {
        if (SabianUtilities.IsStringEmpty(customerSignature))
            return null;
        try {
            return Long.parseLong(customerSignature);
        } catch (NumberFormatException e) {
            return null;
        }

    }

    public Long getLocalSalesSignatureMediaID() {
        if (SabianUtilities.IsStringEmpty(salesSignature))
            return null;
        try {

            return Long.parseLong(salesSignature);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public SaleRecord setCustomerSignature(String customerSignature) {
        this.customerSignature = customerSignature;
        return this;
    }

    public SaleRecord setSalesSignature(String salesSignature) {
        this.salesSignature = salesSignature;
        return this;
    }


    /**
     * Leaves the cached string unchanged when paymentTypes is null, so an older string can remain.
     */
    public void setPaymentTypeString() {
        try {
            if (paymentTypes != null)
                paymentTypeString = SabianUtilities.GetStandardGson().toJson(paymentTypes);
        } catch (Exception e) {
            SabianUtilities.WriteLog("Could not obtain payment types");
            e.printStackTrace();
        }

    }

    /**
     * Does the reverse of setPaymentTypeString. An empty cache or a parse failure leaves
     * paymentTypes as it was.
     */
    public void setPaymentTypesFromPaymentTypeString() {
        if (SabianUtilities.IsStringEmpty(paymentTypeString))
            return;
        try {
            paymentTypes = SabianUtilities.GetStandardGson().fromJson(paymentTypeString, ProductPaymentType[].class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * For example, paying 50.0 on a 42.5 total gives a change of 7.5, so hasChange is true. A
     * payment of 0 gives false even though getChange is negative.
     */
    public boolean hasChange() {
        return totalPaid > 0 && getChange() > 0;
    }


    public double getChange() {
        return totalPaid - totalAfterTax;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SaleRecord)) return false;

        SaleRecord that = (SaleRecord) o;

        return ID == that.ID;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit ID into 32 bits the same way Long.hashCode does, which keeps it
        // consistent with equals.
        return (int) (ID ^ (ID >>> 32));
    }
}
