package com.nortatra.uwanjani.viewModels.operations

import com.nortatra.uwanjani.structures.SabianOutlet

/**
 * A default implementation of the Outlet Operations ViewModel interface
 */
class OutletOptionsViewModelImpl<T : SabianOutlet> : IOutletOptionsViewModel<T> {
    /**
     * Each instance starts with its own fresh set of outlet events.
     */
    override var customerAction: OutletViewModelActions<T> = OutletViewModelActions()
}
