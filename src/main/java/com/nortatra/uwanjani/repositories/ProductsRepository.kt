/*
 * Loads product categories from either the local database or a remote endpoint and publishes
 * loading, success or error states through one StateLiveData. Each get call builds a Loader, which
 * merges the current user's IDs into the request parameters and then picks a source. The offline
 * path reads stored products on an IO coroutine, and a second coroutine waits for that job before
 * posting the result. The online path parses the response into OnlineSyncData, posts the
 * categories, and separately hands the payload to a Syncer that rewrites the local tables. Both
 * paths also push the categories into UwanjaniHelper's in-memory store.
 */
package com.nortatra.uwanjani.repositories

import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

import com.google.gson.JsonSyntaxException
import com.dorbevan.extensions.toArrayList
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.helpers.NortatraHelper
import com.nortatra.uwanjani.helpers.NortatraSystem
import com.nortatra.uwanjani.helpers.UwanjaniAuditHelper
import com.nortatra.uwanjani.helpers.UwanjaniHelper
import com.nortatra.uwanjani.helpers.offline.OfflineData
import com.nortatra.uwanjani.helpers.offline.UwanjaniOfflineHelper
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.structures.SabianProductCategory
import com.nortatra.uwanjani.structures.data.OnlineSyncData
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

open class ProductsRepository(context : Context, scope: CoroutineScope = GlobalScope) : SabianRepository(context, scope) {


    /**
     * Single observable shared by every Loader of this repository; getData returns this same
     * instance, so observers see every later load.
     */
    var liveData : StateLiveData<ArrayList<SabianProductCategory>> =
        StateLiveData()
        protected set
    /**
     * Reused to build each posted value (loading, success or error) rather than creating a new
     * StateData per post.
     */
    var state : StateData<ArrayList<SabianProductCategory>> =
        StateData()
        protected set

    fun getData() : StateLiveData<ArrayList<SabianProductCategory>> {
        return this.liveData
    }

    /**
     * The isOffline flag becomes the Loader's onlyLoadOffline, and it defaults to true here, so a
     * plain get(params) reads the local database even when the network check passes.
     */
    open fun get(params : HashMap<String, String>, isOffline : Boolean = true) {
        Loader(params, isOffline).load(this.context)
    }

    /**
     * One Loader is created per get call; error carries a failure from the offline IO job over to
     * the coroutine that posts the result.
     */
    open inner class Loader : SabianRepository.IDataSource {

        var error : Throwable? = null
        protected var params : HashMap<String, String> = HashMap()
        protected var onlyLoadOffline : Boolean = false

        constructor(params : HashMap<String, String>, onlyLoadOffline: Boolean = false) : super() {
            /*get current user*/
            this.params.put("UserID", currentUser?.UserID?.toString() ?: "")
            // A missing current user leaves both IDs as empty strings rather than omitting the
            // keys.
            this.params.put("CompanyID", currentUser?.companyID?.toString() ?: "")
            // Runs after the user IDs are added, so caller keys win: passing "UserID" to "7"
            // replaces the current user's ID.
            this.params.putAll(params)
            this.onlyLoadOffline = onlyLoadOffline
        }



        override fun load(context: Context) {
            /*select which data source to use*/
            if (SabianUtilities.IsNetworkOn(context) && !onlyLoadOffline){
                // Taken only when the network check passes and onlyLoadOffline is false; every
                // other case falls to the offline read.
                this.loadOnline()
            } else {
                this.loadOffline()
            }
        }

        override fun loadOffline() {
            SabianUtilities.WriteLog("ProductsRepo : Loading products offline")

            // Cleared first so an error from an earlier load on this Loader is not reported again.
            this.error = null
            liveData.postValue(state.loading())

            var finalResponse = ArrayList<SabianProductCategory>()
            /*get database*/
            val loadJob = defaultScope.launch(ioDispatcher) {
                try {
                    UwanjaniHelper.init(context)
                    NortatraHelper.init(context)
                    UwanjaniOfflineHelper.init(context)
                    UwanjaniAuditHelper.init()
                    NortatraSystem.init(context)
                    // A null result from the offline store becomes an empty list, so success is
                    // posted with no categories rather than as an error.
                    finalResponse = OfflineData.getProducts(context) ?: ArrayList()
                    /*update memory*/
                    UwanjaniHelper.setCategories(finalResponse)
                } catch (exc : Exception) { this@Loader.error = exc }
            }
            defaultScope.launch(defaultDispatcher) {
                // Waits for the IO job so finalResponse and error hold that job's values before
                // the outcome is chosen.
                loadJob.join()
                if (this@Loader.error == null) {
                    liveData.postValue(state.success(StateData.Response(finalResponse)))
                } else {
                    // The exception message is shown when present; otherwise the fixed fallback
                    // text is shown, with the exception status code attached.
                    liveData.postValue(
                        state.error(
                            StateData.Response<ArrayList<SabianProductCategory>>("Error", this@Loader.error?.message ?: "Unknown Error. Please try again", this@Loader.error!!).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)
                        )
                    )
                }
            }
        }

        override fun loadOnline() {
            SabianUtilities.WriteLog("ProductsRepo : Loading products online")
            SabianOnlineHandler(context, "https://app-backend.example/app/api/v1/products", object : SabianOnlineHandler.OnRequestListener {

                override fun onBeforeLoad() {
                    liveData.postValue(state.loading())
                }

                override fun onSuccessLoad(response: String) {
                    try {
                        val finalResponse =
                            SabianUtilities.GetStandardGson().fromJson(response, OnlineSyncData::class.java)


                        // Missing categories in the payload become an empty list, which is still
                        // posted as success.
                        val categories = finalResponse.categories?.toArrayList() ?: ArrayList()
                        /*Sync data*/
                        defaultScope.launch(ioDispatcher) {
                            /*update live ranges*/
                            UwanjaniHelper.init(context)
                            UwanjaniHelper.setCategories(categories)

                            /*sync data*/
                            Syncer(finalResponse).sync()

                        }
                        // Launched separately from the sync job and not joined to it, so success
                        // can be posted before the local tables are rewritten.
                        defaultScope.launch(defaultDispatcher) {
                            liveData.postValue(
                                state.success(StateData.Response(categories))
                            )
                        }
                    } catch (e : JsonSyntaxException) {
                        liveData.postValue(
                            state.error(
                                StateData.Response<ArrayList<SabianProductCategory>>(context.getString(R.string.status_error_internal_title), context.getString(R.string.status_error_internal_title), e).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)
                            )

                        )
                    }

                }

                override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                    // Passes the handler's title, message and status code through unchanged.
                    liveData.postValue(
                        state.error(
                            StateData.Response(title, errorResponse, statusCode)
                        )

                    )
                }
            }).setParams(params).get()
        }


    }

    private inner class Syncer(data: OnlineSyncData) {

        private val data : OnlineSyncData
        private val syncSQL : SQLiteDatabase

        /**
         * NortatraSystem.init runs before getSDB opens the writable database, and the helpers are
         * initialized before sync touches the category store.
         */
        init {
            this.data = data
            NortatraSystem.init(this@ProductsRepository.context)
            this.syncSQL = NortatraSystem.getSDB(this@ProductsRepository.context.applicationContext).writableDatabase
            UwanjaniHelper.init(this@ProductsRepository.context)
            UwanjaniOfflineHelper.init(this@ProductsRepository.context)

        }

        public fun sync() {
            val categories = this.data.categories?.toArrayList() ?: ArrayList()
            // Only saveOnlineProductsData can throw out of here, because the other two savers
            // catch every Exception themselves. If it throws, the POS material and competitor
            // tables are left untouched.
            try {
                this.saveOnlineProductsData()
                this.savePosMaterialData()
                this.saveCompetitorsData()
            } catch (exc: SQLException) {
                exc.printStackTrace()
                SabianUtilities.WriteLog(exc.message)
            } finally {
                // Runs even when the product sync fails, so the in-memory categories still match
                // the downloaded payload.
                UwanjaniHelper.setCategories(categories)
            }

        }

        private fun saveCompetitorsData() {
            try {
                // These deletes and inserts are not in a transaction. A failing insert leaves the
                // rows written before it and drops the rest.
                this.syncSQL.delete("CompetitorsList", null, null)
                data.competitors?.let {
                    for (competitor in it) {
                        val values = competitor.insertUpdateParams
                        this.syncSQL.insertOrThrow("CompetitorsList", null, values)
                    }
                }
            } catch (exc : Exception) {
                SabianUtilities.WriteLog("EODError_ Could not store competitors ${exc.message}")
            }
        }

        private fun savePosMaterialData() {
            try {
                // Same clear-then-insert pattern as the competitors table, with no transaction. A
                // failure keeps only the rows inserted so far.
                syncSQL.delete("PosMaterials", null, null)
                data.posMaterials?.let {
                    for (material in it) {
                        val values = material.insertUpdateParams
                        syncSQL.insertOrThrow("PosMaterials", null, values)
                    }
                }
            } catch (exc : Exception) {
                SabianUtilities.WriteLog("EODError_ Could not store pos materials ${exc.message}")
            }
        }

        private fun saveOnlineProductsData() {
            // All four tables are cleared before any insert, inside one transaction, so a
            // throwing insert rolls them back to the rows they held before the sync.
            this.syncSQL.beginTransaction()
            try {
            this.syncSQL.delete("Products", null, null)
            this.syncSQL.delete("SKUs", null, null)
            this.syncSQL.delete("Categories", null, null)
            this.syncSQL.delete("CompanyCompetitors", null, null)
            this.data.categories?.let {
                for (category in it) {
                    /*get parent categories first*/
                    category.parentID = -1
                    val values = category.insertUpdateParams
                    this.syncSQL.insertOrThrow("Categories", null, values)
                    /*store category data*/
                    this.storeCategoryData(category)

                    category.subCategories?.let {
                        for (subCategory in it) {
                            // Links each child to its parent. For category 5 with subcategories 8
                            // and 9, the rows written are (5, parent -1), (8, parent 5) and (9,
                            // parent 5).
                            subCategory.parentID = category.ID
                            val values = subCategory.insertUpdateParams
                            this.syncSQL.insertOrThrow("Categories", null, values)
                            /*store category data*/
                            this.storeCategoryData(subCategory)
                        }
                    }
                }
            }
            this.syncSQL.setTransactionSuccessful()
            } finally {
                this.syncSQL.endTransaction()
            }
            // Reached only when the transaction commits. A throwing insert propagates to sync
            // after endTransaction rolls back.
            SabianUtilities.WriteLog("Service : Synced products")
        }

        /**
         * Called inside the open transaction, so any insertOrThrow failure here rolls back all
         * four tables.
         */
        private fun storeCategoryData(category : SabianProductCategory) {
            // Read once per category and dereferenced without a null check, so a current user is
            // required here.
            val currentUser = NortatraHelper.getCurrentUser()
            /*Products*/
            category.products?.let {
                for (product in it) {
                    val values = product.insertUpdateParams
                    this.syncSQL.insertOrThrow("Products", null, values)
                }
            }

            /*SKUs*/
            category.skus?.let {
                for (sku in it) {
                    val values = sku.insertUpdateParams
                    this.syncSQL.insertOrThrow("SKUs", null, values)
                }
            }
            category.competitors?.let {
                for (competitor in it) {
                    // Competitor rows are stamped with the current user's company before insert,
                    // overwriting whatever companyID came in the payload.
                    competitor.companyID = currentUser.companyID
                    val values = competitor.insertUpdateParams
                    this.syncSQL.insertOrThrow("CompanyCompetitors", null, values)
                }
            }
        }
    }

}
