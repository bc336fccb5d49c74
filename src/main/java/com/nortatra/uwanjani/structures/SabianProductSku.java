/*
 * Maps a SKU to rows of the SKUs table keyed by SkuID, and to JSON through the Gson field names.
 * Create, update, delete and load follow the same count-then-write pattern as the other product
 * tables, with SQLException rethrown as SabianException code 101 and existence conflicts as code
 * 102. Price resolution loads the SKU's ProductPricing rows into the pricing array, asks
 * PricingFinderKeyCollection for the entry matching a user or outlet, and copies that entry's
 * price and tax settings onto this SKU. Competitors are loaded once from CompetitorsList and
 * cached in the inherited competitors list until a reset.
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
import com.nortatra.uwanjani.structures.audits.SabianProductAudit;
import com.nortatra.uwanjani.structures.competitors.SabianProductCompetitorSummary;
import com.nortatra.uwanjani.structures.pricing.SabianProductPricing;
import com.nortatra.uwanjani.structures.pricing.finders.PricingFinderKeyCollection;
import com.nortatra.uwanjani.surveys.models.SurveyContextType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SabianProductSku extends SabianProduct {

    /**
     * Set directly, or copied from a product's ID by setProduct.
     */
    @SerializedName("ProductID")
    public long productID;

    @SerializedName("Value")
    public int value;

    /**
     * Gson skips transient fields, so this stays out of JSON. -1 means no parent, which is what
     * hasParentSku tests.
     */
    public transient long parentSkuID = -1L;

    @SerializedName("Stock")
    public int stock;

    @SerializedName("BarCode")
    public String barcode;

    @SerializedName("ReceivingUnits")
    public int receivingUnits;

    @SerializedName("IsCalculatable")
    public boolean isCalculatable;

    @SerializedName("Packaging")
    public String packaging;

    /**
     * Base price. The getPriceFor methods overwrite it with the resolved price whenever pricing
     * rows exist.
     */
    @SerializedName("Price")
    public double price = 0;

    @SerializedName("IsTaxInclusive")
    public boolean taxInclusive;

    @SerializedName("TaxRate")
    public float taxRate;

    @SerializedName("Currency")
    public String currency;

    @SerializedName("ProductionLevel")
    public String productionLevel;

    // Pricing
    @SerializedName("Pricing")
    public SabianProductPricing[] pricing;

    /**
     * getDescription dereferences this, so it must be set before that call.
     */
    public SabianProduct product;

    public String getCurrency() {
        return currency;
    }

    public SabianProductSku(Cursor c) {

        super(c);

    }

    public SabianProductSku() {
    }

    /**
     * Returns this so setters can be chained, e.g. new
     * SabianProductSku().setID(5).setName("250G").
     */
    public SabianProductSku setID(long ID) {

        this.ID = ID;

        return this;

    }

    public SabianProductSku setName(String name) {

        this.name = name;

        return this;

    }

    /**
     * A null product clears the reference but keeps the previous productID.
     */
    public SabianProductSku setProduct(SabianProduct p) {

        this.product = p;

        if (p != null) this.productID = p.ID;

        return this;

    }

    public SabianProductSku setPrice(double price) {

        this.price = price;

        return this;

    }

    public SabianProductSku setStock(int stock) {

        this.stock = stock;

        return this;

    }

    public SabianProductSku setProductID(long productID) {

        this.productID = productID;

        return this;

    }

    public SabianProductSku setValue(int value) {

        this.value = value;

        return this;

    }

    /**
     * Same flow as the push table's create. Only a fresh insert records the new row id in DBID;
     * the replace path leaves DBID unchanged.
     */
    @Override
    public void create(boolean ignoreDuplicates, boolean deleteExisting) throws SabianException {

        this.initElements();

        try {

            SQLiteDatabase sdb = this.sdb.getWritableDatabase();

            // Actual insert
            if (!ignoreDuplicates) {

                sdb.insertOrThrow("SKUs", null, this.getInsertUpdateParams());

                return;

            }

            // Check if it already exists
            if (DatabaseUtils.queryNumEntries(sdb, "SKUs", "SkuID=?", new String[]{"" + this.ID}) > 0) {

                // Check if it is to be deleted
                if (!deleteExisting) {

                    throw new SabianException("Product already exists", 102);

                } else { // Replace existing

                    sdb.update("SKUs", this.getInsertUpdateParams(), "SkuID=?", new String[]{"" + this.ID});

                }

            } else { // Doesn't exist, do the insert

                this.DBID = sdb.insertOrThrow("SKUs", null, this.getInsertUpdateParams());

            }

        } catch (SQLException e) {

            e.printStackTrace();

            throw new SabianException(e.getMessage(), 101);

        }

    }

    @Override
    public void update() throws SabianException {

        this.update(null);

    }

    @Override
    public void update(ContentValues params) throws SabianException {

        SQLiteDatabase sdb = this.sdb.getWritableDatabase();

        try {

            // Criteria
            if (DatabaseUtils.queryNumEntries(sdb, "SKUs", "SkuID=?", new String[]{"" + this.ID}) > 0) {

                // Store
                sdb.update("SKUs", ((params == null) ? this.getInsertUpdateParams() : params), "SkuID=?", new String[]{"" + this.ID});

            } else {

                // Throw record not found error
                throw new SabianException("Product does not exist", 102);

            }

        } catch (SQLException e) {

            e.printStackTrace();

            throw new SabianException(e.getMessage(), 101);

        }

    }

    /**
     * There is no existence check. A SkuID with no row deletes nothing and throws nothing.
     */
    @Override
    public void delete() throws SabianException {

        SQLiteDatabase sdb = this.sdb.getWritableDatabase();

        try {

            sdb.delete("SKUs", "SkuID=?", new String[]{"" + this.ID});

        } catch (SQLException e) {

            e.printStackTrace();

            throw new SabianException(e.getMessage(), 101);

        }

    }

    /**
     * After the row is mapped, pricing is reloaded with reset, so a stale pricing array from an
     * earlier load is replaced.
     */
    @Override
    public void getDetails() throws SabianException {

        SQLiteDatabase sdb = this.sdb.getWritableDatabase();

        // Search criteria
        if (DatabaseUtils.queryNumEntries(sdb, "SKUs", "SkuID=?", new String[]{"" + this.ID}) > 0) {

            // Get the details
            String sql = "select * from SKUs where " +
                    "SkuID=?";

            Cursor c = sdb.rawQuery(sql, new String[]{"" + this.ID});

            c.moveToFirst();

            this.getDetails(c);

            c.close();

            // Load pricing, if any
            this.getPricingDetails(sdb);

        } else {

            // Throw record not found error
            throw new SabianException("Product does not exist", 102);

        }

    }

    private void getPricingDetails(SQLiteDatabase sdb) {

        this.getPricingDetails(sdb, true);

    }

    /**
     * With reset false, an already loaded array is kept, including a zero-length one, so a SKU
     * with no pricing rows is not queried again. The one-argument overload always resets, so every
     * call through it re-reads the table.
     */
    private void getPricingDetails(SQLiteDatabase sdb, boolean reset) {

        if (reset) {

            this.pricing = null;

        }

        if (this.pricing != null) return;

        // Get the pricing details, if any
        String sql = "select * from ProductPricing where SkuID=?";
        Cursor pCursor = sdb.rawQuery(sql, new String[]{"" + this.ID});

        ArrayList<SabianProductPricing> pricingArray = new ArrayList<>();

        while (pCursor.moveToNext()) {

            SabianProductPricing pricing = new SabianProductPricing();

            pricing.getDetails(pCursor);

            pricingArray.add(pricing);

        }

        pCursor.close();

        // Place array into pricing property
        this.pricing = pricingArray.toArray(new SabianProductPricing[pricingArray.size()]);

    }

    /**
     * When pricing rows exist, price is first set to 0.0, so an unmatched lookup returns 0.0
     * rather than the base price. Example: base price 120 with pricing rows of which none fit the
     * user returns 0.0 and leaves this.price at 0.0. A later call with getPricing false then also
     * returns 0.0. With no pricing rows at all, 120 is returned unchanged.
     */
    public double getPriceFor(SabianUser user, boolean getPricing) {

        // Not getting any pricing details
        if (!getPricing) {

            return this.price;

        }

        // Load all pricing options from the database
        this.getPricingDetails(NortatraSystem.getSDB(this.getContext()).getWritableDatabase());

        // If no details, just return the base price
        if (this.pricing == null || this.pricing.length == 0) {

            return this.price;

        } else {

            // Set default price
            this.price = 0.0;

        }

        // Find the pricing relevant to the user
        SabianProductPricing pricing = new PricingFinderKeyCollection().getPricingFor(this, user);

        if (pricing == null) {

            return this.price;

        }

        // Set pricing details to this SKU
        this.setPriceFromPriceDetails(pricing);

        SabianUtilities.WriteLog("PPR_ Final price for SKU " + this.name + " with ID " + this.ID + " is " + this.price);

        return this.price;

    }

    public double getPriceFor(SabianOutlet outlet) {

        return this.getPriceFor(outlet, true);

    }

    /**
     * Same resolution as the user variant, with the pricing entry chosen for the outlet and each
     * branch logged under the PPR_ prefix.
     */
    public double getPriceFor(SabianOutlet outlet, boolean getPricing) {

        // Not getting any pricing details
        if (!getPricing) {

            SabianUtilities.WriteLog("PPR_ Not using pricing details for sku " + this.name + " " + this.ID + " and price " + this.price);

            return this.price;

        }

        // Load all pricing options from the database
        this.getPricingDetails(NortatraSystem.getSDB(this.getContext()).getWritableDatabase());

        // If no details, just return the base price
        if (this.pricing == null || this.pricing.length == 0) {

            SabianUtilities.WriteLog("PPR_ No pricing for sku " + this.name + " " + this.ID + " and price " + this.price);

            return this.price;

        } else {

            // Set default price
            this.price = 0.0;

        }

        SabianUtilities.WriteLog("PPR_ Beginning to search price for " + this.name + " " + this.ID + " price " + this.price);

        // Find the pricing relevant to the outlet
        SabianProductPricing pricing = new PricingFinderKeyCollection().getPricingFor(this, outlet);

        if (pricing == null) {

            return this.price;

        }

        // Set pricing details to this SKU
        this.setPriceFromPriceDetails(pricing);

        SabianUtilities.WriteLog("PPR_ Final price for SKU " + this.name + " with ID " + this.ID + " is " + this.price);

        return this.price;

    }

    public double getPriceFor(SabianUser user) {

        return this.getPriceFor(user, true);

    }

    /**
     * Overwrites this SKU's tax flag, tax rate and price with the chosen pricing entry's values,
     * so later reads of these fields and getInsertUpdateParams reflect the resolved price.
     */
    public void setPriceFromPriceDetails(SabianProductPricing pricing) {

        this.taxInclusive = pricing.isTaxInclusive;
        this.taxRate = pricing.taxRate;
        this.price = pricing.price;

    }

    /**
     * Booleans are stored as integers, and only 1 reads as true. The packaging field comes from
     * the PackagingName column.
     */
    @Override
    public void getDetails(Cursor c) {

        this.DBID = c.getInt(c.getColumnIndex("_id"));
        this.ID = c.getInt(c.getColumnIndex("SkuID"));
        this.name = c.getString(c.getColumnIndex("Name"));
        this.stock = c.getInt(c.getColumnIndex("Stock"));
        this.value = c.getInt(c.getColumnIndex("Value"));
        this.productID = c.getInt(c.getColumnIndex("ProductID"));
        this.barcode = c.getString(c.getColumnIndex("BarCode"));
        this.receivingUnits = c.getInt(c.getColumnIndex("ReceivingUnits"));
        this.isCalculatable = (c.getInt(c.getColumnIndex("IsCalculatable")) == 1);
        this.packaging = c.getString(c.getColumnIndex("PackagingName"));
        this.taxInclusive = (c.getInt(c.getColumnIndex("IsTaxInclusive")) == 1);
        this.price = c.getDouble(c.getColumnIndex("Price"));
        this.taxRate = c.getFloat(c.getColumnIndex("TaxRate"));
        this.currency = c.getString(c.getColumnIndex("Currency"));

    }

    /**
     * Mirrors the columns read by getDetails(Cursor), writing booleans as 1 or 0. _id is not
     * written, so SQLite assigns it on insert.
     */
    @Override
    public ContentValues getInsertUpdateParams() {

        ContentValues cv = new ContentValues();

        cv.put("SkuID", this.ID);
        cv.put("Name", this.name);
        cv.put("Stock", this.stock);
        cv.put("Value", this.value);
        cv.put("ProductID", this.productID);
        cv.put("BarCode", this.barcode);
        cv.put("ReceivingUnits", this.receivingUnits);
        cv.put("IsCalculatable", (this.isCalculatable ? 1 : 0));
        cv.put("PackagingName", this.packaging);
        cv.put("IsTaxInclusive", (this.taxInclusive ? 1 : 0));
        cv.put("Price", this.price);
        cv.put("TaxRate", this.taxRate);
        cv.put("Currency", this.currency);


        return cv;

    }

    /**
     * An empty query result caches an empty list, so later calls without reset do not query again.
     */
    @Override
    public ArrayList<SabianProductCompetitorSummary> getCompetitors(boolean reset) {

        if (reset) {

            competitors = null;

        }

        // Already loaded
        if (competitors != null) return competitors;

        competitors = new ArrayList<SabianProductCompetitorSummary>();

        // Otherwise load details
        SQLiteDatabase sdb = NortatraSystem.getSDB(this.getContext()).getWritableDatabase();

        Cursor c = sdb.rawQuery("SELECT * FROM CompetitorsList WHERE SkuID = ?", new String[]{"" + this.ID});

        while (c.moveToNext()) {

            SabianProductCompetitorSummary competitor = new SabianProductCompetitorSummary();

            competitor.getDetails(c);

            competitors.add(competitor);

        }

        c.close();

        return competitors;

    }

    /**
     * The duplicate test relies on SabianProductCompetitorSummary's equals through contains. A
     * duplicate throws before anything is handed to the inherited addCompetitor.
     */
    public boolean storeCompetitor(SabianProductCompetitorSummary competitor, boolean update) throws SabianException {

        // Fetch latest competitor details
        this.getCompetitors(false);

        // Check if it is a duplicate
        if (competitors.contains(competitor)) {

            throw new SabianException("Competitor already exists.");

        }

        return super.addCompetitor(competitor, update);

    }

    /**
     * With reset, the given list becomes the cache itself. Otherwise the cache is loaded first,
     * then each incoming competitor replaces the entry it equals by indexOf, or is appended when
     * none matches.
     */
    public void setCompetitors(ArrayList<SabianProductCompetitorSummary> competitors, boolean reset) {

        // Update competitor details
        if (reset) {

            this.competitors = competitors;

        } else {

            this.getCompetitors(false);

            // Check if every competitor should merge and/or update the existing one
            for (SabianProductCompetitorSummary _competitor : competitors) {

                // New competitor
                int index;
                if ((index = this.competitors.indexOf(_competitor)) > -1) {

                    this.competitors.set(index, _competitor);

                } else {

                    this.competitors.add(_competitor);

                }

            }

        }

    }

    /**
     * Joins the product name and the SKU name with a space, e.g. product "Milk" and SKU "500ML"
     * give "Milk 500ML".
     */
    public String getDescription() {

        return String.format("%s %s", this.product.getName(), this.name);

    }

    public boolean hasParentSku() {

        return (this.parentSkuID != -1L);

    }

    /**
     * Equality uses only the class and ID, so two SKUs with the same ID but different names are
     * equal.
     */
    @Override
    public boolean equals(Object obj) {

        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        return (this.ID == ((SabianProductSku) obj).ID);

    }

    @Override
    public int hashCode() {

        // Folds the 64-bit ID, matching equals. ID 4294967298
        // gives 4294967298 ^ 1 = 4294967299, which casts to 3.
        return (int) (this.ID ^ (this.ID >>> 32));

    }

    /**
     * Compares names when this SKU's name is non-empty and checkByIDOnly is false, and compares
     * IDs otherwise. Example: SKUs with IDs 1 and 2, both named "250G", are equal in name mode but
     * not in ID mode.
     */
    public boolean equals(Object obj, boolean checkByIDOnly) {

        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        return (!SabianUtilities.IsStringEmpty(this.name) && !checkByIDOnly) ? this.name.equals(((SabianProductSku) obj).name) : (this.ID == ((SabianProductSku) obj).ID);

    }

    /**
     * Pairs with the two-argument equals, choosing the name hash or the raw ID under the same
     * condition.
     */
    public long hashCode(boolean checkByIDOnly) {

        return (!SabianUtilities.IsStringEmpty(this.name) && !checkByIDOnly) ? this.name.hashCode() : this.ID;

    }

    /**
     * An audit belongs to this SKU only when its SKUID matches this ID and its context equals the
     * MARKET_INFORMATION name.
     */
    @Override
    protected boolean auditBelongsToThis(SabianProductAudit audit) {

        return (audit.SKUID == this.ID && audit.context.equals(SurveyContextType.MARKET_INFORMATION.getName()));

    }

    /**
     * This should split the product's SKU name into values and unit of measure. For example, if the product is WW 250G, this should return 250 as the value and G as the unit of measure
     *
     * @return Entry containing the value and unit
     */
    public Map.Entry<Integer, String> splitToValueAndUnit() {

        try {

            // Whitespace is removed first, so "WW 250G" is matched as "WW250G".
            String skuname = SabianUtilities.noWhiteSpace(this.name);

            // ([0-9]+)([a-zA-Z][a-zA-Z0-9]*)
            Pattern p = Pattern.compile("([0-9]+)([a-zA-Z][a-zA-Z0-9]*)");
            // find takes the first digit run followed by a unit starting with a letter, so WW250G
            // yields 250 and G.
            Matcher m = p.matcher(skuname);

            // Check if pattern was matched
            if (!m.find()) return null;

            // Extract the captured details
            int value = Integer.parseInt(m.group(1));
            // A digit run too large for an int makes parseInt throw, e.g. "99999999999G"; the
            // catch below then leads to a null result.
            String unit = m.group(2);

            // Place it in a HashMap and get the first entry
            Map<Integer, String> map = new HashMap<Integer, String>();
            // The single-entry map serves only to produce a Map.Entry holding the value and unit.
            map.put(value, unit);

            return map.entrySet().iterator().next();

        } catch (Exception e) {

            e.printStackTrace();

        }

        return null;

    }

}
