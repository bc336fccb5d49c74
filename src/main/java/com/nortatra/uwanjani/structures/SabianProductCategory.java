/*
 * Models a product category that is kept in the local "Categories" table and also arrives through
 * Gson as a tree carrying arrays of subcategories, products, SKUs and competitors. Each array has
 * a matching working list. The getters rebuild or merge a list from its array when the array is
 * set, while the add methods build the lists by hand and set back-references to this category.
 * create, update and getDetails map the ID, name and parent ID to and from table rows, and a
 * category counts as a child when its stored parent ID is not NO_PARENT_ID.
 */
package com.nortatra.uwanjani.structures;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;
import com.nortatra.uwanjani.structures.competitors.SabianProductCompetitor;
import com.nortatra.uwanjani.structures.competitors.SabianProductCompetitorSummary;
import com.nortatra.uwanjani.surveys.models.SurveyContextType;

import java.util.ArrayList;
import java.util.Arrays;

import javax.annotation.Nullable;

public class SabianProductCategory extends SabianAuditableProduct {
    /**
     * Stored in ParentID to mark a category with no parent; getDetails compares against it to set
     * isChild.
     */
    public static final int NO_PARENT_ID = -1;

    public int ID = -1;
    @SerializedName("Name")
    public String name;
    @SerializedName("isChild")
    public boolean isChild = false;
    @SerializedName("parentCategory")
    public int parentID;

    /**
     * Gson fills these arrays from JSON; the list fields below are the working copies that the
     * getters hand out.
     */
    public SabianProductCategory[] subCategories;
    public SabianProduct[] products;
    public SabianProductSku[] skus;
    public SabianProductCompetitor[] competitors;

    /**
     * Transient, so Gson skips the product and SKU lists; the subcategory and competitor lists are
     * not transient and are included.
     */
    private transient ArrayList<SabianProduct> productList;
    private transient ArrayList<SabianProductSku> skuList;
    private ArrayList<SabianProductCategory> subCategoriesList;
    private ArrayList<SabianProductCompetitor> competitorsList;
    private ArrayList<SabianProductCompetitorSummary> competitorSummariesList;

    /**
     * Starting every list empty lets getters such as getCompetitorSummariesList return a list
     * rather than null on a fresh object.
     */
    public SabianProductCategory(){
        super();

        productList = new ArrayList<>();
        skuList = new ArrayList<>();
        subCategoriesList = new ArrayList<>();
        competitorsList = new ArrayList<>();
        competitorSummariesList = new ArrayList<>();
        initElements();
    }
    /**
     * Chains to the no-argument constructor so that the lists and initElements are set up before
     * the row is read.
     */
    public SabianProductCategory(Cursor results){
        this();
        getDetails(results);
    }

    public SabianProductCategory setID(int ID) {
        this.ID = ID;
        return this;
    }

    public SabianProductCategory setName(String name) {
        this.name = name;
        return this;
    }

    public SabianProductCategory setSubCategories(SabianProductCategory [] subCategories) {
        this.subCategories = subCategories;
        return this;
    }

    /**
     * New competitors go to index 0, so the list reads newest first; a competitor already present
     * by equals is skipped.
     */
    public SabianProductCategory addCompetitor(SabianProductCompetitor competitor){
        if (competitorsList==null) competitorsList = new ArrayList<>();
        if (competitorsList.contains(competitor))return this;

        competitorsList.add(0,competitor);
        return this;
    }

    public SabianProductCategory addCompetitor(SabianProductCompetitorSummary competitor){
        if (competitorSummariesList==null) competitorSummariesList = new ArrayList<>();
        if (competitorSummariesList.contains(competitor))return this;

        competitorSummariesList.add(0,competitor);
        return this;
    }

    /**
     * Sets the product's category through setCategory, so its CategoryID and CatName follow this
     * category. A product already in the list is skipped without that update.
     */
    public SabianProductCategory addProduct(SabianProduct product){
        if (productList==null) productList = new ArrayList<>();
        if (productList.contains(product)) return this;
        product.setCategory(this);
        productList.add(product);
        return this;
    }

    public SabianProductCategory addSKU(SabianProductSku sku){
        if (skuList==null) skuList = new ArrayList<>();
        if (skuList.contains(sku)) return this;
        sku.setCategory(this);
        skuList.add(sku);
        return this;
    }

    /**
     * When products is non-null, the list is rebuilt from it on every call, which drops anything
     * added only through addProduct. Each returned product then gets this category through a
     * direct field write, so its CategoryID and CatName are not changed.
     */
    public ArrayList<SabianProduct> getProductList(){
        if (products!=null){
            productList = new ArrayList<>();
            productList.addAll(Arrays.asList(products));
        }
        for (SabianProduct product:productList) product.category = this;
        return productList;
    }
    /**
     * Follows the same rule as the product list: a non-null skus array replaces the list on each
     * call.
     */
    public ArrayList<SabianProductSku> getSkuList(){
        if (skus!=null) {
            skuList = new ArrayList<>();
            skuList.addAll(Arrays.asList(skus));
        }
        return skuList;
    }

    /**
     * Unlike the product and SKU getters, this merges the array into the existing list. Earlier
     * additions stay, and each array entry is added only if it is not already present.
     */
    public ArrayList<SabianProductCompetitor> getCompetitorsList() {
        if (competitorsList==null) competitorsList = new ArrayList<>();
        if (competitors!=null) {
            for (SabianProductCompetitor competitor : competitors) {
                if (!competitorsList.contains(competitor)) competitorsList.add(competitor);
            }
        }
        return competitorsList;
    }

    public SabianProductCategory setCompetitorsList(ArrayList<SabianProductCompetitor> competitorsList) {
        this.competitorsList = competitorsList;
        return this;
    }

    public SabianProductCategory setProductList(ArrayList<SabianProduct> productList) {
        this.productList = productList;
        return this;
    }

    public SabianProductCategory setSkuList(ArrayList<SabianProductSku> skuList) {
        this.skuList = skuList;
        return this;
    }

    public ArrayList<SabianProductCategory> getSubCategoriesList() {
        if (subCategories!=null)
        { subCategoriesList = new ArrayList<>();
            subCategoriesList.addAll(Arrays.asList(subCategories));
        }
        return subCategoriesList;
    }

    public ArrayList<SabianProductCompetitorSummary> getCompetitorSummariesList() {
        return competitorSummariesList;
    }

    public SabianProductCategory setSubCategoriesList(ArrayList<SabianProductCategory> subCategoriesList) {
        this.subCategoriesList = subCategoriesList;
        return this;
    }

    /**
     * There is no duplicate check here, so adding the same category twice gives two entries.
     */
    public SabianProductCategory addSubCategory(SabianProductCategory category){
        if (subCategoriesList==null) subCategoriesList = new ArrayList<>();
        subCategoriesList.add(category);
        return this;
    }

    /**
     * Both getters rebuild from their arrays when those are set, so the sizes checked reflect the
     * arrays; an empty list on either side gives false.
     */
    public boolean hasProductsAndSkus() {
        return getSkuList() != null && getProductList() != null && getSkuList().size() > 0 && getProductList().size() > 0;
    }

    public boolean hasSubCategories() {
        return getSubCategoriesList() != null && getSubCategoriesList().size() > 0;
    }

    //////////////// DATABASE ACTIONS ////////////////
    public void create(boolean checkBeforeCreate,boolean overwriteIfExists) throws SabianException {
        // Mirrors product creation on the Categories table, keyed by CategoryID. With
        // checkBeforeCreate, an existing row is updated if overwriteIfExists is set and otherwise
        // rejected with code 102. SQL errors become code 101, and DBID is not assigned here.
        initElements();
        try {
            SQLiteDatabase db = sdb.getWritableDatabase();
            if (checkBeforeCreate){
                String table = "Categories";
                String selection = "CategoryID=?";
                String[] args = new String[]{ID+""};

                long total = DatabaseUtils.queryNumEntries(db,table,selection,args);

                if (total>0){
                    if (overwriteIfExists){
                        db.update(table,getInsertUpdateParams(),selection,args);
                    } else throw new SabianException("Category already exists",102);

                }else db.insertOrThrow(table,null,getInsertUpdateParams());
            }else db.insertOrThrow("Categories",null,getInsertUpdateParams());
        }catch (SQLException e){
            e.printStackTrace();
            throw new SabianException(e.getMessage(),101);
        }
    }

    public void update() throws SabianException {
        update(null);
    }
    /**
     * A null params writes the full map from getInsertUpdateParams; a missing category raises code
     * 102 instead of updating nothing.
     */
    public void update(ContentValues params) throws SabianException {
        SQLiteDatabase db  = sdb.getWritableDatabase();

        try{
            String table = "Categories";
            String selection = "CategoryID=?";
            String[] args = new String[]{ID+""};

            long total = DatabaseUtils.queryNumEntries(db,table,selection,args);

            if (total>0){
                db.update(table,params==null?getInsertUpdateParams():params,selection,args);
            }else throw new SabianException("Category does not exist",102);

        }catch (SQLException e){
            e.printStackTrace();
            throw new SabianException(e.getMessage(),101);
        }
    }
    /**
     * Raises code 102 when no row matches; otherwise it reads the first matching row and closes
     * the cursor in finally.
     */
    public void getDetails() throws SabianException {
        SQLiteDatabase db = sdb.getWritableDatabase();
        String table = "Categories";

        String colID = "CategoryID";

        long total = DatabaseUtils.queryNumEntries(db,table,colID+"=?",new String[]{ID+""});
        if (total<=0) throw new SabianException("Category does not exist",102);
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
     * isChild is derived rather than read: a ParentID of -1 gives false, and a ParentID of 4 gives
     * true.
     */
    public void getDetails(Cursor results) {
        DBID = results.getInt(results.getColumnIndex("_id"));
        ID= results.getInt(results.getColumnIndex("CategoryID"));
        name = results.getString(results.getColumnIndex("Name"));

        parentID = results.getInt(results.getColumnIndex("ParentID"));
        isChild = parentID != NO_PARENT_ID;
    }
    /**
     * isChild is not written because getDetails recomputes it from ParentID.
     */
    public ContentValues getInsertUpdateParams(){
        ContentValues params = new ContentValues();


        params.put("CategoryID",ID);
        params.put("Name",name);
        params.put("ParentID", parentID);

        return params;
    }

    /**
     * Equality and the hash both use ID alone, so the hash is simply the int ID.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SabianProductCategory category = (SabianProductCategory) o;
        return ID == category.ID;
    }

    @Override
    public int hashCode() {
        return ID;
    }

    /**
     * Audited by ID under the market information context with the type "category".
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
        return "category";
    }
}
