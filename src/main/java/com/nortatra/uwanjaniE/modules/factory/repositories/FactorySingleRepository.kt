/*
 * Loads one factory's details from the enterprise factory endpoint, addressed by that factory's
 * ID, and posts loading, success or error states to mData. get builds a Loader, which adds the
 * current user's ids to the caller's parameters and chooses the online or offline path based on
 * network availability. The online path posts loading before the request and parses the reply into
 * FactoryOnlineData. When parsing throws, it posts an error and logs the raw response.
 */
package com.nortatra.uwanjaniE.modules.factory.repositories

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.SabianRepository
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import com.nortatra.uwanjaniE.modules.factory.structures.FactoryOnlineData
import com.nortatra.uwanjaniE.structures.Factory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import com.nortatra.uwanjani.helpers.NortatraConfig

/**
 * Reads and or loads a single factory
 */
open class FactorySingleRepository : SabianRepository {

    /**
     * Callers reach this through getData, and only subclasses can replace it.
     */
    var mData = StateLiveData<FactoryOnlineData>()
        protected set
    /**
     * This is shared by every Loader of this repository, and each posted value is built through
     * it.
     */
    var state = StateData<FactoryOnlineData>()
        protected set

    constructor(context: Context, scope: CoroutineScope = GlobalScope) : super(context, scope)

    fun getData() = mData

    protected open inner class Loader(private val factory: Factory, params: HashMap<String, String>) : SabianRepository.IDataSource {

        private val params: HashMap<String, String> = HashMap<String,String>()

        init {
            // With no current user, Kotlin's null toString still sends the literal string "null"
            // for both ids.
            this.params["UserID"] = currentUser?.UserID.toString()
            this.params["CompanyID"] = currentUser?.companyID.toString()

            // The caller's params are added last, so they override UserID or CompanyID if those
            // keys are supplied.
            this.params.putAll(params)
        }

        override fun load(context: Context) {
            if(SabianUtilities.IsNetworkOn(context))
                loadOnline()
            else
                loadOffline()
        }

        override fun loadOnline() {
            // Loading is posted here, before the handler is built, which is why onBeforeLoad below
            // is left empty.
            mData.postValue(state.loading())
            // For example, a factory with ID 12 is requested from .../factory/12.
            val url = "https://apps.example/uwanjani/api/v1/enterprise/factory/${factory.ID}"

            SabianOnlineHandler(context, url, object : SabianOnlineHandler.OnRequestListener{
                override fun onBeforeLoad() {}

                override fun onSuccessLoad(response: String?) {
                    try {
                        val data = SabianUtilities.GetStandardGson().fromJson(response, FactoryOnlineData::class.java)
                        // No helper sync is needed here, so success is posted directly from the
                        // callback.
                        mData.postValue(state.success(StateData.Response(data)))

                    }catch (e: Exception){
                        // The exception goes into the Response constructor, and the exception
                        // status code is set afterwards.
                        mData.postValue(state.error(StateData.Response<FactoryOnlineData>("Internal Error","Could not load the data. Please try again", e).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)))

                        SabianUtilities.WriteLog("The error exception is ${e.message}")
                        // The raw response is logged alongside the message to show what failed to
                        // parse.
                        SabianUtilities.WriteLog("The server response is $response")

                        e.printStackTrace()
                    }
                }

                override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                    mData.postValue(state.error(
                        StateData.Response(title, errorResponse, statusCode)))
                }

            }).setParams(params).get()
        }

        override fun loadOffline() {
            // A status code of -1 marks the no-connection case.
            mData.postValue(state.error(
                StateData.Response("No connection",
                    "Please connect to the internet and try again", -1)))
        }
    }

    fun get(factory: Factory, params: HashMap<String, String>) {
        // A new Loader is created on every call, bound to that call's factory and params.
        Loader(factory, params).load(context = context)
    }
}
