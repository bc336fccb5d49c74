/*
 * Stores and reads category rows in the CategoryCatalog table, using the given SQLite database or
 * the shared writable one by default. storeCategories can first delete every row of one category
 * type, then turns each item into a category with write() and clears and recreates its row.
 * getCategories reads the rows of one type into CategoryType objects and copies each into a new
 * instance of the caller's class through read().
 */
package com.nortatra.uwanjani.operations.managers

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.database.NortatraDatabase
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.categories.CategoryType
import com.nortatra.uwanjani.structures.categories.ICategoryType

class CategoryTypeManager(private val context: Context, private var sql: SQLiteDatabase = NortatraDatabase.getInstance(context).writableDatabase) {

    @Throws(SabianException::class)
    fun <I: ICategoryType> storeCategories(items: List<I>, clearAllFirst: Boolean = false,
                                           clearAllForType: String? = null)
    {
        // The delete runs only when the flag is set and a type string is given, so clearAllFirst
        // with a null or empty type deletes nothing.
        if (clearAllFirst && !SabianUtilities.IsStringEmpty(clearAllForType))
        {
            // lets clean up
            this.sql.delete("CategoryCatalog", "CategoryType = ?", arrayOf(clearAllForType!!))
        }

        // now lets store the active ones
        items.forEach {newCategory ->
            val tempCategory = newCategory
                    .write()

            tempCategory.setBaseContext(this.context)

            // now lets create this category
            tempCategory.clearAndCreate(this.sql)
        }
    }

    fun <I: ICategoryType>getCategories(type: String, clazz: Class<I>): List<I>
    {

        val dbCategories = mutableListOf<I>()

        // lets load the existing items
        val cursor = this.sql.rawQuery("SELECT * FROM CategoryCatalog " +
                "WHERE CategoryType = ?", arrayOf(type))

        while (cursor.moveToNext()) {
            // generate a new category object for this record
            // and have it parsed right here
            val category = CategoryType()

            category.getDetails(cursor)

            // newInstance() needs a public no-argument constructor on the class, or it throws.
            val tempCategory = clazz.newInstance()

            // append
            tempCategory.read(category)

            dbCategories.add(tempCategory)
        }

        // close cursor when through
        cursor.close()

        return dbCategories

    }
}
