/*
 * Loads a sales person's data and submits sales or orders, sending them to the remote API when
 * online and to the local SQLite database when offline. Loader fetches the sales person: online it
 * parses the response and stores it through the sales person manager, and offline it reads the
 * stored copy. Handler submits a sale or an order: online it posts the stock as JSON and then
 * stores the record the server returns, and offline it builds the record from the request params
 * and stores and queues it. Both paths store the record and fire the stock and sale events inside
 * one database transaction. Every outcome is posted to the single `data` stream.
 */
package com.nortatra.uwanjaniE.modules.sales.repositories

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.dorbevan.utilities.SabianUtilities
import com.dorbevan.utilities.gson.TypeAdapters
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.database.NortatraDatabase
import com.nortatra.uwanjani.extensions.toJson
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.operations.managers.MediaDataManager
import com.nortatra.uwanjani.operations.managers.OfflineActionManager
import com.nortatra.uwanjani.repositories.SabianRepository
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import com.nortatra.uwanjaniE.modules.sales.observables.ESalesActionHelpers
import com.nortatra.uwanjaniE.modules.sales.observables.ESalesActionSaleObservable
import com.nortatra.uwanjaniE.modules.sales.observables.ProductStockUpdateObservable
import com.nortatra.uwanjaniE.modules.sales.observables.SaleEventPayload
import com.nortatra.uwanjaniE.modules.sales.observers.ProductStockUpdateObserver
import com.nortatra.uwanjaniE.modules.sales.operations.managers.CurrentSalesPersonManager
import com.nortatra.uwanjaniE.modules.sales.operations.managers.sales.SalesOrderRecordsManager
import com.nortatra.uwanjaniE.modules.sales.operations.managers.sales.SalesRecordsManager
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.sales.structures.ProductStockUpdatePayload
import com.nortatra.uwanjaniE.modules.sales.structures.ProductStockUpdatePayloadItem
import com.nortatra.uwanjaniE.modules.sales.structures.ProductStockUpdateType
import com.nortatra.uwanjaniE.modules.sales.structures.orders.SaleOrderRecord
import com.nortatra.uwanjaniE.modules.sales.structures.orders.SaleOrderRecordItem
import com.nortatra.uwanjaniE.modules.sales.structures.sales.SaleRecord
import com.nortatra.uwanjaniE.modules.sales.structures.sales.SaleRecordItem
import com.nortatra.uwanjaniE.structures.ProductSell
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjaniE.structures.SalesPerson

import java.lang.reflect.Type

import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Each manager defaults to a new instance built from the context. Handler later points the sales
 * and order managers at its own database handle, so these managers are shared by every call on one
 * repository.
 */
open class SalesRepository(
	context: Context,
	private val manager: CurrentSalesPersonManager = CurrentSalesPersonManager(context),
	private val salesManager: SalesRecordsManager = SalesRecordsManager(context),
	private val orderRecordsManager: SalesOrderRecordsManager = SalesOrderRecordsManager(context)
) :
	SabianRepository(context) {
	
	/**
	 * Both Loader and Handler post here, so a load and a submit running at the same time
	 * interleave their states on this one stream.
	 */
	val data: StateLiveData<SalesPerson> = StateLiveData()
	private val state: StateData<SalesPerson> = StateData()
	
	/**
	 * A new Loader is built on every call. Nothing is returned, and the outcome arrives on `data`.
	 */
	fun get(
		salesPerson: SalesPerson,
		params: HashMap<String, String>
	) {
		val loader = Loader(salesPerson, params)
		loader.load(context)
	}
	
	/**
	 * submitAsOrder picks the order path throughout: the action param, the JSON key, the parsed
	 * record type and the offline store method.
	 */
	fun post(
		salesPerson: SalesPerson,
		customer: Customer,
		stock: ArrayList<ProductSell>,
		params: HashMap<String, String>,
		submitAsOrder: Boolean = false
	) {
		val handler = Handler(salesPerson, customer, params, stock, submitAsOrder)
		handler.load(context)
	}
	
	protected inner class Loader(
		private val salesPerson: SalesPerson,
		params: HashMap<String, String>
	) : IDataSource {
		/**
		 * The defaults are written first and the caller's params are merged last, so a caller can
		 * override UserID, CompanyID, UserType or showContextData.
		 */
		private val params = hashMapOf<String, String>()
		
		init {
			// With no current user, string interpolation sends the literal text "null" rather than
			// leaving the key out.
			this.params["UserID"] = "${currentUser?.UserID}"
			this.params["CompanyID"] = "${currentUser?.companyID}"
			this.params["UserType"] = "sales"
			//Fetch extra data
			this.params["showContextData"] = "true"
			this.params.putAll(params)
		}
		
		override fun load(context: Context) {
			if (isOnline()) loadOnline()
			else loadOffline()
		}
		
		override fun loadOnline() {
			val requestor = SabianOnlineHandler(
				context,
				"https://app-api.example/uwanjani/api/v1/enterprise/sales/${salesPerson.UserID}",
				object : SabianOnlineHandler.OnRequestListener {
					override fun onBeforeLoad() {
						data.postValue(
							state.loading()
						)
					}
					
					override fun onSuccessLoad(response: String?) {
						var error: Throwable? = null
						
						// Parsing and storing run on the IO dispatcher, and the coroutine yields
						// the parsed person, or null after recording the exception in `error`.
						val asyncResponse = defaultScope.async(ioDispatcher) {
							try {
								val gson = SabianUtilities.GetStandardGson(
									hashMapOf<Type, Any>(Long::class.java to TypeAdapters.LongTypeAdapter())
								)
								
								// A null response throws here and is reported through the error
								// branch below.
								val person = gson.fromJson<SalesPerson>(
									response!!,
									SalesPerson::class.java
								)
								
								// Because storing happens before the person is returned, a storage
								// failure turns the whole load into an error even when the
								// response parsed.
								sync(person)
								
								person
							} catch (exception: Exception) {
								error = exception
								null
							}
						}
						
						defaultScope.launch(defaultDispatcher) {
							val result = asyncResponse.await()
							// A null result only comes from the catch block, which is why
							// `error!!` below holds. `await` makes the IO coroutine's write to
							// `error` visible here.
							result?.let { person ->
								data.postValue(
									state.success(
										StateData.Response(person)
									)
								)
							} ?: run {
								val exception = error!!
								data.postValue(
									state.error(
										StateData.Response<SalesPerson>(
											context.getString(
												R.string.status_error_internal_title
											),
											context.getString(
												R.string.status_error_internal_message
											),
											exception
										).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)
									)
								)
								
								SabianUtilities.WriteLog("The error exception is ${exception.message}")
								SabianUtilities.WriteLog("The server response is $response")
								exception.printStackTrace()
							}
						}
					}
					
					// Network and server errors are forwarded with their own title, message and
					// status code, not the generic internal strings.
					override fun onErrorLoad(
						title: String,
						errorResponse: String,
						statusCode: Int
					) {
						data.postValue(
							state.error(
								StateData.Response(
									title,
									errorResponse,
									statusCode
								)
							)
						)
					}
				}
			)
				.setParams(params)
			
			requestor.get()
		}
		
		override fun loadOffline() {
			var error: Throwable? = null
			
			// Loading is posted before the coroutine starts, so observers see it at once.
			data.postValue(
				state.loading()
			)
			
			val asyncSalesperson = defaultScope.async(ioDispatcher) {
				try {
					// A missing stored sales person is turned into an exception so it goes through
					// the same error branch. The posted error still uses the generic internal
					// title and message, and the exception is attached to it.
					manager.get(true)
						?: throw SabianException("Session expired. Please log in and try again")
				} catch (e: Exception) {
					error = e
					null
				}
			}
			
			defaultScope.launch(defaultDispatcher) {
				val response = asyncSalesperson.await()
				
				// The branch checks `error`, not `response`. With no error, `response` is
				// non-null, so `response!!` holds.
				error?.let { exception ->
					data.postValue(
						state.error(
							StateData.Response<SalesPerson>(
								context.getString(R.string.status_error_internal_title),
								context.getString(R.string.status_error_internal_message),
								exception
							).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)
						)
					)
					SabianUtilities.WriteLog("The error exception is ${exception.message}")
					exception.printStackTrace()
				} ?: run {
					data.postValue(
						state.success(
							StateData.Response(response!!)
						)
					)
				}
			}
		}
		
		@Throws(Exception::class)
		private fun sync(response: SalesPerson) {
			manager.storeDataOnly(
				response
			)
		}
	}
	
	protected inner class Handler(
		val salesPerson: SalesPerson,
		private val customer: Customer,
		params: HashMap<String, String>,
		val stock: ArrayList<ProductSell>,
		val isOrder: Boolean = false
	) : IDataSource {
		/**
		 * The action and CustomerID are set first and the caller's params are merged after them,
		 * so a caller can override both.
		 */
		val params = hashMapOf<String, String>()
		private lateinit var stockEvent: ProductStockUpdateObservable
		private lateinit var saleEvent: ESalesActionSaleObservable
		/**
		 * These stay null until initOfflineUtils runs, and only the offline path calls it.
		 * buildOfflineRecord dereferences mediaManager with `!!`.
		 */
		private var offlineManager: OfflineActionManager? = null
		private var mediaManager: MediaDataManager? = null
		
		init {
			this.params["action"] = if (isOrder) "customerOrder" else "customerSell"
			this.params["CustomerID"] = "${customer.OutletID}"
			this.params.putAll(params)
			
			initStockEventListeners()
		}
		
		/**
		 * A new stock observable with a new observer is created for every Handler, so stock events
		 * from one submit reach only that Handler's observer.
		 */
		private fun initStockEventListeners() {
			val stockUpdateObserver =
				ProductStockUpdateObserver()
			stockEvent = ProductStockUpdateObservable()
			stockEvent.addObserver(stockUpdateObserver)
			
			ESalesActionHelpers.init()
			
			saleEvent = ESalesActionHelpers.getActionSaleObservable()
		}
		
		override fun load(context: Context) {
			if(isOnline()) loadOnline()
			else loadOffline()
		}
		
		override fun loadOnline() {
			// Creating is posted here because onBeforeLoad below does nothing.
			data.postValue(state.creating())
			
			// The stock is serialised under "orders" or "sales". The request below waits on
			// `join`, so params already holds the JSON when setParams reads it.
			val asyncParams = defaultScope.launch(ioDispatcher) {
				val key = if (isOrder) "orders" else "sales"
				
				params[key] = stock.toJson()
			}
			
			defaultScope.launch(defaultDispatcher) {
				asyncParams.join()
				
				val requestor = SabianOnlineHandler(
					context,
					"https://app-api.example/uwanjani/api/v1/enterprise/sales",
					object : SabianOnlineHandler.OnRequestListener {
						override fun onBeforeLoad() {
							//The creating state is posted before the request is sent
						}
						
						// Created is posted after the local sync finishes whether or not it
						// failed. A sync failure is only logged, since the server has already
						// accepted the submit.
						override fun onSuccessLoad(response: String?) {
							var error: Throwable? = null
							
							val asyncResult = defaultScope.launch(ioDispatcher) {
								try {
									sync(response!!)
								} catch (exception: Exception) {
									error = exception
								}
							}
							
							defaultScope.launch(defaultDispatcher) {
								asyncResult.join()
								// The created response carries the salesPerson passed into post,
								// not the server's reply.
								data.postValue(
									state.created(
										StateData.Response(salesPerson)
									)
								)
								
								val exception = error
								if (exception != null) {
									SabianUtilities.WriteLog("Something went wrong internally ${exception.message}")
									exception.printStackTrace()
								}
								
							}
							
						}
						
						override fun onErrorLoad(
							title: String,
							errorResponse: String,
							statusCode: Int
						) {
							data.postValue(
								state.error(
									StateData.Response(
										title,
										errorResponse,
										statusCode
									)
								)
							)
						}
					}
				)
					.setParams(params)
				
				requestor.post()
			}
			
		}
		
		/**
		 * A plain SaleRecord fails the downcast, so it is treated as not delivered and as a first
		 * sale. Plain sales therefore never deduct stock here but always fire the sale event. An
		 * order deducts stock only when it is delivered and fires the sale event only when it is a
		 * first-time sale.
		 */
		private fun <T: SaleRecord, U : SaleRecordItem> triggerEvent(source: String, record: T, recordItems: Array<U>, sql: SQLiteDatabase) {
			val saleOrderRecord = record as? SaleOrderRecord //Downcast if possible
			val isDelivered = saleOrderRecord?.isDelivered ?: false
			val isFirstSale = saleOrderRecord?.isFirstTimeSale() ?: true
			
			if (isDelivered) {
				val items: ArrayList<ProductStockUpdatePayloadItem> = ArrayList(recordItems.size)
				// Each item is cast to ProductStock and given MINUS with its own quantity. An item
				// of another type throws, which rolls back the caller's transaction.
				recordItems.forEach { item ->
					items.add(
						ProductStockUpdatePayloadItem(
							item as ProductStock,
							item.quantity,
							ProductStockUpdateType.MINUS
						)
					)
				}
				
				//Stock owner: the record's warehouse if it has one, otherwise the current user
				val setID = currentUser?.UserID ?: 0L
				// With no current user, the user id falls back to 0.
				val setType: String
				
				val belongsToWareHouse = record.belongsToWarehouse()
				
				if (belongsToWareHouse) {
					setType = "warehouse"
				} else {
					setType = "user"
				}
				
				// The caller's database handle, the one holding the open transaction, goes into
				// the payload alongside the record.
				val payload =
					ProductStockUpdatePayload(
						context,
						if (belongsToWareHouse) record.warehouseID else setID,
						setType,
						source,
						record,
						items,
						sql
					)
				
				//Trigger event to invoke stock update
				stockEvent.trigger(payload)
			}
			
			if (isFirstSale) saleEvent.trigger(SaleEventPayload(context, record, sql))
		}
		
		/**
		 * The record is stored and its events fire in one transaction. setTransactionSuccessful is
		 * reached only when nothing threw, and endTransaction in finally commits or rolls back.
		 * The exception is rethrown unchanged.
		 */
		@Throws(Exception::class)
		fun sync(response: String) {
			val helper = NortatraDatabase.getInstance(context)
			val sql = helper.writableDatabase
			
			sql.beginTransaction()
			try {
				val gson =
					SabianUtilities.GetStandardGson(
						hashMapOf<Type, Any>(Long::class.java to TypeAdapters.LongTypeAdapter())
					)
				
				if (isOrder) {
					val orderRecord =
						gson.fromJson<SaleOrderRecord>(
							response,
							SaleOrderRecord::class.java
						)
					
					// The manager is pointed at this handle so that its writes join the open
					// transaction.
					orderRecordsManager.sql = sql
					
					orderRecordsManager.store(orderRecord, true)
					
					//Handle triggers and events
					triggerEvent("order", orderRecord, orderRecord.orders, sql)
					
					SabianUtilities.WriteLog("Synced order")
				} else {
					val saleRecord =
						gson.fromJson<SaleRecord>(
							response,
							SaleRecord::class.java
						)
					
					salesManager.sql = sql
					
					salesManager.store(saleRecord, true)
					
					//Handle triggers and events
					triggerEvent("sales", saleRecord, saleRecord.sales, sql)
					
					SabianUtilities.WriteLog("Synced sale")
				}
				
				sql.setTransactionSuccessful()
			} catch (exception: Exception) {
				throw exception
			} finally {
				sql.endTransaction()
			}
		}
		
		override fun loadOffline() {
			data.postValue(state.creating())
			
			var error: Throwable? = null
			
			// The stored record is not used. Success or failure is decided only by whether `error`
			// was set.
			val asyncSale = defaultScope.async(ioDispatcher) {
				try {
					storeOfflineRecord()
				} catch (exception: Exception) {
					error = exception
					null
				}
			}
			
			defaultScope.launch(defaultDispatcher) {
				asyncSale.await()
				
				error?.let { exception ->
					exception.printStackTrace()
					data.postValue(
						state.error(
							StateData.Response<SalesPerson>(
								context.getString(R.string.status_error_internal_title),
								context.getString(R.string.status_error_internal_message),
								exception
							).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)
								.setIsOffline(true)
						)
					)
				} ?: run {
					// Both outcomes are flagged offline, so observers can tell a local save from a
					// server-confirmed one.
					data.postValue(
						state.created(
							StateData.Response(salesPerson).setIsOffline(true)
						)
					)
				}
			}
		}
		
		@Throws(Exception::class)
		fun storeOfflineRecord(): SaleRecord {
			val db = NortatraDatabase.getInstance(context)
			val sqlDb = db.writableDatabase
			
			initOfflineUtils(sqlDb)
			
			sqlDb.beginTransaction()
			val record = try {
				val stored = if (isOrder) storeOfflineOrderSaleRecord() else storeOfflineSaleRecord()
				sqlDb.setTransactionSuccessful()
				stored
			} catch (e: Exception) {
				throw e
			} finally {
				sqlDb.endTransaction()
			}
			
			return record
		}
		
		private fun storeOfflineSaleRecord(): SaleRecord {
			val record = buildOfflineRecord<SaleRecord>()
			// One SaleRecordItem is built per ProductSell, in the same order as the stock list.
			record.sales = Array(stock.size) {index ->
				SaleRecordItem(stock[index])
			}
			
			SabianUtilities.WriteLog("Ready to store sale")
			
			salesManager.store(
				record,
				true,
				true
			)
			
			// The "sales" action is recorded with the customer and record inside the same
			// transaction, so it is rolled back along with the record.
			offlineManager?.addOfflineAction(
				"sales",
				customer,
				record
			)
			
			// orderRecordsManager.sql was set to the same handle as salesManager.sql in
			// initOfflineUtils, so this is the transaction's database.
			triggerEvent("sales", record, record.sales, orderRecordsManager.sql)
			
			return record
		}
		
		private fun storeOfflineOrderSaleRecord(): SaleOrderRecord {
			val record = buildOfflineRecord<SaleOrderRecord>()
			// An OrderID param that parses as a number replaces the new record's ID. A missing or
			// non-numeric OrderID leaves the ID as constructed.
			params["OrderID"]?.toLongOrNull()?.let { id -> record.ID = id }
			// String.toBoolean ignores case, so "TRUE" marks the order delivered, while "yes" or a
			// missing key leaves it undelivered.
			record.isDelivered = params["IsConfirm"]?.toBoolean() ?: false
			record.orders = Array(stock.size) {index ->
				SaleOrderRecordItem(stock[index])
			}
			val action =
				(if (record.isDelivered) "confirmOrders" else "orders")
			// Only "1" sets pay-on-delivery. Values such as "2", "true" or an absent key give
			// false.
			record.payOnDelivery = ((params["payOnDelivery"]?.toIntOrNull() ?: 0) == 1)
			
			SabianUtilities.WriteLog("Ready to store order")
			// A delivered order is updated rather than inserted and is queued as "confirmOrders".
			// Through triggerEvent it also deducts stock.
			if (record.isDelivered) {
				
				orderRecordsManager.update(
					record,
					true,
					true,
					true
				)
			} else {
				orderRecordsManager.store(
					record,
					true,
					true
				)
			}
			
			offlineManager?.addOfflineAction(
				action,
				customer,
				record
			)
			
			triggerEvent("order", record, record.orders, orderRecordsManager.sql)
			
			return record
		}
		
		/**
		 * The record is created by reflection, so T needs a no-argument constructor. A numeric
		 * param that is missing or unparsable falls back to a default, for example totalItems
		 * "3.5" gives 0 and a missing WarehouseID gives -1.
		 */
		private inline fun <reified T: SaleRecord> buildOfflineRecord(): T {
			val type = T::class.java
			val record = type.newInstance()
			
			// Init always puts CustomerID into params, so the OutletID fallback applies only when
			// that value does not parse, such as "null".
			record.customerID = params["CustomerID"]?.toLongOrNull() ?: customer.OutletID
			
			// Init does not set UserID, so unless the caller supplies it, this reads currentUser
			// and throws if there is none.
			record.UserID = params["UserID"]?.toLongOrNull() ?: currentUser!!.UserID
			
			record.deviceTime = params["date"]
			
			record.totalQuantity = params["totalItems"]?.toIntOrNull() ?: 0
			
			record.totalPaid = params["totalPaid"]?.toDoubleOrNull() ?: 0.0
			
			record.salesSignature = params["signature"]
			
			record.customerSignature = params["customerSignature"]
			
			record.paymentTypeString = params["paymentTypes"]
			// This must follow the assignment above, since it parses paymentTypeString.
			record.setPaymentTypesFromPaymentTypeString()
			
			record.remarks = params["remarks"]
			
			record.preferredDeliveryDate = params["deliveryDate"]
			
			record.preferredDeliveryTime = params["deliveryTime"]
			
			record.manuallyCalculateTotals = true
			
			record.RouteID = params["RegionID"]?.toLongOrNull() ?: -1L
			
			record.warehouseID = params["WarehouseID"]?.toLongOrNull() ?: -1L
			
			record.distributorID = params["DistributorID"]?.toLongOrNull() ?: -1L
			
			// A non-empty signature is stored through the media manager, and the field is replaced
			// by the stored item's ID as a string. The record therefore keeps a reference to the
			// signature rather than its raw data.
			if (!SabianUtilities.IsStringEmpty(record.salesSignature)) {
				val signature = record.salesSignature!!
				record.salesSignature =
					mediaManager!!.store("salesSignature", signature).getID().toString()
			}
			if (!SabianUtilities.IsStringEmpty(record.customerSignature)) {
				val signature = record.customerSignature!!
				record.customerSignature =
					mediaManager!!.store("customerSignature", signature).getID().toString()
			}
			record.isOffline = true
			
			return record
		}
		
		/**
		 * Both record managers are pointed at one handle, and new offline and media managers are
		 * built on it for each call, so all offline writes share the caller's transaction.
		 */
		private fun initOfflineUtils(sql: SQLiteDatabase) {
			salesManager.sql = sql
			orderRecordsManager.sql = sql
			
			offlineManager =
				OfflineActionManager(
					context,
					sql,
					currentUser
				)
			
			mediaManager = MediaDataManager(
				context,
				sql
			)
		}
	}
}
