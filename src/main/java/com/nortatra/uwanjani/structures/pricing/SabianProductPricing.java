/*
 * Product price row kept both as Gson-mapped fields and as a row in the local ProductPricing
 * table, keyed by ID. Each database method opens the writable database from the inherited sdb. SQL
 * failures are rethrown as SabianException code 101, and a missing or already present row is
 * reported as code 102. Equality and hashing use ID alone, which matches the table key.
 */
package com.nortatra.uwanjani.structures.pricing;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;
import com.nortatra.uwanjani.structures.SabianBase;
import com.nortatra.uwanjani.structures.SabianException;

public class SabianProductPricing extends SabianBase {

    /**
     * Price type names that can be held in the type field.
     */
    public static final String RETAIL_PRICE = "RETAIL_PRICE";
    public static final String SPECIAL_PRICE = "SPECIAL_PRICE";

    public long ID;
    @SerializedName("RegionID") public long regionID;
    @SerializedName("SkuID") public long SkuID;
    @SerializedName("ProductID") public long productID;

    @SerializedName("Price") public double price;
    @SerializedName("TaxInclusive") public boolean isTaxInclusive;
    @SerializedName("TaxRate") public float taxRate;

    @SerializedName("CustomerType") public String customerType;
    @SerializedName("CustomerTypeID") public long customerTypeID;
    @SerializedName("Type") public String type;

    @SerializedName("CustomerID") public long customerID;

    /**
     * Counts rows whose ID matches this object's ID; any count above zero means the pricing is
     * stored.
     */
    public boolean exists() throws SabianException {
        initElements();
        try {
            SQLiteDatabase db = sdb.getWritableDatabase();
            return DatabaseUtils.queryNumEntries(db, "ProductPricing", "ID=?", new String[]{ID + ""}) > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            throw new SabianException(e.getMessage(), 101);
        }
    }

    /**
     * Deleting an ID that has no row does nothing and raises no error.
     */
    public void delete() throws SabianException {
        initElements();
        try {
            SQLiteDatabase db = sdb.getWritableDatabase();
            db.delete("ProductPricing", "ID=?", new String[]{ID + ""});
        } catch (SQLException e) {
            e.printStackTrace();
            throw new SabianException(e.getMessage(), 101);
        }
    }

    /**
     * When overwrite is false, it inserts straight away, so a conflicting row makes insertOrThrow
     * fail and the call ends with code 101. When overwrite is true, an existing ID is updated only
     * if updateIfExists is true, otherwise code 102 is thrown; an absent ID is inserted.
     */
    public void create(boolean overwrite, boolean updateIfExists) throws SabianException {
        initElements();
        try {
            SQLiteDatabase db = sdb.getWritableDatabase();
            if (!overwrite) {
                db.insertOrThrow("ProductPricing", null, getInsertUpdateParams());
                return;
            }
            if (exists()) {
                if (updateIfExists) {
                    db.update("ProductPricing", getInsertUpdateParams(), "ID=?", new String[]{ID + ""});
                } else {
                    throw new SabianException("Pricing already exists", 102);
                }
            } else {
                db.insertOrThrow("ProductPricing", null, getInsertUpdateParams());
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
     * A null values argument rewrites every mapped column; a non-null one changes only the columns
     * it contains. A missing row gives code 102 rather than a silent no-op.
     */
    public void update(ContentValues values) throws SabianException {
        SQLiteDatabase db = sdb.getWritableDatabase();
        try {
            if (exists()) {
                db.update("ProductPricing", values == null ? getInsertUpdateParams() : values, "ID=?", new String[]{ID + ""});
            } else {
                throw new SabianException("Pricing does not exist", 102);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw new SabianException(e.getMessage(), 101);
        }
    }

    /**
     * Checks that the row exists first, so the cursor has a row to move to; the finally block
     * closes the cursor even if reading fails.
     */
    public void getDetails() throws SabianException {
        SQLiteDatabase db = sdb.getWritableDatabase();
        if (exists()) {
            Cursor cursor = db.rawQuery("select * from ProductPricing where ID=?", new String[]{ID + ""});
            try {
                cursor.moveToFirst();
                getDetails(cursor);
            } finally {
                cursor.close();
            }
        } else {
            throw new SabianException("Pricing does not exist", 102);
        }
    }

    /**
     * Column names differ from the JSON names: IsTaxInclusive is stored as 1 or 0, and the
     * customer type text sits in CustomerTypeName. productID is not read here.
     */
    public void getDetails(Cursor cursor) {
        // DBID is the inherited field filled from the table's _id column.
        DBID = cursor.getInt(cursor.getColumnIndex("_id"));

        ID = cursor.getInt(cursor.getColumnIndex("ID"));
        regionID = cursor.getLong(cursor.getColumnIndex("RegionID"));
        SkuID = cursor.getLong(cursor.getColumnIndex("SkuID"));

        price = cursor.getDouble(cursor.getColumnIndex("Price"));
        isTaxInclusive = cursor.getInt(cursor.getColumnIndex("IsTaxInclusive")) == 1;
        taxRate = cursor.getFloat(cursor.getColumnIndex("TaxRate"));

        customerType = cursor.getString(cursor.getColumnIndex("CustomerTypeName"));
        customerTypeID = cursor.getLong(cursor.getColumnIndex("CustomerTypeID"));
        type = cursor.getString(cursor.getColumnIndex("Type"));
        customerID = cursor.getLong(cursor.getColumnIndex("CustomerID"));
    }

    /**
     * Writes the same columns that getDetails(Cursor) reads, except _id; productID is neither
     * written nor read, so it travels only through JSON.
     */
    public ContentValues getInsertUpdateParams() {
        ContentValues contentValues = new ContentValues();

        contentValues.put("ID", ID);
        contentValues.put("SkuID", SkuID);
        contentValues.put("RegionID", regionID);
        contentValues.put("Price", price);
        contentValues.put("IsTaxInclusive", isTaxInclusive ? 1 : 0);
        contentValues.put("TaxRate", taxRate);

        contentValues.put("CustomerTypeName", customerType);
        contentValues.put("CustomerTypeID", customerTypeID);
        contentValues.put("Type", type);
        contentValues.put("CustomerID", customerID);

        return contentValues;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SabianProductPricing sabianProductPricing = (SabianProductPricing) o;
        // Two pricings are equal when their IDs match, even if the prices or other fields differ.
        return ID == sabianProductPricing.ID;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit ID into an int by XOR-ing its high and low halves; for ID 5 the high
        // half is 0, so the hash is 5.
        return (int) (ID ^ (ID >>> 32));
    }

    @Override
    public String toString() {
        return "SabianProductPricing{" +
                "ID=" + ID +
                ", regionID=" + regionID +
                ", SkuID=" + SkuID +
                ", productID=" + productID +
                ", price=" + price +
                ", customerType='" + customerType + '\'' +
                ", customerTypeID=" + customerTypeID +
                ", isTaxInclusive=" + isTaxInclusive +
                ", taxRate=" + taxRate +
                ", type='" + type + '\'' +
                ", customerID=" + customerID +
                '}';
    }
}
