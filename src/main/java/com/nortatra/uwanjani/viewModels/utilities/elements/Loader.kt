/*
 * Lets a view model drive a loading indicator: show and update each post a LoaderBody with title
 * and subtitle to their own event stream, while hide posts to a third.
 */
package com.nortatra.uwanjani.viewModels.utilities.elements

import com.nortatra.uwanjani.liveData.ViewModelEvent

/**
 * This is a Loader object.
 */

class Loader {
    val show: ViewModelEvent<LoaderBody> = ViewModelEvent<LoaderBody>()
    val hide: ViewModelEvent<LoaderBody> = ViewModelEvent<LoaderBody>()
    val update: ViewModelEvent<LoaderBody> = ViewModelEvent<LoaderBody>()

    fun show(title: String, subTitle: String = "") {
        this.show.postValue(LoaderBody(title, subTitle))
    }

    fun update(title: String, subTitle: String = "") {
        this.update.postValue(LoaderBody(title, subTitle))
    }

    fun hide() {
        // The hide event carries no body, so its observers receive null.
        this.hide.postValue(null)
    }

    data class LoaderBody(
        val title: String,
        val subTitle: String = ""
    )
}
