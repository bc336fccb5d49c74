/*
 * Opens a Bluetooth printer connection either in background coroutines, reporting to a weakly held
 * listener, or synchronously on the caller's thread. Both paths reuse the cached connection unless
 * a refresh is asked for. Otherwise they run the retry loop, which checks the adapter and then
 * asks the source for a printer by name or the nearest one.
 */
package com.nortatra.uwanjaniE.modules.sales.features.printer.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Build

import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.structures.SabianException

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class BluetoothPrinterConnectionManager(
    private val context: Context,
    listener: BluetoothPrinterConnectionListener? = null,
    var numberOfTries: Int = 5,
    private var connectionName: String? = null,
    private val returnDefaultIfConnectionIDNotFound: Boolean = true,
    private val source: BluetoothPrinterConnectionSource = BluetoothPrinterConnectionSource(context)
) {
    /**
     * Cached connection that both connect methods reuse until a refresh clears it.
     */
    var connection: BluetoothConnection? = null

    private val scope by lazy {
        CoroutineScope(Dispatchers.Default + SupervisorJob())
    }

    private val lock = Object()
    private val ioDispatcher = Dispatchers.IO
    private val defaultDispatcher = Dispatchers.Default
    /**
     * Held weakly so the manager does not keep the listener alive; once it is collected, listener
     * reads null and callbacks are skipped.
     */
    private val listenerReference = WeakReference(listener)
    val listener get() = listenerReference.get()


    fun connect(refresh: Boolean = false) {
        listener?.onBefore()
        if (refresh) { connection?.disconnect(); connection = null }
        if (connection != null) {
            return listener?.onConnected(connection!!) ?: Unit
        }

        // Set by the IO coroutine when attempt throws, so the follow-up coroutine can tell failure
        // from success after awaiting.
        var error: Throwable? = null
        val asyncResult = scope.async(ioDispatcher) {
            try {
                attempt()
            } catch (e: Exception) {
                error = e
                null
            }
        }

        // Awaits the IO result on the default dispatcher; when an error was recorded and a
        // listener is present, onFailed is reported instead of onConnected.
        scope.launch(defaultDispatcher) {
            connection = asyncResult.await()
            error?.let { listener?.onFailed(it)?.let { return@launch } }
            listener?.onConnected(connection!!)
        }

    }

    /**
     * Blocks the caller and lets exceptions from attempt propagate; a second concurrent call waits
     * and, if the first succeeded, reuses its connection.
     */
    @Synchronized
    fun connectSync(refresh: Boolean = false) {
        if (refresh) { connection?.disconnect(); connection = null }
        if (connection != null) return
        connection = attempt()
    }

    @Synchronized
    fun disconnect() {
        connection?.disconnect()
        // Cancelling the scope also cancels any pending connect coroutine.
        scope.cancel()
    }

    private fun attempt(): BluetoothConnection {
        var connection: BluetoothConnection? = null
        var exception: Exception? = null
        checkIfBluetoothEnabled()
        // Example: with numberOfTries 5, if tries 1 and 2 throw and try 3 returns a connection,
        // the loop stops after 3; with 0 or fewer it never runs and the generic exception is
        // thrown.
        for (i in 1..numberOfTries) {
            synchronized(lock) {
                try {
                    SabianUtilities.WriteLog("Attempting to connect. Try $i")
                    connection = searchConnection()
                } catch (e: Exception) {
                    exception = e
                }
            }
            if (connection != null) {
                SabianUtilities.WriteLog("Connection established. Exiting")
                break
            }
        }

        // Only the most recent exception is rethrown; null results with no exception fall through
        // to the generic message.
        if (connection == null) exception?.let { throw it }
        return connection ?: throw SabianException("Could not connect to the bluetooth printer.")
    }

    private fun searchConnection(): BluetoothConnection? {
        if (connectionName == null)
            return source.getNearestConnection()
        var connection =
            source.getConnections().firstOrNull { it.device?.name.equals(connectionName) }
        // Without this fallback a missing name yields null and the loop tries again.
        if (connection == null && returnDefaultIfConnectionIDNotFound)
            connection = source.getNearestConnection()
        return connection
    }

    @Synchronized
    private fun checkIfBluetoothEnabled() {
        // From API 18 the adapter comes from the BluetoothManager system service; older releases
        // use the static default adapter.
        val bluetoothAdapter: BluetoothAdapter? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            bluetoothManager.adapter
        } else {
            BluetoothAdapter.getDefaultAdapter()
        }

        // Either failure throws a localized SabianException that stops attempt before any try.
        if (bluetoothAdapter == null) {
            throw SabianException(context.getString(R.string.ent_sales_printer_bluetooth_unsupported))
        } else if (!bluetoothAdapter.isEnabled) {
            throw SabianException(context.getString(R.string.ent_sales_printer_bluetooth_disabled))
        }
    }
}
