/*
 * Starts and binds SaleTaxGeneratorService and routes receipts to it, keeping them in a queue
 * until the binding is ready. createConnection binds the service, and its onReady callback drains
 * the pending queue into the service. process starts the service if it is not running. It then
 * enqueues the receipt directly when bound and queues it otherwise. destroyConnection unbinds and
 * drops the connection, so the next createConnection builds a new one.
 */
package com.nortatra.uwanjaniE.modules.sales.features.taxGeneration.services

import android.content.Context
import android.content.Intent

import com.nortatra.uwanjani.services.NortatraServices
import com.nortatra.uwanjaniE.structures.receipts.SaleReceiptRecord

import java.util.concurrent.LinkedBlockingQueue

class SaleTaxGeneratorServiceConnectionManager {

    private var connection : SaleTaxGeneratorServiceConnection? = null
    private val pendingQueue = LinkedBlockingQueue<SaleReceiptRecord>()

    fun createConnection(context: Context) {
        // Reuses any existing connection, but bindService is called on every call.
        if(connection == null) connection = SaleTaxGeneratorServiceConnection { service ->
            processPendingReceipts(service)
        }

        with(Intent(context, SaleTaxGeneratorService::class.java)) {
            context.bindService(this, connection!!, Context.BIND_AUTO_CREATE)
        }
    }

    fun destroyConnection(context: Context) {
        connection?.let { conn ->
            context.unbindService(conn)
            connection = null
        }
    }

    fun process(context: Context, receipt: SaleReceiptRecord) {
        with(Intent(context, SaleTaxGeneratorService::class.java)) {
            if(!NortatraServices.isServiceRunning(context, SaleTaxGeneratorService::class.java))
                NortatraServices.startService(context,this)

            // Before the connection reports itself bound, receipts are queued and only reach the
            // service once onReady drains the queue.
            if(connection != null && connection!!.isServiceBound) {
                connection?.service?.enqueue(receipt)
            } else {
                addReceiptToPendingQueue(receipt)
            }
        }
    }

    private fun addReceiptToPendingQueue(receipt: SaleReceiptRecord) {
        // Skips a receipt already waiting that is equal to this one.
        if(!pendingQueue.contains(receipt)) pendingQueue.put(receipt)
    }

    private fun processPendingReceipts(service : SaleTaxGeneratorService) {
        // Drains the queue in FIFO order into the newly bound service.
        while(pendingQueue.isNotEmpty()) {
            val receipt = pendingQueue.poll()!!
            service.enqueue(receipt)
        }
    }
}
