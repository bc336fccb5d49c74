/*
 * Fills records with encoded media from local storage. sync collects the non-null localMediaID of
 * every record, fetches those media in one getMapped call and passes each found, non-empty
 * encoding to setPhoto. The Array overload only converts to a list and calls the List overload.
 */
package com.nortatra.uwanjaniE.modules.sales.operations.offline

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.operations.managers.MediaDataManager

class MediaSyncWriterHelper(
    private val context: Context,
    private val mediaManager: MediaDataManager = MediaDataManager(context)
) {

    fun <T> sync(
        records: Array<T>,
        localMediaID: (T) -> Long?,
        setPhoto: (T, String) -> Unit
    ) = sync(records.toList(), localMediaID, setPhoto)

    fun <T> sync(
        records: List<T>,
        localMediaID: (T) -> Long?,
        setPhoto: (T, String) -> Unit
    ) {
        // For IDs [5, null, 7] only 5 and 7 are requested. If all IDs are null, the method returns
        // before touching the media manager.
        val targets = records.filter { localMediaID(it) != null }
        val mediaIDs = targets.map { localMediaID(it)!! }
        if (mediaIDs.isEmpty()) return

        val mappedMedia = mediaManager.getMapped(
            null,
            mediaIDs.toTypedArray(),
            true,
            true
        )

        // Hand the encoded media of each record back to it
        records.forEach { record ->
            val mediaData = mappedMedia[localMediaID(record)] ?: return@forEach
            val encoded = mediaData.encoded
            if (!SabianUtilities.IsStringEmpty(encoded)) {
                setPhoto(record, encoded)
            }
        }
    }
}
