/*
 * Stores string values per owner in the AnyMeta table, each row keyed by owner ID, owner type and
 * meta key. Every read and write builds the same three-column filter through metaKeyParameters.
 * createMeta and updateMeta first check whether the key exists, so they can branch or refuse.
 */
package com.nortatra.uwanjani.structures

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import com.nortatra.uwanjani.database.NortatraDatabase
import com.nortatra.uwanjani.helpers.NortatraSystem
import com.nortatra.uwanjani.operations.NortatraApplication

class SabianMeta
constructor(private var ownerID: Long, private var ownerType: String, context: Context? = null,
            db: NortatraDatabase? = null) {

    private val table: String = "AnyMeta"
    private var db: NortatraDatabase

    // Uses the database passed in. Otherwise it takes the shared instance for the given context,
    // or for the application when no context is given.
    init {
        this.db = db
                ?: NortatraDatabase.getInstance(context ?: NortatraApplication.getInstance())
    }

    // Fetched again on each access instead of being held.
    private val sql: SQLiteDatabase
        get() = this.db.writableDatabase

    constructor(ownerID: Long, ownerType: String) : this(ownerID, ownerType, null, null) {
        this.ownerType = ownerType
        this.ownerID = ownerID
    }

    constructor(context: Context, ownerID: Long, ownerType: String) :
            this(ownerID, ownerType, context)

    fun getMetaValue(key: String): String? {
        return getMetaValue(key, null)
    }

    // Counts matching rows first, so a missing key returns defaultValue instead of reading an
    // empty cursor. With duplicate rows, only the first row's value is returned.
    fun getMetaValue(key: String, defaultValue: String?): String? {
        val metaKeyParameters = metaKeyParameters(key)
        val selection = metaKeyParameters.first
        val selectionArgs = metaKeyParameters.second
        if (DatabaseUtils.queryNumEntries(sql, table, selection, selectionArgs) <= 0)
            return defaultValue
        val cursor = sql.rawQuery("select * from $table where $selection", selectionArgs)
        cursor.moveToFirst()
        val ret = cursor.getString(cursor.getColumnIndex("MetaValue"))
        cursor.close()
        return ret
    }

    // If the key already exists, returns false unless updateIfExist is set, in which case it
    // updates. A new key is inserted, and the result is true unless insert reports -1.
    fun createMeta(key: String, value: String?, updateIfExist: Boolean): Boolean {
        if (metaKeyExists(key)) {
            return if (!updateIfExist) false else updateMeta(key, value)
        }
        return if (sql.insert(table, null, getMetaInsertUpdateValues(key, value)) > -1)
            true else false
    }

    // Returns false for a missing key instead of inserting it. True only when at least one row
    // changed.
    fun updateMeta(key: String, value: String?): Boolean {
        if (!metaKeyExists(key))
            return false
        val metaKeyParameters = metaKeyParameters(key)
        val selection = metaKeyParameters.first
        val selectionArgs = metaKeyParameters.second
        return if (sql.update(table, getMetaInsertUpdateValues(key, value),
                        selection, selectionArgs) > 0) true else false
    }

    // Returns true for any non-negative count, so deleting an absent key also yields true.
    fun deleteMeta(key: String): Boolean {
        val metaKeyParameters = metaKeyParameters(key)
        val selection = metaKeyParameters.first
        val selectionArgs = metaKeyParameters.second
        return sql.delete(table, selection, selectionArgs) > -1
    }

    private fun metaKeyExists(key: String): Boolean {
        val metaKeyParameters = metaKeyParameters(key)
        val selection = metaKeyParameters.first
        val selectionArgs = metaKeyParameters.second
        return DatabaseUtils.queryNumEntries(sql, table, selection, selectionArgs) > 0
    }

    // DateCreated is set to the current date on updates as well as inserts.
    private fun getMetaInsertUpdateValues(key: String, value: String?): ContentValues {
        return ContentValues().apply {
            put("OwnerID", ownerID)
            put("OwnerKey", ownerType)
            put("MetaKey", key)
            put("MetaValue", value)
            put("DateCreated", NortatraSystem.getCurrentDateString())
        }
    }

    // For example, ownerID 7, ownerType "outlet" and key "color" give the arguments ["7",
    // "outlet", "color"], filling the placeholders in order.
    private fun metaKeyParameters(key: String): Pair<String, Array<String>> {
        val selection = "OwnerID = ? AND " +
                "OwnerKey = ? AND " +
                "MetaKey=?"
        val selectionArgs = arrayOf(ownerID.toString(), ownerType, key)
        return Pair(selection, selectionArgs)
    }
}
