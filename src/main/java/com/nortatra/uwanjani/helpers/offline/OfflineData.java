/*
 * Reads the app's local SQLite store into lists of domain objects for offline use: outlets,
 * outlets added offline, push products, the product catalogue, outlet types, positions, POS
 * materials and pricings. The outlet and push readers are scoped by the signed-in user's company
 * and, optionally, a route. Before querying, they refresh the static user and route fields through
 * initUserDetails. The catalogue is built by the nested ProductsLoader, which hangs subcategories,
 * products, SKUs and competitors under top-level categories. Each reader opens a cursor, maps
 * every row through the matching structure and closes the cursor before returning.
 */
package com.nortatra.uwanjani.helpers.offline;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.database.NortatraDatabase;
import com.nortatra.uwanjani.helpers.NortatraHelper;
import com.nortatra.uwanjani.helpers.NortatraSystem;
import com.nortatra.uwanjani.structures.SabianOutlet;
import com.nortatra.uwanjani.structures.SabianOutletCategory;
import com.nortatra.uwanjani.structures.SabianProduct;
import com.nortatra.uwanjani.structures.SabianProductCategory;
import com.nortatra.uwanjani.structures.SabianProductPush;
import com.nortatra.uwanjani.structures.SabianProductSku;
import com.nortatra.uwanjani.structures.SabianRegion;
import com.nortatra.uwanjani.structures.SabianRole;
import com.nortatra.uwanjani.structures.SabianUser;
import com.nortatra.uwanjani.structures.audits.SabianProductAudit;
import com.nortatra.uwanjani.structures.audits.surveyables.SabianPOSMaterial;
import com.nortatra.uwanjani.structures.competitors.SabianProductCompetitor;
import com.nortatra.uwanjani.structures.pricing.SabianProductPricing;

import java.util.ArrayList;
import java.util.List;

public class OfflineData {

    /**
     * Shared by every static reader and replaced on each initUserDetails call, so a value read
     * here is only as fresh as the last refresh.
     */
    private static SabianUser currentUser;
    /**
     * Set only when a user is present; when the refreshed user is null it keeps the route from an
     * earlier refresh. getPushProducts also reassigns it when the user reports a current route.
     */
    private static SabianRegion currentRoute;

    /**
     * Prepares NortatraHelper and caches the current user and route. The user-scoped readers below
     * refresh these themselves, so they do not depend on this having run first.
     */
    public static void init(Context context){
        NortatraHelper.init(context);
        initUserDetails(context);
    }

    /**
     * Re-initialises NortatraHelper on each call, so it works even when init was never called. It
     * then copies the helper's current user, and that user's route fetched with getRoute(false),
     * into the static fields.
     */
    private static void initUserDetails(Context context){
        NortatraHelper.init(context);
        currentUser = NortatraHelper.getCurrentUser();
        if(currentUser != null) {
            currentRoute = currentUser.getRoute(false);
        }
    }

    /**
     * Returns the company's outlets, narrowed to the cached route when onRoute is true and a route
     * is known; bestLocation is not read. A logged-out user gets an empty list before any database
     * access.
     */
    public static ArrayList<SabianOutlet> getOutlets(Context context,boolean bestLocation,boolean onRoute){
        if(!NortatraHelper.isUserLoggedIn()){
            return new ArrayList<SabianOutlet>();
        }

        initUserDetails(context);

        ArrayList<SabianOutlet> outlets = new ArrayList<>();

        SQLiteDatabase db = NortatraSystem.getSDB(context).getWritableDatabase();

        String where = "CompanyID=?";
        // Placeholder values are passed as strings, and their order must match the ? markers in
        // where. For example, company 7 on route 12 gives {"7", "12"}.
        String[] selectionArgs = new String[] {currentUser.companyID + ""};
        // When onRoute is requested but no route is cached, the filter stays on company only.
        if(onRoute && currentRoute != null) {
            where = "CompanyID=? AND RouteID=?";
            selectionArgs = new String[] {currentUser.companyID + "", currentRoute.RouteID + ""};
        }

        // A count with the same filter runs first, so an empty result returns early with a log
        // line instead of running the fuller outlet query.
        if(DatabaseUtils.queryNumEntries(db,"Outlets",where,selectionArgs) <= 0){
            SabianUtilities.WriteLog("UWHelper : No outlets found locally");
            return outlets;
        }

        // The outlet query text comes from SabianOutlet with this where clause and the user ID
        // passed in; selectionArgs still fill the where placeholders.
        String getQuery = SabianOutlet.getDefaultQuery(where,currentUser.UserID);
        Cursor cursor = db.rawQuery(getQuery,selectionArgs);
        while(cursor.moveToNext()){
            outlets.add(new SabianOutlet(cursor));
        }
        cursor.close();

        return outlets;
    }

    /**
     * Lists only outlets that have an OutletOfflineAdded meta row, limited to the company and,
     * when onRoute is non-null, to that region's RouteID. Unlike getOutlets there is no count
     * check first, and bestLocation is not read.
     */
    public static ArrayList<SabianOutlet> getUnsyncedOutlets(Context context,boolean bestLocation,SabianRegion onRoute){
        if(!NortatraHelper.isUserLoggedIn()){
            return new ArrayList<SabianOutlet>();
        }

        initUserDetails(context);

        ArrayList<SabianOutlet> outlets = new ArrayList<>();

        SQLiteDatabase db = NortatraSystem.getSDB(context).getWritableDatabase();

        String where = "CompanyID=?";
        String[] selectionArgs = new String[] {currentUser.companyID + ""};
        if(onRoute != null) {
            where = "CompanyID=? AND RouteID=?";
            selectionArgs = new String[] {currentUser.companyID + "", onRoute.RouteID + ""};
        }

        // Outlets added offline, with today's local check-in, check-out, audit and order counts
        String getQuery = "SELECT o.*,"
                + "(SELECT COUNT(c.OutletID) FROM CheckIns c WHERE c.OutletID=o.OutletID AND c.UserID=" + currentUser.UserID
                + " AND c.CheckInTime IS NOT NULL AND date(c.CheckInTime)=date('now'))localTodaysCheckInCount,"
                + "(SELECT COUNT(c.OutletID) FROM CheckIns c WHERE c.OutletID=o.OutletID AND c.UserID=" + currentUser.UserID
                + " AND c.CheckOutTime IS NOT NULL AND date(c.CheckOutTime)=date('now'))localTodaysCheckOutCount,"
                + "(SELECT COUNT(a.OutletID) FROM Audits a WHERE a.OutletID=o.OutletID AND a.DeviceTime IS NOT NULL AND date(a.DeviceTime)=date('now'))localTodaysAuditsCount,"
                + "(SELECT COUNT(ord.OutletID) FROM Orders ord WHERE ord.OutletID=o.OutletID AND ord.DeviceTime IS NOT NULL AND date(ord.DeviceTime)=date('now'))localTodaysOrdersCount,"
                + "(SELECT om.MetaValue FROM OutletMeta om WHERE om.OutletID=o._id AND om.MetaKey='OutletPhotoUri' LIMIT 1)localPhotoUri,"
                + "(SELECT om.MetaValue FROM OutletMeta om WHERE om.OutletID=o._id AND om.MetaKey='OutletOfflineAdded' LIMIT 1)localOutlet "
                + "FROM Outlets o WHERE _id IN (SELECT om.OutletID FROM OutletMeta AS om WHERE om.OutletID=o._id AND om.MetaKey='OutletOfflineAdded') AND o."
                + where + " ORDER BY o.OutletID DESC";
        // OutletMeta rows are matched on the local _id column, while the today counts match on
        // OutletID. Check-in and check-out counts are limited to the current user, but audit and
        // order counts are not. SQLite's date('now') yields the UTC date, so a row counts as today
        // when its stored time falls on that date. Results come back newest OutletID first.
        Cursor cursor = db.rawQuery(getQuery,selectionArgs);
        while(cursor.moveToNext()){
            outlets.add(new SabianOutlet(cursor));
        }
        cursor.close();

        return outlets;
    }

    /**
     * Returns an empty list when the refreshed currentUser is null. This reads currentUser straight after refreshing it.
     */
    public static ArrayList<SabianProductPush> getPushProducts(Context context,boolean onRoute){
        initUserDetails(context);
        if(currentUser == null){
            return new ArrayList<SabianProductPush>();
        }

        // The route is fetched again only when the user reports a current route. routeExists, not
        // currentRoute, decides the filter below, so a route left over from an earlier call is not
        // used when the user has none now.
        boolean routeExists = currentUser.hasCurrentRoute();
        if(routeExists){
            currentRoute = currentUser.getRoute(false);
        }

        ArrayList<SabianProductPush> pushProducts = new ArrayList<>();

        SQLiteDatabase db = NortatraSystem.getSDB(context).getWritableDatabase();

        // Rows with RegionID 0 are always included, and with a route the rows for that route are
        // added. Example: company 7 on route 12 matches RegionID 12 or 0.
        String where = "CompanyID=? AND RegionID=0";
        String[] selectionArgs = new String[] {currentUser.companyID + ""};

        if(routeExists) {
            where = "CompanyID=? AND (RegionID=? OR RegionID=0)";
            selectionArgs = new String[] {currentUser.companyID + "", currentRoute.RouteID + ""};
        }

        // Returns early, logging the route and company, when nothing matches; the full query below
        // runs only when at least one row exists.
        if(DatabaseUtils.queryNumEntries(db,"ProductPush",where,selectionArgs) <= 0L){
                SabianUtilities.WriteLog("UWHelper : No push products found locally");
                if (routeExists) {
                    SabianUtilities.WriteLog("UWHelper : No push for " + currentRoute.RouteID + " and CID " + currentUser.companyID);
                }
                return pushProducts;
        }

        String pushQuery = "SELECT * FROM ProductPush WHERE "+where;
        Cursor cursor = db.rawQuery(pushQuery,selectionArgs);

        while(cursor.moveToNext()){
            SabianProductPush push = new SabianProductPush(cursor);
            pushProducts.add(push);
        }
        cursor.close();

        return pushProducts;
    }

    /**
     * Builds a fresh ProductsLoader on every call, so the catalogue is read from the database each
     * time rather than cached.
     */
    public static ArrayList<SabianProductCategory> getProducts(Context context){
        return new ProductsLoader(NortatraSystem.getSDB(context)).getCategories();
    }

    /**
     * Reads the whole OutletTypes table with no company filter and no login check.
     */
    public static ArrayList<SabianOutletCategory> getOutletCategories(Context context){
        ArrayList<SabianOutletCategory> outletCategories = new ArrayList<>();
        SQLiteDatabase db = NortatraSystem.getSDB(context).getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM OutletTypes",null);
        while(cursor.moveToNext()){
            SabianOutletCategory outletCategory = new SabianOutletCategory(cursor);
            outletCategories.add(outletCategory);
        }
        cursor.close();
        return outletCategories;
    }



    /**
     * Roles come from the OutletPositions table, unfiltered.
     */
    public static ArrayList<SabianRole> getRoles(Context context){
        ArrayList<SabianRole> roles = new ArrayList<>();
        SQLiteDatabase db = NortatraSystem.getSDB(context).getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM OutletPositions",null);
        while(cursor.moveToNext()){
            SabianRole role = new SabianRole(cursor);
            roles.add(role);
        }
        cursor.close();
        return roles;
    }

    /**
     * Passes a null database so the two-argument version opens one itself.
     */
    public static ArrayList<SabianPOSMaterial> getPosMaterials(Context context){
        return getPosMaterials(context, null);
    }

    /**
     * db is optional. Passing one lets a caller reuse an open handle, while null falls back to the
     * NortatraDatabase instance.
     */
    public static ArrayList<SabianPOSMaterial> getPosMaterials(Context context, SQLiteDatabase db){
        ArrayList<SabianPOSMaterial> posMaterials = new ArrayList<>();
        if(db==null){
            db = NortatraDatabase.getInstance(context).getWritableDatabase();
        }

        // All materials are read first. Today's product audits are then loaded once, and the same
        // list is handed to getAuditsFrom on every material.
        Cursor cursor = db.rawQuery("SELECT * FROM PosMaterials",null);
        while(cursor.moveToNext()){
            SabianPOSMaterial posMaterial = new SabianPOSMaterial(cursor);
            posMaterials.add(posMaterial);
        }
        cursor.close();

        List<SabianProductAudit> productAudits = SabianProductAudit.getAuditsForToday(db);
        for(SabianPOSMaterial posMaterial:posMaterials){
                posMaterial.getAuditsFrom(productAudits);
        }

        return posMaterials;

    }

    public static List<SabianProductPricing> getPricings(Context context){
        return getPricings(context, null);
    }

    /**
     * Reads every ProductPricing row with no filter. A null db falls back to the NortatraDatabase
     * instance.
     */
    public static List<SabianProductPricing> getPricings(Context context, SQLiteDatabase db){
        if(db==null){
            db = NortatraDatabase.getInstance(context).getWritableDatabase();
        }

        List<SabianProductPricing> pricings = new ArrayList<>();
        // With every argument null, this selects all columns of all rows.
        Cursor priceCursor = db.query("ProductPricing",null,null,null,null,null, null, null);
        while(priceCursor.moveToNext()){
            // Unlike the other readers, pricing rows are mapped by calling getDetails on a new
            // empty instance rather than through a Cursor constructor.
            SabianProductPricing pricing = new SabianProductPricing();
            pricing.getDetails(priceCursor);
            pricings.add(pricing);
        }
        priceCursor.close();
        return pricings;
    }

    /**
     * Builds the category tree for getProducts and has two strategies. The direct SQL path queries
     * per category. The load-everything path reads whole tables into the list fields and matches
     * rows in memory. The loadDirectWithSQL flag picks which one getCategories uses.
     */
    private static class ProductsLoader{
        private ArrayList<SabianProductCategory> categories, subCategories;
        private ArrayList<SabianProduct> products;
        private ArrayList<SabianProductSku> skus;
        private ArrayList<SabianProductCompetitor> competitors;

        /**
         * Fixed at true, so getCategories takes the per-category SQL path and the in-memory lists
         * stay empty.
         */
        private boolean loadDirectWithSQL = true;

        private NortatraDatabase sdb;

        public ProductsLoader(NortatraDatabase sdb) {
            this.sdb = sdb;

            categories = new ArrayList<>();
            subCategories = new ArrayList<>();
            products = new ArrayList<>();
            skus = new ArrayList<>();
            competitors = new ArrayList<>();
        }



        /**
         * In-memory path. The order matters because assignSkuToProduct searches the products list,
         * so products must be loaded before SKUs are read, and assignData needs every list filled.
         */
        private void load(){
            loadCategories();
            loadSubCategories();
            loadProducts();
            loadSkus();
            loadCompetitors();
            assignData();
        }

        /**
         * Top-level categories are the rows with ParentID -1. For each one, its direct children
         * are queried while the parent cursor is still open, and each child is filled before it is
         * attached. The parent is filled last. Only two levels are built: children of a
         * subcategory are never queried.
         */
        private void loadDirectWithSQL(){
            ArrayList<SabianProductCategory> categories = new ArrayList<>();

            SQLiteDatabase db = sdb.getWritableDatabase();

            String[] selectionArgs = new String[]{"-1"};

            String categoriesQuery = "SELECT * FROM Categories WHERE ParentID=?";
            Cursor categoryCursor = db.rawQuery(categoriesQuery,selectionArgs);
            while(categoryCursor.moveToNext()){
                //load categories
                SabianProductCategory category = new SabianProductCategory(categoryCursor);


                //load subcategories
                String[] subselectionArgs = new String[]{""+category.ID};
                String subCategoriesQuery = "SELECT * FROM Categories WHERE ParentID=?";
                Cursor subCategoryCursor = db.rawQuery(subCategoriesQuery,subselectionArgs);
                while(subCategoryCursor.moveToNext()){
                    SabianProductCategory subCategory = new SabianProductCategory(subCategoryCursor);

                    setCategoryData(subCategory,db);

                    //assign subcategory to parent category
                    category.addSubCategory(subCategory);
                }
                subCategoryCursor.close();


                setCategoryData(category,db);


                categories.add(category);
            }
            categoryCursor.close();
            // Replaces the field rather than appending, so repeated getCategories calls do not
            // duplicate entries.
            this.categories = categories;
        }

        public ArrayList<SabianProductCategory> getCategories() {
            if(loadDirectWithSQL){
                loadDirectWithSQL();
            }else{
                load();
            }
            return categories;
        }

        private void loadCategories(){
            SQLiteDatabase db = sdb.getWritableDatabase();

            String[] selectionArgs = new String[]{"-1"};

            String categoriesQuery = "SELECT * FROM Categories WHERE ParentID=?";
            Cursor cursor = db.rawQuery(categoriesQuery,selectionArgs);
            while(cursor.moveToNext()){
                SabianProductCategory category = new SabianProductCategory(cursor);
                categories.add(category);
            }
            cursor.close();
        }

        private void loadSubCategories(){
            SQLiteDatabase db = sdb.getWritableDatabase();

            String[] selectionArgs = new String[]{"-1"};

            // Every row whose ParentID is not -1 is treated as a subcategory; assignData later
            // attaches each to the top-level category whose ID equals its parentID.
            String categoriesQuery = "SELECT * FROM Categories WHERE ParentID!=? ";
            Cursor cursor = db.rawQuery(categoriesQuery,selectionArgs);
            while(cursor.moveToNext()){
                SabianProductCategory category = new SabianProductCategory(cursor);
                subCategories.add(category);
            }
            cursor.close();
        }

        private void loadProducts(){
            SQLiteDatabase db = sdb.getWritableDatabase();

            String getQuery = "SELECT * FROM Products ORDER BY ProductID DESC";
            Cursor cursor = db.rawQuery(getQuery, null);
            while (cursor.moveToNext()){
                SabianProduct product = new SabianProduct(cursor);
                products.add(product);
            }
            cursor.close();
        }

        private void loadSkus(){
            SQLiteDatabase db = sdb.getWritableDatabase();

            // Groups SKUs by Name and takes MAX of each column separately, so one grouped row can
            // mix values from different SKUs. Example: two SKUs named 500ml with Price 10 and 12
            // and ProductID 3 and 5 become one row with Price 12 and ProductID 5.
            String getQuery = "SELECT sk.Name,"
                            + "MAX(sk._id) as _id,"
                                + "MAX(sk.Value) as Value,"
                                + "MAX(sk.SkuID) as SkuID,"
                                + "MAX (sk.Stock) as Stock, "
                                + "MAX (sk.BarCode) as BarCode, "
                                + "MAX (sk.ProductID) as ProductID, "
                                + "MAX (sk.ReceivingUnits) as ReceivingUnits, "
                                + "MAX (sk.IsCalculatable) as IsCalculatable, "
                                + "MAX (sk.PackagingName) as PackagingName, "
                                + "MAX(sk.IsTaxInclusive) as IsTaxInclusive, "
                                + "MAX(sk.Price) as Price, "
                                + "MAX(sk.TaxRate) as TaxRate "

                            + "FROM SKUs sk GROUP BY "
                                + "sk.Name "

                            + "ORDER BY sk.Value ASC";

            Cursor cursor = db.rawQuery(getQuery,null);
            while(cursor.moveToNext()){
                SabianProductSku sku = new SabianProductSku(cursor);
                assignSkuToProduct(sku);
                skus.add(sku);
            }
            cursor.close();
        }

        /**
         * Looks the product up with indexOf on a probe object that carries only the ID, so the
         * match depends on how SabianProduct defines equals. When nothing matches, the SKU keeps
         * its existing product link and a log line is written.
         */
        private void assignSkuToProduct(SabianProductSku sku){
            SabianProduct product = new SabianProduct();
            product.ID = sku.productID;
            int index = products.indexOf(product);
            if(index > -1){
                product = products.get(index);
                sku.product = product;
            }else{
                SabianUtilities.WriteLog("No product found with the idx " + sku.productID);
            }

        }

        private void loadCompetitors(){
            SQLiteDatabase db = sdb.getWritableDatabase();

            String getQuery = "SELECT * FROM CompanyCompetitors ORDER BY CompetitorID DESC";
            Cursor cursor = db.rawQuery(getQuery,null);
            while(cursor.moveToNext()){
                SabianProductCompetitor competitor = new SabianProductCompetitor(cursor);
                competitors.add(competitor);
            }
            cursor.close();
        }

        /**
         * Fills every category and subcategory, then attaches each subcategory to every top-level
         * category whose ID equals its parentID, using a nested scan over both lists.
         */
        private void assignData(){
            for(SabianProductCategory category:categories){
                setCategoryData(category);
            }
            for(SabianProductCategory subCategory:subCategories){
                setCategoryData(subCategory);
            }

            for(SabianProductCategory category:categories){
                for(SabianProductCategory subCategory:subCategories){
                    if(subCategory.parentID == category.ID){
                        category.addSubCategory(subCategory);
                    }
                }
            }
        }

        /**
         * A child category matches products, SKUs and competitors on SubCategoryID, and a
         * top-level one on CategoryID. Each SKU is relinked to its product on every call before
         * matching; SKUs left without a product are logged and skipped.
         */
        private void setCategoryData(SabianProductCategory category){
            for(SabianProduct product:products){
                boolean productMatch = product.CategoryID == category.ID;
                if(category.isChild){
                    productMatch = product.SubCategoryID == category.ID;
                }
                if(productMatch) {
                    category.addProduct(product);
                }
            }
            for(SabianProductSku sku:skus){
                assignSkuToProduct(sku);
                if(sku.product == null){
                    SabianUtilities.WriteLog("The sku "+sku.name+ " and ID "+sku.ID+" has no product");
                }else {
                    boolean skuMatch = sku.product.CategoryID == category.ID;
                    if (category.isChild) {
                        skuMatch = sku.product.SubCategoryID == category.ID;
                    }

                    if (skuMatch) {
                        category.addSKU(sku);
                    }
                }
            }

            for(SabianProductCompetitor competitor:competitors){
                boolean competitorMatch = competitor.CategoryID == category.ID;
                if(category.isChild){
                    competitorMatch = competitor.SubCategoryID == category.ID;
                }
                if(competitorMatch) {
                    category.addCompetitor(competitor);
                }
            }
        }

        /**
         * SQL form of the matching above. Competitors, products and SKUs are queried with the same
         * CategoryID or SubCategoryID filter, and the category ID fills each placeholder.
         */
        private void setCategoryData(SabianProductCategory category, SQLiteDatabase db){
            String whereQuery;
            if(category.isChild){
                whereQuery = "SubCategoryID=?";
            }else{
                whereQuery = "CategoryID=?";
            }

            Cursor competCursor = db.rawQuery("SELECT * FROM CompanyCompetitors WHERE "+whereQuery+" ORDER BY CompetitorID DESC",new String[]{""+category.ID});
            while(competCursor.moveToNext()){
                category.addCompetitor(new SabianProductCompetitor(competCursor));
            }
            competCursor.close();

            Cursor productsCursor = db.rawQuery("SELECT * FROM Products WHERE "+whereQuery,new String[]{""+category.ID});
            while(productsCursor.moveToNext()){
                category.addProduct(new SabianProduct(productsCursor));
            }
            productsCursor.close();

            // SKUs are limited to products in this category and grouped by Name with per-column
            // MAX as in loadSkus; this query also returns Currency.
            Cursor productSkus = db.rawQuery("SELECT sk.Name,"
                    + "MAX(sk._id) as _id,"
                            + "MAX(sk.Value) as Value,"
                            + "MAX(sk.SkuID) as SkuID,"
                            + "MAX (sk.Stock) as Stock, "
                            + "MAX (sk.BarCode) as BarCode, "
                            + "MAX (sk.ProductID) as ProductID, "
                            + "MAX (sk.ReceivingUnits) as ReceivingUnits, "
                            + "MAX (sk.IsCalculatable) as IsCalculatable, "
                            + "MAX (sk.PackagingName) as PackagingName, "
                            + "MAX(sk.IsTaxInclusive) as IsTaxInclusive, "
                            + "MAX(sk.Price) as Price, "
                            + "MAX(sk.TaxRate) as TaxRate, "
                            + "MAX(sk.Currency) as Currency "
                    + "FROM SKUs sk WHERE sk.ProductID IN (SELECT pd.ProductID FROM Products pd WHERE pd."+whereQuery+") GROUP BY "
                        + "sk.Name "
                    + "ORDER BY sk.Value ASC", new String[]{""+category.ID});

            // SKUs are linked to products already added to this category using the same ID-only
            // indexOf probe. A SKU with no match is logged but still added to the category.
            ArrayList<SabianProduct> productList = category.getProductList();

            while(productSkus.moveToNext()){
                SabianProductSku sku = new SabianProductSku(productSkus);
                SabianProduct productSkuAssociationTest = new SabianProduct().setID(sku.productID);
                int prodIndex = productList.indexOf(productSkuAssociationTest);
                if(prodIndex > -1){
                    sku.product = productList.get(prodIndex);
                }else{
                    SabianUtilities.WriteLog("No product matches product id "+productSkuAssociationTest.ID);
                }
                category.addSKU(sku);
            }
            productSkus.close();

        }
    }



}
