package com.nortatra.uwanjaniE.modules.sales.features.printer.bluetooth

import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection

/**
 * Listener interface for handling Bluetooth printer connection events.
 */
interface BluetoothPrinterConnectionListener {
    /**
     * Called before connecting to the bluetooth printer.
     */
    fun onBefore()
    /**
     * Called when the connection to the bluetooth printer is successfully established.
     *
     * @param connection The Bluetooth connection object.
     */
    fun onConnected(connection: BluetoothConnection)
    /**
     * Called when there is an error while connecting to the bluetooth printer.
     *
     * @param error The throwable representing the error that occurred.
     */
    fun onFailed(error: Throwable)
}
