/*
 * Holds a lazily created singleton registry that maps string keys to IPrinterManager instances.
 * Construction registers a BluetoothPrintManager under "bluetooth", which is also the selected
 * key, so current returns it.
 */
package com.nortatra.uwanjaniE.modules.sales.features.printer

import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.modules.sales.features.printer.bluetooth.BluetoothPrintManager

import java.util.HashMap

import kotlin.jvm.JvmStatic

class PrinterManagers private constructor() {

    companion object {
        @JvmStatic
        val instance: PrinterManagers by lazy { PrinterManagers() }
    }

    private val managers: HashMap<String, IPrinterManager> = HashMap()

    private var currentManager:String = "bluetooth"

    init {
        init()
    }

    val current get() = getManager(currentManager)

    /**
     * Calling this again replaces the "bluetooth" entry with a new instance.
     */
    fun init(){
        managers["bluetooth"] = BluetoothPrintManager()
    }

    private fun getManager(key: String): IPrinterManager {
        // A key with no registered manager throws SabianException instead of returning null.
        return managers[key] ?: throw SabianException("No printer manager identified")
    }
}
