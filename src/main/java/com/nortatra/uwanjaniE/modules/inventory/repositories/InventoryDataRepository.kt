/*
 * Loads inventory data for one request and reports progress through an observable state holder.
 * get builds a DataLoader, which checks connectivity and then either posts an offline error or
 * sends an online request. That request's callbacks post loading, success or error states into
 * mData. Callers observe data, and every outcome, failures included, arrives there as a StateData
 * value rather than as a thrown exception.
 */
package com.nortatra.uwanjaniE.modules.inventory.repositories

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.SabianRepository
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import com.nortatra.uwanjaniE.modules.inventory.structures.InventoryData

open class InventoryDataRepository(context: Context): SabianRepository(context){
    /**
     * Backing holder that observers read through data; every loader posts here, so repeated get
     * calls all report into the same stream.
     */
    protected var mData: StateLiveData<InventoryData> = StateLiveData()
    /**
     * A single builder makes the loading, success and error values for every load made by this
     * repository.
     */
    protected var mStateData: StateData<InventoryData> = StateData()

    /**
     * Returns before the request finishes; results arrive only through data.
     */
    open fun get(params: HashMap<String, String>){
        DataLoader(params).load(context)
    }

    val data: StateLiveData<InventoryData>
    get() = mData

    protected open inner class DataLoader(private var params: HashMap<String, String>): IDataSource
    {
        override fun load(context: Context) {
            if (SabianUtilities.IsNetworkOn(context))
                loadOnline()
            else
                loadOffline()
        }
        // Error code -1 marks the no-network case, kept apart from -2 for unreadable responses and
        // from the server status codes passed on by onErrorLoad.
        override fun loadOffline(){
            mData.postValue(
                mStateData.error(
                    StateData.Response(
                        "No internet connection",
                        "Please connect to the internet and try again",
                        -1
                    )
                )
            )
        }

        // Starts with the current user's IDs, using empty strings when no user is set, then copies
        // the caller's map on top. A caller key such as CompanyID therefore replaces the default,
        // e.g. passing CompanyID 7 sends 7 whatever the user holds.
        private fun getParams(): HashMap<String, String>{
            val params = HashMap<String, String>()
            params["UserID"] = currentUser?.UserID?.toString() ?: ""
            params["CompanyID"] = currentUser?.companyID?.toString() ?: ""
            params.putAll(this.params)
            return params
        }

        override fun loadOnline(){
            val params = getParams()
            SabianOnlineHandler(
                context,
                "https://apps.example/app/api/v1/enterprise/inventory?action=issue",
                object : SabianOnlineHandler.OnRequestListener{
                    override fun onBeforeLoad() {
                        mData.postValue(mStateData.loading())
                    }

                    // Any parse failure, including a response whose shape doesn't match
                    // InventoryData, is caught and posted as error code -2 with the exception
                    // attached.
                    override fun onSuccessLoad(response: String?) {
                        try{
                            val gson = SabianUtilities.GetStandardGson()
                            val obj = gson.fromJson(response, InventoryData::class.java)
                            mData.postValue(mStateData.success(StateData.Response(obj)))
                        }
                        catch (ex: Exception){
                            mData.postValue(
                                mStateData.error(
                                    StateData.Response<InventoryData>(
                                        "Error occurred",
                                        "Error occurred while trying to load data. Please try again",
                                        -2
                                    ).setThrowable(ex)
                                )
                            )
                            SabianUtilities.WriteLog("Could not serialize data ${ex.message}")
                            ex.printStackTrace()
                        }
                    }

                    // Falls back to generic texts when the handler gives a null title or message,
                    // but passes its status code through unchanged.
                    override fun onErrorLoad(
                        title: String?,
                        errorResponse: String?,
                        statusCode: Int
                    ) {
                        mData.postValue(mStateData.error(
                            StateData.Response(
                                title ?: "Error loading data",
                                errorResponse ?: "We've encountered a problem loading the stock items",
                                statusCode
                            )
                        ))
                    }

                }
            ).setParams(params).get()
        }

    }

}
