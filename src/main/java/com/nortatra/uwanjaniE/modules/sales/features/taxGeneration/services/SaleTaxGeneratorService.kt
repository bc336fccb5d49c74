/*
 * Android service that owns a SaleTaxGenerationServiceHandler and gives bound clients direct
 * access to itself through SaleTaxGeneratorBinder. Receipts reach the handler in two ways: through
 * enqueue, called by a bound client, or through a retry intent that onStartCommand dispatches by
 * its action. The handler is given this service as its listener. The service then passes every
 * callback on to its own weakly held listener.
 */
package com.nortatra.uwanjaniE.modules.sales.features.taxGeneration.services

import android.content.Intent
import android.os.Binder
import android.os.IBinder

import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.services.NortatraService
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.modules.sales.features.taxGeneration.listeners.ISalesTaxGeneratorListener
import com.nortatra.uwanjaniE.structures.receipts.SaleReceiptRecord

import java.lang.ref.WeakReference

/**
 * Description: Service that generates tax IDs for sale receipts
 */
class SaleTaxGeneratorService : NortatraService(), ISalesTaxGeneratorListener {
    companion object {
        /**
         * The action and the two extra keys below are written into the handler's retry intent and
         * read back in retry.
         */
        const val INTENT_ACTION_RETRY = "intentTaxReceiptRetry"
        /**
         * Notification ID passed to startNotification on every start command.
         */
        private const val INTENT_SERVICE = 40002 //Unique id on the notification

        const val PARAM_RECEIPT_ID = "paramTaxReceiptID"
        const val PARAM_RECEIPT_INVOICE_ID = "paramTaxReceiptInvoiceID"
    }

    var listenerReference: WeakReference<ISalesTaxGeneratorListener>? = null

    /**
     * The setter keeps the value only through the weak reference, so the listener is not held
     * strongly by the service.
     */
    var listener : ISalesTaxGeneratorListener?
        get() = listenerReference?.get()
        set(value) {
            // Assigning null still stores a reference, which then yields null.
            listenerReference = WeakReference(value)
        }

    /**
     * Created on first use, once the service has a context, so applicationContext is available.
     */
    private val handler : SaleTaxGenerationServiceHandler by lazy {
        SaleTaxGenerationServiceHandler(context = applicationContext, mListener = this)
    }

    private val mBinder : IBinder by lazy {
        SaleTaxGeneratorBinder()
    }

    inner class SaleTaxGeneratorBinder : Binder() {
        val service by lazy {
            // Hands out the service object itself, so a client that gets this binder can call
            // enqueue on it directly.
            this@SaleTaxGeneratorService
        }
    }

    /**
     * Maps intent actions to their handlers. Any action not in the map, including a null action,
     * does nothing.
     */
    private val intentAction : Map<String, (Intent) -> Unit> by lazy {
        val map = HashMap<String, (Intent) -> Unit>()
        map[INTENT_ACTION_RETRY] = {intent -> retry(intent) }
        map
    }

    fun enqueue(receipt: SaleReceiptRecord) {
        handler.enqueue(receipt)
    }

    @Suppress("NAME_SHADOWING")
    internal fun retry(intent: Intent) {
        // An intent without extras is ignored.
        val intent = intent.extras ?: return
        // Missing extras fall back to 0 for the invoice ID and -1 for the receipt ID.
        val invoiceID = intent.getLong(PARAM_RECEIPT_INVOICE_ID, 0)
        val receiptID = intent.getLong(PARAM_RECEIPT_ID, -1)

        // The rebuilt record carries only the two IDs taken from the intent.
        enqueue(SaleReceiptRecord(receiptID).also {
            it.invoiceID = invoiceID
        })
    }

    override fun onBind(intent: Intent?): IBinder {
        return mBinder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Called before the action is dispatched, on every start command, including starts with a
        // null intent.
        startNotification()

        if (intent != null) intentAction[intent.action]?.invoke(intent)

        // START_STICKY asks the system to recreate the service after it is killed. The restart
        // delivers a null intent, which the null check above skips.
        return START_STICKY
    }

    private fun startNotification() {
        val title = getString(R.string.ent_sales_tax_gen_service_title)
        val mes = getString(R.string.ent_sales_tax_gen_service_message)

        startNotification(INTENT_SERVICE, title, mes)
    }

    private fun stop() {
        stopNotification()
        stopSelf()
    }

    /**
     -----------------------------------------------------------------------------

     REGION - LISTENER IMPLEMENTATION

     -----------------------------------------------------------------------------
     */

    override fun onQueued(receipt: SaleReceiptRecord) {
        listener?.onQueued(receipt)
    }

    override fun onBeforeTaxGenerated(receipt: SaleReceiptRecord) {
        listener?.onBeforeTaxGenerated(receipt)
    }

    override fun onTaxGeneratedFail(receipt: SaleReceiptRecord, exception: SabianException) {
        listener?.onTaxGeneratedFail(receipt, exception)
    }

    override fun onTaxIDGenerated(receipt: SaleReceiptRecord) {
        listener?.onTaxIDGenerated(receipt)
    }
}
