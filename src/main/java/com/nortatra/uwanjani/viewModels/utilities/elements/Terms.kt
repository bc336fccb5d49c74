/*
 * Resolves display terms for factories, warehouses, retail, customers, inventory, audits, vendors,
 * surveys and distributors through EnterpriseHelper, in singular and plural forms, and exposes
 * them to observers. Each raw term is a lazily computed String, and each has a matching
 * ViewModelData holder. Call init() first so the helper is set up and every term is computed, then
 * call show() to push the cached strings into the holders.
 */
package com.nortatra.uwanjani.viewModels.utilities.elements

import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjaniE.helpers.EnterpriseHelper

class Terms {
    /**
     * The Boolean argument picks the plural form when true. Kotlin's lazy runs the lookup once, on
     * first read, and returns the cached String on every later read, so a term never changes after
     * it is first read.
     */
    val _factoryTerm by lazy { EnterpriseHelper.getGlobalTermFor("Factory", false) }
    val _factoryTerms by lazy { EnterpriseHelper.getGlobalTermFor("Factory", true) }

    /**
     * Where no second argument is given, getGlobalTermFor's own default is used, so the singular
     * forms depend on that default.
     */
    val _warehouseTerm by lazy { EnterpriseHelper.getGlobalTermFor("Warehouse") }
    val _warehouseTerms by lazy { EnterpriseHelper.getGlobalTermFor("Warehouse", true) }

    val _salesTerm by lazy { EnterpriseHelper.getGlobalTermFor("Retail") }
    val _salesTerms by lazy { EnterpriseHelper.getGlobalTermFor("Retail", true) }

    val _customerTerm by lazy { EnterpriseHelper.getGlobalTermFor("Customer") }
    val _customerTerms by lazy { EnterpriseHelper.getGlobalTermFor("Customer", true) }

    val _inventoryTerm by lazy { EnterpriseHelper.getGlobalTermFor("Inventory") }
    val _inventoryTerms by lazy { EnterpriseHelper.getGlobalTermFor("Inventory", true) }

    val _auditTerm by lazy { EnterpriseHelper.getGlobalTermFor("Audit") }
    val _auditTerms by lazy { EnterpriseHelper.getGlobalTermFor("Audit", true) }

    val _vendorTerm by lazy { EnterpriseHelper.getGlobalTermFor("Vendor") }
    val _vendorTerms by lazy { EnterpriseHelper.getGlobalTermFor("Vendor", true) }

    val _surveyTerm by lazy { EnterpriseHelper.getGlobalTermFor("Survey", false) }
    val _surveyTerms by lazy { EnterpriseHelper.getGlobalTermFor("Survey", true) }

    val _distroTerm by lazy { EnterpriseHelper.getGlobalTermFor("Distributor", false) }
    val _distroTerms by lazy { EnterpriseHelper.getGlobalTermFor("Distributor", true) }

    /**
     * The holders that consumers read are kept apart from the cached strings and receive values
     * only through show().
     */
    var factoryTerm = ViewModelData<String>()
    var factoryTerms = ViewModelData<String>()

    var warehouseTerm = ViewModelData<String>()
    var warehouseTerms = ViewModelData<String>()

    var salesTerm = ViewModelData<String>()
    var salesTerms = ViewModelData<String>()

    var customerTerm = ViewModelData<String>()
    var customerTerms = ViewModelData<String>()

    var inventoryTerm = ViewModelData<String>()
    var inventoryTerms = ViewModelData<String>()

    var auditTerm = ViewModelData<String>()
    var auditTerms = ViewModelData<String>()

    var vendorTerm = ViewModelData<String>()
    var vendorTerms = ViewModelData<String>()

    val surveyTerm = ViewModelData<String>()
    val surveyTerms = ViewModelData<String>()

    val distroTerm = ViewModelData<String>()
    val distroTerms = ViewModelData<String>()

    fun init(){
        // This must run before any lazy term is first read, because a term read earlier keeps
        // whatever the helper returned at that time.
        EnterpriseHelper.init(true)
        // Touch every lazy term so each one is resolved up front
        _factoryTerms
        _warehouseTerms
        _factoryTerm
        _warehouseTerm
        _salesTerm
        _salesTerms
        _customerTerm
        _customerTerms
        _inventoryTerm
        _inventoryTerms
        _auditTerm
        _auditTerms
        _vendorTerm
        _vendorTerms
        _surveyTerm
        _surveyTerms
        _distroTerm
        _distroTerms
    }

    /**
     * Each term is read through its lazy property, so any term not already computed by init() is
     * computed here on first use.
     */
    fun show(){
        factoryTerm.postValue(_factoryTerm)
        factoryTerms.postValue(_factoryTerms)

        warehouseTerm.postValue(_warehouseTerm)
        warehouseTerms.postValue(_warehouseTerms)

        salesTerm.postValue(_salesTerm)
        salesTerms.postValue(_salesTerms)

        customerTerm.postValue(_customerTerm)
        customerTerms.postValue(_customerTerms)

        inventoryTerm.postValue(_inventoryTerm)
        inventoryTerms.postValue(_inventoryTerms)

        auditTerm.postValue(_auditTerm)
        auditTerms.postValue(_auditTerms)

        vendorTerm.postValue(_vendorTerm)
        vendorTerms.postValue(_vendorTerms)

        surveyTerm.postValue(_surveyTerm)
        surveyTerms.postValue(_surveyTerms)

        distroTerm.postValue(_distroTerm)
        distroTerms.postValue(_distroTerms)
    }
}
