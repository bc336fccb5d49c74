/*
 * Holds a captured photo as an optional Uri, Bitmap and File.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.sources.attendance

import android.graphics.Bitmap
import android.net.Uri
import java.io.File

data class PhotoData(
        val uri: Uri?,
        val image:Bitmap?,
        val file: File?
)
