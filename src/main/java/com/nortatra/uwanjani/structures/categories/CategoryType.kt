/*
 * Maps one row of the CategoryCatalog table to an object and back. Rows are matched by CategoryID
 * plus CategoryType, the same pair that equals and hashCode compare, and getQueryParameters
 * supplies that filter to every delete, count, update and select here. getInsertUpdateParams turns
 * the fields into column values, while getDetails(cursor) copies a row back into the fields.
 * Extras are kept as JSON text. update and create rethrow SQLException as SabianException code
 * 101, and code 102 marks a category that is missing or already present.
 */
package com.nortatra.uwanjani.structures.categories

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.extensions.toJson
import com.nortatra.uwanjani.extensions.toMapFromJSON
import com.nortatra.uwanjani.structures.SabianBase
import com.nortatra.uwanjani.structures.SabianException

class CategoryType : SabianBase {
    var type = ""
    var name = ""
    /**
     * Raw JSON behind extras. It starts empty and changes only through setExtras or
     * getDetails(cursor).
     */
    private var extrasString = ""
    var createdOn = ""
    /**
     * Parsed on each read from extrasString. Malformed JSON yields null rather than an
     * exception.
     */
    val extras get() = run {
        SabianUtilities.IsStringEmpty(extrasString)
        try {
            extrasString.toMapFromJSON<String, String>()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    var ID = 0L

    constructor()

    constructor(ID: Long, type: String, name: String) {
        this.ID = ID
        this.type = type
        this.name = name
    }

    /**
     * The map goes through setExtras, so it is stored as JSON text.
     */
    constructor(ID: Long, type: String, name: String, extras: Map<String, String>) : this(ID, type, name) {
        this.setExtras(extras)
    }

    private fun getSql() = this.sdb.writableDatabase

    // A category is identified by its ID together with its type
    private fun getQueryParameters(): Pair<String, Array<String>> {
        return Pair(
                "CategoryID = ? AND CategoryType = ?",
                arrayOf(ID.toString(), type)
        )
    }

    /**
     * Keys are the table's column names. Insert and update both use these values, so a default
     * update rewrites every column, CreatedOn included.
     */
    private fun getInsertUpdateParams(): ContentValues {
        return ContentValues().apply {
            put("CategoryID", ID)
            put("CategoryType", type)
            put("Name", name)
            put("Extras", extrasString)
            put("CreatedOn", createdOn)
        }
    }

    /**
     * Deletes every row with this ID and type, then inserts, so afterwards exactly one row holds
     * the pair. Uses the given database if passed, else a writable one.
     */
    fun clearAndCreate(sql: SQLiteDatabase? = null) {
        initElements()
        (sql ?: getSql()).apply {
            val queryParameters = getQueryParameters()
            this.delete("CategoryCatalog", queryParameters.first, queryParameters.second)
            this@CategoryType.insert(this)
        }
    }

    fun insert(sql: SQLiteDatabase? = null) {
        initElements()
        (sql ?: getSql()).apply {
            // insertOrThrow raises SQLException on failure, which is not caught here. The new row
            // id is stored in DBID.
            DBID = this.insertOrThrow("CategoryCatalog", null, getInsertUpdateParams())
        }
    }

    fun update() {
        this.update(null)
    }

    /**
     * A null argument rewrites all fields, while a non-null one changes only the given columns.
     * The count check throws code 102 when no row matches.
     */
    fun update(values: ContentValues?) {
        try {
            val queryParameters = getQueryParameters()
            if (DatabaseUtils.queryNumEntries(getSql(), "CategoryCatalog", queryParameters.first, queryParameters.second) > 0) {
                this.getSql().update("CategoryCatalog", values ?: getInsertUpdateParams(), queryParameters.first, queryParameters.second)
            } else throw SabianException("Category does not exist", 102)
        } catch (e: SQLException) {
            e.printStackTrace()
            throw SabianException(e.message, 101)
        }
    }

    /**
     * With checkIfExists false it inserts directly. Otherwise an existing row is updated if
     * updateIfExists is set, or rejected. For example, create(true, false) on a stored pair throws
     * code 102.
     */
    fun create(checkIfExists: Boolean, updateIfExists: Boolean, sql: SQLiteDatabase? = null) {
        initElements()
        (sql ?: getSql()).apply {
            try {
                if (checkIfExists) {
                    val queryParameters = getQueryParameters()
                    if (DatabaseUtils.queryNumEntries(this, "CategoryCatalog", queryParameters.first, queryParameters.second) > 0) {
                        if (updateIfExists) this.update(
                                "CategoryCatalog",
                                getInsertUpdateParams(),
                                queryParameters.first, queryParameters.second
                        ) else throw SabianException("Category already exists", 102)
                    } else this@CategoryType.insert(this)
                } else this@CategoryType.insert(this)
            } catch (e: SQLException) {
                e.printStackTrace()
                throw SabianException(e.message, 101)
            }
        }
    }

    fun getDetails() {
        getSql().apply {
            val queryParameters = getQueryParameters()
            if (DatabaseUtils.queryNumEntries(this, "CategoryCatalog", queryParameters.first, queryParameters.second) > 0) {
                // The filter text is concatenated, but ID and type are still bound as arguments.
                val cursor = this.rawQuery("select * from CategoryCatalog where " +
                        queryParameters.first, queryParameters.second)
                // Only the first matching row is read.
                cursor.moveToFirst()
                this@CategoryType.getDetails(cursor)
                cursor.close()
            } else throw SabianException("Category does not exist", 102)
        }
    }

    /**
     * The cursor must sit on a row that has all six columns.
     */
    fun getDetails(cursor: Cursor) {
        DBID = cursor.getLong(cursor.getColumnIndex("_id"))
        ID = cursor.getLong(cursor.getColumnIndex("CategoryID"))
        type = cursor.getString(cursor.getColumnIndex("CategoryType"))
        name = cursor.getString(cursor.getColumnIndex("Name"))
        extrasString = cursor.getString(cursor.getColumnIndex("Extras"))
        createdOn = cursor.getString(cursor.getColumnIndex("CreatedOn"))
    }

    /**
     * A null map leaves the current extras unchanged.
     */
    fun setExtras(extras: Map<String, String>?) {
        extras?.let { extrasString = it.toJson() }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return if (other !is CategoryType) false
        else this.ID == other.ID && this.type == other.type
    }

    /**
     * Uses the same two fields as equals, so equal categories hash alike.
     */
    override fun hashCode(): Int {
        var result = ID.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }
}
