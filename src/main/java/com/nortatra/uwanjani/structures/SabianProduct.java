/*
 * Models a product that moves between JSON (through the Gson field names) and the local SQLite
 * "Products" table, keyed by ProductID. Chained setters fill the fields, and getInsertUpdateParams
 * turns them into a column map. create and update write that map, delete removes the row, and
 * getDetails reads a row back through a Cursor into the same fields. SKU IDs and names are stored
 * in the row as JSON arrays. Competitor summaries are loaded lazily from the CompetitorsList table
 * and cached until a refresh is requested, and equality and hashing use only ID.
 */
package com.nortatra.uwanjani.structures;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.helpers.NortatraSystem;
import com.nortatra.uwanjani.structures.competitors.SabianProductCompetitorSummary;
import com.nortatra.uwanjani.surveys.models.SurveyContextType;

import java.util.ArrayList;
import java.util.Arrays;

import javax.annotation.Nullable;

public class SabianProduct extends SabianAuditableProduct {
    /**
     * Both start at -1 until setCategory, the ID setters or getDetails assign them.
     */
    public int CategoryID = -1,SubCategoryID = -1;
    @SerializedName("CompanyID")
    public long companyID;
    public long ID;
    public SabianProductCategory category,subCategory;
    private ArrayList<SabianProductSku> skus;
    public ArrayList<SabianProductCompetitorSummary> competitors;
    public ArrayList<SabianProductCompetitorSummary> selectedCompetitors;
    public String CatName, CatSubName;
    @SerializedName("Name")
    public String name;

    @SerializedName("Description")
    public String description;

    @SerializedName("RegionID")
    public long regionID = -1;

    /**
     * Transient, so Gson neither writes nor reads it; hasParentProduct treats the default -1 as
     * having no parent.
     */
    public transient long parentProductID = -1;

    /**
     * Kept as arrays and stored as JSON text in the SKU columns; either may be null, and then its
     * column is left out of the write map.
     */
    public int[] SkuIDS;
    public String[] SkuNames;

    @SerializedName("Identifier")
    public String identifier;

    public SabianProduct(){
        super();
    }
    /**
     * Builds the product straight from a Cursor that is already on a Products row; initElements
     * runs before the row is read, as it does in create.
     */
    public SabianProduct(Cursor results){
        super();
        initElements();
        getDetails(results);
    }

    public ArrayList<SabianProductCompetitorSummary> getSelectedCompetitors() {
        return selectedCompetitors;
    }

    public SabianProduct setSelectedCompetitors(ArrayList<SabianProductCompetitorSummary> selectedCompetitors) {
        this.selectedCompetitors = selectedCompetitors;
        return this;
    }

    public SabianProduct setID(long id){
        this.ID = id;
        return this;
    }
    public SabianProduct setCategoryID(int id){
        this.CategoryID = id;
        return this;
    }
    public SabianProduct setName(String name){
        this.name = name;
        return this;
    }
    /**
     * Copying the category's ID and name keeps CategoryID and CatName in step with the object.
     * Passing null clears only the reference and leaves the old ID and name in place.
     */
    public SabianProduct setCategory(SabianProductCategory category){
        this.category = category;
        if (category!=null){
            this.CategoryID = category.ID;
            this.CatName = category.name;
        }
        return this;
    }

    public SabianProduct setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * Creates the list on first use and skips a SKU already present by its equals, so adding the
     * same SKU twice leaves one entry.
     */
    public SabianProduct addSku(SabianProductSku sku){
        if (skus==null) skus = new ArrayList<>();
        if (this.skus.contains(sku)) return this;
        this.skus.add(sku);
        return this;
    }

    public SabianProduct setSkus(ArrayList<SabianProductSku> skus){
        this.skus = skus;
        return this;
    }

    public ArrayList<SabianProductSku> getSkus() {
        return skus;
    }

    public SabianProduct setSubCategoryID(int subCategoryID){
        this.SubCategoryID = subCategoryID;
        return this;
    }

    public SabianProduct setSkuIDS(int[] ids){
        this.SkuIDS = ids;
        return this;
    }

    /**
     * Returns a new boxed list on each call, so editing it does not change SkuIDS. Null means no
     * IDs were set or loaded, while an empty array gives an empty list.
     */
    public ArrayList<Integer> getSkuIDS(){
        if (SkuIDS==null) return null;
        ArrayList<Integer> ids = new ArrayList<>();
        for(int id:SkuIDS){
            ids.add(id);
        }
        return ids;
    }
    public ArrayList<String> getSkuNames(){
        if (SkuNames==null) return null;
        ArrayList<String> names = new ArrayList<>();
        names.addAll(Arrays.asList(SkuNames));
        return names;
    }

    public String getCatName() {
        return CatName;
    }

    public String getCatSubName() {
        return CatSubName;
    }

    public SabianProduct setCompanyID(long companyID) {
        this.companyID = companyID;
        return this;
    }

    public SabianProduct setRegionID(long regionID){
        this.regionID = regionID;
        return this;
    }

    /////////// DATABASE ACTIONS //////////////////
    public void create(boolean checkBeforeCreate,boolean overwriteIfExists) throws SabianException {
        // With checkBeforeCreate, a count query on ProductID chooses the path. If a row exists it
        // is updated when overwriteIfExists is set, and otherwise the call fails with code 102; if
        // no row exists one is inserted. Without the check the row is inserted directly, and a
        // clash makes insertOrThrow fail. DBID is set only on the insert paths, and any
        // SQLException is rethrown as a SabianException with code 101.
        initElements();
        try {
            SQLiteDatabase db = sdb.getWritableDatabase();
            if (checkBeforeCreate){
                String table = "Products";
                String selection = "ProductID=?";
                String[] args = new String[]{ID+""};

                long total = DatabaseUtils.queryNumEntries(db,table,selection,args);

                if (total>0){
                    if (overwriteIfExists){
                        db.update(table,getInsertUpdateParams(),selection,args);
                    } else throw new SabianException("Product already exists",102);

                }else DBID = db.insertOrThrow(table,null,getInsertUpdateParams());
            }else DBID = db.insertOrThrow("Products",null,getInsertUpdateParams());
        }catch (SQLException e){
            e.printStackTrace();
            throw new SabianException(e.getMessage(),101);
        }
    }

    public void update() throws SabianException {
        update(null);
    }
    /**
     * A null params writes the full current field map, while a caller may pass a partial
     * ContentValues to change only some columns. The existence check makes a missing product fail
     * with code 102 instead of quietly updating zero rows.
     */
    public void update(ContentValues params) throws SabianException {
        SQLiteDatabase db  = sdb.getWritableDatabase();

        try{
            String table = "Products";
            String selection = "ProductID=?";
            String[] args = new String[]{ID+""};

            long total = DatabaseUtils.queryNumEntries(db,table,selection,args);

            if (total>0){
                db.update(table,params==null?getInsertUpdateParams():params,selection,args);
            }else throw new SabianException("Product does not exist",102);

        }catch (SQLException e){
            e.printStackTrace();
            throw new SabianException(e.getMessage(),101);
        }
    }

    /**
     * There is no existence check, so deleting an ID that has no row is not an error and simply
     * affects zero rows.
     */
    public void delete() throws SabianException {
        SQLiteDatabase db = sdb.getWritableDatabase();

        try{
            String table = "Products";
            String selection = "ProductID=?";
            String[] args = new String[]{ID+""};
            db.delete(table,selection,args);
        }catch (SQLException e){
            e.printStackTrace();
            throw new SabianException(e.getMessage(),101);
        }
    }

    /**
     * Checks existence first so that a missing ID raises code 102, then reads the matching row
     * through getDetails(Cursor). The cursor is closed in finally even if reading a column throws.
     */
    public void getDetails() throws SabianException {
        SQLiteDatabase db = sdb.getWritableDatabase();

        String table = "Products";
        String colID = "ProductID";
        long total = DatabaseUtils.queryNumEntries(db,table,colID+"=?",new String[]{ID+""});

        if (total<=0) throw new SabianException("Product does not exist",102);

        String sql = "select * from "+table+" where "+colID+"=?";
        Cursor results = db.rawQuery(sql,new String[]{""+ID});
        try {
            results.moveToFirst();


            getDetails(results);
        } finally {
            results.close();
        }


    }

    /**
     * Expects the cursor to be on a row already, as moveToFirst leaves it. The SKU columns are
     * parsed only when non-empty, so an empty column leaves any existing SkuIDS or SkuNames
     * untouched rather than clearing them. Example: SKUIDs text "[3,8]" becomes the int array {3,
     * 8}.
     */
    public void getDetails(Cursor results) {
        DBID = results.getInt(results.getColumnIndex("_id"));
        ID = results.getLong(results.getColumnIndex("ProductID"));

        name = results.getString(results.getColumnIndex("Name"));
        CategoryID = results.getInt(results.getColumnIndex("CategoryID"));
        SubCategoryID = results.getInt(results.getColumnIndex("SubCategoryID"));
        description = results.getString(results.getColumnIndex("Description"));
        companyID = results.getInt(results.getColumnIndex("CompanyID"));
        String json = results.getString(results.getColumnIndex("SKUIDs"));
        String names = results.getString(results.getColumnIndex("SKUNames"));
        if (!SabianUtilities.IsStringEmpty(json)) SkuIDS = SabianUtilities.GetStandardGson().fromJson(json,int[].class);
        if(!SabianUtilities.IsStringEmpty(names)) SkuNames = SabianUtilities.GetStandardGson().fromJson(names,String[].class);

    }
    /**
     * Builds the column map shared by create and update; CategoryID and SubCategoryID are written
     * even while they are still -1.
     */
    public ContentValues getInsertUpdateParams(){
        ContentValues params = new ContentValues();

        params.put("ProductID",ID);
        params.put("Name",name);
        params.put("CategoryID",CategoryID);
        params.put("SubCategoryID", SubCategoryID);
        params.put("Description",description);
        params.put("CompanyID",companyID);
        if (SkuIDS!=null) params.put("SKUIDs",SabianUtilities.GetStandardGson().toJson(SkuIDS));
        if (SkuNames!=null) params.put("SkuNames",SabianUtilities.GetStandardGson().toJson(SkuNames));

        return params;
    }



    /**
     * Prefers the description as display text: with description "Cola 500ml" and name "Cola" it
     * returns "Cola 500ml", and it falls back to name only when the description is empty.
     */
    public String getName() {
        return SabianUtilities.IsStringEmpty(description) ? name : description;
    }

    /**
     * Caches the loaded list in competitors, so a call with refresh false after the first returns
     * that same list without querying. Each CompetitorsList row for this ProductID becomes one
     * summary, filled by that summary's own getDetails.
     */
    public ArrayList<SabianProductCompetitorSummary> getCompetitors(boolean refresh) {
        if (refresh) competitors = null;
        if (competitors != null) {
            return competitors;
        }
        competitors = new ArrayList<>();

        Cursor result = NortatraSystem.getSDB(getContext()).getWritableDatabase().rawQuery("SELECT * FROM CompetitorsList WHERE ProductID = ?", new String[]{ID + ""});

        try {
            while (result.moveToNext()) {
                SabianProductCompetitorSummary competitorSummary = new SabianProductCompetitorSummary();
                competitorSummary.getDetails(result);
                competitors.add(competitorSummary);
            }
        } finally {
            result.close();
        }

        return (competitors);
    }

    /**
     * Expects competitors to be non-null, as it is after getCompetitors. The in-memory add skips
     * duplicates by equals. With store true the competitor is also written through create(true,
     * true), which inserts or overwrites it; a storage failure is only logged, so the method
     * returns true either way.
     */
    public boolean addCompetitor(SabianProductCompetitorSummary competitor, boolean store) {

        if (!competitors.contains(competitor)) competitors.add(competitor);

        if (store) {
            try {
                competitor.create(true, true);
            } catch (SabianException e) {
                e.printStackTrace();
                SabianUtilities.WriteLog("Could not store competitor locally " + e.getMessage());
            }
        }

        return true;
    }

    public SabianProduct setIdentifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

    /**
     * Negating the current timestamp gives a negative ID, for example 5000 becomes -5000, so it
     * cannot equal any non-negative ID.
     */
    public void setNextLocalID() {
        setID(SabianUtilities.GetCurrentTimestamp() * -1);
    }

    public boolean hasParentProduct() {
        return parentProductID != -1;
    }

    public boolean hasCategory() {
        return category!=null;
    }

    public boolean hasIdentifier() {
        return !SabianUtilities.IsStringEmpty(identifier);
    }


    /**
     * Two products are equal when their IDs match, whatever their names or SKUs; the contains
     * checks in category lists rely on this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SabianProduct product = (SabianProduct) o;
        return ID == product.ID;
    }

    /**
     * Folds the 64-bit ID into 32 bits by XORing its high and low halves; ID 4294967301 (2^32 + 5)
     * gives 1 ^ 5 = 4.
     */
    @Override
    public int hashCode() {
        return (int) (ID ^ (ID >>> 32));
    }

    @Override
    public String toString() {
        return
                "name='" + name + '\'' +
                "ID='" + ID + '\'' +
                ", description='" + description + '\'';
    }

    /**
     * The audit layer identifies this product by ID and files it under the market information
     * context with the type "product".
     */
    @Override
    protected long getAuditableID() {
        return ID;
    }

    @Override
    protected String getAuditableType() {
        return SurveyContextType.MARKET_INFORMATION.getName();
    }

    @Nullable
    @Override
    public String getAuditableProductType() {
        return "product";
    }
}
