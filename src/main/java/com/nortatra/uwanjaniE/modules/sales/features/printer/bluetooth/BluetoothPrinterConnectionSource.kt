/*
 * Lists the printers that the escposprinter library reports over Bluetooth, turning a null list
 * into an empty one, and returns its first paired printer as the nearest, which may be null.
 */
package com.nortatra.uwanjaniE.modules.sales.features.printer.bluetooth

import android.content.Context

import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections

class BluetoothPrinterConnectionSource(private val context: Context) {

    @Synchronized
    fun getConnections(): List<BluetoothConnection> {
        return (BluetoothPrintersConnections().list ?: arrayOf()).toList()
    }

    @Synchronized
    fun getNearestConnection(): BluetoothConnection? {
        return BluetoothPrintersConnections.selectFirstPaired()
    }
}
