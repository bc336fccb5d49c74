/*
 * Prints text on a Bluetooth ESC/POS printer, connecting only when first needed. print() sends the
 * text at once if a connection exists. Otherwise it saves the text in nextPrint and asks the
 * manager to connect. The manager reports back through this class's listener callbacks.
 * onConnected stores the connection, builds the printer and prints the saved text, while onFailed
 * only logs the error.
 */
package com.nortatra.uwanjaniE.modules.sales.features.printer

import com.dantsu.escposprinter.EscPosPrinter
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.operations.NortatraApplication
import com.nortatra.uwanjaniE.modules.sales.features.printer.bluetooth.BluetoothPrinterConnectionListener
import com.nortatra.uwanjaniE.modules.sales.features.printer.bluetooth.BluetoothPrinterConnectionManager

class SalesPrinterHelper: BluetoothPrinterConnectionListener {
    private var manager = BluetoothPrinterConnectionManager(
        NortatraApplication.getInstance(),
        this)

    private var connection: BluetoothConnection? = null

    private var printer: EscPosPrinter? = null

    private var nextPrint: String? = null

    fun print(text: String) {
        // A non-null connection means onConnected has already run and created printer, so the text
        // can be printed directly.
        if (connection != null) doPrint(text)
        else {
            // Remember the text and print it once the printer has connected
            nextPrint = text
            manager.connect()
        }
    }

    override fun onBefore() {
        SabianUtilities.WriteLog("Loading...")
    }

    override fun onConnected(connection: BluetoothConnection) {
        this.connection = connection
        // 203 dpi, 48 mm print width and 32 characters per line, as EscPosPrinter takes them.
        printer = EscPosPrinter(connection, 203, 48f, 32)
        // Prints the text that print() saved before starting the connection.
        doPrint(nextPrint!!)
    }

    override fun onFailed(error: Throwable) {
        error.printStackTrace()
        SabianUtilities.WriteLog("Ooops ${error}")
    }

    private fun doPrint(text: String) {
        // Nothing prints while printer is null; otherwise the text is bolded on the left, with
        // "Nice" on the right, under a fixed centred heading.
        printer?.printFormattedText(
            """
        
        [L]
        [C]<u><font size='big'>ORDER N°045</font></u>
        [L]
        [C]================================
        [L]
        [L]<b>$text</b>[R]Nice
        [C]--------------------------------
        """.trimIndent())
    }
}
