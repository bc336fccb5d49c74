/*
 * Posts the given setting name to an event stream so observers can open that setting.
 */
package com.nortatra.uwanjani.viewModels.utilities.elements

import com.nortatra.uwanjani.liveData.ViewModelEvent

/*
  * This is a Settings object.
 */


class Settings {
    val setting: ViewModelEvent<String> = ViewModelEvent<String>()

   fun open(setting: String){
    this.setting.postValue(setting)
    }
}
