/*
 * Represents a point-of-sale material stored in the PosMaterials table and surveyed in the
 * visibility audit context. The cursor constructor and getDetails fill the fields from a row,
 * getInsertUpdateParams turns them back into column values, and create and update write them after
 * counting rows whose ID column matches the inherited ID field. CID holds the table's ID column
 * and is copied into ID when a row is read, so the two must agree before create or update is
 * called. Equality, hashing and toString all use the same whitespace-free, lowercased name key.
 */
package com.nortatra.uwanjani.structures.audits.surveyables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.structures.SabianException;
import com.nortatra.uwanjani.structures.SabianProduct;
import com.nortatra.uwanjani.surveys.models.SurveyContextType;

import javax.annotation.Nullable;

public class SabianPOSMaterial extends SabianProduct implements SurveyableProduct {
    public static final String PRODUCT_TYPE = "posMaterial";

    /**
     * Value of the table's ID column; getInsertUpdateParams writes it under ID, while lookups
     * filter on the inherited ID field.
     */
    public long CID;
    @SerializedName("ProductID")
    public long productID;
    @SerializedName("SkuID")
    public long skuID;

    public SabianPOSMaterial(){

    }

    @Override
    public String getSurveyableType() {
        return PRODUCT_TYPE;
    }

    @Override
    public boolean isSurveyableCustom() {
        return false;
    }

    @Override
    public String getSurveyableDescription() {
        return name;
    }

    public SabianPOSMaterial(Cursor count){
        super(count);
    }

    /**
     * With update false, the row is inserted outright and any SQL failure surfaces as code 101.
     * With update true, an existing row with the same ID is overwritten when force is set and
     * otherwise gives code 102; when no row exists, a new one is inserted and its row ID is stored
     * through setDBID.
     */
    @Override
    public void create(boolean update, boolean force) throws SabianException {
        initElements();
        try {
            SQLiteDatabase uwanjani = sdb.getWritableDatabase();
            long rows;
            if(!update){
                uwanjani.insertOrThrow("PosMaterials",null,getInsertUpdateParams());
                return;
            }
            String[] id = {""+ID};
            DatabaseUtils sqlUtils = new DatabaseUtils();
            rows = sqlUtils.queryNumEntries(uwanjani,"PosMaterials","ID=?",id);
            if(rows>0){
                if(force){
                    uwanjani.update("PosMaterials",getInsertUpdateParams(),"ID=?",id);
                    return;
                }
                throw new SabianException("Product already exists",102);
            }
            setDBID(uwanjani.insertOrThrow("PosMaterials",null,getInsertUpdateParams()));
        }
        catch(SQLException e){
            e.printStackTrace();
            throw new SabianException(e.getMessage(),101);
        }
    }

    @Override
    public void update() throws SabianException{
        update(null);
    }

    /**
     * Passing null writes every column from getInsertUpdateParams, while a non-null values set
     * updates only the columns it holds. A missing row gives code 102 and SQL failures give 101.
     */
    @Override
    public void update(ContentValues values) throws SabianException {
        long rows;
        SQLiteDatabase uwanjani = sdb.getWritableDatabase();
        String[] id = {""+ID};
        try{
            DatabaseUtils sqlUtils = new DatabaseUtils();
            rows = sqlUtils.queryNumEntries(uwanjani,"PosMaterials","ID=?",id);
            if(rows>0){
                uwanjani.update("PosMaterials",values==null?getInsertUpdateParams():values,"ID=?",id);
                return;
            }
            throw new SabianException("Product does not exist",102);
        }
        catch(SQLException e){
            e.printStackTrace();
            throw new SabianException(e.getMessage(),101);
        }
    }

    @Override
    public void getDetails() throws SabianException {
        long rows;
        SQLiteDatabase uwanjani = sdb.getWritableDatabase();
        String[] id = {""+ID};
        DatabaseUtils sqlUtils = new DatabaseUtils();
        rows = sqlUtils.queryNumEntries(uwanjani,"PosMaterials","ID=?",id);
        // The count check guarantees the cursor below has a row, so moveToFirst lands on data; the
        // cursor is closed even if reading throws.
        if(rows>0) {
            Cursor count = uwanjani.rawQuery("select * from PosMaterials where " + "ID=?", id);
            try {
                count.moveToFirst();
                getDetails(count);
            } finally {
                count.close();
            }
            return;
        }
        throw new SabianException("Product does not exist",102);
    }

    /**
     * Expects a cursor already positioned on a row with the PosMaterials columns; ID is set to the
     * read CID so that later create and update calls match this row.
     */
    @Override
    public void getDetails(Cursor count){
        DBID = count.getInt(count.getColumnIndex("_id"));
        CID = count.getLong(count.getColumnIndex("ID"));
        ID = CID;
        name = count.getString(count.getColumnIndex("Name"));
        CategoryID = count.getInt(count.getColumnIndex("CategoryID"));
        SubCategoryID = count.getInt(count.getColumnIndex("SubCategoryID"));
        skuID = count.getLong(count.getColumnIndex("SkuID"));
        productID = count.getLong(count.getColumnIndex("ProductID"));
    }

    @Override
    public ContentValues getInsertUpdateParams() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID",CID);
        contentValues.put("Name",name);
        contentValues.put("CategoryID",CategoryID);
        contentValues.put("SubCategoryID",SubCategoryID);
        contentValues.put("SkuID",skuID);
        contentValues.put("ProductID",productID);
        return contentValues;
    }

    /**
     * Two materials are equal when their name keys match: " Shelf  Strip" and "shelfstrip" both
     * become Material_shelfstrip. hashCode and toString use the same key, which keeps equal
     * objects in the same hash bucket.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SabianPOSMaterial)) {
            SabianUtilities.WriteLog("The class does not match bro");
            return false;
        }
        SabianPOSMaterial other = (SabianPOSMaterial) obj;

        return other.getNameComparer().equals(getNameComparer());
    }

    private String getNameComparer(){
        return getNameComparer(this);
    }

    private String getNameComparer(SabianPOSMaterial other){
        // Trims the name, removes every run of whitespace and lowercases it before inserting it
        // into COMPARER.
        return String.format(COMPARER,other.getName().trim().replaceAll("\\s+","").toLowerCase());
    }

    @Override
    public int hashCode() {
        return getNameComparer().hashCode();
    }

    @Override
    public String toString() {
        return getNameComparer();
    }

    private static final String COMPARER = "Material_%s";

    /**
     * The auditable ID comes from ID, while getSurveyableID returns CID; the two match once a row
     * has been read.
     */
    @Override
    protected long getAuditableID() {
        return this.ID;
    }

    @Override
    protected String getAuditableType() {
        return getSurveyContext().getName();
    }

    @Nullable
    @Override
    public String getAuditableProductType() {
        return getSurveyableType();
    }

    @Override
    public SurveyContextType getSurveyContext() {
        return SurveyContextType.VISIBILITY_AUDIT;
    }

    @Override
    public long getSurveyableID() {
        return CID;
    }

    @Override
    public String getSurveyableTitle() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes DBID, CID, ID, name, category, subcategory, SKU and product IDs in the order the
     * parcel constructor reads them; reordering either side shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.DBID);
        dest.writeLong(this.CID);
        dest.writeLong(this.ID);
        dest.writeString(this.name);
        dest.writeInt(this.CategoryID);
        dest.writeInt(this.SubCategoryID);
        dest.writeLong(this.skuID);
        dest.writeLong(this.productID);
    }

    protected SabianPOSMaterial(Parcel in) {
        this.DBID = in.readLong();
        this.CID = in.readLong();
        this.ID = in.readLong();
        this.name = in.readString();
        this.CategoryID = in.readInt();
        this.SubCategoryID = in.readInt();
        this.skuID = in.readLong();
        this.productID = in.readLong();
    }

    public static final Parcelable.Creator<SabianPOSMaterial> CREATOR = new Parcelable.Creator<SabianPOSMaterial>() {
        @Override
        public SabianPOSMaterial createFromParcel(Parcel source) {
            return new SabianPOSMaterial(source);
        }

        @Override
        public SabianPOSMaterial[] newArray(int size) {
            return new SabianPOSMaterial[size];
        }
    };
}
