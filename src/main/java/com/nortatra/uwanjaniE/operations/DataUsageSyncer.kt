/*
 * Replaces the locally stored catalogue with the contents of a UsageData object, using either the
 * given database or the shared writable one. sync runs the four table writers in a fixed order,
 * then passes the same data and database to HistoryUsageSyncer for audits. Each writer deletes
 * every row of its tables and then inserts one row per entry of each non-null list with
 * insertOrThrow. A failed insert raises SQLException out of sync, and the remaining steps are
 * skipped. Category writing also fills in parent links and company IDs before inserting.
 */
package com.nortatra.uwanjaniE.operations

import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.database.NortatraDatabase
import com.nortatra.uwanjani.helpers.NortatraHelper
import com.nortatra.uwanjani.structures.SabianProductCategory
import com.nortatra.uwanjaniE.structures.UsageData

open class DataUsageSyncer (
    private val context : Context,
    private val data : UsageData,
    sql: SQLiteDatabase? = null
){

    /**
     * Set once in init and protected, so the history subclass writes to the same database.
     */
    protected lateinit var syncSQL : SQLiteDatabase

    init {
        syncSQL = sql ?: NortatraDatabase.getInstance(context).writableDatabase
    }

    @Synchronized
    @Throws(SQLException::class)
    open fun sync() {
        saveOnlineProductsData()
        savePricingsData()
        saveCompetitorsData()
        savePOSMaterials()
        // History errors are caught and printed, so a failed audit write does not stop the
        // catalogue sync; HistoryUsageSyncer overrides sync, so this call does not recurse.
        try {
            HistoryUsageSyncer(context, data, syncSQL).sync()
        }catch(e : Exception){
            e.printStackTrace()
        }
    }

    @Throws(SQLException::class)
    private fun saveOnlineProductsData(){
        // All four tables are cleared together because products, SKUs and company competitors are
        // written only through storeCategoryData, while the categories are walked.
        syncSQL.delete("Products", null, null)       //Clear product table
        syncSQL.delete("SKUs", null, null)      //Clear skus table
        syncSQL.delete("Categories", null, null)     //clear Categories table
        syncSQL.delete("CompanyCompetitors", null, null)

        if (data.categories != null){

            for(category in data.categories!!){
                // Top-level categories get parent -1, and only one level of subcategories is
                // walked; a category with ID 7 gives its children parentID 7.
                category.parentID = -1

                syncSQL.insertOrThrow("Categories",null, category.insertUpdateParams)
                storeCategoryData(category)


                if (category.subCategories != null){
                    for(subCategory in category.subCategories!!){
                        subCategory.parentID = category.ID

                        syncSQL.insertOrThrow("Categories",null, subCategory.insertUpdateParams)
                        storeCategoryData(subCategory)
                    }
                }
            }
        }

        SabianUtilities.WriteLog("Data Usage Syncer : Synced products")

    }

    @Throws(SQLException::class)
    private fun savePricingsData(){
        syncSQL.delete("ProductPricing", null, null)
        if (data.pricings != null){
            for(pricing in data.pricings!!) syncSQL.insertOrThrow("ProductPricing",null, pricing.insertUpdateParams)
        }
        SabianUtilities.WriteLog("Data Usage Syncer : Synced pricing")
    }

    @Throws(SQLException::class)
    private fun saveCompetitorsData(){
        syncSQL.delete("CompetitorsList", null ,null)
        if (data.competitors != null){
            for(competitor in data.competitors!!) syncSQL.insertOrThrow("CompetitorsList",null, competitor.insertUpdateParams)
        }
        SabianUtilities.WriteLog("Data Usage Syncer : Synced competitors")
    }

    @Throws(SQLException::class)
    private fun savePOSMaterials(){
        syncSQL.delete("PosMaterials", null ,null)
        if (data.posMaterials != null){
            for(posMaterial in data.posMaterials!!) syncSQL.insertOrThrow("PosMaterials",null, posMaterial.insertUpdateParams)
        }
        SabianUtilities.WriteLog("Data Usage Syncer : Synced pos materials")
    }

    // Saves category products, SKUs and competitors
    private fun storeCategoryData(category : SabianProductCategory){

        // Fetched once per category, and every competitor in that category gets this user's
        // companyID before it is inserted.
        val theUser = NortatraHelper.getCurrentUser()
        if (category.products != null) {
            for(product in category.products!!) syncSQL.insertOrThrow("Products", null, product.insertUpdateParams)       //Save products
        }
        if (category.skus != null) {
            for(sku in category.skus!!) syncSQL.insertOrThrow("SKUs", null, sku.insertUpdateParams)                //SKUs
        }
        if (category.competitors != null){
            for(competitor in category.competitors!!) {
                competitor.companyID = theUser.companyID
                syncSQL.insertOrThrow("CompanyCompetitors", null, competitor.insertUpdateParams)
            }
        }
    }
}
