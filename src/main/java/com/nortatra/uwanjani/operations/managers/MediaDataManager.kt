/*
 * Writes, deletes and reads SabianMediaData rows in the Media table. Store and delete run the
 * database call and then clear the encoded field on the object they return. get builds a filter
 * from an optional media type and an optional id list, reads matching rows, and keeps the result
 * as a cache. getMapped keys that same result by DBID. When a user is supplied, new media created
 * from a type and encoded string are given that user's ID.
 */
package com.nortatra.uwanjani.operations.managers

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.dorbevan.extensions.queryAll
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.database.NortatraDatabase
import com.nortatra.uwanjani.extensions.toString
import com.nortatra.uwanjani.structures.SabianMediaData
import com.nortatra.uwanjani.structures.SabianUser

class MediaDataManager(
    context: Context,
    private val sql: SQLiteDatabase = NortatraDatabase.getInstance(context).writableDatabase,
    private var user: SabianUser? = null
) {

    /**
     * Result of the last get call, returned instead of a new query when refresh is false.
     */
    private var media: List<SabianMediaData>? = null

    @Synchronized
    fun store(type: String?, encoded: String): SabianMediaData {
        val data = SabianMediaData(type, encoded)
        // Without a user, userID keeps whatever value SabianMediaData gives it by default.
        user?.let { data.userID = it.UserID }
        return store(data)
    }

    @Synchronized
    fun store(media: SabianMediaData): SabianMediaData {
        media.insert(sql)
        // The encoded payload is dropped after the insert, so the returned object does not carry
        // it in memory.
        media.encoded = null
        return media
    }

    @Synchronized
    fun delete(media: SabianMediaData): SabianMediaData {
        media.delete(sql)
        media.encoded = null
        return media
    }

    @Synchronized
    fun delete(id: Long): SabianMediaData {
        // Only DBID is set, because the delete goes by that id alone.
        val media = SabianMediaData()
        media.DBID = id
        return delete(media)
    }

    @Synchronized
    fun delete(id: String?): SabianMediaData? {
        // An empty or non-numeric id returns null without touching the database; for example, "12"
        // deletes row 12, while "abc" returns null.
        if (SabianUtilities.IsStringEmpty(id)) return null
        id?.toLongOrNull()?.let { return delete(it) }
        return null
    }

    fun get(
        type: String? = null,
        ids: Array<Long>? = null,
        refresh: Boolean = true,
        includeEncoded: Boolean = true
    ): List<SabianMediaData> {
        // The cache ignores type and ids, so a call with refresh false returns the previous list
        // even when the filters differ.
        if (refresh) media = null
        media?.let { return it }

        val where = arrayListOf<String>()
        val args = arrayListOf<String>()

        type?.let { where.add("MediaType = ?"); args.add(it) }

        ids?.let {
            val idClauses = arrayListOf<String>()
            // For example, 120 ids split into chunks of 50, 50 and 20, giving three IN clauses
            // joined by OR inside parentheses and 120 arguments. The parentheses keep the OR group
            // intact when it is combined with the type filter.
            it.toList()
                .chunked(50)
                .forEach {
                    val placeholders = it.toString(",") { "?" }
                    val mediaIDS = it.map { it.toString() }
                    idClauses.add("_id IN ($placeholders)")
                    args.addAll(mediaIDS)
                }
            // A row matches if its id is in any of the chunks
            if (idClauses.isNotEmpty()) where.add(idClauses.joinToString(" OR ", "(", ")"))
        }

        val whereClause = if (where.isNotEmpty()) where.toString(" AND ") else null
        // With no filters, both the clause and the arguments are null rather than empty.
        val whereArgs = if (args.isNotEmpty()) args.toTypedArray() else null

        var cursor: Cursor? = null
        // With includeEncoded false, fewer columns are requested from the table.
        val colums = SabianMediaData.getNeededColumns(includeEncoded)
        val mediaList = arrayListOf<SabianMediaData>()
        try {
            cursor = sql.queryAll(
                "Media",
                whereClause,
                whereArgs,
                colums
            )
            while (cursor.moveToNext()) {
                // A row that fails to load is logged and skipped, and reading continues with the
                // next row.
                try {
                    val media = SabianMediaData()
                    media.getDetails(cursor)
                    mediaList.add(media)
                } catch (e: Exception) {
                    SabianUtilities.WriteLog("Could not write media. Skipping ${e.message}")
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            // If the query itself fails, whatever rows were read so far are still cached and
            // returned.
            SabianUtilities.WriteLog("Error occurred writing media ${e.message}")
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        this.media = mediaList
        return mediaList
    }

    fun getMapped(
        type: String? = null,
        ids: Array<Long>? = null,
        refresh: Boolean = true,
        includeEncoded: Boolean = true
    ): Map<Long, SabianMediaData> {
        val media = get(type, ids, refresh, includeEncoded)
        // If two items share a DBID, the later one wins.
        return media.associateBy { it.DBID }
    }


}
