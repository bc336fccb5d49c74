/*
 * Base for handlers that receive an activity result's request code, result code and Intent, then
 * act on them in handle().
 */
package com.nortatra.uwanjani.operations

import android.content.Intent

abstract class ActivityLoadHandler protected constructor(requestCode: Int?, resultCode: Int?, data: Intent?){

    protected var requestCode:Int? = null
    protected var resultCode:Int? = null
    var data:Intent? = null
        protected set

    init {
        this.data = data
        this.resultCode = resultCode
        this.requestCode = requestCode
    }

    abstract fun handle()

}
