package com.nortatra.uwanjaniE.modules.sales.features.printer.bluetooth

import android.Manifest
import android.content.Context
import android.os.Build

import com.dantsu.escposprinter.EscPosPrinter
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.modules.sales.features.printer.IPrinterManager
import com.nortatra.uwanjaniE.modules.sales.features.printer.IPrinterSetUpManager
import com.nortatra.uwanjaniE.modules.sales.features.printer.PrinterSetUp

/**
 * The `BluetoothPrintManager` class is an implementation of the [IPrinterManager]
 * interface for Bluetooth printers.
 */
class BluetoothPrintManager (
     private val source: BluetoothPrinterConnectionSource? = null,
     setUpManager: IPrinterSetUpManager = BluetoothPrintSetUpManager(source)
) : IPrinterManager, IPrinterSetUpManager by setUpManager {

    /**
     * Replaced on every openPrinter call; closePrinter disconnects only the most recent one.
     */
    private var manager: BluetoothPrinterConnectionManager? = null

    /**
     * Opens the printer over the Bluetooth connection with the given ID.
     *
     * @param context The context.
     * @param connectionID The ID of the Bluetooth connection.
     * @return The ESC/POS printer.
     */
    @Synchronized
    override fun openPrinter(context: Context, connectionID: String?): EscPosPrinter {
        // Connect synchronously to the Bluetooth printer
        manager = BluetoothPrinterConnectionManager(context, connectionName = connectionID)
        // Blocks until the connection attempt ends; a failed attempt leaves connection null.
        manager!!.connectSync(true)
        // A null connection means the attempt failed, so the caller gets an exception rather than
        // a printer without a link.
        if (manager!!.connection == null) {
            throw SabianException(context.getString(
                R.string.ent_sales_receipt_bluetooth_connection_failed))
        }
        // Same printer geometry as elsewhere: 203 dpi, 48 mm width, 32 characters per line.
        return EscPosPrinter(manager!!.connection, 203, 48f, 32)
    }

    /**
     * Closes the printer.
     *
     * @param context The context.
     * @param printer The ESC/POS printer to close.
     */
    @Synchronized
    override fun closePrinter(context: Context, printer: EscPosPrinter) {
        // Disconnect connection
        printer?.disconnectPrinter()
        // Runs after the printer disconnect and is skipped if openPrinter was never called.
        manager?.disconnect()
    }

    override fun getPermissions() = getBluetoothPermissions()

    companion object {
        // Get permissions for Bluetooth based on Android version
        fun getBluetoothPermissions(): Array<String> {
            // BLUETOOTH and BLUETOOTH_ADMIN are always requested; BLUETOOTH_CONNECT and
            // BLUETOOTH_SCAN are added only on Android 12 (API 31) and above.
            return ArrayList<String>().run {
                add(Manifest.permission.BLUETOOTH)
                add(Manifest.permission.BLUETOOTH_ADMIN)
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    add(Manifest.permission.BLUETOOTH_CONNECT)
                    add(Manifest.permission.BLUETOOTH_SCAN)
                }
                toTypedArray()
            }
        }
    }
}
