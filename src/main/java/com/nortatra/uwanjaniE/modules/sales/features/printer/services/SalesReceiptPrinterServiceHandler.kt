/*
 * Connects a receipt printer manager to per-receipt system notifications and to saving receipt
 * records. enqueue registers a Notifier for the record, wraps the record in a ReceiptPrintBody
 * with company details, and hands it to the manager. The manager reports back through the
 * IPrinterProgressListener callbacks, which update that record's notification and pass the event
 * on to an optional outside listener. Printed or failed records go into completedQueue, which is
 * drained one record at a time under lock. For each record, the handler saves it on the IO
 * dispatcher, then publishes a printed or failed event, then moves to the next record.
 */
package com.nortatra.uwanjaniE.modules.sales.features.printer.services

import android.content.Context

import com.nortatra.uwanjani.helpers.NortatraHelper
import com.nortatra.uwanjani.helpers.NortatraSystem
import com.nortatra.uwanjani.helpers.UwanjaniSettings
import com.nortatra.uwanjani.services.notifications.Notifier
import com.nortatra.uwanjani.structures.SabianAppSettings
import com.nortatra.uwanjani.structures.SabianCompany
import com.nortatra.uwanjani.structures.SabianUser
import com.nortatra.uwanjaniE.modules.sales.features.printer.IPrinterProgressListener
import com.nortatra.uwanjaniE.modules.sales.features.printer.ReceiptPrintBody
import com.nortatra.uwanjaniE.modules.sales.features.printer.ReceiptPrinterManager
import com.nortatra.uwanjaniE.modules.sales.features.receipts.SaleReceiptNotificationCenter
import com.nortatra.uwanjaniE.modules.sales.features.receipts.managers.SalesReceiptsRecordsManager
import com.nortatra.uwanjaniE.structures.receipts.SaleReceiptRecord

import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.Queue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class SalesReceiptPrinterServiceHandler(
    private val context: Context,
    private val mManager: ReceiptPrinterManager? = null,
    private val receiptsManager: SalesReceiptsRecordsManager = SalesReceiptsRecordsManager(context),
    private var settings: SabianAppSettings? = null,
) : IPrinterProgressListener {
    /**
     * Settings passed to the constructor take precedence. Otherwise they are loaded on first use.
     */
    private val mSettings: SabianAppSettings by lazy { settings ?: UwanjaniSettings.getSettings(context, false) }
    private val currentUser: SabianUser? by lazy { NortatraHelper.getCurrentUser(context) }

    private val scope by lazy { CoroutineScope(Dispatchers.Default + SupervisorJob()) }

    /**
     * Built on first access. A supplied mManager wins. Otherwise a new manager is created with
     * this handler as its progress listener, using the receipt settings or these defaults: queue
     * delay 5, reset allowed, the manager's default disconnection keywords, and QR printing
     * allowed.
     */
    private val manager: ReceiptPrinterManager by lazy {
        val ppSettings = mSettings.receipts
        val delay = ppSettings?.queueDelay ?: 5L
        val allowReset = ppSettings?.allowPrinterConnectionResetWhenDisconnected ?: true
        val keyWordsWhenDisconnected = ppSettings?.printerDisconnectionErrorKeyWords ?: ReceiptPrinterManager.DISCONNECTION_ERROR_KEY_WORDS
        val printQrCode = ppSettings?.allowQRCodePrinting ?: true
        mManager ?: ReceiptPrinterManager(
            context, this,
            queueDelay = delay,
            allowConnectionResetWhenDisconnected = allowReset,
            disconnectionErrorKeyWords = keyWordsWhenDisconnected,
            printQRCodesIfAny = printQrCode
        )
    }

    private var listenerReference: WeakReference<IPrinterProgressListener?>? = null

    // Strong reference kept alongside the weak one
    private var strongListener: IPrinterProgressListener? = null

    /**
     * The getter reads the weak reference. The setter also keeps a strong reference, so the
     * listener stays reachable until it is replaced.
     */
    var listener: IPrinterProgressListener?
        get() = listenerReference?.get()
        set(value) {
            listenerReference = WeakReference(value)
            strongListener = value
        }

    /**
     * Keyed by the record itself, so lookups depend on SaleReceiptRecord's equals and hashCode.
     */
    private val notifiers = mutableMapOf<SaleReceiptRecord, Notifier>()

    /**
     * Records whose print outcome is known and that are waiting to be saved. Guarded by lock.
     */
    private val completedQueue: Queue<SaleReceiptRecord> = LinkedList()
    internal var isProcessingQueue: Boolean = false

    fun enqueue(record: SaleReceiptRecord) {
        registerNotifier(record)

        val body = ReceiptPrintBody(record)
        attachCompanyDetails(body)

        manager.enqueue(body)
    }

    /**
     * The company comes from the sales settings, falling back to the current user's company. If
     * neither exists, title, phone, address and taxPin keep their body defaults. The tax pin from
     * the settings is preferred over the company's own pin.
     */
    private fun attachCompanyDetails(body: ReceiptPrintBody) {
        var company: SabianCompany? = mSettings.sales?.company
        if (company == null) company = currentUser?.company
        company?.let { c ->
            body.title = c.name ?: ""
            body.phone = c.phone ?: ""
            body.address = c.address ?: ""
            body.taxPin = mSettings.sales?.taxPin ?: c.taxPin
        }
        body.useCompanyPinAsTaxPin = mSettings.sales?.useCompanyTaxPinAsInvoicePin ?: false
    }

    override fun onPrinterConnecting() {
        listener?.onPrinterConnecting()
    }

    override fun onPrinterConnected() {
        listener?.onPrinterConnected()
    }

    /**
     * Updates the notification before recording the outcome, and the outside listener is told
     * last.
     */
    override fun onPrinted(body: ReceiptPrintBody) {
        val record = body.receipt
        val notifier = getNotifier(record)
        notifier?.setTitle(String.format("#%s : %s", record.invoiceID, "Printed"))
            ?.setSubTitle("Printed successfully")
            ?.showBigNotification()

        enqueueCompleted(record)
        listener?.onPrinted(body)
    }

    override fun onFail(body: ReceiptPrintBody, exception: Exception) {
        val record = body.receipt
        val notifier = getNotifier(record)
        notifier?.setTitle(String.format("#%s : %s", record.invoiceID, "Failed to print"))
            ?.setSubTitle("Error : ${exception.message}")
            ?.showBigNotification()

        enqueueCompleted(record, exception)
        listener?.onFail(body, exception)
    }

    /**
     * A printer-level failure is applied to every registered record whose isPrinted is false. Each
     * one is shown as failed and queued for saving.
     */
    override fun onPrinterError(exception: Exception) {
        notifiers.filter { !it.key.isPrinted }.forEach {
            it.value.setTitle(String.format("#%s : %s", it.key.invoiceID, "Failed to print"))
                .setSubTitle("Error : ${exception.message}")
                .showBigNotification()
            enqueueCompleted(it.key, exception)
        }
        listener?.onPrinterError(exception)
    }

    override fun onProgress(body: ReceiptPrintBody, progressTitle: String, progressBody: String) {
        val record = body.receipt
        val notifier = getNotifier(record)
        notifier?.setTitle(String.format("#%s : %s", record.invoiceID, progressTitle))
            ?.setSubTitle(progressBody)
            ?.showProgressNotification(true)

        listener?.onProgress(body, progressTitle, progressBody)
    }

    override fun onQueued(body: ReceiptPrintBody) {
        val record = body.receipt
        val notifier = getNotifier(record)
        notifier?.setTitle(String.format("#%s : %s", record.invoiceID, "Printing"))
            ?.setSubTitle("Queued. Please wait")
            ?.showProgressNotification(true)

        listener?.onQueued(body)
    }

    /**
     * Example: with a null exception, isPrinted becomes true, isFailed becomes false and
     * datePrinted is stamped. With an exception, isPrinted becomes false, isFailed becomes true
     * and the fail reason is taken from the exception message.
     */
    private fun enqueueCompleted(record: SaleReceiptRecord, exception: Exception? = null) {
        record.isPrinted = exception == null

        if (exception != null) {
            if (!record.isFailed)
                record.isFailed = true
            record.apply {
                reasonForFailTitle = "Print Error"
                reasonForFailMessage = exception.message
            }
        } else {
            record.isFailed = false
            record.datePrinted = NortatraSystem.getCurrentDateString()
        }

        synchronized(lock) {
            // An equal record that is already waiting is not added twice.
            if (!completedQueue.contains(record)) {
                completedQueue.add(record)
            }
        }
        processNextQueue()
    }

    /**
     * Declared after its first textual use, but it is initialised during construction, so it
     * exists before any callback runs.
     */
    private val lock = Any()
    /**
     * Only one save runs at a time. The flag is set before polling and stays true until the save
     * coroutine clears it. When the queue is empty, it is reset at once.
     */
    internal fun processNextQueue() {
        synchronized(lock) {
            if (isProcessingQueue) return

            isProcessingQueue = true
            if (completedQueue.isNotEmpty()) {
                val record = completedQueue.poll()!!
                initiateReceiptUpdateQueue(record)
            } else {
                isProcessingQueue = false
            }
        }
    }

    private fun initiateReceiptUpdateQueue(receipt: SaleReceiptRecord) {
        var exception: Throwable? = null
        val saveTask = scope.launch(Dispatchers.IO) {
            try {
                receiptsManager.update(
                    sale = receipt
                )
            } catch (e: Exception) {
                e.printStackTrace()
                exception = e
            }
        }
        // Waits for the save to finish before publishing. The published event depends only on the
        // record's isPrinted value.
        scope.launch(Dispatchers.Default) {
            saveTask.join()

            // The flag is cleared before processNextQueue, or that call would return immediately
            // and the queue would stall.
            synchronized(lock) { isProcessingQueue = false }
            if (receipt.isPrinted)
                SaleReceiptNotificationCenter.instance.notifyPrintedEvent(receipt)
            else
                SaleReceiptNotificationCenter.instance.notifyPrintFailedEvent(receipt)

            processNextQueue()
        }
    }

    private fun registerNotifier(record: SaleReceiptRecord) {
        // The record's hashCode is used as the notification id, so equal records share one
        // notification.
        notifiers[record] = Notifier(context, record.hashCode())
    }

    private fun getNotifier(record: SaleReceiptRecord): Notifier? = notifiers[record]
}
