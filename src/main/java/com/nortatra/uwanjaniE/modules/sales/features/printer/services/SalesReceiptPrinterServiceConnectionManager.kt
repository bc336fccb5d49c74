/*
 * Binds to the printer service and routes receipts to it, buffering them until the binding is
 * ready. Receipts that arrive before the connection reports ready go into a pending queue. The
 * connection callback drains that queue into the service on connect.
 */
package com.nortatra.uwanjaniE.modules.sales.features.printer.services

import android.content.Context
import android.content.Intent
import com.nortatra.uwanjani.services.NortatraServices
import com.nortatra.uwanjaniE.structures.receipts.SaleReceiptRecord
import java.util.concurrent.LinkedBlockingQueue

class SalesReceiptPrinterServiceConnectionManager {
    private var connection: SalesReceiptPrinterServiceConnection? = null

    private var pendingQueue = LinkedBlockingQueue<SaleReceiptRecord>()

    fun createConnection(context: Context) {
        val intent = Intent(context, SalesReceiptPrinterService::class.java)
        // The new connection is kept only when none exists. Otherwise the earlier connection, with
        // its own callback, is bound again.
        val serviceConnection = SalesReceiptPrinterServiceConnection {
            processPendingReceipts(it)
        }

        if (connection == null) {
            connection = serviceConnection
        }

        context.bindService(intent, connection!!, Context.BIND_AUTO_CREATE)
    }

    fun destroyConnection(context: Context) {
        if (connection != null) {
            context.unbindService(connection!!)
            connection = null
        }
    }

    fun process(context: Context, receipt: SaleReceiptRecord) {
        // Starting the service explicitly keeps it running independently of the binding.
        if (!NortatraServices.isServiceRunning(context, SalesReceiptPrinterService::class.java)) {
            val intent = Intent(context, SalesReceiptPrinterService::class.java)
            NortatraServices.startService(context, intent)
        }

        // Until the service is bound, receipts are queued. Because the flag is checked here,
        // receipts also go to the queue after a disconnect.
        if (connection == null || !connection!!.isServiceBound) {
            addReceiptToPendingQueue(receipt)
            return
        }

        connection!!.service?.enqueue(receipt)
    }

    private fun addReceiptToPendingQueue(record: SaleReceiptRecord) {
        // contains relies on the record's equality, so an equal receipt already waiting is not
        // added twice.
        if (!pendingQueue.contains(record)) {
            pendingQueue.put(record)
        }
    }

    private fun processPendingReceipts(service: SalesReceiptPrinterService) {
        // Runs on connect and moves queued receipts to the service in arrival order.
        while (pendingQueue.isNotEmpty()) {
            val record = pendingQueue.poll()

            service.enqueue(record)
        }
    }
}
