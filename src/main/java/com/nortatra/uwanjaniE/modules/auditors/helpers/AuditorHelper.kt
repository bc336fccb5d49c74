/*
 * Keeps factories, warehouses and return types in static lists. The setters replace each list by
 * reference and the getters hand back that same list, so every caller shares and can change one
 * instance; init does nothing.
 */
package com.nortatra.uwanjaniE.modules.auditors.helpers

import com.nortatra.uwanjaniE.structures.Factory
import com.nortatra.uwanjaniE.structures.ProductReturnType
import com.nortatra.uwanjaniE.structures.WareHouse

import kotlin.jvm.JvmStatic

class AuditorHelper {
  companion object {
    private var factories = ArrayList<Factory>()
    private var warehouses = ArrayList<WareHouse>()
    private var stockTypes = ArrayList<ProductReturnType>()

    @JvmStatic
    fun init() {

    }

    @JvmStatic
    fun setFactories(factories: ArrayList<Factory>) {
      AuditorHelper.factories = factories
    }

    @JvmStatic
    fun setWarehouses(warehouses: ArrayList<WareHouse>) {
      AuditorHelper.warehouses = warehouses
    }

    @JvmStatic
    fun setStockTypes(types: ArrayList<ProductReturnType>) {
      AuditorHelper.stockTypes = types
    }

    @JvmStatic
    fun getFactories(): ArrayList<Factory> {
      return factories
    }

    @JvmStatic
    fun getWarehouses(): ArrayList<WareHouse> {
      return warehouses
    }

    @JvmStatic
    fun getFactory(factoryID: Long): Factory? {
      // This is a linear scan that returns the first factory with a matching ID. It returns null
      // when none matches or before setFactories has been called.
      return factories.firstOrNull { it.ID == factoryID }
    }

    @JvmStatic
    fun getStockTypes(): ArrayList<ProductReturnType> {
      return stockTypes
    }
  }
}
