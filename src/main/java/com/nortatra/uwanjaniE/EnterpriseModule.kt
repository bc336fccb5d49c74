/*
 * Sets up and tears down the enterprise module. init stores the context, initializes
 * EActionHelpers and EnterpriseFeatureHelper, then builds a map from observables to observer
 * arrays and registers each observer on its observable. deInit shuts down the feature helper, then
 * calls deInit on each observer before removing it from its observable. Observers are removed only
 * if init ran first; otherwise deInit just logs.
 */
package com.nortatra.uwanjaniE

import android.content.Context

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.broadcasters.ActionHelpers
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjani.broadcasters.structures.SabianObserverable
import com.nortatra.uwanjani.modules.SabianModule
import com.nortatra.uwanjaniE.broadcasters.EActionHelpers
import com.nortatra.uwanjaniE.broadcasters.observers.MainActivityObserver
import com.nortatra.uwanjaniE.broadcasters.observers.UserSessionObserver
import com.nortatra.uwanjaniE.helpers.features.EnterpriseFeatureHelper

import java.util.LinkedHashMap

class EnterpriseModule : SabianModule(){

    private lateinit var context : Context
    /**
     * Null until init runs. Insertion order is kept, so observers are registered and removed in
     * the same order.
     */
    private var observersList: LinkedHashMap<SabianObserverable,Array<SabianObserver>>?=null

    override fun init(context : Context) {
        this.context = context
        EActionHelpers.init(true)
        EnterpriseFeatureHelper.init(context,true)
        initObservers()
        SabianUtilities.WriteLog("The enterprise module has been initialized")
    }

    private fun initObservers(){
        // The keys come from ActionHelpers calls. If both calls returned the same observable, the
        // second assignment would replace the first entry rather than add to it.
        this.observersList = linkedMapOf(ActionHelpers.getActionActivityLoad() to arrayOf<SabianObserver>(MainActivityObserver()))
        this.observersList!![ActionHelpers.getActionUserSessionLoad()] = arrayOf<SabianObserver>(UserSessionObserver())

        this.observersList?.let {
            for(entry in it){
                val observerable = entry.key
                for(observer in entry.value){
                    // Each observer gets the context before it is attached, so it is ready when
                    // the observable first notifies it.
                    observer.init(context)
                    observerable.addObserver(observer)
                }
            }
        }


    }

    override fun deInit(context : Context) {
        // The context is stored again so that observer.deInit below receives the context passed
        // here.
        this.context = context
        SabianUtilities.WriteLog("De initalizing enterprise bruh")
        EnterpriseFeatureHelper.deInit(context)
        deInitObservers()
    }
    private fun deInitObservers(){
        // When deInit runs without a prior init, the map is null: the message is logged and the
        // let block below is skipped.
        if(observersList == null)
            SabianUtilities.WriteLog("Could not de Initialize module buddy")
        this.observersList?.let {
            for(entry in it){
                val observerable = entry.key
                for(observer in entry.value){
                    observer.deInit(context)
                    observerable.deleteObserver(observer)
                }

            }

    }
    }

    override fun getID(): String {
        return "EnterpriseModule"
    }

    companion object{
        const val ACCEPT_EMPTY_RETURNS = true
    }





}
