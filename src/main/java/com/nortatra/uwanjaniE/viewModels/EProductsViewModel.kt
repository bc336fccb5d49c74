/*
 * Products view model that uses EProductsRepository for loading.
 */
package com.nortatra.uwanjaniE.viewModels

import android.app.Application
import com.nortatra.uwanjani.viewModels.ProductsViewModel
import com.nortatra.uwanjaniE.repositories.EProductsRepository

class EProductsViewModel(app: Application): ProductsViewModel(app) {
    override val repo =
            EProductsRepository(currentApplication)

    /**
     * Loads with an empty parameter map.
     */
    fun get(){
        get(hashMapOf())
    }

}
