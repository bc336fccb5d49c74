package com.nortatra.uwanjani.utilities.files

import android.content.Context
import java.io.File
import java.io.OutputStreamWriter

/**
 * Files go to app-private internal storage. fileName must be a plain name: openFileOutput rejects
 * path separators.
 */
class FileManager(private val context: Context) {
    fun writeToFile(fileName: String, data: String): File {

        // MODE_PRIVATE replaces any existing content. Text uses the platform default charset.
        val outputStreamWriter = OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE))

        try {
            outputStreamWriter.write(data)
            outputStreamWriter.close()
        } finally {

            try {
                // A failed close here is only printed. Write and flush failures still propagate to the caller.
                outputStreamWriter.close()
            } catch (e: Exception) {

                e.printStackTrace()
            }

        }

        return context.getFileStreamPath(fileName)
    }
}
