/*
 * Callback contract for receipt printing progress, where only onPrinted, onFail and onPrinterError
 * must be implemented.
 */
package com.nortatra.uwanjaniE.modules.sales.features.printer

interface IPrinterProgressListener {
    /**
     * Each method with a body here defaults to a no-op.
     */
    fun onQueued(body: ReceiptPrintBody){}
    fun onPrintingComplete(){}
    fun onProgress(body: ReceiptPrintBody, progressTitle: String, progressBody: String){}
    fun onPrinted(body: ReceiptPrintBody)
    fun onPrinterConnected(){}
    fun onPrinterConnecting(){}
    /**
     * onFail reports one receipt's failure, while onPrinterError carries no body.
     */
    fun onFail(body: ReceiptPrintBody, exception: Exception)
    fun onPrinterError(exception: Exception)

}
