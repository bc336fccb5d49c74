/*
 * Reads the product catalogue from the local SQLite database into a two-level tree of top-level
 * categories (ParentID -1) and their subcategories, each filled with competitors, competitor
 * summaries, products and SKUs. getProducts drives the work: for every top-level category it loads
 * and fills each subcategory through setCategoryData, then fills the parent the same way. Once the
 * whole list is built, it hands the list to CategoriesHistoryUsage, which loads today's audits
 * once and lets each category, product, SKU and competitor summary take its own audits from that
 * shared list. The static hasInitialized flag is shared by every caller, and init(context, true)
 * clears it before delegating to init(context).
 */
package com.nortatra.uwanjaniE.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.database.NortatraDatabase;
import com.nortatra.uwanjani.helpers.offline.UwanjaniOfflineHelper;
import com.nortatra.uwanjani.structures.SabianProduct;
import com.nortatra.uwanjani.structures.SabianProductCategory;
import com.nortatra.uwanjani.structures.SabianProductSku;
import com.nortatra.uwanjani.structures.audits.SabianProductAudit;
import com.nortatra.uwanjani.structures.competitors.SabianProductCompetitor;
import com.nortatra.uwanjani.structures.competitors.SabianProductCompetitorSummary;

import java.util.ArrayList;
import java.util.List;

public class EnterpriseProductsOfflineHelper extends UwanjaniOfflineHelper {

    private static boolean hasInitialized = false;

    public static void init(Context context, boolean force){
        if(force) hasInitialized = false;

        init(context);
    }

    /**
     * Passing a null database makes the two-argument overload open the shared writable database
     * itself.
     */
    public static ArrayList<SabianProductCategory> getProducts(Context context){
        return getProducts(context, null);
    }

    public static ArrayList<SabianProductCategory> getProducts(Context context, SQLiteDatabase sql){
        // A database passed in is reused for every nested query and for the audit sync, so the
        // caller keeps ownership of it.
        if(sql == null) sql = NortatraDatabase.getInstance(context).getWritableDatabase();

        ArrayList<SabianProductCategory> categories = new ArrayList<>();

        // Top-level rows are those with ParentID -1, and a second query per row finds children
        // whose ParentID equals that row's ID, so a category with ID 7 gets every row whose
        // ParentID is 7; deeper levels are never read.
        Cursor cursor = sql.rawQuery("SELECT * FROM Categories"
                +" WHERE ParentID=?",
            new String[]{"-1"});
        while(cursor.moveToNext()){
            SabianProductCategory category = new SabianProductCategory(cursor);

            //Get sub categories
            Cursor cursoSubC = sql.rawQuery("SELECT * FROM Categories WHERE ParentID=?",
                new String[]{category.ID+""});
            while(cursoSubC.moveToNext()) {
                SabianProductCategory subCat = new SabianProductCategory(cursoSubC);
                // Each subcategory is filled before it is attached, and the parent after its
                // children, so the whole tree is complete before the audit sync walks it.
                setCategoryData(subCat, sql);

                category.addSubCategory(subCat);
            }
            // The inner cursor is closed once per parent row so open cursors do not pile up while
            // the outer cursor is still being read.
            cursoSubC.close();

            //Get category data
            setCategoryData(category, sql);

            categories.add(category);
        }

        cursor.close();

        //Inject history data
        CategoriesHistoryUsage catHistory = new CategoriesHistoryUsage(context, categories, sql);
        catHistory.sync();

        return categories;
    }

    /**
     * Fills one category from four tables, filtering on SubCategoryID for a child and on
     * CategoryID for a top-level category. Products must be loaded before SKUs, since each SKU is
     * linked to a product found in the category's own product list.
     */
    private static void setCategoryData(SabianProductCategory category, SQLiteDatabase sql){
        // Only the column name is concatenated into the SQL; the category ID itself is always
        // bound as a parameter.
        String whereCol = category.isChild ? "SubCategoryID=?" : "CategoryID=?";

        //CompetitorResults: Get competitors
        Cursor cursor = sql.rawQuery("SELECT * FROM CompanyCompetitors"
                +" WHERE "+whereCol
                +" ORDER BY CompetitorID DESC",
            new String[]{category.ID+""});
        while(cursor.moveToNext()){
            SabianProductCompetitor competitor = new SabianProductCompetitor();
            competitor.getDetails(cursor);

            category.addCompetitor(competitor);
        }
        cursor.close();

        //CompetitorResults: Get competitors summary
        cursor = sql.rawQuery("SELECT * FROM CompetitorsList"
            +" WHERE "+whereCol
            +" ORDER BY ID DESC",
        new String[]{category.ID+""});
        while(cursor.moveToNext()){
            SabianProductCompetitorSummary competitorSummary = new SabianProductCompetitorSummary();
            competitorSummary.getDetails(cursor);

            category.addCompetitor(competitorSummary);
        }
        cursor.close();

        //CompetitorResults: Get products
        cursor = sql.rawQuery("SELECT * FROM Products"
            +" WHERE "+whereCol, new String[]{category.ID+""});
        while(cursor.moveToNext()){
            SabianProduct product = new SabianProduct();
            product.getDetails(cursor);

            category.addProduct(product);
        }
        cursor.close();

        //CompetitorResults: Get SKUs
        //First get products under this category
        String[] selectionProducts = new String[]{category.ID+""};
        // SKUs are chosen through a subquery on Products with the same filter and sorted by Value
        // ascending, so only SKUs of this category's products are returned.
        cursor = sql.rawQuery("SELECT * FROM SKUs sk WHERE sk.ProductID IN " +
                "(SELECT pd.ProductID FROM Products pd WHERE pd."+whereCol+")"
                +"ORDER BY sk.Value ASC", selectionProducts);
        while(cursor.moveToNext()){
            SabianProductSku sku = new SabianProductSku();
            sku.getDetails(cursor);

            ArrayList<SabianProduct> products = category.getProductList();
            // The placeholder product carries only the SKU's product ID; indexOf compares with
            // equals, so the match depends on how SabianProduct defines equality.
            SabianProduct fakeProduct = new SabianProduct().setID(sku.productID);
            int pos = products.indexOf(fakeProduct);

            // When no product matches, the SKU is still added to the category, just without a
            // linked product, and the missing ID is logged.
            if(pos > -1) sku.setProduct(products.get(pos));
            else SabianUtilities.WriteLog("No product matches product id "+fakeProduct.ID);

            category.addSKU(sku);
        }

        cursor.close();
    }

    public static void init(Context context){
    }

    /**
     * Attaches today's audits to an already built category tree, loading the audit list once per
     * instance and reusing it for every category.
     */
    private static class CategoriesHistoryUsage{
        private List<SabianProductCategory> categories;

        private SQLiteDatabase sql;

        private Context context;

        /**
         * Stays null until loadTodayAudits runs; each later sync on the same instance reuses the
         * list.
         */
        private List<SabianProductAudit> audits;

        /**
         * No database is stored here, so getSql opens the shared one on first use.
         */
        public CategoriesHistoryUsage(Context context, List<SabianProductCategory> categories){
            this.categories = categories;
            this.context = context;
        }
        public CategoriesHistoryUsage(Context context, List<SabianProductCategory> categories, SQLiteDatabase sql){
            this(context, categories);

            this.context = context;
            this.sql = sql;
        }

        public void sync(){
            // Locking on the categories list makes a second thread syncing the same list wait
            // until this pass finishes.
            synchronized(categories) {
                loadTodayAudits();

                for(SabianProductCategory category : categories) {
                    filterAudits(category);

                    // Only one level of subcategories is visited, which matches the two-level tree
                    // getProducts builds.
                    for(SabianProductCategory subC : category.getSubCategoriesList()){
                        filterAudits(subC);
                    }
                }
            }
        }

        /**
         * The category-level call always runs, while null product, SKU or summary lists are
         * skipped; every object picks its own entries from the full audit list.
         */
        private void filterAudits(SabianProductCategory category){
            category.getAuditsFrom(audits);

            List<SabianProduct> prods = category.getProductList();
            if(prods != null) {
                for (SabianProduct prod : prods) {
                    prod.getAuditsFrom(audits);
                }
            }

            List<SabianProductSku> skus = category.getSkuList();
            if(skus != null) {
                for (SabianProductSku sk : skus) {
                    sk.getAuditsFrom(audits);
                }
            }

            ArrayList<SabianProductCompetitorSummary> competitorSummaries = category.getCompetitorSummariesList();
            if(competitorSummaries != null) {
                for (SabianProductCompetitorSummary competitorSummary : competitorSummaries) {
                    competitorSummary.getAuditsFrom(audits);
                }
            }
        }

        /**
         * Opens the shared writable database only when no database was passed to the constructor.
         */
        private SQLiteDatabase getSql() {
            if(sql == null){
                sql = NortatraDatabase.getInstance(context).getWritableDatabase();
            }
            return sql;
        }

        /**
         * Load today's audits once.
         */
        private void loadTodayAudits(){
            if(audits != null) return;

            audits = SabianProductAudit.getAuditsForToday(getSql());
        }
    }
}
