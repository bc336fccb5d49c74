/*
 * Starts and stops tax generation for new sale receipts in response to repository load broadcasts.
 * On the chosen init launch type it subscribes to the `on.receipt.created` event and opens a
 * `SaleTaxGeneratorServiceConnectionManager` connection. On de-init, either from a broadcast or
 * from `deInit`, it disposes of the subscription and destroys the connection. Each created receipt
 * goes through `processReceipt`, which either announces it straight away as tax-generated, drops
 * it, or hands it to the service connection.
 */
package com.nortatra.uwanjaniE.modules.sales.features.taxGeneration.observers

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.broadcasters.ActionRepositoryLoad
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjani.helpers.UwanjaniSettings
import com.nortatra.uwanjani.operations.notifications.SabianDisposable
import com.nortatra.uwanjani.structures.SabianAppSettings
import com.nortatra.uwanjaniE.modules.sales.features.receipts.SaleReceiptNotificationCenter
import com.nortatra.uwanjaniE.modules.sales.features.taxGeneration.services.SaleTaxGeneratorServiceConnectionManager
import com.nortatra.uwanjaniE.modules.sales.repositories.SalesMainRepository
import com.nortatra.uwanjaniE.repositories.MainRepository
import com.nortatra.uwanjaniE.structures.receipts.SaleReceiptRecord
import java.util.Observable

class SaleTaxGenerationRepositoryObserver(
    private val settings: SabianAppSettings? = null
) : SabianObserver() {

  /**
   * Chooses the trigger. When true, a `MainRepository` payload with `REPOSITORY_LOAD_DATA` starts
   * processing; when false, a `SalesMainRepository` payload with `REPOSITORY_LOAD_INIT` does.
   */
  private var initOnMainRepository: Boolean = true

  private var disposable: SabianDisposable? = null
  private var receiptServiceManager: SaleTaxGeneratorServiceConnectionManager? = null

  override fun getID(): String {
    return "SaleReceiptRepositoryObserver"
  }

  override fun update(observable: Observable?, arg: Any?) {

    val payload = arg as? ActionRepositoryLoad.Payload ?: return

    var validLaunchTypes = arrayOf(ActionRepositoryLoad.REPOSITORY_LOAD_INIT, ActionRepositoryLoad.REPOSITORY_LOAD_DE_INIT)
    if (this.initOnMainRepository)
      validLaunchTypes = validLaunchTypes.plus(ActionRepositoryLoad.REPOSITORY_LOAD_DATA)

    var valid = false
    val repo = payload.repository

    if (this.initOnMainRepository) {
      valid = repo is MainRepository
    } else
      valid = repo is SalesMainRepository

    if (!valid) // only initiate this with main repository
      return

    if (!validLaunchTypes.contains(payload.launchType))
      return

    val initType = if (this.initOnMainRepository)
      ActionRepositoryLoad.REPOSITORY_LOAD_DATA
    else
      ActionRepositoryLoad.REPOSITORY_LOAD_INIT

    // With the flag true, a `MainRepository` payload of type `REPOSITORY_LOAD_INIT` passes both
    // checks above but matches neither branch, so nothing happens.
    if (payload.launchType == initType)
      this.handleInit(payload.context)

    if (payload.launchType == ActionRepositoryLoad.REPOSITORY_LOAD_DE_INIT)
      this.handleDeInit(payload.context)

  }

  private fun handleInit(context: Context) {
    // Clearing first stops repeated init events from stacking several subscriptions that would
    // each process the same receipt.
    this.clearEventSubscription()
    this.initEventSubscription(context)
    this.initServiceManager(context)
  }

  private fun initEventSubscription(context: Context) {
    disposable =
        SaleReceiptNotificationCenter.instance.observe("on.receipt.created", { receipt: SaleReceiptRecord ->
          this.processReceipt(context, receipt)
        })
  }

  private fun initServiceManager(context: Context) {
    // The connection is created only once; later init calls keep it until `deInitServiceManager`
    // drops it.
    if (this.receiptServiceManager != null) return
    this.receiptServiceManager = SaleTaxGeneratorServiceConnectionManager()
    this.receiptServiceManager?.createConnection(context)
  }

  private fun processReceipt(context: Context, receipt: SaleReceiptRecord) {

    // A receipt that needs no tax generation is announced as tax-generated at once, so handlers
    // waiting on that event still receive it.
    if (!receipt.needsTaxGeneration()) {
      SaleReceiptNotificationCenter.instance.notifyTaxIDGenerated(receipt)
      SabianUtilities.WriteLog("Tax ID has already been generated for this receipt $receipt so passing it along to the next handler")
      return
    }

    val settings = this.settings ?: UwanjaniSettings.getSettings(context)
    // When the settings have no `sales` section, zero-value sales are treated as not allowed.
    val salesAllowZeroSales = settings.sales?.allowZeroSalesTaxGeneration ?: false

    if (!salesAllowZeroSales) {
      var skip = receipt.totalAfterTax <= 0

      if (!skip) {
        // Items with a non-positive after-tax price are removed from the receipt itself. For
        // example, items priced 100 and 0 leave only the 100 item, and a receipt left with no
        // items is skipped.
        receipt.receiptItems =
            receipt.receiptItems?.filter { it -> it.totalPriceAfterTax > 0 }?.toTypedArray() ?: emptyArray()
        skip = receipt.receiptItems.isEmpty()
      }

      // A skipped receipt is announced as tax-generated only when zero-sales printing is allowed,
      // so it can still move on. Otherwise it stops here and no event is sent.
      if (skip) {
        val allowZeroSalesPrint = settings.receipts?.allowZeroSalesPrinting ?: false
        if (!salesAllowZeroSales && allowZeroSalesPrint)
          SaleReceiptNotificationCenter.instance.notifyTaxIDGenerated(receipt)
        return
      }

    }

    // Creates the connection if none exists yet, before the receipt is passed on.
    this.initServiceManager(context)
    this.receiptServiceManager?.process(context, receipt)

  }

  override fun deInit(context: Context) {
    super.deInit(context)
    this.handleDeInit(context)
  }

  private fun handleDeInit(context: Context) {
    this.clearEventSubscription()
    this.deInitServiceManager(context)
  }

  private fun deInitServiceManager(context: Context) {
    if (this.receiptServiceManager != null) {
      this.receiptServiceManager?.destroyConnection(context)
      // Set to null so the next init builds a fresh connection.
      this.receiptServiceManager = null
    }
  }

  private fun clearEventSubscription() {
    if (disposable != null) {
      disposable?.dispose()
      disposable = null
    }
  }

}
