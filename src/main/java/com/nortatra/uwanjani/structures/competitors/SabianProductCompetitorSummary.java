/*
 * Competitor entry tied to one product SKU, stored denormalized in the CompetitorsList table and
 * keyed by its ID column. Along with its own IDs it keeps the parent product and SKU IDs, plus
 * copies of the product, SKU and category names and the SKU price. getDetails(Cursor) rebuilds
 * these copies into new product, category and SKU objects. The parent setters link the entry to
 * surveyed SKUs and products and copy their IDs across. Identity comes from a normalized
 * SKU-and-product key that falls back to the plain name, and this key drives equals, hashCode and
 * toString.
 */
package com.nortatra.uwanjani.structures.competitors;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.structures.SabianException;
import com.nortatra.uwanjani.structures.SabianProduct;
import com.nortatra.uwanjani.structures.SabianProductCategory;
import com.nortatra.uwanjani.structures.SabianProductSku;
import com.nortatra.uwanjani.structures.audits.surveyables.SabianProductSkuSurvey;
import com.nortatra.uwanjani.structures.audits.surveyables.SabianProductSurvey;

public class SabianProductCompetitorSummary extends SabianProductCompetitor {

    /**
     * Format of the identity key: the first slot takes the normalized SKU name and the second the
     * normalized product name.
     */
    private static final String COMPARER = "SKU_%s_Product_%s";

    @SerializedName("ProductID")
    public long productID;
    @SerializedName("SkuID")
    public long skuID;
    public SabianProduct product;
    public SabianProductSku sku;
    /**
     * Value written to the ProductType column. "sku" is both the starting value and the fallback
     * when the stored column is empty.
     */
    public String parentType = "sku";

    public SabianProductSkuSurvey parentSku = null;
    /**
     * These flags start as true and are never written to the table.
     */
    public boolean canHavePrice = true;
    public boolean canHaveSkus = true;
    public SabianProductSurvey parentProduct = null;


    public SabianProductCompetitorSummary() {
    }

    public SabianProductCompetitorSummary(Cursor c) {
        super(c);
    }

    /**
     * Copies only ID and name. The parent IDs, SKU, product and flags keep their defaults.
     */
    public SabianProductCompetitorSummary(SabianProductCompetitor product) {
        this.ID = product.ID;
        this.name = product.name;
    }

    @Override
    public void create(boolean checkVarietyForExisting, boolean replaceIfExist) throws SabianException {
        initElements();
        try {
            SQLiteDatabase db = sdb.getWritableDatabase();
            // Uses the same three-way insert logic as the parent class, but against
            // CompetitorsList and matched by the ID column.
            if (!checkVarietyForExisting) {
                db.insertOrThrow("CompetitorsList", null, getInsertUpdateParams());
            } else if (DatabaseUtils.queryNumEntries(db, "CompetitorsList", "ID=?", new String[]{ID + ""}) > 0) {
                if (!replaceIfExist) {
                    throw new SabianException("Product already exists", 102);
                } else {
                    db.update("CompetitorsList", getInsertUpdateParams(), "ID=?", new String[]{ID + ""});
                }
            } else {
                long varID = db.insertOrThrow("CompetitorsList", null, getInsertUpdateParams());
                setDBID(varID);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw new SabianException(e.getMessage(), 101);
        }
    }

    @Override
    public void update() throws SabianException {
        update(null);
    }

    @Override
    public void update(ContentValues params) throws SabianException {
        SQLiteDatabase db = sdb.getWritableDatabase();
        try {
            // The row must already exist. A null params rewrites every column, including the
            // denormalized name and price columns.
            if (DatabaseUtils.queryNumEntries(db, "CompetitorsList", "ID=?", new String[]{ID + ""}) <= 0) {
                throw new SabianException("Product does not exist", 102);
            } else {
                ContentValues values = params;
                if (params == null) {
                    values = getInsertUpdateParams();
                }
                db.update("CompetitorsList", values, "ID=?", new String[]{ID + ""});
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw new SabianException(e.getMessage(), 101);
        }
    }

    @Override
    public void delete() throws SabianException {
        try {
            SQLiteDatabase db = sdb.getWritableDatabase();
            // Deleting an ID that is not stored removes nothing and does not throw.
            db.delete("CompetitorsList", "ID=?", new String[]{ID + ""});
        } catch (SQLException e) {
            e.printStackTrace();
            throw new SabianException(e.getMessage(), 101);
        }
    }

    @Override
    public void getDetails() throws SabianException {
        SQLiteDatabase db = sdb.getWritableDatabase();
        if (DatabaseUtils.queryNumEntries(db, "CompetitorsList", "ID=?", new String[]{ID + ""}) <= 0) {
            throw new SabianException("Product does not exist", 102);
        } else {
            Cursor c = db.rawQuery("select * from CompetitorsList where " + "ID=?", new String[]{ID + ""});
            c.moveToFirst();
            getDetails(c);
            c.close();
        }
    }

    @Override
    public void getDetails(Cursor row) {
        DBID = row.getInt(row.getColumnIndex("_id"));
        ID = row.getLong(row.getColumnIndex("ID"));
        name = row.getString(row.getColumnIndex("Name"));

        CategoryID = row.getInt(row.getColumnIndex("CategoryID"));
        SubCategoryID = row.getInt(row.getColumnIndex("SubCategoryID"));
        skuID = row.getLong(row.getColumnIndex("SkuID"));
        productID = row.getLong(row.getColumnIndex("ProductID"));
        // An empty or null ProductType falls back to "sku", so parentType is never left empty
        // after a read.
        String type = row.getString(row.getColumnIndex("ProductType"));
        if (SabianUtilities.IsStringEmpty(type)) {
            parentType = "sku";
        } else {
            parentType = type;
        }

        // New objects are built on every read, so references kept from an earlier read are not
        // updated. this.category and product.category become the same object, and sku.product
        // points back to product.
        product = new SabianProduct();
        product.name = row.getString(row.getColumnIndex("Product"));
        product.description = product.name;
        product.category = new SabianProductCategory();
        product.category.name = row.getString(row.getColumnIndex("Category"));
        category = product.category;

        sku = new SabianProductSku();
        sku.name = row.getString(row.getColumnIndex("Sku"));
        sku.value = row.getInt(row.getColumnIndex("SkuValue"));
        sku.price = row.getDouble(row.getColumnIndex("Price"));
        sku.product = product;

        // Any ID at or below -1 sets isCustom, which matches the rule in isCustom().
        if (ID <= -1) {
            isCustom = true;
        }
    }

    @Override
    public ContentValues getInsertUpdateParams() {
        ContentValues values = new ContentValues();
        values.put("ID", ID);
        values.put("Name", name);
        values.put("CategoryID", CategoryID);
        values.put("SubCategoryID", SubCategoryID);
        values.put("SkuID", skuID);
        values.put("ProductID", productID);

        values.put("ProductType", parentType);
        // Denormalized columns are written only when their object exists. On update a key that is
        // left out keeps the stored value, so a null sku leaves the old Price column untouched.
        if (product != null) {
            values.put("Product", product.name);
        }
        if (sku != null) {
            values.put("Sku", sku.name);
            values.put("SkuValue", sku.value);
            values.put("Price", sku.price);
        }
        if (category != null) {
            values.put("Category", category.name);
        }

        return values;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof is used, so subclasses compare by the same key. ID is ignored, which means
        // two entries with different IDs but the same SKU and product names are equal.
        if (!(o instanceof SabianProductCompetitorSummary)) return false;
        SabianProductCompetitorSummary that = (SabianProductCompetitorSummary) o;

        return getNameID(that).equals(getNameID());
    }

    public String getNameID() {
        return getNameID(this);
    }

    public String getNameID(SabianProductCompetitorSummary that) {
        if (that.sku != null && that.product != null) {
            // Whitespace is removed and case is folded: SKU " 500 ml" with product "Brand A Soda"
            // gives "SKU_500ml_Product_brandasoda". When both objects are set, sku.name and the
            // product name must be non-null.
            return String.format(COMPARER, that.sku.name.trim().replaceAll("\\s+", "").toLowerCase(), that.product.getName().trim().replaceAll("\\s+", "").toLowerCase());
        } else {
            // Without both a SKU and a product the raw name is the key, so "Cola" and "cola"
            // differ here even though the parent's equals ignores case.
            return that.name;
        }
    }

    @Override
    public int hashCode() {
        return getNameID().hashCode();
    }

    @Override
    public String toString() {
        return getNameID();
    }

    public String getDescription() {
        // Falls back to the competitor name when the SKU or its product link is missing.
        // getDetails(Cursor) sets that link on every read.
        if (sku == null || sku.product == null) {
            return name;
        }
        return sku.getDescription();
    }

    public SabianProductCompetitorSummary setParentCategory(SabianProductCategory category) {
        if (category != null) {
            // Only the ID is copied. The category object and the Category column are left
            // unchanged.
            this.CategoryID = category.ID;
        }
        return this;
    }

    public SabianProductCompetitorSummary setParentSku(SabianProductSkuSurvey parentSku) {
        this.parentSku = parentSku;
        if (parentSku != null) {
            this.skuID = parentSku.ID;
        }
        return this;
    }

    public SabianProductCompetitorSummary setParentProduct(SabianProductSurvey parentProduct) {
        this.parentProduct = parentProduct;
        if (parentProduct != null) {
            this.productID = parentProduct.ID;
            // A product that has a category also sets CategoryID, through setParentCategory.
            if (parentProduct.category != null) {
                setParentCategory(parentProduct.category);
            }
        }
        return this;
    }

    @Override
    public Object clone() {
        // Shallow copy: product, sku, category, subCategory and the parent links are shared
        // references, so changing clone.sku.price also changes the original. Fields not assigned
        // here, such as DBID, isSelected, canHavePrice and canHaveSkus, keep a new object's values
        // in the copy.
        SabianProductCompetitorSummary clone = new SabianProductCompetitorSummary();
        clone.productID = productID;
        clone.skuID = skuID;
        clone.category = category;
        clone.subCategory = subCategory;
        clone.product = product;
        clone.sku = sku;
        clone.ID = ID;
        clone.name = name;
        clone.CategoryID = CategoryID;
        clone.SubCategoryID = SubCategoryID;
        clone.isCustom = isCustom;

        clone.parentProduct = parentProduct;
        clone.parentSku = parentSku;
        clone.parentType = parentType;

        return clone;
    }
}
