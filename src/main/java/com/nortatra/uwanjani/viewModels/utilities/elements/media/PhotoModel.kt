/*
 * Photo request carrying an Int code, allowing multiple choices up to 10 by default.
 */
package com.nortatra.uwanjani.viewModels.utilities.elements.media

class PhotoModel(var code:Int, allowMultiple:Boolean = true, max:Int = 10):ChoosableMediaModel() {
    init {
        canChooseMultiple = allowMultiple
        maximumChosenMedia = max
    }
}
