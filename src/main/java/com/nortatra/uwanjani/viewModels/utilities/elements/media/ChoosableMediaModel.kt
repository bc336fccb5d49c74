/*
 * Media request that may allow choosing several items, up to a limit defaulting to 10, reported as
 * Uri-File pairs.
 */
package com.nortatra.uwanjani.viewModels.utilities.elements.media

import android.net.Uri

import java.io.File

import kotlin.Pair

abstract class ChoosableMediaModel() : MediaModel() {
    var canChooseMultiple:Boolean = false
    var maximumChosenMedia:Int = 10

    lateinit var onChosen:(medias:List<Pair<Uri, File>>) -> Unit
}
