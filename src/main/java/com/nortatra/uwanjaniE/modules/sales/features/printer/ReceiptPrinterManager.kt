/*
 * Prints receipts one at a time on an ESC/POS printer through a FIFO queue, connecting on demand
 * and reconnecting when a print fails with a disconnection message. enqueue adds a body and either
 * starts a connection through open or calls processNextQueue. Each print runs on the IO
 * dispatcher, and its completion goes through onComplete, which reports to the listener and pulls
 * the next body. The flags isProcessing, isConnecting and hasConnected gate this loop. The queue
 * and completed list are guarded by lock, while the printer field is guarded by the instance
 * monitor.
 */
package com.nortatra.uwanjaniE.modules.sales.features.printer

import android.content.Context
import com.dantsu.escposprinter.EscPosPrinter
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.structures.SabianException
import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ReceiptPrinterManager(
    private val context: Context,
    mListener: IPrinterProgressListener,
    private var managers: PrinterManagers = PrinterManagers.instance,
    private var connectionID: String? = null,
    /**Set value to false to omit addition delay during queue processing*/
    private val isQueueDelayActive: Boolean = true,
    private val queueDelay: Long = DEFAULT_QUEUE_DELAY,
    private val allowConnectionResetWhenDisconnected: Boolean = true,
    private val disconnectionErrorKeyWords: Array<String> = arrayOf("broken pipe"),
    private val printQRCodesIfAny: Boolean = true,
) {
    companion object {
        /**
         * Measured in seconds; the default 5 becomes a 5000 ms pause after each print.
         */
        const val DEFAULT_QUEUE_DELAY = 5L
        val DISCONNECTION_ERROR_KEY_WORDS = arrayOf("broken pipe")

        /**
         * Matches when any keyword appears anywhere in the message, ignoring case; for example
         * "Broken pipe (Write failed)" matches "broken pipe". Keywords go into the regex
         * unescaped, and a null message yields false.
         */
        private fun isADisconnectionError(exception: Exception, messages: Array<String> = DISCONNECTION_ERROR_KEY_WORDS): Boolean{
            val message = exception.message ?: return false
            val isMessageValid = messages.any {
                Pattern.compile(".*${it}.*", Pattern.CASE_INSENSITIVE).matcher(message).matches()
            }

            return isMessageValid
        }
    }

    private var hasConnected = false
    private var isConnecting = false
    private var isProcessing = false
    /**
     * True only after a successful connection while the printer instance still exists;
     * closeConnection clears both.
     */
    private val isPrinterActive: Boolean get() { return hasConnected && printer != null }

    private var printer: EscPosPrinter? = null

    private val scope by lazy { CoroutineScope(Dispatchers.Default + SupervisorJob()) }
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default

    private val queue: Queue<ReceiptPrintBody> = LinkedList()
    /**Hash codes of the bodies that were printed successfully*/
    private val completed = arrayListOf<Int>()
    /**
     * Guards queue and completed; openConnection and closeConnection lock on this instead.
     */
    private val lock = Any()

    val listener: IPrinterProgressListener? get() = listenerReference?.get()

    /**
     * Held weakly so the manager does not keep the listener alive; once it is collected, every
     * callback is silently skipped.
     */
    private var listenerReference: WeakReference<IPrinterProgressListener>? = WeakReference(mListener)

    /**
     * When connected, just resumes the queue; while a connection is in progress, returns and
     * leaves draining to afterConnecting.
     */
    fun open(){
        if(isPrinterActive){
            processNextQueue()
            return
        }
        else if(isConnecting){
            SabianUtilities.WriteLog("Printer is still connecting so pause for next queue")
            return
        }
        beforeConnecting()

        // Written inside the async block and read only after await, so afterConnecting sees the
        // failure cause.
        var error: Exception? = null
        val promise = scope.async(ioDispatcher) {
            try {
                openConnection()
            } catch (e: Exception) {
                error = e
                null
            }
        }

        scope.launch(defaultDispatcher) {
            val connectedPrinter = promise.await()
            afterConnecting(connectedPrinter != null, error)
        }
    }

    /**
     * Duplicates are detected with equals through queue.contains, and only a newly added body
     * triggers onQueued.
     */
    fun enqueue(body: ReceiptPrintBody){
        val isItemQueueSuccessful = synchronized(lock) {
            if (queue.contains(body)) {
                false
            } else {
                queue.add(body)
                true
            }
        }

        when{
            isPrinterActive -> {
                // If idle, processNextQueue starts this body at once, so it skips onQueued and
                // goes straight to onProgress.
                if(isProcessing && isItemQueueSuccessful){ setOnQueue(body) }
                processNextQueue()
            }
            else -> {
                if(isItemQueueSuccessful) { setOnQueue(body)}
                // open is called while holding lock; it does not take lock itself.
                synchronized(lock){
                    when{
                        isConnecting -> SabianUtilities.WriteLog("Printer is still connecting so pause for next queue")
                        else -> open()
                    }
                }
            }
        }
    }

    /**
     * isProcessing is checked and set under lock, so only one caller starts a print at a time.
     */
    private fun processNextQueue() {
        synchronized(lock) {
            if(isProcessing){
                SabianUtilities.WriteLog("Printing process is ongoing so pause for the next queue")
                return
            }
            isProcessing = true

            if (queue.isEmpty()) {
                SabianUtilities.WriteLog("Printer queue is empty meaning process is complete")
                onComplete()
                return@synchronized
            }

            // Cannot be null because emptiness was checked inside the same lock.
            val body = queue.poll()!!
            // A body whose hash code was already printed is reported as printed again without
            // reprinting, then the next item is taken recursively.
            if (isProcessed(body)) {
                SabianUtilities.WriteLog("Print : Receipt record was already processed successfully")
                onComplete(body)
                return@synchronized
            }

            // Only launches coroutines, so lock is released quickly.
            initiatePrint(body)
        }
    }

    private fun initiatePrint(body: ReceiptPrintBody) {
        onBefore(body)

        var exception: Exception? = null

        val job = scope.launch(ioDispatcher) {
            try {
                // Throwing here routes a missing printer through the normal failure path in
                // onComplete.
                if(printer == null) { throw SabianException("Printer is inactive")}

                val text = if(body.isTest) body.testBuild() else body.build(printQRCodesIfAny)
                printer?.printFormattedText(text)
                if(isQueueDelayActive){
                    delay(TimeUnit.SECONDS.toMillis(queueDelay))
                }

            } catch (e: Exception){
                exception = e
            }
        }

        // Joins the print job so onComplete runs after both the print and the delay, including
        // after a failure.
        scope.launch(defaultDispatcher) {
            job.join()
            onComplete(body, exception)
        }
    }

    private fun onBefore(body: ReceiptPrintBody){
        isProcessing = true
        listener?.onProgress(body, "Printing", "Please wait")
    }

    private fun onComplete(body: ReceiptPrintBody, exception: Exception? = null){
        // Cleared before processNextQueue, which would otherwise return at once.
        isProcessing = false

        when{
            exception == null -> handleSuccess(body)
            else -> handleFailed(body, exception)
        }
        processNextQueue()
    }

    private fun onComplete(){
        isProcessing = false
        listener?.onPrintingComplete()
    }

    /**
     * Only a disconnection error triggers a reconnect. The body then goes to the tail of the queue
     * behind later items, and enqueue calls open because the printer is now inactive. The
     * following processNextQueue call returns on isProcessing until afterConnecting drains the
     * queue.
     */
    private fun handleFailed(body: ReceiptPrintBody, error: Exception) {
        if(!allowConnectionResetWhenDisconnected){ listener?.onFail(body, error);  return }
        if(!isADisconnectionError(error, disconnectionErrorKeyWords)){ listener?.onFail(body, error); return }

        SabianUtilities.WriteLog("A disconnect has been detected. Attempting to reconnect")
        isProcessing = true
        closeConnection()
        enqueue(body)
    }

    /**
     * completed is shared with processNextQueue, hence the lock.
     */
    private fun handleSuccess(body: ReceiptPrintBody) {
        synchronized(lock){
            markAsProcessed(body)
        }
        listener?.onPrinted(body)
    }

    private fun isProcessed(body: ReceiptPrintBody): Boolean {
        return completed.contains(body.hashCode())
    }

    private fun markAsProcessed(body: ReceiptPrintBody){
        if(!completed.contains(body.hashCode())){
            completed.add(body.hashCode())
        }
    }

    private fun reset(){
        synchronized(this){
            isProcessing = true
            closeConnection()
            open()
        }
    }

    /**
     * Reuses an existing printer and opens a new one only when none is held.
     */
    private fun openConnection(): EscPosPrinter {
        synchronized(this){
            if(printer == null){
                printer = managers.current.openPrinter(context, connectionID)
            }
            return printer!!
        }
    }

    /**
     * Close errors are printed and swallowed; the finally block always clears state so the next
     * open reconnects.
     */
    private fun closeConnection(){
        synchronized(this){
            try {
                if(printer != null){
                    managers.current.closePrinter(context, printer!!)
                }
            } catch (e: Exception){
                e.printStackTrace()
            } finally {
                printer = null
                hasConnected = false
                isConnecting = false
            }
        }
    }

    /**
     * After cancel, coroutines launched in the scope are cancelled immediately, so this instance
     * cannot print again.
     */
    fun close(){
        closeConnection()
        scope.cancel()
    }

    /**
     * Setting isProcessing blocks processNextQueue until the connection attempt ends.
     */
    private fun beforeConnecting(){
        listener?.onPrinterConnecting()
        isProcessing = true
        isConnecting = true
        hasConnected = false
    }

    /**
     * isSuccess reflects whether a printer came back; on failure the queue is left intact for a
     * later open.
     */
    private fun afterConnecting(
        isSuccess: Boolean,
        exception: Exception? = null
    ){
        isProcessing = false
        isConnecting = false
        hasConnected = isSuccess

        if(!isSuccess){
            listener?.onPrinterError(exception ?: SabianException("Unknown error occurred"))
            return
        }

        listener?.onPrinterConnected()
        processNextQueue()
    }

    private fun setOnQueue(body: ReceiptPrintBody){
        listener?.onQueued(body)
    }
}
