/*
 * Forwards product, SKU and competitor posts and deletes to a ProductRepository, with single-item
 * overloads that fill the other two slots with null. Every member is open, so subclasses can
 * replace the repository or any call.
 */
package com.nortatra.uwanjani.viewModels

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.ProductRepository
import com.nortatra.uwanjani.structures.SabianProduct
import com.nortatra.uwanjani.structures.SabianProductSku
import com.nortatra.uwanjani.structures.competitors.SabianProductCompetitor

open class ProductViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * Overriding this in a subclass redirects every method here, since they read repo through the
     * property; the base initializer still runs and builds its own ProductRepository.
     */
    protected open val repo = ProductRepository(app)

    open fun getData(): StateLiveData<SabianProduct> = repo.data

    open fun post(
        product: SabianProduct? = null,
        sku: SabianProductSku? = null,
        competitor: SabianProductCompetitor? = null,
        isUpdate: Boolean = false
    ) = repo.post(product, sku, competitor, isUpdate)

    open fun delete(
        product: SabianProduct? = null,
        sku: SabianProductSku? = null,
        competitor: SabianProductCompetitor? = null
    ) = repo.delete(product, sku, competitor)

    /**
     * post(product) resolves here rather than to the nullable version, since a non-null parameter
     * is more specific; this then calls the four-argument form.
     */
    open fun post(product: SabianProduct, isUpdate: Boolean = false) = post(product, null, null, isUpdate)

    open fun post(sku: SabianProductSku, isUpdate: Boolean = false) = post(null, sku, null, isUpdate)

    open fun post(competitor: SabianProductCompetitor, isUpdate: Boolean = false) =
        post(null, null, competitor, isUpdate)

    open fun delete(product: SabianProduct, isUpdate: Boolean = false) = delete(product, null, null)

    open fun delete(sku: SabianProductSku) = delete(null, sku, null)

    open fun delete(competitor: SabianProductCompetitor) = delete(null, null, competitor)
}
