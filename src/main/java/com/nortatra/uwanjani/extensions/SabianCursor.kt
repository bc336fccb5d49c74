/*
 * Enlarges the memory window a cursor reads rows into, defaulting to 80 MB, which is 80 × 1024 ×
 * 1024 = 83,886,080 bytes.
 */
package com.nortatra.uwanjani.extensions

import android.database.AbstractWindowedCursor
import android.database.Cursor
import android.database.CursorWindow
import android.os.Build

fun Cursor.configureWindow(sizeInMbs: Long = 80, name: String = "configureCursorWindow1.0") {
    val bytesInKbs: Long = 1024
    val bytesInMbs = bytesInKbs * bytesInKbs

    val sizeInBytes = sizeInMbs * bytesInMbs

    try {
        // Non-windowed cursors take this branch on every API level too.
        if (this !is AbstractWindowedCursor || Build.VERSION.SDK_INT < 28) {
            // Older platforms: enlarge the global window size through reflection
            val field = CursorWindow::class.java.getDeclaredField("sCursorWindowSize")
            field.isAccessible = true
            field.setInt(null, sizeInBytes.toInt())
        } else {
            // On API 28 and later, a windowed cursor gets its own window of the requested size.
            val window = CursorWindow(name, sizeInBytes)
            this.setWindow(window)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
