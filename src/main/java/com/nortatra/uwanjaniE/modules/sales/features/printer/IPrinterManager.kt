/*
 * Contract for opening an EscPosPrinter for a Context, optionally by connection ID, closing it,
 * and listing the permissions it needs.
 */
package com.nortatra.uwanjaniE.modules.sales.features.printer

import android.content.Context

import com.dantsu.escposprinter.EscPosPrinter

interface IPrinterManager{
    fun openPrinter(context: Context, connectionID:String?=null): EscPosPrinter
    fun closePrinter(context: Context, printer: EscPosPrinter)
    fun getPermissions():Array<String>
}
