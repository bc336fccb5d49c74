/*
 * Keeps the current sales person and their stock in memory, saving them through the user, stock,
 * warehouse and distributor managers and loading them back when needed. store saves the chosen
 * parts and then caches the user. get returns that cache until refresh is set; otherwise it
 * rebuilds the sales person from the stored user and can attach stock, distributors and
 * warehouses. By default all four managers share one database handle.
 */
package com.nortatra.uwanjaniE.modules.sales.operations.managers

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.dorbevan.extensions.toArrayList
import com.nortatra.uwanjani.database.NortatraDatabase
import com.nortatra.uwanjani.operations.managers.CurrentUserManager
import com.nortatra.uwanjani.operations.managers.DistributorManager
import com.nortatra.uwanjaniE.modules.sales.operations.managers.warehouse.SalesWarehouseManager
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjaniE.structures.SalesPerson
import com.nortatra.uwanjaniE.utilities.ProductStockManager

class CurrentSalesPersonManager(private val context: Context, sql : SQLiteDatabase = NortatraDatabase.getInstance(context).writableDatabase,
                                private var userManager : CurrentUserManager = CurrentUserManager(context, sql),
                                private var stockManager : ProductStockManager = ProductStockManager(context, sql),
                                private var warehouseManager : SalesWarehouseManager = SalesWarehouseManager(context, null, sql),
                                private var distributorManager : DistributorManager = DistributorManager(context, sql)) {
    /**
     * Cached sales person; null makes get rebuild it from storage.
     */
    private var currentSalesPerson = null as SalesPerson?
    var currentStock = arrayListOf<ProductStock>()

    @Throws(Exception::class)
    fun storeDataOnly(user : SalesPerson){store(user, false, true,true,true,true, true)}

    @Throws(Exception::class)
    fun store(user : SalesPerson, updateCurrentUser: Boolean = true, storeStock: Boolean = false, storeWarehouse: Boolean = false, storeWarehouseStock: Boolean = false, storeDistributors: Boolean = false, storeDistributorStock: Boolean = false){
        if(updateCurrentUser) {userManager.store(user, true)}
        currentStock.clear()
        // A null stock array becomes an empty list, so storeStock still passes a list to storeAll.
        currentStock = user.currentStock?.toArrayList() ?: arrayListOf()
        if(storeStock) { stockManager.storeAll(currentStock, "user", user.UserID, true)}
        // Null or empty lists are skipped, so the !! calls below cannot throw.
        val storeDistributor = storeDistributors && user.assignedDistributors?.isNotEmpty() == true
        val storeWarehouses = storeWarehouse && user.assignedWarehouses?.isNotEmpty() == true
        if(storeWarehouses)  {
            // Set before storeAll so the warehouse manager works with this user.
            warehouseManager.currentUser = user
            warehouseManager.storeAll(user.assignedWarehouses!!.toList(), storeWarehouseStock, false, false)
        }
        if(storeDistributor){
            distributorManager.storeAll(user.assignedDistributors!!.toList(), storeDistributorStock, false)
        }
        // Cached last, so an exception from any manager above keeps the old cached user.
        currentSalesPerson = user
    }

    @Throws(Exception::class)
    fun get(includeStock: Boolean = true, assignWarehouses : Boolean = true, assignDistributors: Boolean = true, refresh: Boolean = false): SalesPerson? {
        if(refresh){ currentSalesPerson = null }
        if(currentSalesPerson != null){ return currentSalesPerson }
        val user = userManager.get(refresh) ?: return null
        currentSalesPerson = SalesPerson.fromUser(user)
        // Stock is read with the same "user" key and UserID that store writes with.
        if(includeStock){ currentStock = stockManager.getAll("user", currentSalesPerson!!.UserID).toArrayList() ; currentSalesPerson!!.currentStock = currentStock.toTypedArray() }
        if(assignDistributors){ currentSalesPerson!!.assignedDistributors = distributorManager.getAll(true, refresh).toTypedArray() }
        if(assignWarehouses){ currentSalesPerson!!.assignedWarehouses = warehouseManager.getAll(true, false, refresh).toTypedArray() }
        return currentSalesPerson
    }
}
