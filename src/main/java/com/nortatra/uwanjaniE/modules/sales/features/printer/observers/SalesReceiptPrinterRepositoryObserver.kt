/*
 * Listens to repository load broadcasts and ties receipt printing to the repository lifecycle. On
 * the chosen init launch type it replaces any receipt subscription, subscribes to a notification
 * channel picked by the user's tax module, and binds the printer service through a connection
 * manager. On de-init it disposes the subscription and unbinds. Each receipt is checked against
 * the multiple-printing setting before it is handed to the manager. The disposable and manager
 * fields are the shared state; init creates them and teardown nulls them.
 */
package com.nortatra.uwanjaniE.modules.sales.features.printer.observers

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.broadcasters.ActionRepositoryLoad
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjani.helpers.NortatraHelper
import com.nortatra.uwanjani.helpers.UwanjaniSettings
import com.nortatra.uwanjani.operations.notifications.SabianDisposable
import com.nortatra.uwanjaniE.modules.sales.features.printer.services.SalesReceiptPrinterServiceConnectionManager
import com.nortatra.uwanjaniE.modules.sales.features.receipts.SaleReceiptNotificationCenter
import com.nortatra.uwanjaniE.modules.sales.repositories.SalesMainRepository
import com.nortatra.uwanjaniE.repositories.MainRepository
import com.nortatra.uwanjaniE.structures.receipts.SaleReceiptRecord
import java.util.Observable

class SalesReceiptPrinterRepositoryObserver : SabianObserver() {
    /**
     * Handle for the receipt subscription; it is non-null only between init and de-init.
     */
    private var disposable: SabianDisposable? = null

    private var receiptServiceManager: SalesReceiptPrinterServiceConnectionManager? = null

    /**
     * Chooses which repository class is accepted and which launch type counts as init. When true,
     * that is MainRepository with the data-load type; when false, SalesMainRepository with the
     * init type.
     */
    private var initOnMainRepository: Boolean = true

    override fun getID(): String {
        return "SalesReceiptPrinterRepositoryObserver"
    }

    override fun update(o: Observable?, arg: Any?) {
        val payload = arg as? ActionRepositoryLoad.Payload ?: return

        // Launch types handled: 100 (init), 110 (de-init) and 102 (init on the main repository)
        val types = if (initOnMainRepository)
            arrayOf(
                ActionRepositoryLoad.REPOSITORY_LOAD_INIT,
                ActionRepositoryLoad.REPOSITORY_LOAD_DE_INIT,
                ActionRepositoryLoad.REPOSITORY_LOAD_DATA
            )
        else
            arrayOf(
                ActionRepositoryLoad.REPOSITORY_LOAD_INIT,
                ActionRepositoryLoad.REPOSITORY_LOAD_DE_INIT
            )

        // Payloads from any other repository class are dropped before the launch type is checked.
        val isValidType = if (initOnMainRepository)
            payload.repository is MainRepository
        else
            payload.repository is SalesMainRepository
        if (!isValidType) {
            return
        }

        if (payload.launchType !in types) {
            return
        }

        // With the flag true, the plain init type passes the filter above but matches no branch
        // below, so it does nothing.
        val initActionType =
            if (initOnMainRepository) ActionRepositoryLoad.REPOSITORY_LOAD_DATA else ActionRepositoryLoad.REPOSITORY_LOAD_INIT

        when (payload.launchType) {
            initActionType -> handleInit(payload.context)
            ActionRepositoryLoad.REPOSITORY_LOAD_DE_INIT -> handleDeInit(payload.context)
        }
    }

    private fun handleInit(context: Context) {
        // Clearing first stops a repeated init from leaving an earlier subscription live, which
        // would deliver each receipt twice.
        clearEventSubscription()

        initEventSubscription(context)

        initServiceManager(context)
    }

    private fun initEventSubscription(context: Context) {
        val channel = getChannel(context)

        disposable = SaleReceiptNotificationCenter.instance.observe(channel, { record: SaleReceiptRecord ->
            processReceipt(context, record)
        })
    }

    private fun getChannel(context: Context): String {
        // If the module check throws, the exception is printed and the tax-ID channel is used, the
        // same as when the module is present.
        try {
            if (!hasTaxModule(context))
                return "on.receipt.created"
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return "on.receipt.tax_id.created"
    }

    private fun hasTaxModule(context: Context): Boolean {
        val user = NortatraHelper.getCurrentUser(context)

        // A missing current user counts as having no tax module.
        return user?.hasModule(context, "ENTERPRISE_SALES_RECEIPTS_TAX_GENERATOR") ?: false
    }

    private fun initServiceManager(context: Context) {
        // An existing manager is reused, so repeated calls neither bind again nor drop receipts
        // already waiting in its queue.
        if (receiptServiceManager != null) {
            return
        }

        receiptServiceManager = SalesReceiptPrinterServiceConnectionManager()
        receiptServiceManager!!.createConnection(context)
    }

    private fun processReceipt(context: Context, receipt: SaleReceiptRecord) {
        // An already printed receipt is printed again only when receipt settings exist and allow
        // multiple printing. Otherwise the printed event is sent again and nothing is queued.
        if (receipt.isPrinted) {
            val settings =
                UwanjaniSettings.getSettings(context).receipts

            if (settings == null || !settings.allowMultiplePrinting) {
                val center = SaleReceiptNotificationCenter.instance
                center.notifyPrintedEvent(receipt)
                SabianUtilities.WriteLog("Cannot print multiple receipts for the same record")
                return
            }
        }

        // Without the tax module, the record is flagged as tax-generated before it reaches the
        // printer manager.
        if (!hasTaxModule(context)) {
            receipt.isTaxGenerated = true
        }

        // Makes sure a manager exists, since a receipt can arrive when none has been created.
        initServiceManager(context)
        receiptServiceManager?.process(context, receipt)
    }

    override fun deInit(context: Context) {
        super.deInit(context)

        // Teardown from the observer framework runs the same cleanup as the de-init launch type.
        handleDeInit(context)
    }

    private fun handleDeInit(context: Context) {
        clearEventSubscription()

        deInitServiceManager(context)
    }

    private fun deInitServiceManager(context: Context) {
        if (receiptServiceManager != null) {
            // Unbinds before nulling, so the next init builds and binds a fresh manager.
            receiptServiceManager!!.destroyConnection(context)
            receiptServiceManager = null
        }
    }

    private fun clearEventSubscription() {
        if (disposable != null) {
            disposable?.dispose()
            disposable = null
        }
    }
}
