/*
 * Registers observers for four actions (customer load, data download, offline submit and offline
 * list load) and classifies customers by the name of their outlet category. init stores the
 * context and builds the action-to-observers map, initializing each observer before attaching it
 * to its action. deInit walks the same map to deinitialize and detach them, so init must have run
 * first. The companion checks search the category name case-insensitively for any keyword, and
 * they return false when the customer or its outlet type is missing.
 */
package com.nortatra.uwanjaniE.modules.vendors

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.broadcasters.ActionHelpers
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjani.broadcasters.structures.SabianObserverable
import com.nortatra.uwanjani.modules.SabianModule
import com.nortatra.uwanjani.structures.SabianOutletCategory
import com.nortatra.uwanjaniE.broadcasters.EActionHelpers
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.vendors.observers.CustomerActionObserver
import com.nortatra.uwanjaniE.modules.vendors.observers.DataDownloadObserver
import com.nortatra.uwanjaniE.modules.vendors.observers.OfflineListObserver
import com.nortatra.uwanjaniE.modules.vendors.observers.OfflineSyncObserver
import java.util.LinkedHashMap
import java.util.regex.Pattern

class VendorModule: SabianModule() {
    override fun getID(): String =  "VendorModule"

    override fun getPriority(): Int =  95

    /**
     * Set by both init and deInit; because it is lateinit, reading it before either has run
     * throws.
     */
    private lateinit var context: Context
    override fun init(context: Context) {
        this.context = context
        // The context is stored first because initObservers passes it to every observer's init.
        this.initObservers()
        SabianUtilities.WriteLog("The vendor module has been initialized")
    }

    /**
     * Maps each action observable to the observers attached to it, and stays null until
     * initObservers runs. As a LinkedHashMap it is walked in insertion order, so registration and
     * removal follow the order the actions are added below.
     */
    private var observersList : LinkedHashMap<SabianObserverable, Array<SabianObserver>>? = null
    override fun deInit(context: Context) {
        this.context = context
        // Uses the map built by the most recent initObservers call, so observers are removed from
        // the same observables they were added to.
        this.deInitObservers()
    }

    private fun initObservers(){
         // A fresh map is built on every call, and assigning a key equal to an existing one
         // replaces that key's observer array.
         this.observersList = LinkedHashMap<SabianObserverable, Array<SabianObserver>>()

        // +++++++++++++++++++++++++++++++++++++++
        // Customer data load
        // +++++++++++++++++++++++++++++++++++++++
        this.observersList!![EActionHelpers.getActionCustomerLoad()] = arrayOf(CustomerActionObserver())

        // +++++++++++++++++++++++++++++++++++++++
        // Data download observer
        // +++++++++++++++++++++++++++++++++++++++
        this.observersList!![ActionHelpers.getActionDataDownload()] = arrayOf(DataDownloadObserver())

        // +++++++++++++++++++++++++++++++++++++++
        // Data offline submit observer
        // +++++++++++++++++++++++++++++++++++++++
        this.observersList!![ActionHelpers.getActionOfflineDataSubmit()] = arrayOf(OfflineSyncObserver())

        // +++++++++++++++++++++++++++++++++++++++
        // Data offline list load
        // +++++++++++++++++++++++++++++++++++++++
        this.observersList!![ActionHelpers.getActionOfflineDataListLoad()] = arrayOf(OfflineListObserver())

        // Each observer gets init(context) before addObserver, so it is already initialized when
        // it is registered on its action.
        if(this.observersList != null){
            for((actionObservable, observersList) in this.observersList!!){
                for (observer in observersList){
                    observer.init(context)
                    actionObservable.addObserver(observer)
                }
            }
        }


    }


    /**
     * Mirrors initObservers: each observer is deinitialized and then removed from its action. It
     * does nothing if the map was never built.
     */
    private fun deInitObservers(){
        if(this.observersList != null){
            for((actionObservable, observersList) in this.observersList!!){
                for (observer   in observersList){
                    observer.deInit(context)
                    actionObservable.deleteObserver(observer)
                }
            }
        }
    }

    companion object{
        @JvmStatic
        val vendorKeyWords: Array<String>
            get(){
                // Each read builds a new array, so a caller changing the returned array does not
                // affect later checks.
                return arrayOf("vendor")
            }

        @JvmStatic
        val walkInKeyWords: Array<String>
            get(){
                return arrayOf("walk in", "walk-in")
            }

        // Check if user is walk in
        @JvmStatic
        fun userIsWalkIn(customer: Customer?): Boolean{
            // A null customer or a null outletType falls through to the log and returns false.
            if(customer?.outletType != null) {
                val type: SabianOutletCategory = customer.outletType!!
                var res = false
                // Once res is true, || skips its right side, so the remaining keywords are not
                // compiled or matched.
                for (word: String in walkInKeyWords){
                    // Each keyword is the pattern and the category name is the text, matched
                    // case-insensitively. For example, keyword "walk-in" matches Name "Walk-In Shop".
                    res = res || Pattern.compile(".*" + Pattern.quote(word) + ".*", Pattern.CASE_INSENSITIVE).matcher(type.Name ?: "").matches()
                }
                // True if any keyword occurs in the name, and a null Name is matched as an empty
                // string, giving false. For example, "Walk in kiosk" matches "walk in", while
                // "Walkin" matches neither keyword.
                return res
            }else{
                SabianUtilities.WriteLog("Walk in No type found bro")
            }
            return false;
        }

        // Check if user is vender
        @JvmStatic
        fun userIsVendor(customer: Customer?): Boolean{
            if(customer?.outletType != null) {
                val type: SabianOutletCategory = customer.outletType!!
                var res = false
                // Same search with the single keyword "vendor", so it also matches inside longer
                // words: "Vendors Market" gives true and "Vend" gives false.
                for (word: String in vendorKeyWords){
                    res =  res || Pattern.compile(".*" + Pattern.quote(word) + ".*", Pattern.CASE_INSENSITIVE).matcher(type.Name ?: "").matches()
                }
                return res
            }else{
                SabianUtilities.WriteLog("Vendor No type found bro")
            }
            return false;
        }
    }
}
