/*
 * Models one audit of a product SKU at an outlet and persists it in the AuditItems table, keyed by
 * the AuditID column, which holds ID. Chained setters fill in IDs and linked objects.
 * setProductDetails builds AuditStringID, which equals, hashCode and toString rely on while ID is
 * still NO_ID. create, update and getDetails share the column mapping in getInsertUpdateParams and
 * getDetails(Cursor). SQL failures become SabianException code 101 and existence conflicts code
 * 102, and static helpers load every audit dated on one day.
 */
package com.nortatra.uwanjani.structures.audits;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.structures.SabianBase;
import com.nortatra.uwanjani.structures.SabianException;
import com.nortatra.uwanjani.structures.SabianOutlet;
import com.nortatra.uwanjani.structures.SabianProduct;
import com.nortatra.uwanjani.structures.SabianProductSku;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class SabianProductAudit extends SabianBase{

    public long ProductID;
    public long OutletID;
    public long SKUID;
    public int UserID;
    /**
     * NO_ID (-1) marks an audit without its own ID. Identity then falls back to AuditStringID.
     */
    public long ID = NO_ID;
    public boolean isSelected = false;
    public boolean isEnabled = true;
    /**
     * Transient, so serialization skips the listener.
     */
    private transient OnAuditItemSelectedListener onAuditItemSelectedListener;
    public String AuditStringID;
    public String context;
    public String productType;
    public String dateCreated;
    /**
     * Not written by getInsertUpdateParams, so this flag lives only in memory.
     */
    protected boolean needsPush = false;
    protected SabianOutlet outlet;
    protected SabianProduct product;
    protected SabianProductSku sku;

    public SabianProductAudit() {
        initElements();
    }

    public SabianProductAudit setID(long ID) {
        this.ID = ID;
        return this;
    }

    public SabianProductAudit setProductID(long productID) {
        ProductID = productID;
        return this;
    }

    public SabianProductAudit setSKUID(long SKUID) {
        this.SKUID = SKUID;
        return this;
    }

    public SabianProductAudit setOutletID(long outletID) {
        OutletID = outletID;
        return this;
    }

    /**
     * OutletID is copied only for a non-null outlet. Passing null clears the object but keeps the
     * old ID.
     */
    public SabianProductAudit setOutlet(SabianOutlet outlet) {
        this.outlet = outlet;
        if(outlet != null) this.setOutletID(outlet.OutletID);
        return this;
    }

    protected SabianProductAudit setProduct(SabianProduct product) {
        this.product = product;
        if(product != null)
            this.setProductID(product.ID);
        return this;
    }

    protected SabianProductAudit setSku(SabianProductSku sku) {
        this.sku = sku;
        if(sku != null)
            this.setSKUID(sku.ID);
        return this;
    }

    /**
     * buildAuditIDString dereferences both product and sku, so both must be non-null here.
     */
    public SabianProductAudit setProductDetails(SabianProduct product, SabianProductSku sku) {
        setProduct(product).setSku(sku);
        buildAuditIDString();
        return this;
    }

    public SabianOutlet getOutlet() {
        return outlet;
    }

    public SabianProduct getProduct() {
        return product;
    }

    public SabianProductSku getSku() {
        return sku;
    }

    public SabianProductAudit setUserID(int userID) {
        UserID = userID;
        return this;
    }

    public SabianProductAudit setOnAuditItemSelectedListener(OnAuditItemSelectedListener onAuditItemSelectedListener) {
        this.onAuditItemSelectedListener = onAuditItemSelectedListener;
        return this;
    }

    public OnAuditItemSelectedListener getOnAuditItemSelectedListener() {
        return onAuditItemSelectedListener;
    }

    protected void buildAuditIDString() {
        // For example, product ID 12 and sku ID 5 give "Audit_12_5".
        this.AuditStringID = "Audit_"+ product.ID +"_"+ sku.ID;
    }

    public SabianProductAudit setSelected(boolean selected) {
        isSelected = selected;
        return this;
    }

    public SabianProductAudit setEnabled(boolean enabled) {
        isEnabled = enabled;
        return this;
    }

    public boolean isNeedsPush() {
        return needsPush;
    }

    public SabianProductAudit setNeedsPush(boolean needsPush) {
        this.needsPush = needsPush;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o)
            return true;

        if(o == null || !(o instanceof SabianProductAudit))
            return false;

        SabianProductAudit p = (SabianProductAudit) o;
        if(ID != NO_ID)
            return ID == p.ID;
        else
            return AuditStringID.equals(p.AuditStringID);
    }

    @Override
    public int hashCode() {
        if(ID != NO_ID)
            return Long.valueOf(ID).hashCode();
        else
            return AuditStringID.hashCode();
    }

    @Override
    public String toString() {
        return this.AuditStringID;
    }

    /**
     * initElements and the sdb lookup run only when db is null. A caller-supplied database is used
     * as is. Without checkExistence the row is inserted directly. Otherwise an existing AuditID is
     * overwritten when replace is true and gives code 102 when it is false. Unlike SalesTarget,
     * the new row id is not stored in DBID.
     */
    public void create(SQLiteDatabase db, boolean checkExistence, boolean replace) throws SabianException {
        try {
            if(db == null) {
                initElements();
                db = sdb.getWritableDatabase();
            }

            if(!checkExistence) {
                db.insertOrThrow("AuditItems", null, getInsertUpdateParams());
                return ;
            }

            // ID is bound as text, for example 42 becomes "42". An audit still at NO_ID matches
            // rows whose AuditID is -1.
            long rec = DatabaseUtils.queryNumEntries(db, "AuditItems", "AuditID = ?", new String[]{""+ID});
            if(rec > 0) {
                if(replace) {
                    db.update("AuditItems", getInsertUpdateParams(), "AuditID = ?", new String[]{""+ID});
                    return ;
                }
                throw new SabianException("Audit already exists", 102);
            }
            db.insertOrThrow("AuditItems", null, getInsertUpdateParams());
        } catch (SQLException e) {
            e.printStackTrace();
            throw new SabianException(e.getMessage(), 101);
        }
    }

    public void create(boolean checkExistence, boolean replace) throws SabianException {
        create(null, checkExistence, replace);
    }

    public void update() throws SabianException {
        update(null);
    }

    /**
     * Throws code 102 when no row has this AuditID. A null contentValues writes every field.
     */
    public void update(ContentValues contentValues) throws SabianException {
        SQLiteDatabase db = sdb.getWritableDatabase();
        try {
            long rec = DatabaseUtils.queryNumEntries(db, "AuditItems", "AuditID = ?", new String[]{""+ID});
            if(rec <= 0) throw new SabianException("Audit does not exist", 102);

            db.update("AuditItems", contentValues!=null ? contentValues : getInsertUpdateParams(), "AuditID = ?", new String[]{""+ID});
        }catch (SQLException e) {
            e.printStackTrace();
            throw new SabianException(e.getMessage(), 101);
        }
    }

    /**
     * Checks existence first, then loads only the first row with this AuditID.
     */
    public void getDetails() throws SabianException {
        SQLiteDatabase db = sdb.getWritableDatabase();

        long rec = DatabaseUtils.queryNumEntries(db, "AuditItems", "AuditID = ?", new String[]{""+ID});
        if(rec <= 0) throw new SabianException("Audit does not exist", 102);

        Cursor c = db.rawQuery("select * from AuditItems where "+ "AuditID = ?", new String[]{""+ID});
        try {
            c.moveToFirst();
            getDetails(c);
        } finally {
            c.close();
        }
    }

    /**
     * Reads the row the cursor points at. The SkuID column fills SKUID, and _id is read with
     * getInt.
     */
    public void getDetails(Cursor c) {
        DBID = c.getInt(c.getColumnIndex("_id"));
        ID = c.getLong(c.getColumnIndex("AuditID"));
        ProductID = c.getLong(c.getColumnIndex("ProductID"));
        OutletID = c.getLong(c.getColumnIndex("OutletID"));
        SKUID = c.getLong(c.getColumnIndex("SkuID"));
        UserID = c.getInt(c.getColumnIndex("UserID"));
        context = c.getString(c.getColumnIndex("Context"));
        productType = c.getString(c.getColumnIndex("ProductType"));
        dateCreated = c.getString(c.getColumnIndex("DateCreated"));
    }

    public ContentValues getInsertUpdateParams() {
        ContentValues values = new ContentValues();
        values.put("AuditID", ID);
        values.put("ProductID", ProductID);
        values.put("OutletID", OutletID);
        values.put("SkuID", SKUID);
        values.put("UserID", UserID);
        values.put("Context", context);
        values.put("ProductType", productType);
        values.put("DateCreated", dateCreated);
        return values;
    }

    public static final int NO_ID = -1;

    public static interface OnAuditItemSelectedListener{
        void onAuditSelect(SabianProductAudit product);
    }

    public SabianProductAudit setContext(String context) {
        this.context = context;
        return this;
    }

    public SabianProductAudit setProductType(String productType) {
        this.productType = productType;
        return this;
    }

    public SabianProductAudit setDateCreated(String date) {
        dateCreated = date;
        return this;
    }

    public static List<SabianProductAudit> getAuditsForToday(SQLiteDatabase db) {
        return getAuditsFor(db, SabianUtilities.getCurrentDate());
    }

    /**
     * Matches any DateCreated text that contains the day as yyyy-MM-dd, whatever time part
     * surrounds it. Each row becomes a new audit, the result is empty when nothing matches, and
     * the caller keeps ownership of db.
     */
    public static List<SabianProductAudit> getAuditsFor(SQLiteDatabase db, LocalDate date) {
        List<SabianProductAudit> audits = new ArrayList<>();

        Cursor c = db.rawQuery("SELECT * FROM AuditItems WHERE DateCreated LIKE ?", new String[]{"%"+date.toString("yyyy-MM-dd")+"%"});

        while (c.moveToNext()) {
            SabianProductAudit audit = new SabianProductAudit();
            audit.getDetails(c);
            audits.add(audit);
        }
        c.close();
        return audits;
    }

    /**
     * Returns null for empty text or text that Joda's DateTime.parse rejects.
     */
    public DateTime getDateCreated() {
        if(SabianUtilities.IsStringEmpty(this.dateCreated))
            return null;

        try {
            return DateTime.parse(this.dateCreated);
        } catch (Exception e) {
            return null;
        }
    }
}
