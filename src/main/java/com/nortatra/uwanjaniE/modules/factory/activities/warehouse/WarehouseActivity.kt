/*
 * Base activity for warehouse screens. It keeps the selected warehouse's ID, name and a WareHouse
 * object, filled from intent extras by the deprecated initArgs or, when the view model implements
 * IFactoryWarehouseViewModel, from its warehouse observable. Each emission overwrites all three
 * fields and then calls onWarehouseLoad, which by default sets the action bar title through
 * getMenuTitle.
 */
package com.nortatra.uwanjaniE.modules.factory.activities.warehouse

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.structures.SabianRegion
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.activities.EnterpriseActivity
import com.nortatra.uwanjaniE.modules.factory.viewModels.warehouse.sources.IFactoryWarehouseViewModel
import com.nortatra.uwanjaniE.structures.WareHouse

abstract class WarehouseActivity : EnterpriseActivity() {
	companion object {
		const val PARAM_WAREHOUSE_ID = "intentWarehouse"
		const val PARAM_WAREHOUSE_NAME = "intentWarehouseName"
		const val PARAM_WAREHOUSE_REGION = "intentWarehouseRegion"
	}

	var warehouseID:Long?=null
	var warehouseName:String?=null
	var warehouse: WareHouse?=null

	@Deprecated("Use viewModel.init(Bundle) instead")
	protected fun initArgs():Boolean{
		if(intent.extras !=null){
			// An absent key defaults to -1, so the branch below runs only for a stored ID of 0 or
			// more; otherwise the method returns false without showing a message or finishing.
			val id = intent.extras!!.getLong(PARAM_WAREHOUSE_ID, -1)
			if(id >-1) {
				warehouseID = id
				warehouseName =
					intent.extras!!.getString(PARAM_WAREHOUSE_NAME)
				val region =
					intent.extras!!.getLong(PARAM_WAREHOUSE_REGION, -1)
				warehouse = WareHouse().also{
					it.name = warehouseName
					it.ID = id
					// The region is attached only when its extra is present and non-negative.
					if(region>-1) {
						it.region = SabianRegion().setID(region)
					}
				}
				return true
			}
		}else{
			SabianUtilities.DisplayMessage(this, "No warehouse selected")
			finish()
		}
		return false
	}

	override fun registerDefaultObservers(viewModel: SabianViewModel) {
		super.registerDefaultObservers(viewModel)
		if(viewModel is IFactoryWarehouseViewModel) {
			viewModel.warehouse.observe(this){warehouse->
				this.warehouse = warehouse
				warehouseID = warehouse?.ID
				warehouseName = warehouse?.name
				onWarehouseLoad(warehouse)
			}
		}
	}

	protected open fun getMenuTitle(wareHouse: WareHouse?):String?{
		// Yields an empty string, never null, when no warehouse is set or its name is null.
		return (if(warehouse!=null){
			warehouse?.name
		}else null) ?: ""
	}

	protected open fun onWarehouseLoad(wareHouse: WareHouse?){
		supportActionBar?.apply{
			title = getMenuTitle(warehouse)
		}
	}
}
