package com.nortatra.uwanjaniE.modules.sales.viewModels

import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.modules.sales.structures.models.SalesHomeData
import kotlin.jvm.internal.Ref

/**
 * Returns nothing; any failure, including a null remoteDeletes, is stored in throwableRef, so the
 * caller must check it afterwards.
 */
internal fun SalesMainViewModel.initSyncJob(
        remoteDeletes: SalesHomeData?,
        throwableRef: Ref.ObjectRef<Throwable>
) {
    try {
        if (remoteDeletes == null) throw SabianException("No data found", "Please try again")
        _currentSalesUser = remoteDeletes.user
        // Routes are attached only when a user is present; with a null user they are dropped.
        _currentSalesUser?.routes = remoteDeletes.routes
        _currentWarehouse = remoteDeletes.currentWarehouse
        _currentRoute = _currentSalesUser?.currentRoute
        updateStatusDetails()
        updateNotifications(remoteDeletes)
        updateTargets(remoteDeletes)
        updateCustomers(remoteDeletes)
        _allContent.clear()
        _allContent.addAll(_content)
        sort.sortContent()
        callLoadObservers(202)
    } catch (ex: Exception) {
        throwableRef.element = ex
    }
}
