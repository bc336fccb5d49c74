/*
 * Requests a tax signature for a sale receipt from a configured tax endpoint and records the
 * outcome on the receipt. generate() checks the endpoint and, when the receipt needs its records,
 * reloads it through the manager on the IO dispatcher, then requestID posts the request body. The
 * online handler calls back into onSuccessLoad, which copies the signature fields onto the receipt
 * and saves it, or into onErrorLoad. Every failure ends in generateErrorAsync, which saves the
 * failure state before telling the listener. The receipt field is shared state that background
 * steps replace and mutate, so listener callbacks receive its latest value.
 */
package com.nortatra.uwanjaniE.modules.sales.features.taxGeneration.managers

import android.content.Context
import com.dorbevan.extensions.removeAllSpaces
import com.dorbevan.extensions.toPricePlainString
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.helpers.NortatraSystem
import com.nortatra.uwanjani.helpers.UwanjaniSettings
import com.nortatra.uwanjani.structures.SabianAppSettings
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.TaxEndpoints
import com.nortatra.uwanjani.utilities.network.Method
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import com.nortatra.uwanjaniE.modules.sales.features.receipts.managers.SalesReceiptsRecordsManager
import com.nortatra.uwanjaniE.modules.sales.features.taxGeneration.listeners.ISalesTaxGeneratorListener
import com.nortatra.uwanjaniE.modules.sales.helpers.SalesHelper
import com.nortatra.uwanjaniE.structures.receipts.SaleReceiptRecord
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext

class SalesReceiptTaxGenerator
(
	private val context: Context,
	internal var receipt: SaleReceiptRecord,
	internal val manager: SalesReceiptsRecordsManager,
	internal val listener: ISalesTaxGeneratorListener,
	private val settings: SabianAppSettings? = null,
	private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
	private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : CoroutineScope, SabianOnlineHandler.OnRequestListener
{
	// Resolved on first use, which can happen on an IO thread, so injected settings skip the load
	// from context.
	private val _settings: SabianAppSettings by lazy {
		this.settings ?: UwanjaniSettings.getSettings(context, true)
	}

	private fun getEndpoint(): String? = this._settings.sales?.taxEndpoints?.sale
	private fun getAuth(): TaxEndpoints.Auth? = this._settings.sales?.taxEndpoints?.auth

	private fun getRequestBody(): HashMap<String, Any>
	{
		val map = HashMap<String, Any>()
		// Falls back to the current time when the receipt has no creation date; the format uses
		// underscores, so a date of 5 March 2024 becomes 05_03_2024.
		map["invoice_date"] = (this.receipt.dateCreated ?: DateTime.now()).toString("dd_MM_yyyy")
		map["invoice_number"] = this.receipt.generateNumber(this._settings)
		map["invoice_pin"] = this.receipt.generatePin(this._settings)
		// The key is left out entirely when the pin is null or empty, rather than being sent as an
		// empty value.
		if (SabianUtilities.IsStringEmpty(this.receipt.customerPin).not()) map["customer_pin"] = this.receipt.customerPin!!
		map["customer_exid"] = this.receipt.customerID.toString()

		val totalAfterTax = this.receipt.getTotalAfterTax(this._settings)
		val totalBeforeTax = this.receipt.getTotalBeforeTax(this._settings)
		val totalTax = this.receipt.getTotalTax(this._settings)

		map["grand_total"] = totalAfterTax.toPricePlainString()
		map["net_subtotal"] = totalBeforeTax.toPricePlainString()
		map["tax_total"] = totalTax.toPricePlainString()
		map["net_discount_total"] = 0.toString()
		// Requires the sales section of the settings to be present; only the currency inside it
		// may be null, in which case SalesHelper supplies it.
		map["sel_currency"] = this._settings.sales!!.currency ?: SalesHelper.getCurrency(this.context)

		val list = ArrayList<String>()
		this.receipt.receiptItems?.forEach {
			// Each item becomes one string that starts with a space and has six space-separated
			// fields; spaces are removed inside the text fields so each stays one token, e.g. a
			// category "Soft Drinks" becomes "SoftDrinks".
			list.add(" %s %s %s %s %s %s".format(
				(it.product?.category?.name ?: "").removeAllSpaces(),
				(it.product?.description ?: "").removeAllSpaces(),
				(it.sku?.name ?: "").removeAllSpaces(),
				it.quantity.toPricePlainString(),
				it.unitPrice.toPricePlainString(),
				it.totalPriceAfterTax.toPricePlainString()
			))
		}

		map["items_list"] = list.toTypedArray()
		return map
	}

	fun generate()
	{
		this.listener.onBeforeTaxGenerated(this.receipt)

		var exception: SabianException? = null
		// Yields the endpoint, or null when a SabianException is caught; that exception is kept in
		// the local variable, which is read only after await, so it is set before it is checked.
		// Other exception types are not caught here.
		val promise: Deferred<String?> = this.async(this.ioDispatcher) { //io thread
			try
			{
				if (this@SalesReceiptTaxGenerator.getEndpoint() == null) throw SabianException(
					"No tax endpoint",
					"No tax endpoints provided."
				)

				//check if the receipt records have to be fetched first
				if (this@SalesReceiptTaxGenerator.receipt.isNeedsRecordsFetch)
				{
					//get the sale records for receipt
					val foundReceipt =
						this@SalesReceiptTaxGenerator.manager.get(this@SalesReceiptTaxGenerator.receipt.ID, true)
							?: throw SabianException("Receipt records could not be retrieved")
					// Replaces the shared receipt so that getRequestBody builds the items list
					// from the fetched records.
					this@SalesReceiptTaxGenerator.receipt = foundReceipt // assign the new got receipt
				}

				this@SalesReceiptTaxGenerator.getEndpoint()
			}
			catch (e: SabianException)
			{
				exception = e
				null
			}
		}

		// Runs after the IO step, so the receipt is already replaced when requestID reads it.
		this.launch(this.defaultDispatcher) { //default thread
			val endpoint = promise.await()

			if (exception != null) this@SalesReceiptTaxGenerator.generateErrorAsync(exception!!.title ?: "Error", exception!!.message!!)
			else this@SalesReceiptTaxGenerator.requestID(endpoint!!)
		}
	}

	internal fun requestID(endpoint: String)
	{
		val handler = SabianOnlineHandler(this.context, endpoint, Method.POST, this)
		handler.body = this.getRequestBody()
		val auth = this.getAuth()
		handler.headers = hashMapOf<String, String>().apply {
			this["Content-Type"] = "application/json; charset=UTF-8"
			// The type and value are joined by a single space.
			this["Authorization"] = "${auth?.type} ${auth?.value}"
		}
		handler.setHideInternalErrors(false)
		handler.post()
	}

	// The getter builds a new SupervisorJob each time it is read, so the coroutines started here
	// do not share one parent job.
	override val coroutineContext: CoroutineContext get() = Dispatchers.Default + SupervisorJob()

	override fun onBeforeLoad()
	{ }

	override fun onSuccessLoad(response: String?)
	{
		//promise for receipt
		var exception: SabianException? = null
		// Any exception here, including a missing key in the response JSON, becomes an "Internal
		// Error" failure even though the remote side already generated the tax.
		val receiptPromise =
			this.async(this.ioDispatcher) { //io thread
				try
				{
					//store the signature in the current receipt
					val json = JSONObject(response)
					this@SalesReceiptTaxGenerator.receipt.taxSignatureID = json.getString("cu_invoice_number")
					this@SalesReceiptTaxGenerator.receipt.taxSignatureSerial = json.getString("cu_serial_number")
					this@SalesReceiptTaxGenerator.receipt.taxSignatureURL = json.getString("verify_url")
					this@SalesReceiptTaxGenerator.receipt.number = json.getString("invoice_number")
					// Marks success and clears any earlier failure flag, so a receipt that failed
					// before can be retried and end as generated.
					this@SalesReceiptTaxGenerator.receipt.isTaxGenerated = true
					this@SalesReceiptTaxGenerator.receipt.isFailed = false
					this@SalesReceiptTaxGenerator.receipt.dateTaxSignature = NortatraSystem.getCurrentDateString()

					//update the receipt
					this@SalesReceiptTaxGenerator.manager.simpleUpdate(this@SalesReceiptTaxGenerator.receipt, true, true)

					this@SalesReceiptTaxGenerator.receipt
				}
				catch (e: Exception)
				{
					exception = SabianException(
						"Internal Error", "Tax was generated but internal error occurred ${e.message}"
					)
					e.printStackTrace()
					null
				}
			}

		this.launch(this.defaultDispatcher) { //default thread
			val receipt = receiptPromise.await()

			// A null message falls back to "Unknown", unlike in generate(), where the message is
			// force-unwrapped.
			if (exception != null) this@SalesReceiptTaxGenerator.generateErrorAsync(exception!!.title ?: "Error", exception!!.message ?: "Unknown")
			else this@SalesReceiptTaxGenerator.onSuccess(receipt!!)
		}
	}

	internal fun onSuccess(receipt: SaleReceiptRecord) = this.listener.onTaxIDGenerated(receipt)

	override fun onErrorLoad(title: String?, errorResponse: String?, statusCode: Int)
	{
		var newErrorResponse = errorResponse
		// When a tax institution name is configured, the message is prefixed with it, e.g. "Error
		// occurred in the X servers : timeout"; otherwise the raw error or the default internal
		// message is used.
		this._settings.sales?.taxInstitution?.name?.let { newErrorResponse = "Error occurred in the $it servers : ${errorResponse ?: this.context.getString(R.string.status_error_internal_message)}" }
		this.generateErrorAsync(
			title ?: this.context.getString(R.string.status_error_internal_title),
			newErrorResponse ?: this.context.getString(R.string.status_error_internal_message)
		)
	}

	internal fun generateErrorAsync(title: String, message: String)
	{
		// The failure is saved on the IO dispatcher first, and the listener is notified only after
		// await, so it receives a receipt whose failure flags are already set.
		val promise = this.async(this.ioDispatcher) {
			val exception = SabianException(title, message)

			//store the error
			this@SalesReceiptTaxGenerator.storeReceiptError(exception)

			exception
		}

		this.launch(this.defaultDispatcher) { //default thread
			val exception = promise.await()

			this@SalesReceiptTaxGenerator.listener.onTaxGeneratedFail(
				this@SalesReceiptTaxGenerator.receipt,
				exception,
			)
		}
	}

	// The flags are set on the in-memory receipt even if saving fails; a failed save is only
	// logged and never reaches the listener.
	internal fun storeReceiptError(exception: SabianException)
	{
		this.receipt.isTaxGenerated = false
		this.receipt.isFailed = true
		this.receipt.reasonForFailTitle = exception.title ?: "Unknown"
		this.receipt.reasonForFailMessage = exception.message

		try
		{
			this.manager.simpleUpdate(this.receipt, true, true)
			SabianUtilities.WriteLog("Stored receipt error")
		}
		catch (e: Exception)
		{
			SabianUtilities.WriteLog("Could not update receipt error ${e.message}")
		}
	}

	// Two generators are equal when their current receipts are equal, so equality can change after
	// generate() replaces the receipt.
	override fun equals(other: Any?): Boolean
	{
		if (this === other) return true
		if (javaClass != other?.javaClass) return false

		other as SalesReceiptTaxGenerator

		if (this.receipt != other.receipt) return false

		return true
	}

	override fun hashCode(): Int
	{
		// Matches equals by hashing only the receipt.
		return this.receipt.hashCode()
	}
}
