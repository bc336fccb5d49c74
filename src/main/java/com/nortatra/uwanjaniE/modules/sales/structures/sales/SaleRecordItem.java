package com.nortatra.uwanjaniE.modules.sales.structures.sales;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.structures.SabianException;
import com.nortatra.uwanjani.structures.SabianProductCategory;
import com.nortatra.uwanjaniE.structures.ProductSaleType;
import com.nortatra.uwanjaniE.structures.ProductSell;
import com.nortatra.uwanjaniE.structures.ProductStock;

import java.util.AbstractMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class(SaleRecordItem) to represent an item that has been sold under SaleRecord
 */
public class SaleRecordItem extends ProductSell implements Cloneable
{
    /** Property to distinguish between sku being unique identifier or product */
    public transient boolean useSkuAsUniqueIdentifier = false;

    /** Database record ID of database record where record belongs to */
    public long parentRecordID;

    /** Total price of item before tax */
    public double totalPriceBeforeTax;

    /** Total price of item after tax */
    public double totalPriceAfterTax;

    /** Total tax */
    public double totalTax;

    /** Add property to allow manual calculation of prices */
    public boolean manuallyCalculatePrices = true;

    /**
     * Empty constructor
     */
    public SaleRecordItem()
    {
    }

    /**
     * Constructor to initialize item
     * @param item
     */
    public SaleRecordItem(ProductSell item)
    {
        // Copy stock data of item
        this.setFromStock(item);

        // setFromStock copies only stock fields, so the sell-specific quantity and sale type are
        // taken over here.
        this.quantity = item.quantity;
        this.saleType = item.saleType;
    }

    /**
     * Method(setFromStock) to
     * assign data and initialize a new product rapidSell instance
     * using data obtained from provided product stock instance
     *
     * @param stock ProductStock
     */
    protected final void setFromStock(ProductStock stock)
    {
        // This runs from the constructor, so it is final to stop subclasses from running
        // overridden code on a partly built object.
        ID = stock.ID;
        ownerID = stock.ownerID;
        ownerType = stock.ownerType;

        // Product, sku and extras are assigned by reference, so this item shares those objects
        // with the source stock.
        this.product = stock.product;
        this.sku = stock.sku;

        this.maxReorderLevel = stock.maxReorderLevel;
        this.minReorderLevel = stock.minReorderLevel;
        this.preOrders = stock.preOrders;
        this.preOrderIsInItems = stock.preOrderIsInItems;
        this.currentStock = stock.currentStock;
        this.openingStock = stock.openingStock;
        this.oldCurrentStock = stock.oldCurrentStock;
        this.currentStockUnits = stock.currentStockUnits;
        this.createdOn = stock.createdOn;
        this.isApproved = stock.isApproved;
        this.dateAdded = stock.dateAdded;
        this.batchNumber = stock.batchNumber;
        this.expiryDate = stock.expiryDate;
        this.productionDate = stock.productionDate;
        this.confirmedStock = stock.confirmedStock;
        this.calculatePackageUnits = stock.calculatePackageUnits;
        this.receivedStock = stock.receivedStock;
        this.receivingStock = stock.receivingStock;
        this.extras = stock.extras;
        this.isNewStock = stock.isNewStock;

        // Errors from reading extras are printed and dropped, so construction still completes with
        // the fields copied above.
        try
        {
            if (this.extras != null)
                this.readFromExtras(this.extras);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * MEthod(getQuery) to prepare database query to obtain records
     * from database
     *
     * @return String
     */
    @Override
    protected String getQuery()
    {
        String alias = getQueryParameters("ps").getKey();
        return getDefaultQuery(alias);
    }

    /**
     * Method(getDetails) to get details of current record from database record
     *
     * @param cursor Cursor
     */
    @Override
    public void getDetails(Cursor cursor)
    {
        // Use the stored totals instead of recalculating them
        manuallyCalculatePrices = false;

        DBID = cursor.getLong(cursor.getColumnIndex("_id"));

        this.ID = cursor.getLong(cursor.getColumnIndex(getColumnForeignKey().getKey()));
        this.parentRecordID = cursor.getLong(cursor.getColumnIndex(getParentColumnForeignKey().getKey()));

        this.quantity = cursor.getInt(cursor.getColumnIndex("TotalQuantity"));

        this.totalPriceBeforeTax = cursor.getDouble(cursor.getColumnIndex("TotalBeforeTax"));
        this.totalPriceAfterTax = cursor.getDouble(cursor.getColumnIndex("TotalAfterTax"));
        this.totalTax = cursor.getDouble(cursor.getColumnIndex("TotalTax"));

        // Failures for product, sku, category or sale type are only logged. The IDs, quantity and
        // totals read above stay set.
        try
        {
            this.getProduct(cursor);
            this.getSku(cursor);

            SabianProductCategory category = getCategory(cursor);
            if (category != null)
            {
                // The category fills in only where the product or sku has none, and never replaces
                // an existing one.
                if (this.product != null && this.product.category == null)
                    this.product.category = category;

                if (this.sku != null && this.sku.category == null)
                    this.sku.category = category;
            }

            // Populate sale type property
            this.getSaleType(cursor);
        }
        catch (Exception e)
        {
            SabianUtilities.WriteLog("Could not obtain product and sku details " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Method(getSaleType) to get and assign sale type of current item
     *
     * @param cursor
     * @return
     */
    protected ProductSaleType getSaleType(Cursor cursor)
    {
        // Serialized sale type of item
        final String serializableSaleType = cursor.getString(cursor.getColumnIndex("SaleType"));
        try
        {
            // A null or empty column keeps the current sale type, and a JSON parse failure is
            // logged and also keeps it.
            if (!SabianUtilities.IsStringEmpty(serializableSaleType))
                this.saleType = SabianUtilities.GetStandardGson().fromJson(serializableSaleType, ProductSaleType.class);
        }
        catch (Exception e)
        {
            SabianUtilities.WriteLog("Could not get sale type");
            e.printStackTrace();
        }

        return this.saleType;
    }

    /**
     * Method(withoutColumnIdentifier) to remove table identifiers from foreign key column
     * and use column name only for compatibility with regular update and delete queries
     *
     * @param originalKey original key string
     * @return String
     */
    private String withoutColumnIdentifier(String originalKey)
    {
        final Pattern pattern = Pattern.compile("[a-zA-Z]+\\.");
        final Matcher matcher = pattern.matcher(originalKey);
        // Strips every run of letters followed by a dot, e.g. "ps.SalesItemID = ?" becomes
        // "SalesItemID = ?". The single-table delete, update and count calls below take no table
        // alias.
        return matcher.replaceAll("");
    }

    @Override
    public void delete(SQLiteDatabase db) throws SabianException
    {
        if (db == null)
        {
            // A null db is replaced by a writable database from sdb, after initElements has run.
            initElements();
            db = sdb.getWritableDatabase();
        }

        Map.Entry<String,String[]> parameters = this.getQueryParameters();
        db.delete(getTable(), this.withoutColumnIdentifier(parameters.getKey()), parameters.getValue());
    }

    @Override
    public void forceUpdate(SQLiteDatabase db, ContentValues insertUpdateParams) throws SabianException
    {
        try
        {
            // Update parameters
            String table = getTable();

            Map.Entry<String,String[]> parameters = getQueryParameters();
            String whereClause = this.withoutColumnIdentifier(parameters.getKey());

            String[] whereParams = parameters.getValue();

            // Null values fall back to the full set from getInsertUpdateParams.
            if (insertUpdateParams == null)
                insertUpdateParams = getInsertUpdateParams();

            // Perform actual update
            db.update(table, insertUpdateParams, whereClause, whereParams);
        }
        catch (Exception e)
        {
            // Every failure, including a null db, is rethrown as a SabianException with code 101
            // and the original message.
            throw new SabianException(e.getMessage(), 101);
        }
    }

    /**
     * Method(exists) to confirm whether record exists or not using current query parameters
     *
     * @param db SQLiteDatabase
     * @return boolean
     */
    @Override
    public boolean exists(SQLiteDatabase db)
    {
        Map.Entry<String,String[]> parameters = this.getQueryParameters();

        String whereClause = this.withoutColumnIdentifier(parameters.getKey());
        String[] whereParams = parameters.getValue();

        // Create a database handler if non is provided
        if (db == null)
        {
            initElements();
            db = sdb.getWritableDatabase();
        }

        long entries = DatabaseUtils.queryNumEntries(db, getTable(), whereClause, whereParams);
        // Any matching row count above zero means the record exists.
        return entries > 0;
    }

    @Override
    public ContentValues getInsertUpdateParams()
    {
        final ContentValues values = new ContentValues();

        final String foreignKeyName = this.getColumnForeignKey().getKey();
        final String parentForeignKeyName = this.getParentColumnForeignKey().getKey();

        final String columnKey = withoutColumnIdentifier(foreignKeyName);
        final String parentColumnKey = withoutColumnIdentifier(parentForeignKeyName);

        // Column names are written without an alias: ID goes to SalesItemID and parentRecordID to
        // SalesID.
        values.put(columnKey, this.ID);
        values.put(parentColumnKey, this.parentRecordID);

        // ProductID and SkuID are put only when present, so an update leaves those columns
        // unchanged when product or sku is null.
        if (this.product != null)
            values.put("ProductID", this.product.ID);

        if (this.sku != null)
            values.put("SkuID", this.sku.ID);

        values.put("TotalQuantity", this.quantity);
        values.put("TotalBeforeTax", this.totalPriceBeforeTax);
        values.put("TotalAfterTax", this.totalPriceAfterTax);
        values.put("TotalTax", this.totalTax);

        // The sale type is stored as JSON, which getSaleType reads back, and also as its ID. With
        // no sale type, neither column is written.
        if (this.saleType != null)
        {
            // Serialize sale type
            final String serializedType = SabianUtilities.GetStandardGson().toJson(this.saleType);
            values.put("SaleType", serializedType);
            values.put("SaleTypeID", this.saleType.ID);
        }

        return values;
    }

    @Override
    protected Map.Entry<String, Object> getColumnForeignKey()
    {
        // The value is ID, the item ID read from the SalesItemID column or copied in setFromStock,
        // not the row's "_id".
        return new AbstractMap.SimpleEntry<String, Object>("SalesItemID", this.ID);
    }

    /**
     * Method(getParentColummForeignKey) to obtain column and record ID used to represent parent record
     * @return
     */
    protected Map.Entry<String, Object> getParentColumnForeignKey()
    {
        return new AbstractMap.SimpleEntry<>("SalesID", this.parentRecordID);
    }

    /**
     * Method(getQueryParameters) to prepare query to be used to obtain the record
     * matching the current item, always under the "ps" table alias
     *
     * @return Map.Entry<String,String[]>
     */
    @Override
    protected Map.Entry<String, String[]> getQueryParameters(String alias)
    {
        final Map.Entry<String,Object> foreignKey = this.getColumnForeignKey();
        final Map.Entry<String,Object> parentKey = this.getParentColumnForeignKey();

        // Builds "ps.SalesItemID = ? AND ps.SalesID = ?" with the item ID and the parent sale ID as
        // its arguments, so rows are matched within the parent sale only.
        final String key = String.format("%s.%s = ? AND %s.%s = ?", "ps", foreignKey.getKey(), "ps", parentKey.getKey());
        // The long IDs become their decimal strings because the bind arguments are strings.
        final String[] params = { foreignKey.getValue() + "", parentKey.getValue() + "" };

        return new AbstractMap.SimpleEntry<String, String[]>(key, params);
    }

    /**
     * Method(manuallyCalculatePrices) to force calculation of prices and store the results
     */
    public void manuallyCalculatePrices()
    {
        // The flag is set before the totals are computed. While it is false, the roundOff
        // overrides below return the stored fields instead of calculating.
        manuallyCalculatePrices = true;

        this.currentStock = quantity;

        // Calculate pricing
        this.totalPriceBeforeTax = this.getFinalTotalPriceBeforeTax();
        this.totalPriceAfterTax = this.getFinalTotalPrice();
        this.totalTax = this.getFinalTotalTax();
    }

    /**
     * Method(getFinalTotalTax) to obtain total refined tax from sale
     *
     * @param roundOff boolean
     * @return double
     */
    @Override
    public double getFinalTotalTax(boolean roundOff)
    {
        // While the flag is false, for instance after getDetails, the stored value is returned and
        // roundOff has no effect.
        if (manuallyCalculatePrices)
            return super.getFinalTotalTax(roundOff);

        return totalTax;
    }

    /**
     * Method(getFinalTotalPriceBeforeTax) to obtain total refined price before tax
     *
     * @param roundOff boolean
     * @return double
     */
    @Override
    public double getFinalTotalPriceBeforeTax(boolean roundOff)
    {
        if (manuallyCalculatePrices)
            return super.getFinalTotalPriceBeforeTax(roundOff);

        return totalPriceBeforeTax;
    }

    /**
     * Method(getFinalTotalPrice) to obtain final total selling price including tax
     *
     * @return double
     */
    @Override
    public double getFinalTotalPrice(boolean roundOff)
    {
        if (manuallyCalculatePrices)
            return super.getFinalTotalPrice(roundOff);

        return totalPriceAfterTax;
    }

    @Override
    public String getUniqueID()
    {
        // By default the item is keyed by its ID as text, and the superclass ID is used only when
        // the flag is set. The flag is transient, so Gson leaves it out of serialized JSON.
        if (!useSkuAsUniqueIdentifier)
            return this.ID + "";

        return super.getUniqueID();
    }

    /**
     * Method(getDefaultQuery) to prepare database query to obtain records
     * from database
     *
     * @param alias String
     * @return String
     */
    public static String getDefaultQuery(String alias)
    {
        return getDefaultQuery("SalesItems", alias);
    }

    /**
     * Method(clone) to create a new instance from this instance
     *
     * @return Object
     * @throws CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // This goes through the copy constructor, so only stock data, quantity and sale type carry
        // over. The clone starts with parentRecordID and the totals at zero and
        // manuallyCalculatePrices true. It shares the same product, sku and extras objects.
        return new SaleRecordItem(this);
    }

    @Override
    protected String getTable()
    {
        return "SalesItems";
    }
}
