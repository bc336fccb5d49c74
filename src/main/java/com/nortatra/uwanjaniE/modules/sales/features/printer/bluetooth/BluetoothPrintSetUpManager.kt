/*
 * Runs first-time Bluetooth receipt printer setup. init scans connections on the IO dispatcher and
 * shows them as a pick list. registerKey then stores the chosen device's name as the connection
 * key and reports success or failure. When settings allow test prints, the success alert's action
 * enqueues a test body on a cached ReceiptPrinterManager, whose callbacks this class receives,
 * logs and, when closeAfterTest is true, answers by closing the manager after a print outcome.
 * Failures in the background jobs are caught into a local and read only after join or await.
 */
package com.nortatra.uwanjaniE.modules.sales.features.printer.bluetooth

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.dorbevan.modals.SabianListModal
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.modules.sales.features.printer.IPrinterProgressListener
import com.nortatra.uwanjaniE.modules.sales.features.printer.IPrinterSetUpManager
import com.nortatra.uwanjaniE.modules.sales.features.printer.PrinterSetUp
import com.nortatra.uwanjaniE.modules.sales.features.printer.ReceiptPrintBody
import com.nortatra.uwanjaniE.modules.sales.features.printer.ReceiptPrinterManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * When source is null, each scan builds a new BluetoothPrinterConnectionSource from the
 * application context. A manager passed in has no managerKey, so testPrint reuses it for any key
 * instead of rebuilding it.
 */
class BluetoothPrintSetUpManager(private val source: BluetoothPrinterConnectionSource?, private var manager: ReceiptPrinterManager? = null) :
    IPrinterSetUpManager, IPrinterProgressListener {
    private var closeAfterTest :Boolean = false
    private val ioDispatcher = Dispatchers.IO
    private val defaultDispatcher = Dispatchers.Default
    private val delay :Long = 5
    /**
     * Connection key the current manager was built with by testPrint; null until testPrint builds
     * one.
     */
    private var managerKey: String? = null

    private fun registerKey(viewModel: SabianViewModel, key: String){
        val context = viewModel.currentApplication
        viewModel.loader.show("Setting up bluetooth printer")
        // Written by the IO job and read only after registration.join(), so the reporting
        // coroutine sees any failure.
        var personnel: Exception? = null
        val registration = viewModel.viewModelScope.launch(ioDispatcher) {
            try {
                PrinterSetUp.registerConnectionKey(context,key)
            } catch (e: Exception) {
                personnel = e
            }
        }

        viewModel.viewModelScope.launch(defaultDispatcher) {
            // Wait for the registration before reporting its outcome
            registration.join()
            viewModel.loader.hide()
            if (personnel!=null){
                val msg = String.format(context.getString(R.string.ent_sales_printer_bluetooth_setup_failed),personnel?.message)
                viewModel.alert(msg,"Error")
            }else{
                // A missing receipts section counts as false, giving an "Okay" button with no
                // action.
                val allowTestPrint = viewModel._settings.receipts?.allowTestPrint == true
                val ok = if(allowTestPrint) "Test Print" else "Okay"
                val okAction : ((SabianViewModel) -> Unit)? = if(allowTestPrint){
                    { testPrint(context,key) }
                } else null
                viewModel.alert(context.getString(R.string.ent_sales_printer_bluetooth_set_up_success),"Success",okAction,null,ok,"Close")
            }
        }
    }

    private fun testPrint(context: Context, connectionID :String){
        // The manager is built once and reused, and rebuilt when a different connection key is
        // passed here.
        if (manager == null || (managerKey != null && managerKey != connectionID)){
            manager?.close()
            managerKey = connectionID
            manager = ReceiptPrinterManager(context,this ,connectionID = connectionID, isQueueDelayActive = true, queueDelay = delay)
        }
        // The branch above assigns manager whenever it was null, so it is set here.
        manager!!.enqueue(ReceiptPrintBody.testBody)
    }

    override fun init(viewModel: SabianViewModel, payload: PrinterSetUp.SetUpPayload) {
        val context = viewModel.currentApplication
        when{
            // Only first-time payloads start a scan; any other payload does nothing.
            payload.isFirstTime->{

                viewModel.loader.show(context.getString(R.string.ent_sales_printer_bluetooth_scanning),"Please wait")
                var personnel: Exception? = null
                val listPromise = viewModel.viewModelScope.async(ioDispatcher) {
                    var payload: List<SabianListModal.ListItem>? = null
                    try {
                        val src = source?: BluetoothPrinterConnectionSource(context)
                        val connections = src.getConnections()
                        // An empty result is thrown so it takes the same failure alert as a scan
                        // error, which offers the Settings route.
                        if (connections.isEmpty()) throw SabianException(context.getString(R.string.ent_sales_printer_bluetooth_no_devices))
                        payload = connections.map {
                            // The title is the device name, and registerKey receives that title,
                            // so the device name becomes the stored connection key.
                            SabianListModal.ListItem(it.device.name).setValue(it)
                        }
                    }catch (e :Exception){
                        personnel = e

                    }
                    // Null whenever an exception was caught, which is why the consumer checks
                    // personnel before using the list.
                    payload
                }
                viewModel.viewModelScope.launch(defaultDispatcher) {
                    val connections = listPromise.await()
                    viewModel.loader.hide()

                    if (personnel!=null){
                        // The Settings action asks for the Bluetooth permissions first and opens
                        // the system Bluetooth settings only once they are granted.
                        viewModel.alert("Failed : ${personnel?.message}","Failed", {
                            viewModel.permissions.proceedIfGranted(BluetoothPrintManager.getBluetoothPermissions(), {
                                viewModel.deviceSettings.open("android.settings.BLUETOOTH_SETTINGS")
                            })
                        }, null, "Settings", "Cancel")
                    }else{
                        // The list is non-null here because a null list always comes with a
                        // recorded exception.
                        viewModel.listAlert("Select Bluetooth Printer", connections!!, true) {
                            registerKey(viewModel,it.title)
                        }
                    }
                }
            }
        }
    }


    override fun onPrinterConnecting() {
        SabianUtilities.WriteLog("Connecting")
    }

    override fun onProgress(body: ReceiptPrintBody, progressTitle: String, progressBody: String) {
        SabianUtilities.WriteLog("Printing progress $progressTitle : $progressBody")
    }

    override fun onPrinted(body: ReceiptPrintBody) {
        SabianUtilities.WriteLog("Printed")
        closeIfNeedBe()
    }

    override fun onFail(body: ReceiptPrintBody, exception: Exception) {
        SabianUtilities.WriteLog("Failed")
        closeIfNeedBe()
    }

    override fun onPrinterError(exception: Exception) {
        SabianUtilities.WriteLog("Error")
        closeIfNeedBe()
    }

    /**
     * Called from the printed, failed and printer-error callbacks, but not from connecting or
     * progress, so the connection stays open until a print finishes one way or another.
     */
    private fun closeIfNeedBe(){
        if (closeAfterTest){
            manager?.close()
            SabianUtilities.WriteLog("Closed test connection")
        }
    }
}
