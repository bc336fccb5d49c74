/*
 * Carries one image source for an alert: a bitmap, a URL or a file path; each constructor fills
 * just one and leaves the others null.
 */
package com.nortatra.uwanjani.viewModels.utilities.elements

import android.graphics.Bitmap

class ImageAlert {

    var bitmap : Bitmap? = null
    var url : String? = null
    var path : String? = null

    constructor(image: String, asUrl : Boolean = true) {
        if (asUrl)
            this.url = image
        else
            this.path = image

    }

    constructor(bitmap: Bitmap) {
        this.bitmap = bitmap
    }
}
