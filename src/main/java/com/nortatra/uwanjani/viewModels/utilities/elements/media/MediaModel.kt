/*
 * Base media request whose onCapture callback receives the resulting Uri and File.
 */
package com.nortatra.uwanjani.viewModels.utilities.elements.media

import android.net.Uri

import java.io.File

abstract class MediaModel {
    lateinit var onCapture:(uri:Uri, file:File) -> Unit
}
