/*
 * Keeps the current user's warehouses cached in memory and in step with the SQLite database,
 * together with flat lists of their stock and attendances. storeAll writes the supplied
 * warehouses, and optionally their stock, attendances and region routes, then replaces the cache.
 * getAll and get read warehouses back and attach stock and attendances grouped by warehouse ID.
 * The current warehouse lives both in a field and as an option under CURRENT_WAREHOUSE_ID_KEY, so
 * it outlasts this instance: setCurrentWarehouse and removeCurrentWarehouse update both, and
 * getCurrentWarehouse resolves it from the field, then the cache, then the database.
 */
package com.nortatra.uwanjaniE.modules.sales.operations.managers.warehouse

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.dorbevan.extensions.toArrayList
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.database.NortatraDatabase
import com.nortatra.uwanjani.helpers.NortatraOptions
import com.nortatra.uwanjani.structures.SabianAttendance
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianRegion
import com.nortatra.uwanjani.structures.SabianUser
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjaniE.structures.WareHouse
import com.nortatra.uwanjaniE.utilities.ProductStockManager

/**
 * The default database handle is passed into both helper managers, so stock and attendance work go
 * through the same SQLiteDatabase as this class.
 */
class SalesWarehouseManager(private val context: Context
                            , var currentUser: SabianUser?
                            , private val sql: SQLiteDatabase = NortatraDatabase.getInstance(context).writableDatabase
                            , val stockManager: ProductStockManager = ProductStockManager(context, sql)
                            , val attendanceManager: SalesWarehouseAttendanceManager = SalesWarehouseAttendanceManager(context, sql)) {

    /**
     * Null means not loaded; getAll nulls it when asked to refresh so the next read goes to the
     * database.
     */
    private var warehouses: List<WareHouse>? = null
    /**
     * Filled only by storeAll and cleared at the start of each call; getAll and get do not touch
     * it.
     */
    var warehouseStock: ArrayList<ProductStock> = arrayListOf()
    /**
     * After storeAll this stays filled only when storeAttendances is true; otherwise it is emptied
     * before the method returns.
     */
    var attendances: ArrayList<SabianAttendance> = arrayListOf()

    private var currentWarehouse: WareHouse? = null

    /**
     * False for both a null and an empty list, so get and getCurrentWarehouse treat an empty cache
     * as no cache.
     */
    private val hasWarehouses: Boolean
        get(){
            return warehouses?.isNotEmpty() ?: false
        }

    /**
     * Synchronized on this instance so two stores cannot interleave their clears and appends on
     * the shared lists.
     */
    @Synchronized
    fun storeAll(warehouses: List<WareHouse>, storeStock: Boolean = false, storeCurrentWarehouse: Boolean = false, storeAttendances: Boolean = false, assignLocalAttendances: Boolean = true){
        warehouseStock.clear()
        attendances.clear()
        val routes = mutableSetOf<SabianRegion>()
        // Regions already among the user's routes are not queued for re-creation below; the match
        // uses SabianRegion equality.
        val assignedRoutes = currentUser?.getRoutes(true) ?: arrayOf()
        for(w in warehouses){
            // Each warehouse row is replaced before its stock and attendances are gathered.
            w.clearAndCreate(sql)
            if(w.region != null){
                //Use the region ID as the route ID
                w.region!!.RouteID = w.region!!.ID
                // routes is a set, so a region shared by several warehouses is queued only once.
                if(w.region !in assignedRoutes){
                    routes.add(w.region!!)
                }
            }
            //Get the current stock and set the IDs
            w.currentStock?.let {
                // When storing, the stock manager receives the owner type and warehouse ID;
                // otherwise the items are only tagged in memory, so warehouseStock still carries
                // owner details either way.
                if(storeStock){
                    stockManager.storeAll(it.toList(), "warehouse", w.ID, true)
                }else{
                    for(i in it){
                        i.ownerType = "warehouse"
                        i.ownerID = w.ID
                    }
                }
                warehouseStock.addAll(it)
            }

            //Add attendances
            w.attendances?.let {
                attendances.addAll(it)
            }
        }

        //Store attendances
        if (storeAttendances) attendanceManager.store(attendances.toList()) else attendances.clear()
        // Routes are written only after every warehouse has been visited, so each region is
        // created once even if many warehouses name it.
        routes.forEach { it.clearAndCreate(sql) }

        //Assign attendances to the warehouses
        if (assignLocalAttendances) attendanceManager.assignOfflineAttendancesToWarehouses(warehouses)

        // A mutable copy lets the current warehouse be written back by index.
        val warehouseList = warehouses.toArrayList()

        //Check if we expect to be in a warehouse
        if(storeCurrentWarehouse){
            //Clear the current warehouse scope
            removeCurrentWarehouse()

            //Get the current warehouse from attendances
            val index = warehouseList.indexOfFirst { it.lastAttendanceWasCheckIn() }
            // The first warehouse whose last attendance was a check-in becomes current; if none
            // matches, the current warehouse stays removed.
            if(index > -1){
                val currentWarehouse = warehouseList[index]
                this.setCurrentWarehouse(currentWarehouse)
                currentWarehouse.isCurrent = true
                warehouseList[index] = currentWarehouse
            }
        }

        // The cache is replaced only at the end, so readers never see a partly built list from
        // this call.
        this.warehouses = warehouseList
    }

    /**
     * refresh defaults to true, so a plain getAll() always rereads the database and ignores the
     * cache.
     */
    fun getAll(includeStock: Boolean = true, includeAttendances: Boolean = true, refresh: Boolean = true): List<WareHouse>{
        if(refresh){
            warehouses = null
        }

        if(warehouses != null)
            return warehouses as List<WareHouse>

        val warehouses = arrayListOf<WareHouse>()
        // With no current user, -1 is passed as the user ID.
        val query = WareHouse.getDefaultQuery(null, currentUser?.UserID ?: -1)
        val cs: Cursor = sql.rawQuery(query, null, null)
        while (cs.moveToNext()){
            val warehouse = WareHouse()
            warehouse.getDetails(cs)
            warehouses.add(warehouse)
        }
        cs.close()

        //Set the stock on warehouses
        if(includeStock) assignStockToWarehouses(warehouses)

        //Set the attendances on warehouses
        if(includeAttendances) assignAttendancesToWarehouses(warehouses)

        //check if we have a defined current warehouse
        val currentWarehouseID = getCurrentWarehouseID()
        // If the stored ID matches none of the loaded warehouses, the currentWarehouse field keeps
        // its previous value.
        if(currentWarehouseID != null){
            val index = warehouses.indexOfFirst { it.ID == currentWarehouseID }
            if(index > -1){
                currentWarehouse = warehouses[index]
                currentWarehouse!!.isCurrent = true
                warehouses[index] = currentWarehouse!!
            }
        }

        this.warehouses = warehouses
        return warehouses
    }


    /**
     * @param refresh - Skip the warehouses held in memory and read from the DB
     * @param includeStock - include current stock information
     */
    @Throws(SabianException::class)
    @Synchronized
    fun get(id: Long, includeStock: Boolean = true, includeAttendances: Boolean = true, refresh: Boolean = false): WareHouse?{
        //Check from registry if its available
        val existing = if(refresh || !hasWarehouses) null else warehouses?.firstOrNull { it.ID == id }
        if(existing != null) return existing

        val warehouse = WareHouse(id)
        // An unknown ID yields null rather than an empty WareHouse.
        if(!warehouse.exists(sql)) return null
        warehouse.getDetails(sql)

        // Each assignment loads stock or attendances for all warehouses and keeps only this one's
        // group.
        if(includeAttendances || includeStock){
            val list = listOf(warehouse)
            if(includeStock) assignStockToWarehouses(list)
            if(includeAttendances) assignAttendancesToWarehouses(list)
        }

        return warehouse
    }

    /**
     * The ID is stored as Gson JSON, so an ID of 42 is saved as "42", which getCurrentWarehouseID
     * turns back into a Long with toLong. With updateLocally false, only the in-memory state
     * changes.
     */
    fun setCurrentWarehouse(warehouse: WareHouse, updateLocally: Boolean = true){
        NortatraOptions.init(context)
        currentWarehouse = warehouse
        warehouse.isCurrent = true
        if(updateLocally) SabianUtilities.WriteLog("Current warehouse has been set status ${NortatraOptions.addOption(CURRENT_WAREHOUSE_ID_KEY,
                SabianUtilities.GetStandardGson().toJson(currentWarehouse!!.ID), true)}")
    }

    /**
     * Clears both the stored option and the field, so a later getCurrentWarehouse finds no ID and
     * returns null.
     */
    fun removeCurrentWarehouse(){
        NortatraOptions.init(context)
        NortatraOptions.deleteOption(CURRENT_WAREHOUSE_ID_KEY)
        SabianUtilities.WriteLog("The current warehouse has been removed from scope")
        currentWarehouse = null
    }

    /**
     * @param refresh - Drop the cached current warehouse and skip the warehouses held in memory
     * @param includeStock - include current stock information
     */
    fun getCurrentWarehouse(refresh: Boolean = false, includeStock: Boolean = true, includeAttendances: Boolean = true): WareHouse?{
        // The stored ID is then resolved through get, which may itself answer from the cache.
        if(refresh) currentWarehouse = null
        if(currentWarehouse != null) return currentWarehouse
        try{
            val id = getCurrentWarehouseID() ?: return null

            //Check if warehouses exist in memory so we can use this as cache
            if (!refresh && hasWarehouses) currentWarehouse = warehouses?.firstOrNull { it.ID == id }

            //Get from DB
            if (currentWarehouse == null) currentWarehouse = get(id, includeStock, includeAttendances)
            SabianUtilities.WriteLog("Obtained current warehouse as ${currentWarehouse?.name} with ID ${currentWarehouse?.ID}")
            return currentWarehouse
        }catch (ex:Exception){
            SabianUtilities.WriteLog("Could not obtain current warehouse ${ex.message}")
            ex.printStackTrace()
        }
        return null
    }



    /**
     * Returns null when no option is stored or when its value does not parse as a Long, such as
     * "abc"; only the missing case is logged.
     */
    private fun getCurrentWarehouseID(): Long?{
        NortatraOptions.init(context)
        NortatraOptions.getOption(CURRENT_WAREHOUSE_ID_KEY)?.let {
            try {
                //Returned value is the current warehouse ID
                return it.toLong()
            }catch (ex:Exception){
                return null
            }
        }
        SabianUtilities.WriteLog("No current warehouse ID found")
        return null
    }

    /**
     * Assign all current stock to  warehouse
     */
    private fun assignStockToWarehouses(warehouses: List<WareHouse>){
        //Get all stock in warehouses
        val stock = stockManager.getAll("warehouse")

        //Group
        val grouped = stock.groupBy { it.ownerID }

        // Warehouses with no matching stock get an empty array rather than null.
        warehouses.forEach {
            it.currentStock = grouped[it.ID]?.toTypedArray() ?: emptyArray()
        }

    }



    /**
     * Assign all current attendances  warehouse
     */
    private fun assignAttendancesToWarehouses(warehouses: List<WareHouse>){
        //Get all attendances in warehouseId
        val attendances = attendanceManager.getAttendances()

        //Group
        val grouped = attendances.groupBy { it.warehouseID }

        // Warehouses with no matching attendances likewise get an empty array rather than null.
        warehouses.forEach {
            it.attendances = grouped[it.ID]?.toTypedArray() ?: emptyArray()

        }
    }




    /**
     * These keys name options held through NortatraOptions; this class reads and writes only
     * CURRENT_WAREHOUSE_ID_KEY.
     */
    companion object{
        /**
         * Use this id to check if the user is supposed to be at a warehouse
         */
        const val CURRENT_WAREHOUSE_ID_KEY = "ENT_SALES_WAREHOUSE_CURRENT_ID_KEY"

        @Deprecated("Use CURRENT_WAREHOUSE_ID_KEY instead", ReplaceWith("SalesWarehouseManager.CURRENT_WAREHOUSE_ID_KEY", "com.nortatra.uwanjaniE.modules.sales.operations.managers.warehouse.SalesWarehouseManager"))
        const val CURRENT_WAREHOUSE_KEY = "ENT_SALES_WAREHOUSE_CURRENT_KEY"
    }

}
