/*
 * Narrows the stock screen's view model type to issue view models, adding no behaviour of its own.
 */
package com.nortatra.uwanjaniE.modules.inventory.activities.issue

import com.nortatra.uwanjaniE.modules.inventory.activities.InventoryStockActivity
import com.nortatra.uwanjaniE.modules.inventory.viewModels.issues.InventoryIssueViewModel

abstract class InventoryIssueActivity<VM: InventoryIssueViewModel>: InventoryStockActivity<VM>()
