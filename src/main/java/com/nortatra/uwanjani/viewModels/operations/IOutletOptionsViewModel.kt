package com.nortatra.uwanjani.viewModels.operations

import com.nortatra.uwanjani.structures.SabianOutlet

/**
 * Interface for the ViewModel. A viewModel that implements this interface is able to
 * do outlet operations like viewing the outlet, going to the outlet location etc
 */
interface IOutletOptionsViewModel<T:SabianOutlet> {
    /**
     * Declared var so an implementer can replace the whole set of events.
     */
    var customerAction: OutletViewModelActions<T>
}
