/*
 * A ViewModelProvider factory that ignores the requested class and returns whatever the creator
 * lambda builds. with() records an application and returns the same factory, so calls can be
 * chained.
 */
package com.nortatra.uwanjani.viewModels.utilities

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SabianViewModelFactory<T: SabianViewModel>(private val creator: () -> T) : ViewModelProvider.Factory {

    private var application: Application? = null

    fun with(application: Application): SabianViewModelFactory<T> {
        this.application = application
        return this
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return creator() as T
    }
}
