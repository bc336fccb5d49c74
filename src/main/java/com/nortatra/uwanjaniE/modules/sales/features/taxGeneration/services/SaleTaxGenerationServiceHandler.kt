/*
 * Turns tax-generation callbacks for sale receipts into one system notification per receipt, then
 * passes each callback on to an optional outer listener. enqueue stores a Notifier for the record
 * in notifiers before it hands the record to the manager. Each callback looks that Notifier up and
 * dereferences it with !!, so every receipt must first go through enqueue on this handler. On
 * failure the notification either offers a Retry action that sends the receipt's IDs back to
 * SaleTaxGeneratorService, or shows a plain big notification, depending on allowRetry.
 */
package com.nortatra.uwanjaniE.modules.sales.features.taxGeneration.services

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.services.NortatraServices
import com.nortatra.uwanjani.services.notifications.NotificationAction
import com.nortatra.uwanjani.services.notifications.Notifier
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.modules.sales.features.taxGeneration.listeners.ISalesTaxGeneratorListener
import com.nortatra.uwanjaniE.modules.sales.features.taxGeneration.managers.SaleTaxGeneratorManager
import com.nortatra.uwanjaniE.structures.receipts.SaleReceiptRecord

import java.lang.ref.WeakReference

class SaleTaxGenerationServiceHandler(private val context: Context, manager: SaleTaxGeneratorManager? = null, mListener: ISalesTaxGeneratorListener? = null) : ISalesTaxGeneratorListener {

    /**
     * Built on first use. When no manager is passed in, this handler becomes the new manager's
     * listener, so the manager's callbacks come back into the methods below.
     */
    private val _manager: SaleTaxGeneratorManager by lazy {
        manager ?: SaleTaxGeneratorManager(context, listener = this)
    }

    /**
     * Held weakly so this handler does not keep the outer listener alive. Once that listener is
     * collected, listener returns null and forwarding is skipped.
     */
    private var listenerReference: WeakReference<ISalesTaxGeneratorListener>? = null
    private val listener: ISalesTaxGeneratorListener? get() = listenerReference?.get()

    /**
     * Keyed by record equality. Enqueuing an equal record again replaces its Notifier.
     */
    private val notifiers = LinkedHashMap<SaleReceiptRecord, Notifier>()

    private var allowRetry = false

    init {
        if(mListener != null)
            listenerReference = WeakReference(mListener)
    }

    fun enqueue(record: SaleReceiptRecord) {
        // Must come before the manager call so the Notifier is already in the map when any
        // callback for this record arrives.
        registerNotifier(record)
        _manager.enqueue(record)
    }

    override fun onQueued(receipt: SaleReceiptRecord) {
        getNotifier(receipt)!!
            .setTitle(String.format("%s : %s", receipt, "Generating tax signature"))
            .setSubTitle("Queued. Please wait")
            .showProgressNotification(true)

        listener?.onQueued(receipt)
    }

    override fun onBeforeTaxGenerated(receipt: SaleReceiptRecord) {
        getNotifier(receipt)!!
            .setTitle(String.format("%s : %s", receipt, "Generating tax signature"))
            .setSubTitle("Processing. Please wait")
            .showProgressNotification(true)

        listener?.onBeforeTaxGenerated(receipt)
    }

    override fun onTaxIDGenerated(receipt: SaleReceiptRecord) {
        getNotifier(receipt)!!
            .setTitle(String.format("%s : %s", receipt, "Tax generated successfully"))
            .setSubTitle("Tax ID has been generated successfully")
            .showNotification()

        listener?.onTaxIDGenerated(receipt)
    }

    override fun onTaxGeneratedFail(receipt: SaleReceiptRecord, exception: SabianException) {
        getNotifier(receipt)!!
            .apply {
                // Formatted in two passes. The first pass inserts the receipt and the literal
                // text, which still holds a %s. The second pass fills that %s with the exception
                // title, or with nothing when the title is null; for example, receipt text R1 and
                // title Timeout give "R1 : Tax ID Failed : Timeout".
                setTitle(String.format("%s : %s", receipt, "Tax ID Failed : %s").format(exception.title ?: ""))
                    .setSubTitle(String.format("Receipt has failed to generate tax ID %s ", exception.message))

                // With retry allowed, the notification carries a Retry button; otherwise the
                // failure is shown as a big notification with no action.
                if (allowRetry) {
                    // Carries only the receipt ID and invoice ID, which
                    // SaleTaxGeneratorService.retry reads back under the same keys.
                    val intent = Intent(context, SaleTaxGeneratorService::class.java)
                        .setAction(SaleTaxGeneratorService.INTENT_ACTION_RETRY)
                        .putExtra(SaleTaxGeneratorService.PARAM_RECEIPT_ID, receipt.ID)
                        .putExtra(SaleTaxGeneratorService.PARAM_RECEIPT_INVOICE_ID, receipt.invoiceID)

                    val piRetry = PendingIntent.getService(context, 0, intent, NortatraServices.Config.getPendingIntentFlags())
                    val actions = arrayListOf(NotificationAction(R.mipmap.ic_refresh_18, "Retry", piRetry))
                    showActionNotification(actions)
                } else showBigNotification()
            }

        listener?.onTaxGeneratedFail(receipt, exception)
    }

    /**
     * Returns null for a record that was never registered through enqueue.
     */
    private fun getNotifier(receipt: SaleReceiptRecord) = notifiers[receipt]

    private fun registerNotifier(record: SaleReceiptRecord) {
        // The notification ID is the record's hash code, so equal records share a single
        // notification.
        notifiers[record] = Notifier(context, notificationID = record.hashCode())
    }
}
