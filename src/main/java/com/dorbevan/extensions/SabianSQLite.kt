package com.dorbevan.extensions

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/**
 * Query SQLiteDatabase with more opts like limit
 *
 * @param table String
 * @param selection String?
 * @param selectionArgs Array<String>?
 * @param columns Array<String>?,
 * @param limit String?
 * @return Cursor
 */
fun SQLiteDatabase.queryAll(
    table: String,
    selection: String? = null,
    selectionArgs: Array<String>? = null,
    columns: Array<String>? = null,
    limit: String? = null
): Cursor {
    // The three nulls are groupBy, having and orderBy, so rows come back in no set order. Null
    // columns returns every column.
    return this.query(
        table,
        columns,
        selection,
        selectionArgs,
        null,
        null,
        null,
        limit
    )
}
