/*
 * Runs tax ID generation for sale receipts one at a time. `enqueue` adds a receipt to a FIFO
 * queue, and `processNextQueue` polls it and hands it to a new `SalesReceiptTaxGenerator`, which
 * reports back through this class's own listener methods. Every success or failure passes through
 * `onComplete`, which informs the outside listener and `SaleReceiptNotificationCenter`, resets
 * `isProcessing` and pulls the next receipt, so the queue drains by chained callbacks. The queue,
 * the completed list and the generators list are changed under `lock`, and an empty queue ends the
 * run with `onTaxProcessComplete`.
 */
package com.nortatra.uwanjaniE.modules.sales.features.taxGeneration.managers

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.modules.sales.features.receipts.SaleReceiptNotificationCenter
import com.nortatra.uwanjaniE.modules.sales.features.receipts.managers.SalesReceiptsRecordsManager
import com.nortatra.uwanjaniE.modules.sales.features.taxGeneration.listeners.ISalesTaxGeneratorListener
import com.nortatra.uwanjaniE.structures.receipts.SaleReceiptRecord
import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.Queue

class SaleTaxGeneratorManager(private val context: Context, private var manager: SalesReceiptsRecordsManager? = null, listener: ISalesTaxGeneratorListener? = null) : ISalesTaxGeneratorListener
{

    // The listener is held weakly so this manager does not keep it alive; once it has been
    // collected, every listener call below is skipped by the null-safe getter.
    private var listenerReference: WeakReference<ISalesTaxGeneratorListener>? = null

    private val listener: ISalesTaxGeneratorListener?
        get() {
            return listenerReference?.get()
        }

    private var receiptsQueue: Queue<SaleReceiptRecord> = LinkedList()
    // Holds the hash codes of receipts whose tax ID succeeded. Failures are never added, so a
    // failed receipt that is enqueued again is retried.
    private val completed: ArrayList<Int> = ArrayList()

    // Set when a receipt is polled and cleared by `onComplete` or `onProcessComplete`, so only one
    // generator runs at a time.
    private var isProcessing: Boolean = false
    private val lock = Object()

    private var generators = ArrayList<SalesReceiptTaxGenerator>()

    init {
        if (listener != null) {
            this.listenerReference = WeakReference(listener)
        }
    }

    fun enqueue(receipt: SaleReceiptRecord) {

        synchronized(lock) {
            // Uses `equals`, so a receipt still waiting is not queued twice; one already polled
            // can be added again.
            if (!this.receiptsQueue.contains(receipt)) {
                this.receiptsQueue.add(receipt)
            }
        }

        if (isProcessing) {
            // put on hold for queue
            this.listener?.onQueued(receipt)
        }

        this.processNextQueue()

    }

    private fun processNextQueue() {

        synchronized(lock) {
            if (isProcessing) {
                SabianUtilities.WriteLog("Receipt process is in progress so wait for the next queue")
                return
            }

            isProcessing = true

            if (receiptsQueue.isEmpty()) {
                this.onProcessComplete()
            } else {
                // pop something from the queue
                val record = receiptsQueue.poll()!!
                // A receipt whose hash code is already in `completed` skips generation but still
                // goes through `onComplete`, so it is reported as generated again before the next
                // item is taken.
                if (this.isProcessed(record)) {
                    SabianUtilities.WriteLog("TAX : Receipt record was already processed successfully")
                    this.onComplete(record)
                } else
                    this.initiateProcess(record)
            }
        }

    }

    private fun initiateProcess(receipt: SaleReceiptRecord) {


        // Without an injected manager, a new `SalesReceiptsRecordsManager` is built for each
        // receipt.
        val manager = this.manager ?: SalesReceiptsRecordsManager(context)

        val generator = SalesReceiptTaxGenerator(context, receipt, manager, this)

        generators.add(generator);

        generator.generate()

    }

    override fun onBeforeTaxGenerated(receipt: SaleReceiptRecord) {

        this.onBefore(receipt)
    }

    override fun onTaxGeneratedFail(receipt: SaleReceiptRecord, exception: SabianException) {
        this.onComplete(receipt, exception)
    }

    override fun onTaxIDGenerated(receipt: SaleReceiptRecord) {
        this.onComplete(receipt)
    }

    private fun onBefore(receipt: SaleReceiptRecord) {
        this.isProcessing = true
        this.listener?.onBeforeTaxGenerated(receipt)
    }

    private fun onProcessComplete() {
        this.isProcessing = false
        this.listener?.onTaxProcessComplete()
    }

    private fun onComplete(receipt: SaleReceiptRecord, error: SabianException? = null) {
        if (error == null) {
            listener?.onTaxIDGenerated(receipt)

            synchronized(lock) {
                this.markAsProcessed(receipt)
            }

            SaleReceiptNotificationCenter.instance.notifyTaxIDGenerated(receipt)
        } else {
            listener?.onTaxGeneratedFail(receipt, error)

            SaleReceiptNotificationCenter.instance.notifyTaxIDFailed(receipt)
        }

        synchronized(lock) {
            generators.clear()
        }

        // This must be cleared before `processNextQueue`, which would otherwise return at once and
        // leave the rest of the queue waiting.
        this.isProcessing = false
        this.processNextQueue()
    }

    private fun isProcessed(receipt: SaleReceiptRecord): Boolean {
        // Only hash codes are compared, so distinct receipts with equal `hashCode` count as one.
        return completed.contains(receipt.hashCode())
    }

    private fun markAsProcessed(receipt: SaleReceiptRecord) {
        if (!completed.contains(receipt.hashCode()))
            completed.add(receipt.hashCode())
    }

}
