/*
 * Turns a list of product categories, including their sub-categories, into de-duplicated product
 * and SKU lists, links each SKU to its product, and publishes the results through LiveData.
 * Fetching goes through the repository: get starts a load and getData exposes the repository's
 * state LiveData. init builds the local lists on the IO dispatcher. A second coroutine on the UI
 * dispatcher joins that job before posting, so observers only see lists that are fully built.
 */
package com.nortatra.uwanjani.viewModels

import android.app.Application

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.dorbevan.extensions.toArrayList
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.ProductsRepository
import com.nortatra.uwanjani.structures.SabianProduct
import com.nortatra.uwanjani.structures.SabianProductCategory
import com.nortatra.uwanjani.structures.SabianProductSku
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel

import kotlinx.coroutines.launch

/**
 * ViewModel for filling products UI
 */
open class ProductsViewModel(app: Application): SabianViewModel(app) {
    //region properties
    /**
     * Products repository
     */
    protected open val repo: ProductsRepository = ProductsRepository(
        currentApplication,
        viewModelScope)
    /**
     * Local SKUs
     */
    protected var _skus = arrayListOf<SabianProductSku>()
    /**
     * Local Products
     */
    protected var _products = arrayListOf<SabianProduct>()
    /**
     * Local Product categories
     */
    protected var _categories = arrayListOf<SabianProductCategory>()
    /**
     * These LiveData fields hold no value until init's UI coroutine posts to them.
     */
    var skus = MutableLiveData<ArrayList<SabianProductSku>>()
    var products = MutableLiveData<ArrayList<SabianProduct>>()
    var categories = MutableLiveData<ArrayList<SabianProductCategory>>()
    var categoryProductSku = MutableLiveData<CategoryProductSkuCollection>()
    //endregion

    open fun get(params: HashMap<String, String>, isOffline: Boolean = true) {
        repo.get(params, isOffline)
    }

    fun getData(): StateLiveData<ArrayList<SabianProductCategory>> {
        return repo.getData()
    }

    fun init(categories: List<SabianProductCategory>) {
        val model = this
        //init data in background
        val syncJob = viewModelScope.launch(ioDispatcher) {
            initCurrentUser()
            _categories = categories.toArrayList()
            _products = arrayListOf()
            _skus = arrayListOf()

            // Sets drop repeats when one product or SKU appears under several categories or
            // sub-categories, using the types' own equality.
            val productSet = mutableSetOf<SabianProduct>()
            val skuSet = mutableSetOf<SabianProductSku>()

            _categories.forEach {
                productSet.addAll(it.productList)
                skuSet.addAll(it.skuList)

                //get sub category products
                it.subCategories?.forEach { subCategory ->
                    productSet.addAll(subCategory.productList)
                    skuSet.addAll(subCategory.skuList)
                }
            }
            //convert to list
            //products
            _products = productSet.toArrayList()
            //skus
            _skus = skuSet.toArrayList()

            //link products with skus
            _skus.forEach {
                //sku's product
                val productSample = SabianProduct().setID(it.productID)
                //product's index within _products
                val productIndex = _products.indexOf(productSample)
                // indexOf matches a product built with only the SKU's productID set, so this
                // depends on product equality comparing IDs. A result of -1 means no category
                // carried that product, so the SKU's product stays unset and only a log line is
                // written.
                if(productIndex > -1) {
                    it.product = _products[productIndex]
                } else {
                    SabianUtilities.WriteLog("No product matches product id ${productSample.ID}")
                }
            }
        }
        //set data in UI thread
        viewModelScope.launch(uiDispatcher) {
            // Waiting for the background job keeps the posts below from sending lists that are
            // empty or half built.
            syncJob.join()
            model.skus.postValue(model._skus)
            model.products.postValue(model._products)
            model.categories.postValue(model._categories)
            model.categoryProductSku.postValue(
                CategoryProductSkuCollection(model._categories,model._products,model._skus)
            )
        }
    }
}
