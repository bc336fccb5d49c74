/*
 * Loads a user's sync data from local offline storage and reports it through data as loading, then
 * either success or error. get builds a Loader, and the Loader's load goes straight to
 * loadOffline. There, one background job sets up the helpers and fills an OnlineSyncData. A second
 * coroutine waits for that job and posts the result. The two coroutines pass the outcome through
 * the Loader's error field.
 */
package com.nortatra.uwanjani.repositories

import android.content.Context
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.helpers.NortatraHelper
import com.nortatra.uwanjani.helpers.NortatraSystem
import com.nortatra.uwanjani.helpers.UwanjaniAuditHelper
import com.nortatra.uwanjani.helpers.UwanjaniHelper
import com.nortatra.uwanjani.helpers.UwanjaniSettings
import com.nortatra.uwanjani.helpers.offline.OfflineData
import com.nortatra.uwanjani.helpers.offline.UwanjaniOfflineHelper
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.structures.data.OnlineSyncData
import kotlinx.coroutines.launch

open class ProductUsageDataRepository(context: Context): SabianRepository(context) {
    val data: StateLiveData<OnlineSyncData> = StateLiveData()
    /**
     * Builds the loading, error and success wrappers that are posted to data.
     */
    protected var state = StateData<OnlineSyncData>()
    fun get(params: HashMap<String, String>, isOffline: Boolean = false) {
        val loader = Loader(params)
        loader.load(context)
    }
    protected inner class Loader(params: HashMap<String, String>): IDataSource {
        var error: Throwable? = null
        /**
         * Filled in init with UserID and CompanyID, then with the caller's params.
         */
        val params = HashMap<String, String>()
        override fun load(context: Context) {
            loadOffline()
        }

        override fun loadOnline() {
        }

        override fun loadOffline() {
            // Cleared on each call so a failure from an earlier load is not reported again.
            error = null
            data.postValue(state.loading())
            val sync: OnlineSyncData = OnlineSyncData()
            // The helpers are set up before anything is read. The first exception stops the
            // filling, and the partly filled sync is never posted.
            val job = defaultScope.launch(ioDispatcher) {
                try {
                    UwanjaniHelper.init(context)
                    NortatraHelper.init(context)
                    UwanjaniOfflineHelper.init(context)
                    UwanjaniAuditHelper.init()
                    NortatraSystem.init(context)
                    currentUser = NortatraHelper.getCurrentUser()
                    // A missing user throws here and is reported as the load error
                    val routes = currentUser!!.getRoutes(true)
                    // Null lists from storage become empty lists, so their arrays come out empty.
                    val pushProducts = OfflineData.getPushProducts(context, true) ?: arrayListOf()
                    val categories = OfflineData.getProducts(context) ?: arrayListOf()
                    val roles = OfflineData.getRoles(context)
                    val outletTypes = OfflineData.getOutletCategories(context)
                    val posMaterials = OfflineData.getPosMaterials(context)
                    UwanjaniHelper.setCategories(categories)
                    UwanjaniHelper.setRoles(roles)
                    sync.pushProducts = pushProducts.toTypedArray()
                    sync.routes = routes
                    sync.categories = categories.toTypedArray()
                    sync.outletTypes = outletTypes.toTypedArray()
                    // outletPositions is filled from the roles list.
                    sync.outletPositions = roles.toTypedArray()
                    sync.posMaterials = posMaterials.toTypedArray()
                    sync.settings = UwanjaniSettings.getSettings(context, true)
                }catch (e: Exception){
                    error = e
                }
            }
            defaultScope.launch(defaultDispatcher) {
                // Waiting for the job means error and every sync field are final when they are
                // read here.
                job.join()
                val e = error
                if(e != null){
                    // Used when the exception carries no message.
                    val errorMsg = (e.message ?: "Unknown Error. Please try again")
                    data.postValue(state.error(StateData.Response<OnlineSyncData>("Error", errorMsg, e).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)))
                }else{
                    data.postValue(state.success(StateData.Response(sync)))
                }
            }
        }

        init {
            // currentUser is read when the Loader is built, before this loader's job assigns it.
            // If there is no user, both ids are empty strings.
            this.params["UserID"] = currentUser?.UserID?.toString() ?: ""
            this.params["CompanyID"] = currentUser?.companyID?.toString() ?: ""
            // This runs last, so any caller key with the same name replaces the user-derived
            // value.
            this.params.putAll(params)
        }
    }
}
