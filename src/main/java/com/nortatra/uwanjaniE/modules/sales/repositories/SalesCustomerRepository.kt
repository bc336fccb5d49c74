package com.nortatra.uwanjaniE.modules.sales.repositories

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.google.gson.JsonSyntaxException
import com.dorbevan.utilities.SabianUtilities
import com.dorbevan.utilities.gson.TypeAdapters
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.database.NortatraDatabase
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.helpers.NortatraSystem
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.operations.managers.MediaDataManager
import com.nortatra.uwanjani.operations.managers.OfflineActionManager
import com.nortatra.uwanjani.repositories.SabianRepository
import com.nortatra.uwanjani.structures.SabianBase
import com.nortatra.uwanjani.structures.SabianOutlet
import com.nortatra.uwanjani.structures.SabianUser
import com.nortatra.uwanjani.utilities.network.IResponseAction
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import com.nortatra.uwanjaniE.modules.sales.operations.managers.CustomerManager
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import java.lang.reflect.Type
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Repository for Seller's Customers.
 *
 * Simple repository for handling communications and fetching of customers.
 */
public open class SalesCustomerRepository(
    context: Context,
    manager: CustomerManager? = null
) : SabianRepository(context) {

    /**
     * Data holder for [Customer] state updates, observed from outside this class.
     */
    public val data: StateLiveData<Customer> = StateLiveData()

    /**
     * Observers see only data. Every post goes through this state's transitions.
     */
    private val state: StateData<Customer> = StateData()

    /**
     * Manager instance for saving and updating customers locally.
     */
    protected var customerManager: CustomerManager

    init {
        // When no manager is supplied, one is built for currentUser.
        customerManager = manager
            ?: CustomerManager(context, currentUser)
    }

    /**
     * Submit a new customer either online or offline depending on the
     * user's network connection.
     * The response from the outcome of this request is posted to data holder instance [data]
     *
     * @param customer: Instance of [Customer] Customers being uploaded to the uWanjani server.
     * @param params: Data relative to the customer being uploaded that is of no useful
     * so as to not be added to the customer class.
     */
    public fun post(
        customer: Customer, params: Map<String, String>? = null,
        actions: HashMap<String, IResponseAction>? = null
    ) {
        // A new handler is created for each call, so params and the customer are never shared
        // between requests.
        CustomerNewHandler(customer, params, actions).load(context)
    }

    /**
     * Submit a update online or offline depending on the
     * user's network connection.
     * The response from the outcome of this request is posted to data holder instance [data]
     *
     * @param customer: Instance of [Customer] Customers being uploaded to the uWanjani server.
     * @param params: Data relative to the outlet being uploaded that is of no useful
     *  so as to not be added to the outlet class.
     */
    public fun update(
        customer: Customer, params: Map<String, String>? = null,
        actions: HashMap<String, IResponseAction>? = null
    ) {
        CustomerUpdateHandler(customer, params, actions).load(context)
    }

    /**
     * Add this customer to the current state of repository and
     * post it's value to data holder for observers to see.
     *
     * @param customer: customer value being added to the local customers already available
     */
    public fun add(customer: Customer) {
        val response = StateData.Response(customer)
        data.postValue(state.created(response))
    }

    /**
     * Update customer state information and post it's value on data
     * holder so it can be reflected on observers.
     *
     * @param isLight: If false, the customer is submitted through the update handler;
     * otherwise only the updated state is posted.
     */
    public fun update(customer: Customer, isLight: Boolean = true) {
        // If isLight is true, only the updated state is posted. Otherwise the customer goes
        // through the update handler, online or offline.
        var response: StateData.Response<Customer>
        if (!isLight) {
            update(customer, HashMap(), null)
        } else {
            response = StateData.Response(customer)
            data.postValue(state.updated(response))
        }
    }

    /**
     * Handler for submitting new customers to uWanjani, online or offline
     * depending on the current network status.
     */
    protected open inner class CustomerNewHandler(
        customer: Customer, params: Map<String, String>?,
        actions: HashMap<String, IResponseAction>? = null
    ) : SabianRepository.IDataSource {
        protected lateinit var customer: Customer

        /**
         * Parameters forwarded by host class which will be sent along with
         * customer data so it can be utilized for offline cache or perhaps
         * online server
         */
        protected lateinit var params: HashMap<String, String>

        /**
         * Response actions registered on the online loader, supplied by the host class.
         */
        protected var onlineActions: HashMap<String, IResponseAction>?

        /**
         * Handler that posts the customer to the server.
         */
        protected lateinit var loader: SabianOnlineHandler

        /**
         * Handler class that will be used for offline processing of the
         * posted or updated customer and will be used both in new
         * and update customer classes.
         */
        protected var offlineManager: OfflineActionManager? = null

        /**
         * Media instance for handling image management. [i.e. customer profile image]
         */
        protected var mediaManager: MediaDataManager? = null

        init {
            this.customer = customer
            // The caller's map is copied into a fresh HashMap, so adding the "customer" entry
            // never writes into the caller's map. A caller-supplied "customer" key is overwritten
            // when the customer is serialized.
            this.params = HashMap()
            onlineActions = actions
            if (params != null) {
                this.params.putAll(params)
            }
        }

        /**
         * Point [customerManager] and the offline utilities [MediaDataManager] &
         * [OfflineActionManager] at the given SQLite connection.
         *
         * @param sql: Read/write SQLite database connection to be passed
         */
        protected fun initOfflineUtils(sql: SQLiteDatabase) {
            // These calls rebind the repository-wide customerManager, not a per-handler copy, and
            // they build new offline and media managers on the same connection.
            customerManager.sql = sql
            offlineManager = OfflineActionManager(context, sql, currentUser)
            mediaManager = MediaDataManager(context, sql)
        }

        /**
         * The network check happens once, when the handler loads, and it chooses between the
         * online and offline paths.
         */
        override fun load(context: Context) {
            if (isOnline()) {
                loadOnline()
            } else {
                loadOffline()
            }
        }

        public override fun loadOnline() {
            // The customer is stamped before it is serialized, so createdOn and the image are
            // included in the JSON that is posted.
            beforeSubmit()
            val sync = defaultScope.async(ioDispatcher) {
                // The customer is serialized off the default dispatcher, and the same params map
                // is returned as the form.
                params["customer"] = customer.toJson()
                params
            }
            defaultScope.launch(defaultDispatcher) {
                val form = sync.await()
                loader = SabianOnlineHandler(context,
                    "https://sales-api.example/app/api/v1/enterprise/sales?action=customerAdd",
                    object : SabianOnlineHandler.OnRequestListener {
                        override fun onBeforeLoad() {}
                        override fun onSuccessLoad(response: String) {
                            beforeSubmit()
                            var parsed = false
                            try {
                                defaultScope.launch(ioDispatcher) {
                                    try {
                                        customer = SabianUtilities.GetStandardGson()
                                            .fromJson(response, Customer::class.java)
                                    } catch (e: JsonSyntaxException) {
                                        SabianUtilities.WriteLog(e.message)
                                        onError(
                                            "Internal Error", "Could not submit customer",
                                            -1, e
                                        )
                                        return@launch
                                    }
                                    parsed = true
                                    SabianUtilities.WriteLog(
                                        "Map outlet Team leader id is "
                                                + customer.TeamLeaderID
                                    )
                                    // The stored record is the server's copy, not the submitted
                                    // one.
                                    customerManager.store(customer, false)
                                }.apply {
                                    // This coroutine joins the store job and only then reads the
                                    // handler's customer property, so onSuccess receives the
                                    // instance parsed from the server response, not the one that
                                    // was submitted.
                                    defaultScope.launch(defaultDispatcher) {
                                        join()
                                        if (parsed) onSuccess(customer)
                                    }
                                }
                            } catch (e: JsonSyntaxException) {
                                SabianUtilities.WriteLog(e.message)
                                onError(
                                    "Internal Error", "Could not submit customer",
                                    -1, e
                                )
                            }
                        }

                        override fun onErrorLoad(
                            title: String, errorResponse: String,
                            statusCode: Int
                        ) {
                            onError(title, errorResponse, statusCode)
                        }
                    }).setParams(form)
                // The property is copied into a local value so the null check can smart-cast it.
                val actions = onlineActions
                if (actions != null) {
                    loader.registerResponseActions(actions)
                }
                loader.post()
            }
        }

        override fun loadOffline() {
            beforeSubmit()
            var error: Throwable? = null
            var sync = defaultScope.async(ioDispatcher) {
                val sql = NortatraDatabase.getInstance(context).writableDatabase
                initOfflineUtils(sql)
                // One transaction covers the media, the customer row and the queued offline
                // action, so either all of them are saved or none are.
                sql.beginTransaction()
                try {
                    // Offline creations are marked local and given an offline id until the server
                    // assigns one.
                    customer.isLocal = true

                    // Assign a local id to the new customer
                    customer.OutletID = customer.nextOfflineID

                    // Store the encoded photo as local media
                    customer.setLocalPhotoUri()
                    // A failed photo store is only logged. The customer is still saved, without a
                    // local media record, and encodedPhoto stays set.
                    if (!SabianUtilities.IsStringEmpty(customer.encodedPhoto)) {
                        try {
                            val data = mediaManager!!.store(
                                "customer",
                                customer.encodedPhoto
                            )
                            // After this, image holds the id of the local media record as a string
                            // instead of the encoded data.
                            customer.image = data.id.toString()
                            customer.encodedPhoto = null // cleanup encoded image
                        } catch (e: Exception) {
                            SabianUtilities.WriteLog("Could not obtain outlet photo")
                        }
                    }

                    // create a new record on the local database
                    customerManager.create(customer, true)
                    // The new customer is queued as "newCustomer" so it can be submitted once a
                    // connection is available.
                    offlineManager!!.updateOfflineAction(
                        "newCustomer",
                        customer as SabianOutlet,
                        customer as SabianBase, true
                    )
                    sql.setTransactionSuccessful()
                } catch (e: Exception) {
                    error = e
                } finally {
                    sql.endTransaction()
                }
                // A null result tells the launch below that the transaction failed. error is
                // always set when the result is null.
                if (error == null) customer else null
            }
            defaultScope.launch(defaultDispatcher) {
                // This local value shadows the handler property. It is null only when the offline
                // save failed.
                val customer: Customer? = sync.await()
                if (customer != null) {
                    onSuccess(customer, true)
                } else {
                    SabianUtilities.WriteLog(
                        "Error uploading outlet "
                                + error!!.message
                    )
                    error!!.printStackTrace()
                    val title = context.getString(R.string.status_error_internal_title)
                    val message = context.getString(R.string.status_error_internal_message)
                    // The code -2 marks local failures here, while JSON parse failures use -1.
                    onError(title, message, NortatraConfig.STATUS_CODE_EXCEPTION, error)
                }
            }
        }

        /**
         * Post the creating state to the data holder and stamp the customer
         * before submission. Open for customization.
         */
        protected open fun beforeSubmit() {
            // Until the photo is stored locally or replaced by the server's value, the encoded
            // photo travels in the image field.
            data.postValue(state.creating())
            customer.createdOn = NortatraSystem.getCurrentDateString()
            if (!SabianUtilities.IsStringEmpty(customer.encodedPhoto)) {
                customer.image = customer.encodedPhoto
            }
        }

        /**
         * Post an error state to the data holder for the failed submission.
         */
        protected open fun onError(
            title: String, subTitle: String,
            statusCode: Int, throwable: Throwable? = null
        ) {
            val response = StateData.Response<Customer>(title, subTitle, statusCode)
                .setThrowable(throwable)
            if (::loader.isInitialized) {
                response.setActions(loader.loadedResponseActions)
            }
            data.postValue(state.error(response))
        }

        /**
         * This clears encodedPhoto on the instance that is passed in, then posts it as created.
         */
        protected open fun onSuccess(customer: Customer, isOffline: Boolean = false) {

            // Remove encoded image from customer as it is no longer needed
            customer.encodedPhoto = null
            val response = StateData.Response(customer).setIsOffline(isOffline)
            data.postValue(state.created(response))
        }
    }

    /**
     * Class to handle updating of saved customer
     *
     */
    protected open inner class CustomerUpdateHandler(
        customer: Customer, mParams: Map<String, String>?,
        actions: HashMap<String, IResponseAction>? = null
    ) : CustomerNewHandler(customer, mParams, actions) {
        /**
         * An update marks the customer as edited and stamps lastModifiedDate in place of
         * createdOn, and it posts the updating state instead of creating.
         */
        override fun beforeSubmit() {
            data.postValue(state.updating())
            customer.isEdited = true
            customer.lastModifiedDate = NortatraSystem.getCurrentDateString()
            if (!SabianUtilities.IsStringEmpty(customer.encodedPhoto)) {
                customer.image = customer.encodedPhoto
            }
        }

        override fun onSuccess(customer: Customer, isOffline: Boolean) {

            // Remove encoded image from customer as it is no longer needed
            customer.encodedPhoto = null
            data.postValue(
                state.updated(
                    StateData.Response(customer)
                        .setIsOffline(isOffline)
                )
            )
        }

        override fun loadOnline() {
            beforeSubmit()
            // The form is built with launch and join because params is changed in place and is the
            // same map passed to setParams below.
            val sync = defaultScope.launch(ioDispatcher) {
                // The current user's clone() is attached to the customer before it is serialized
                // for the update.
                customer.user = currentUser?.clone() as SabianUser
                val json = customer.toJson()
                params["customer"] = json
            }
            defaultScope.launch(defaultDispatcher) {
                sync.join()
                loader = SabianOnlineHandler(
                    context,
                    "https://sales-api.example/app/api/v1/enterprise/sales?action=customerUpdate",
                    object : SabianOnlineHandler.OnRequestListener {
                        override fun onSuccessLoad(response: String) {
                            var error: Throwable? = null
                            val sync = defaultScope.async(ioDispatcher) {
                                return@async try {
                                    val adapters = HashMap<Type, Any>()
                                    // A custom adapter for primitive long is registered only for
                                    // parsing the update response.
                                    adapters[Long::class.javaPrimitiveType!!] =
                                        TypeAdapters.LongTypeAdapter()
                                    val serverCustomer = SabianUtilities
                                        .GetStandardGson(adapters)
                                        .fromJson(response, Customer::class.java)
                                    // Only the image is taken from the server copy. The rest of
                                    // the locally edited customer is kept, and the delete flag is
                                    // cleared before it is stored.
                                    customer.image = serverCustomer.image
                                    customer.setRequiresImageDelete(false)
                                    customerManager
                                        .store(customer, false)
                                    customer
                                } catch (e: Exception) {
                                    error = e
                                    null
                                }
                            }
                            defaultScope.launch(defaultDispatcher) {
                                val customer: Customer? = sync.await()
                                if (customer != null) {
                                    onSuccess(customer)
                                } else {
                                    val title = context.getString(
                                        R.string.status_error_internal_title
                                    )
                                    val message = context.getString(
                                        R.string.status_error_internal_message
                                    )
                                    onError(
                                        title, message, NortatraConfig.STATUS_CODE_EXCEPTION,
                                        error
                                    )
                                }
                            }
                        }

                        override fun onBeforeLoad() {}
                        override fun onErrorLoad(
                            title: String, errorResponse: String,
                            statusCode: Int
                        ) {
                            // Update errors are posted here directly, so they carry no throwable.
                            val responseModel = StateData.Response<Customer>(title, errorResponse, statusCode)
                            responseModel.setActions(loader.loadedResponseActions)
                            data.postValue(state.error(responseModel))
                        }
                    }).setParams(params)
                val actions = onlineActions
                if (actions != null) {
                    loader.registerResponseActions(actions)
                }
                loader.post()
            }
        }

        override fun loadOffline() {
            beforeSubmit()
            var error: Throwable? = null
            val sync = defaultScope.async(ioDispatcher) {
                val sql = NortatraDatabase.getInstance(context).writableDatabase
                initOfflineUtils(sql)
                sql.beginTransaction()
                try {
                    customer.setLocalPhotoUri()

                    // Remove the previous image when it has been replaced
                    if (customer.isRequiresImageDelete
                        && customer.hasPhotoAsID(true)
                    ) {
                        // delete old image
                        mediaManager?.delete(customer.lastImage)
                        customer.resetLastImage()
                    }
                    if (!SabianUtilities.IsStringEmpty(customer.encodedPhoto)) {
                        try {
                            val data = mediaManager!!
                                .store("customer", customer.encodedPhoto)
                            customer.image = data.id.toString()
                            customer.encodedPhoto = null // cleanup encoded image
                        } catch (e: Exception) {
                            SabianUtilities.WriteLog("Could not obtain outlet photo")
                        }
                    }
                    // The row is updated inside the same transaction as the queued action.
                    customerManager.update(customer, false)
                    // A customer created offline still has isLocal set, so its queued action stays
                    // "newCustomer" and it is synced as a create rather than as an update.
                    val action = if (customer.isLocal()) "newCustomer" else "updateCustomer"
                    offlineManager!!.updateOfflineAction(
                        action, customer as SabianOutlet, customer as SabianBase, true
                    )
                    sql.setTransactionSuccessful()
                } catch (e: Exception) {
                    error = e
                } finally {
                    sql.endTransaction()
                }
                if (error == null) customer else null
            }
            defaultScope.launch(defaultDispatcher) {
                val customer: Customer? = sync.await()
                if (customer != null) {
                    onSuccess(customer, true)
                } else {
                    SabianUtilities.WriteLog(
                        "Error uploading outlet "
                                + error!!.message
                    )
                    error!!.printStackTrace()
                    val title = context.getString(R.string.status_error_internal_title)
                    val message = context.getString(R.string.status_error_internal_message)
                    onError(title, message, NortatraConfig.STATUS_CODE_EXCEPTION, error)
                }
            }
        }
    }
}
