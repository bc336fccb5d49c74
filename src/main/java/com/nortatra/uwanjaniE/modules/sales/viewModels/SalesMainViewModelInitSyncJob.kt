/*
 * Loads a SalesHomeData snapshot into the view model's sales user, warehouse and route, then
 * refreshes status, notifications, targets and customers. It rebuilds the full content list from
 * _content, sorts it, and notifies load observers.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels

import com.nortatra.uwanjani.broadcasters.ActionViewModelLoad
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.modules.sales.structures.models.SalesHomeData
import kotlin.jvm.internal.Ref

/**
 * Returns nothing; any failure, including null data, is stored in throwableRef, so the
 * caller must check it afterwards.
 */
internal fun SalesMainViewModel.initSyncJob(
        data: SalesHomeData?,
        throwableRef: Ref.ObjectRef<Throwable>
) {
    try {
        if (data == null) throw SabianException("No data found", "Please try again")
        _currentSalesUser = data.user
        // Routes are attached to the user before its current route is read below.
        _currentSalesUser?.routes = data.routes
        _currentWarehouse = data.currentWarehouse
        _currentRoute = _currentSalesUser?.currentRoute
        updateStatusDetails()
        updateNotifications(data)
        updateTargets(data)
        updateCustomers(data)
        // Clearing first keeps repeated syncs from duplicating entries in _allContent.
        _allContent.clear()
        _allContent.addAll(_content)
        sort.sortContent()
        // Any exception in an earlier step skips this notification.
        callLoadObservers(ActionViewModelLoad.VIEWMODEL_BEFORE_LOAD_DATA)
    } catch (ex: Exception) {
        throwableRef.element = ex
    }
}
