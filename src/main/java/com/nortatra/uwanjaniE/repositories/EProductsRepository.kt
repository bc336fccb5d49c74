/*
 * Loads enterprise product categories from the offline helper and publishes a loading state, then
 * a success or error state, through the inherited liveData. Every get overload reaches an ELoader
 * whose load goes straight to the offline path. One coroutine fetches on the IO dispatcher and
 * records any exception in the loader's error field; a second waits for it and posts the outcome.
 */
package com.nortatra.uwanjaniE.repositories

import android.content.Context

import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.helpers.NortatraSystem
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.repositories.ProductsRepository
import com.nortatra.uwanjani.structures.SabianProductCategory
import com.nortatra.uwanjaniE.helpers.EnterpriseProductsOfflineHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class EProductsRepository(
    context: Context,
    scope: CoroutineScope = GlobalScope
) : ProductsRepository(context, scope) {

    override fun get(params: HashMap<String, String>, isOffline: Boolean) {
        this.ELoader(params, isOffline).load(context)
    }

    /**
     * Without a flag the offline-only variant is chosen, though ELoader.load reads the offline
     * store either way.
     */
    fun get(params: HashMap<String, String>){
        get(params, true)
    }

    fun get(){ get(HashMap()) }

    inner class ELoader(
        params: HashMap<String, String>,
        onlyLoadOffline: Boolean = false
    ) : Loader(params, onlyLoadOffline) {

        // Products are always served from the offline store
        override fun load(context: Context) {
            loadOffline()
        }

        override fun loadOffline() {
            liveData.postValue(state.loading())
            var products = ArrayList<SabianProductCategory>()
            // Cleared so the result posted below reflects only this run.
            error = null

            val job = defaultScope.launch(ioDispatcher) {
                try {
                    // Both helpers are initialised inside the IO job, so a failure here is caught
                    // and posted as an error instead of escaping.
                    NortatraSystem.init(context)
                    EnterpriseProductsOfflineHelper.init(context)

                    products = EnterpriseProductsOfflineHelper.getProducts(context)
                } catch (error: Exception) {
                    this@ELoader.error = error
                }
            }
            // Complete results
            defaultScope.launch(defaultDispatcher) {
                // Joining the IO job ensures products and error are final before either is read.
                job.join()

                // The local copy lets the null check smart-cast, since the field could change
                // between reads.
                val error = error
                if(error != null) {
                    liveData.postValue(state.error(
                        StateData.Response<ArrayList<SabianProductCategory>>(
                            context.getString(R.string.status_error_internal_title),
                            context.getString(R.string.status_error_internal_message),
                            error
                        ).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)
                    ))
                }else{
                    liveData.postValue(state.success(
                        StateData.Response(
                            products
                        )
                    ))
                }
            }
        }
    }
}
