/*
 * Models the stock that one owner holds of one product SKU, stored as a row of the ProductStock
 * SQLite table through the SabianDatabaseObject base. getDefaultQuery joins each stock row with
 * its product, category and SKU rows and gives their columns aliases, so getDetails can fill the
 * stock fields and build the related objects from a single cursor. Fields that have no column of
 * their own travel as a JSON string map in the Extras column through writeToExtras and
 * readFromExtras, which subclasses extend. Prices come from a SalesTaxCalculator built from the
 * SKU price and tax settings, and counts are converted between items and packages with
 * sku.receivingUnits.
 */
package com.nortatra.uwanjaniE.structures;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.extensions.SabianMapKt;
import com.nortatra.uwanjani.structures.SabianDatabaseObject;
import com.nortatra.uwanjani.structures.SabianException;
import com.nortatra.uwanjani.structures.SabianProduct;
import com.nortatra.uwanjani.structures.SabianProductCategory;
import com.nortatra.uwanjani.structures.SabianProductSku;
import com.nortatra.uwanjaniE.modules.sales.utilities.SalesTaxCalculator;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Equality, hashing and the default string form all use getUniqueID, which is built from the SKU
 * name and product description, not from ID or DBID.
 */
public class ProductStock extends SabianDatabaseObject {

    public static final String OWNER_TYPE_DISTRIBUTOR = "distributor";
    public static final String OWNER_TYPE_WAREHOUSE = "warehouse";
    public static final String OWNER_TYPE_CUSTOMER = "customer";
    public static final String OWNER_TYPE_USER = "user";
    /**
     * Format for getUniqueID: the SKU name goes into the first slot and the product description
     * into the second.
     */
    private static final String COMPARER = "SKU_%s_Product_%s";
    public boolean isApproved;
    public String ownerType;
    public SabianProductSku sku;
    public SabianProduct product;
    public Map<String, String> extras;
    /**
     * Serialized under this exact name, and also saved to and restored from the Extras map under
     * the same key.
     */
    @SerializedName("oldCurrentStock")
    public int oldCurrentStock;
    public int currentStockUnits;
    public DateTime dateAdded;
    public int maxReorderLevel;
    public int minReorderLevel;
    public int preOrders;
    public boolean preOrderIsInItems;
    public int currentStock;
    public String batchNumber;
    public String expiryDate;
    public long receivingStock;
    /**
     * Serialized as StockID to match the column name; getDetails falls back to DBID when the
     * column holds zero or less.
     */
    @SerializedName("StockID")
    public long ID;
    public long ownerID;
    public int confirmedStock;
    public String productionDate;
    public int openingStock;
    public long receivedStock;
    public String createdOn;
    /**
     * When false, getPackageUnits returns currentStock unconverted even for a calculatable SKU;
     * persisted through Extras.
     */
    public boolean calculatePackageUnits = true;
    /**
     * Transient, so standard Java and Gson serialization skip it, and neither the Extras map nor
     * the insert values include it.
     */
    public transient boolean isNewStock = false;

    public ProductStock() {
    }

    public ProductStock setIsNewStock(boolean isNewStock) {
        this.isNewStock = isNewStock;
        return this;
    }

    /**
     * Needs sku to be set; subclasses override this to change every price that is derived from it.
     */
    public double getUnitPrice() {
        return sku.price;
    }

    /**
     * Multiplies by getReceivingItems, not currentStock; with price 10, currentStock 3, a
     * calculatable SKU and receivingUnits 12, the result is 10 * 36 = 360.
     */
    public double getTotalPrice() {
        return getUnitPrice() * (double) getReceivingItems();
    }

    /**
     * With true, the price is multiplied by the raw currentStock and receiving units are ignored,
     * so the example above gives 30.
     */
    public double getTotalPrice(boolean useCurrentStock) {
        if (useCurrentStock) {
            return getUnitPrice() * (double) currentStock;
        } else
            return getTotalPrice();
    }

    public double getTotalPriceAfterTax(boolean usingCurrentStock) {
        return getCalculator(usingCurrentStock).getTotalPriceAfterTax();
    }

    public double getTotalPriceBeforeTax(boolean usingCurrentStock) {
        return getCalculator(usingCurrentStock).getTotalPriceBeforeTax();
    }

    /**
     * The no-argument overloads of the final totals default to current stock, unlike
     * getTotalPrice(), which uses receiving items.
     */
    public double getFinalTotalPrice() {
        return getFinalTotalPrice(true);
    }

    public double getFinalTotalPrice(boolean usingCurrentStock) {
        return getCalculator(usingCurrentStock).getFinalTotalPriceAfterTax();
    }

    public double getFinalTotalPriceBeforeTax() {
        return getFinalTotalPriceBeforeTax(true);
    }

    public double getFinalTotalPriceBeforeTax(boolean usingCurrentStock) {
        return getCalculator(usingCurrentStock).getFinalTotalPriceBeforeTax();
    }

    public double getFinalTotalTax() {
        return getFinalTotalTax(true);
    }

    public double getFinalTotalTax(boolean usingCurrentStock) {
        return getCalculator(usingCurrentStock).getFinalTotalTax();
    }

    /**
     * Builds a new calculator on each call from the current fields, so changes to stock or SKU
     * show up at once; needs sku to be set.
     */
    protected SalesTaxCalculator getCalculator(boolean usingCurrentStock) {
        return new SalesTaxCalculator(getTotalPrice(usingCurrentStock),
                sku.taxRate,
                sku.taxInclusive);
    }

    /**
     * Item count: packages times items per package for a calculatable SKU, e.g. 4 * 6 = 24;
     * otherwise currentStock as is; 0 when no SKU is set.
     */
    public int getReceivingItems() {
        if (sku == null)
            return 0;
        if (sku.isCalculatable) {
            return currentStock * sku.receivingUnits;
        } else
            return currentStock;
    }

    public int getPackageUnits() {
        if (sku == null)
            return 0;
        if (sku.isCalculatable && calculatePackageUnits) {
            // Integer division truncates, e.g. 25 / 12 = 2, and Math.max keeps a zero or negative
            // receivingUnits from dividing by zero.
            return currentStock / Math.max(sku.receivingUnits, 1);
        } else
            return currentStock;
    }

    /**
     * Converts only when preOrders was recorded in items, and unlike getPackageUnits it does not
     * check sku.isCalculatable.
     */
    public int getPreOrdersPackagingUnits() {
        if (sku == null)
            return 0;
        if (preOrderIsInItems) {
            return preOrders / Math.max(sku.receivingUnits, 1);
        } else
            return preOrders;
    }

    /**
     * Same conversion as getPackageUnits but for oldCurrentStock, and calculatePackageUnits is not
     * consulted.
     */
    public int getOldPackageUnits() {
        if (sku == null)
            return 0;
        if (sku.isCalculatable) {
            return oldCurrentStock / Math.max(sku.receivingUnits, 1);
        } else
            return oldCurrentStock;
    }

    public ProductStock setProductionDate(String date) {
        productionDate = date;
        return this;
    }

    /**
     * Pre-orders are added to the stock before the comparison, and equality counts as low: stock 3
     * plus preOrders 2 against minReorderLevel 5 gives true.
     */
    public boolean isLowStocked() {
        long val = getCurrentStockUnits();
        if (preOrders > 0)
            val += preOrders;
        return val <= minReorderLevel;
    }

    /**
     * Parses createdOn on each call and stores the result in dateAdded; if parsing fails it logs,
     * returns null and leaves dateAdded unchanged.
     */
    public DateTime getDateAdded() {
        try {
            return this.dateAdded = DateTime.parse(createdOn);
        } catch (Exception e) {
            SabianUtilities.WriteLog("Could not parse " + createdOn + " to date time " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    public ProductStock setProduct(SabianProduct product) {
        this.product = product;
        return this;
    }

    public ProductStock setSku(SabianProductSku sku) {
        this.sku = sku;
        return this;
    }

    public ProductStock setMaxReorderLevel(int maxReorderLevel) {
        this.maxReorderLevel = maxReorderLevel;
        return this;
    }

    public ProductStock setMinReorderLevel(int minReorderLevel) {
        this.minReorderLevel = minReorderLevel;
        return this;
    }

    public ProductStock setPreOrders(int preOrders) {
        this.preOrders = preOrders;
        return this;
    }

    public ProductStock setCurrentStock(int value) {
        currentStock = value;
        return this;
    }

    /**
     * Returns currentStock, not the currentStockUnits field.
     */
    public long getCurrentStockUnits() {
        return currentStock;
    }

    public ProductStock setCurrentStockUnits(int currentStockUnits) {
        this.currentStockUnits = currentStockUnits;
        return this;
    }

    public ProductStock setBatchNumber(String batchNumber) {
        this.batchNumber = batchNumber;
        return this;
    }

    public ProductStock setExpiryDate(String date) {
        expiryDate = date;
        return this;
    }

    public ProductStock setConfirmedStock(int confirmedStock) {
        this.confirmedStock = confirmedStock;
        return this;
    }

    /**
     * Never negative: currentStock 4 with preOrders 6 gives 0 rather than -2.
     */
    public int getAvailableStock() {
        return Math.max(0, currentStock - preOrders);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ProductStock)) {
            SabianUtilities.WriteLog("The class does not match bro");
            return false;
        }
        return ((ProductStock) o).getUniqueID().equals(getUniqueID());
    }

    @Override
    public int hashCode() {
        return getUniqueID().hashCode();
    }

    /**
     * With SKU name "1L" and product description "Milk" this yields "SKU_1L_Product_Milk"; it
     * throws if sku or product is null.
     */
    public String getUniqueID() {

        return String.format(COMPARER, sku.name, product.description);
    }

    @Override
    public String toString() {
        return getUniqueID();
    }

    /**
     * With showCategory true, product.category must be set as well as product and sku.
     */
    public String toString(boolean showCategory) {
        if (!showCategory)
            return toString();
        return String.format("%s %s %s", product.category.name, sku.name, product.description);
    }

    public String toProductAndSkuString() {
        return String.format("%s %s", product.description, sku.name);
    }

    public String toCategoryAndProductString() {
        return String.format("%s %s", product.category.name, product.description);
    }

    public String toCategoryAndProductAndSkuString() {
        return toCategoryAndProductAndSkuString(false);
    }

    public String toCategoryAndProductAndSkuString(boolean sepWhiteSpace) {
        return toCategoryAndProductAndSkuString(sepWhiteSpace, false);
    }

    /**
     * Unlike the other string methods this one tolerates missing parts by using empty strings;
     * with skipDuplicate, a category and product both named "Milk" with SKU "1L" give "Milk 1L"
     * instead of "Milk Milk 1L".
     */
    public String toCategoryAndProductAndSkuString(boolean sepWhiteSpace, boolean skipDuplicate) {
        String sku = this.sku != null ? this.sku.name : "";
        if (sepWhiteSpace)
            sku = SabianUtilities.noWhiteSpace(sku);
        String prod = this.product != null ? this.product.name : "";
        String cat = this.product != null && this.product.category != null ? this.product.category.name : "";
        String val = String.format("%s %s %s", cat, prod, sku);
        if (skipDuplicate && prod.equals(cat))
            val = String.format("%s %s", prod, sku);
        return val;
    }

    @Override
    public void getDetails(Cursor c) {
        DBID = c.getLong(c.getColumnIndex("_id"));
        ID = c.getLong(c.getColumnIndex("StockID"));
        if (ID <= 0)
            ID = DBID;
        ownerID = c.getLong(c.getColumnIndex("OwnerID"));
        ownerType = c.getString(c.getColumnIndex("OwnerType"));
        currentStock = c.getInt(c.getColumnIndex("CurrentStock"));
        openingStock = c.getInt(c.getColumnIndex("OpeningStock"));
        // Read with getInt, so a ReceivingStock value outside int range is not kept intact.
        receivingStock = c.getInt(c.getColumnIndex("ReceivingStock"));
        maxReorderLevel = c.getInt(c.getColumnIndex("MaxReorderLevel"));
        minReorderLevel = c.getInt(c.getColumnIndex("MinReorderLevel"));
        preOrders = c.getInt(c.getColumnIndex("PreOrders"));
        batchNumber = c.getString(c.getColumnIndex("BatchNumber"));
        productionDate = c.getString(c.getColumnIndex("ProductionDate"));
        expiryDate = c.getString(c.getColumnIndex("ExpiryDate"));
        createdOn = c.getString(c.getColumnIndex("CreatedOn"));
        // getProduct and getSku build objects only when none are set, so objects assigned before
        // loading are kept and the cursor values are ignored for them.
        try {
            getProduct(c);
            getSku(c);
            SabianProductCategory category = getCategory(c);
            // The cursor's category is attached only where the product or SKU has none; any
            // failure in this block is logged and loading goes on.
            if (category != null) {
                if (product != null && product.category == null)
                    product.category = category;
                if (sku != null && sku.category == null)
                    sku.category = category;
            }
        } catch (Exception e) {
            SabianUtilities.WriteLog("Could not obtain product and sku details " + e.getMessage());
            e.printStackTrace();
        }
        // If Extras is missing or lacks a key, readFromExtras throws part-way; fields read before
        // the failing key keep their new values and the rest keep their old ones.
        String extras = c.getString(c.getColumnIndex("Extras"));
        try {
            this.extras = SabianMapKt.mapFromJSON(extras);

            readFromExtras(this.extras);
        } catch (Exception e) {
            SabianUtilities.WriteLog("Could not get extras " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Column names must match the aliases in getDefaultQuery; the category is attached later by
     * getDetails.
     */
    protected SabianProduct getProduct(Cursor c) {
        if (product == null) {
            product = new SabianProduct();
            product.DBID = c.getInt(c.getColumnIndex("TheProductDBID"));
            product.ID = c.getInt(c.getColumnIndex("TheProductID"));
            product.name = c.getString(c.getColumnIndex("TheProductName"));
            product.CategoryID = c.getInt(c.getColumnIndex("TheProductCategoryID"));
            product.SubCategoryID = c.getInt(c.getColumnIndex("TheProductSubCategory"));
            product.description = c.getString(c.getColumnIndex("TheProductDescription"));
            product.companyID = c.getInt(c.getColumnIndex("TheProductCompanyID"));
        }
        return product;
    }

    protected SabianProductSku getSku(Cursor c) {
        if (sku == null) {
            sku = new SabianProductSku();
            sku.DBID = c.getInt(c.getColumnIndex("TheSkuDBID"));
            sku.ID = c.getInt(c.getColumnIndex("TheSkuID"));
            sku.name = c.getString(c.getColumnIndex("TheSkuName"));
            sku.stock = c.getInt(c.getColumnIndex("TheSkuStock"));
            sku.value = c.getInt(c.getColumnIndex("TheSkuValue"));
            sku.productID = c.getInt(c.getColumnIndex("TheSkuProductID"));
            sku.barcode = c.getString(c.getColumnIndex("TheSkuBarcode"));
            sku.receivingUnits = c.getInt(c.getColumnIndex("TheSkuReceivingUnits"));
            // Boolean flags are stored as integers, and only 1 counts as true.
            sku.isCalculatable = c.getInt(c.getColumnIndex("TheSkuIsCalculatable")) == 1;
            sku.packaging = c.getString(c.getColumnIndex("TheSkuPackagingName"));
            sku.taxInclusive = c.getInt(c.getColumnIndex("TheSkuIsTaxInclusive")) == 1;
            sku.price = c.getDouble(c.getColumnIndex("TheSkuPrice"));
            sku.taxRate = c.getLong(c.getColumnIndex("TheSkuTaxRate"));
            sku.currency = c.getString(c.getColumnIndex("TheSkuCurrency"));
        }
        return sku;
    }

    /**
     * Always builds a new category; parentID -1 marks a top-level category, any other value a
     * child.
     */
    protected SabianProductCategory getCategory(Cursor c) {
        SabianProductCategory category = new SabianProductCategory();
        category.DBID = c.getInt(c.getColumnIndex("TheCategoryDBID"));
        category.ID = c.getInt(c.getColumnIndex("TheCategoryID"));
        category.name = c.getString(c.getColumnIndex("TheCategoryName"));
        category.parentID = c.getInt(c.getColumnIndex("TheCategoryParentID"));
        category.isChild = category.parentID != -1;
        return category;
    }

    @Override
    public ContentValues getInsertUpdateParams() {
        ContentValues params = new ContentValues();
        params.put("StockID", ID);
        params.put("OwnerID", ownerID);
        params.put("OwnerType", ownerType);
        if (product != null) {
            params.put("ProductID", product.ID);
            // Prefers the ID of the attached category object over the product's CategoryID field.
            params.put("CategoryID", product.category != null ? product.category.ID : product.CategoryID);
        }
        if (sku != null)
            params.put("SkuID", sku.ID);
        params.put("CurrentStock", currentStock);
        params.put("OpeningStock", openingStock);
        params.put("ReceivingStock", receivingStock);
        params.put("MaxReorderLevel", maxReorderLevel);
        params.put("MinReorderLevel", minReorderLevel);
        params.put("PreOrders", preOrders);
        params.put("BatchNumber", batchNumber);
        params.put("ProductionDate", productionDate);
        params.put("ExpiryDate", expiryDate);
        params.put("CreatedOn", createdOn);
        // Replaces extras with a fresh map on each call, so any stored key that writeToExtras does
        // not write is dropped.
        writeToExtras(extras = new HashMap<>());
        params.put("Extras", SabianUtilities.GetStandardGson().toJson(extras));
        return params;
    }

    @Override
    protected Map.Entry<String, String[]> getQueryParameters(String table) {
        String t = !SabianUtilities.IsStringEmpty(table) ? "ps" : "ProductStock";
        return new AbstractMap.SimpleEntry<>(
                String.format("%s.OwnerID=? AND %s.OwnerType = ? AND %s.ProductID = ? AND %s.SkuID = ?", t, t, t, t),
                new String[]{
                        "" + ownerID,
                        ownerType,
                        "" + product.ID,
                        "" + sku.ID
                });
    }

    /**
     * Values are stored as strings; readFromExtras must read the same keys, and a subclass adds
     * its own after calling this.
     */
    protected void writeToExtras(Map<String, String> map) {
        map.put("oldCurrentStock", "" + oldCurrentStock);
        map.put("currentStockUnits", "" + currentStockUnits);
        map.put("calculatePackageUnits", "" + calculatePackageUnits);
        map.put("preOrderIsInItems", "" + preOrderIsInItems);
    }

    /**
     * Throws NumberFormatException when an integer key is missing; missing boolean keys parse as
     * false.
     */
    protected void readFromExtras(Map<String, String> map) {
        oldCurrentStock = Integer.parseInt(map.get("oldCurrentStock"));
        currentStockUnits = Integer.parseInt(map.get("currentStockUnits"));
        calculatePackageUnits = Boolean.parseBoolean(map.get("calculatePackageUnits"));
        preOrderIsInItems = Boolean.parseBoolean(map.get("preOrderIsInItems"));
    }

    /**
     * Returns null, so no foreign key column is supplied.
     */
    @Override
    protected Map.Entry<String, Object> getColumnForeignKey() {
        return null;
    }

    /**
     * row selects between the message for a missing row (false) and the one for an existing row
     * (true).
     */
    @Override
    protected String getRowExistsMessage(boolean row) {
        return !row ? "Product stock does not exist" : "Product already exists";
    }

    @Override
    protected String getTable() {
        return "ProductStock";
    }

    @Override
    protected String getQuery() {
        // Passes a non-empty table name so the WHERE clause uses the "ps" alias that
        // getDefaultQuery gives the stock table.
        return getDefaultQuery(getQueryParameters("ps").getKey());
    }

    public static String getDefaultQuery(String whereClause) {
        return getDefaultQuery("ProductStock", whereClause);
    }

    /**
     * Inner joins mean a stock row with no matching product, category or SKU is not returned;
     * table and whereClause are inserted as given, and the clause should refer to the stock table
     * as ps.
     */
    public static String getDefaultQuery(String table, String whereClause) {
        return "SELECT ps.*," +
                "pd._id as TheProductDBID, " +
                "pd.ProductID as TheProductID, " +
                "pd.name as TheProductName," +
                "pd.CategoryID as TheProductCategoryID," +
                "pd.SubCategoryID as TheProductSubCategory," +
                "pd.description as TheProductDescription," +
                "pd.CompanyID as TheProductCompanyID," +
                "psk._id as TheSkuDBID, " +
                "psk.SkuID as TheSkuID, " +
                "psk.name as TheSkuName," +
                "psk.Stock as TheSkuStock," +
                "psk.Value as TheSkuValue," +
                "psk.ProductID as TheSkuProductID," +
                "psk.BarCode as TheSkuBarcode," +
                "psk.ReceivingUnits as TheSkuReceivingUnits," +
                "psk.isCalculatable as TheSkuIsCalculatable," +
                "psk.PackagingName as TheSkuPackagingName," +
                "psk.IsTaxInclusive as TheSkuIsTaxInclusive," +
                "psk.Price as TheSkuPrice," +
                "psk.TaxRate as TheSkuTaxRate," +
                "psk.Currency as TheSkuCurrency," +
                "pc._id as TheCategoryDBID, " +
                "pc.CategoryID as TheCategoryID, " +
                "pc.Name as TheCategoryName," +
                "pc.ParentID as TheCategoryParentID " +
                "FROM " + table + " ps " +
                "INNER JOIN Products pd ON pd.ProductID = ps.ProductID " +
                "INNER JOIN Categories pc ON pc.CategoryID = pd.CategoryID " +
                "INNER JOIN SKUs psk ON psk.SkuID = ps.SkuID " +
                "WHERE " + whereClause;
    }

    public void setCurrentStock(int currentStock, boolean asOpeningStock) {
        // The old value is copied to openingStock before currentStock is overwritten: with current
        // 10, calling (15, true) leaves opening 10 and current 15.
        if (asOpeningStock)
            setCurrentStockAsOpeningStock();
        setCurrentStock(currentStock);
    }

    public void setCurrentStockAsOpeningStock() {
        openingStock = currentStock;
    }

    public void updateCurrentStock() throws SabianException {
        updateCurrentStock((SQLiteDatabase) null);
    }

    public void updateCurrentStock(int openingStock) throws SabianException {
        updateCurrentStock(null, openingStock);
    }

    public void updateCurrentStock(SQLiteDatabase db) throws SabianException {
        updateCurrentStock(db, this.openingStock);
    }

    /**
     * Uses the base exists() check; the update writes only the three stock count columns, and the
     * openingStock argument reaches only that update, never the field or the insert path.
     */
    public void updateCurrentStock(SQLiteDatabase db, int openingStock) throws SabianException {
        if (!exists()) {
            insert(db);
        } else {
            ContentValues values = new ContentValues();
            values.put("CurrentStock", currentStock);
            values.put("OpeningStock", openingStock);
            values.put("ReceivingStock", receivingStock);

            update(db, values, false);
        }
    }
}
