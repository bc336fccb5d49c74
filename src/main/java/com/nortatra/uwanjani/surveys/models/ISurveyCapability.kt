/*
 * Defines one survey type: a label, a hook that binds its action handler on the activity, and a
 * hook that registers that action for an outlet on a view model.
 */
package com.nortatra.uwanjani.surveys.models

import com.nortatra.uwanjani.SabianActivity
import com.nortatra.uwanjani.operations.ActivityViewModelActions
import com.nortatra.uwanjani.structures.SabianOutlet
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjani.viewModels.utilities.elements.actions.ViewModelActions

interface ISurveyCapability {
    val description : String

    fun onActivityRegister(actions: ActivityViewModelActions, activity: SabianActivity)

    fun onViewModelRegister(
        outlet: SabianOutlet,
        actions: ViewModelActions,
        viewModel: SabianViewModel
    )
}
