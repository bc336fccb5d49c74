/*
 * Counts queued offline actions by type and publishes the summary through a state live data
 * object. Calling load() gets a Loader from the overridable loader property, and the base Loader
 * always takes the offline path. That path posts a loading state and builds the summary on the IO
 * dispatcher. It broadcasts the summary as an offline list-load action, then posts success or
 * error from the default dispatcher. The repository and its inner Loader share liveData and state,
 * and subclasses can swap the Loader, its data or its event payload.
 */
package com.nortatra.uwanjani.repositories

import android.content.Context

import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.offline.models.OfflineItem
import com.nortatra.uwanjani.broadcasters.ActionHelpers
import com.nortatra.uwanjani.broadcasters.ActionOfflineDataListLoad
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.helpers.offline.UwanjaniOfflineHelper
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.structures.offline.OfflineStatusData

import kotlinx.coroutines.async
import kotlinx.coroutines.launch

open class OfflineItemsRepository(context: Context) : SabianRepository(context) {

    /**
     * Observers read this stream through data, and every state the Loader builds is posted here.
     */
    protected val liveData = StateLiveData<OfflineStatusData>()
    protected val state = StateData<OfflineStatusData>()

    val data: StateLiveData<OfflineStatusData>
        get() {
            return liveData
        }

    /**
     * Going through the loader property lets a subclass's Loader override take effect; the context
     * passed on is the repository's own.
     */
    fun load() {
        val loader: Loader = this.loader
        loader.load(context)
    }

    /**
     * The base getter builds a fresh Loader on every read, so nothing carries over from one load
     * to the next.
     */
    protected open val loader: Loader
        get() {
            return Loader()
        }


    open inner class Loader: IDataSource {
        /**
         * The context argument is unused here; loading always goes to the offline path.
         */
        override fun load(context: Context) {
            loadOffline()
        }

        /**
         * The base Loader does nothing for online loading.
         */
        override fun loadOnline() {}

        override fun loadOffline() {

            // The loading state is posted before any background work starts, so observers see it
            // first.
            liveData.postValue(state.loading())

            // Set by the background job when building the data fails
            var resolveError: Throwable? = null

            // Both building the data and broadcasting it run inside the try. A failure in either
            // one stores the exception and makes the deferred result null, even if the data was
            // already built.
            val deferred = defaultScope.async(ioDispatcher) {

                try {
                    val items = data
                    notifyObservers(items)
                    items
                } catch (error: Exception) {
                    resolveError = error
                    null
                }
            }

            defaultScope.launch(defaultDispatcher) {

                // Awaiting guarantees the background block has finished, so any write to
                // resolveError is complete before it is checked below.
                val items = deferred.await()

                // On error, observers get the internal error title and message with
                // STATUS_CODE_EXCEPTION and the caught throwable attached.
                if (resolveError != null) {

                    liveData.postValue(
                                state.error(
                                    StateData.Response<OfflineStatusData>(
                                        context.getString(R.string.status_error_internal_title),
                                        context.getString(R.string.status_error_internal_message),
                                        NortatraConfig.STATUS_CODE_EXCEPTION
                                    )
                                        .setThrowable(resolveError!!)
                                ))
                } else {

                    // The non-null assertion holds because the deferred result is only null in the
                    // catch branch, which also sets resolveError.
                    liveData.postValue(
                        state.success(
                                StateData.Response(items!!)
                        ))
                }
            }
        }

        /**
         * Each count becomes one OfflineItem that turns DANGER when its count is above zero. For
         * example, 3 pending Order actions give the Orders item counter 3 and DANGER, while 0
         * gives counter 0 and NORMAL.
         */
        protected open val data: OfflineStatusData
            get() {

                val list: ArrayList<OfflineItem> = ArrayList()
                val statusData = OfflineStatusData()

                // The total comes from a separate no-argument call rather than being summed from
                // the per-type counts below.
                statusData.total = UwanjaniOfflineHelper.getOfflineActionCount()

                // Despite its name, departments holds the NewOutlet count and feeds the Outlets
                // item; likewise customers holds the CheckIn count.
                val departments = UwanjaniOfflineHelper.getOfflineActionCount(
                    "NewOutlet",
                    null
                )
                val customers = UwanjaniOfflineHelper.getOfflineActionCount(
                    "CheckIn",
                    null
                )
                val checkOut = UwanjaniOfflineHelper.getOfflineActionCount(
                    "CheckOut",
                    null
                )
                val audits = UwanjaniOfflineHelper.getOfflineActionCount(
                    "Audit",
                    null
                )
                val orders = UwanjaniOfflineHelper.getOfflineActionCount(
                    "Order",
                    null
                )
                val regionCheckout = UwanjaniOfflineHelper.getOfflineActionCount(
                    "RegionCheckOut",
                    null
                )
                val eodReport = UwanjaniOfflineHelper.getOfflineActionCount(
                    "EndOfDayReport",
                    null
                )


                val item1 = OfflineItem()
                    .setCounter(departments)
                    .setOfflineType(if (departments > 0) OfflineItem.OFFLINE_TYPE.DANGER else OfflineItem.OFFLINE_TYPE.NORMAL)
                    .setIcon(R.drawable.vc_business_24dp)
                    .setText("Outlets")
                    .setID(101)
                val item2 = OfflineItem()
                    .setCounter(customers)
                    .setOfflineType(if (customers > 0) OfflineItem.OFFLINE_TYPE.DANGER else OfflineItem.OFFLINE_TYPE.NORMAL)
                    .setIcon(R.drawable.vc_check_in_24dp)
                    .setText("Check Ins")
                    .setID(102)
                val item3 = OfflineItem()
                    .setCounter(checkOut)
                    .setOfflineType(if (checkOut > 0) OfflineItem.OFFLINE_TYPE.DANGER else OfflineItem.OFFLINE_TYPE.NORMAL)
                    .setIcon(R.drawable.vc_check_in_24dp)
                    .setText("Check Outs")
                    .setID(105)
                val item4 = OfflineItem()
                    .setCounter(audits)
                    .setOfflineType(if (audits > 0) OfflineItem.OFFLINE_TYPE.DANGER else OfflineItem.OFFLINE_TYPE.NORMAL)
                    .setIcon(R.drawable.vc_edit_white)
                    .setText("Audits")
                    .setID(103)
                val item5 = OfflineItem()
                    .setCounter(orders)
                    .setOfflineType(if (orders > 0) OfflineItem.OFFLINE_TYPE.DANGER else OfflineItem.OFFLINE_TYPE.NORMAL)
                    .setIcon(R.drawable.vc_add_shopping_cart_24dp)
                    .setText("Orders")
                    .setID(104)
                val item6 = OfflineItem()
                    .setCounter(regionCheckout)
                    .setOfflineType(if (regionCheckout > 0) OfflineItem.OFFLINE_TYPE.DANGER else OfflineItem.OFFLINE_TYPE.NORMAL)
                    .setIcon(R.drawable.vc_access_time_24dp)
                    .setText("Region Check Out")
                    .setID(106)
                val item7 = OfflineItem()
                    .setCounter(eodReport)
                    .setOfflineType(if (eodReport > 0) OfflineItem.OFFLINE_TYPE.DANGER else OfflineItem.OFFLINE_TYPE.NORMAL)
                    .setIcon(R.drawable.vc_send_24dp)
                    .setText("End of Day Reports")
                    .setID(107)
                // Items go in this fixed order, which differs from ID order: Check Outs (105)
                // comes third, before Audits (103) and Orders (104).
                list.add(item1)
                list.add(item2)
                list.add(item3)
                list.add(item4)
                list.add(item5)
                list.add(item6)
                list.add(item7)

                statusData.items = list

                return statusData
            }


        /**
         * This runs on the IO dispatcher inside the try block, so an exception thrown here is
         * reported as a load error. ActionHelpers.init() is called before the action is fetched on
         * every notification.
         */
        protected fun notifyObservers(statusData: OfflineStatusData) {

            ActionHelpers.init()
            ActionHelpers.getActionOfflineDataListLoad()
                .trigger(getEventPayload(statusData))
        }

        /**
         * The payload is built from the repository context, tagged OFFLINE_LOAD_LIST and given the
         * status data; subclasses can override it to change what the broadcast carries.
         */
        protected open fun getEventPayload(statusData: OfflineStatusData) : ActionOfflineDataListLoad.Payload {

            return ActionOfflineDataListLoad.buildPayload(context)
                .setLoadType(ActionOfflineDataListLoad.OFFLINE_LOAD_LIST)
                .setStatusData(statusData)
        }
    }
}
