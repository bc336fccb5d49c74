/*
 * Sets the action bar title from the factory that the activity's view model publishes, if that
 * view model implements IFactoryViewModel. Each emitted factory goes through onFactoryLoad,
 * changeMenuTitle and getMenuTitle, and subclasses can override any of these steps.
 */
package com.nortatra.uwanjaniE.modules.factory.activities

import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.activities.EnterpriseActivity
import com.nortatra.uwanjaniE.modules.factory.viewModels.sources.IFactoryViewModel
import com.nortatra.uwanjaniE.structures.Factory

abstract class FactoryActivity : EnterpriseActivity() {

    companion object {
        const val PARAM_FACTORY_ID = "intentFactory"
        const val PARAM_FACTORY_NAME = "intentFactoryName"
    }

    protected open fun onFactoryLoad(factory: Factory?) {
        this.changeMenuTitle(factory)
    }

    override fun registerDefaultObservers(viewModel: SabianViewModel) {
        super.registerDefaultObservers(viewModel)
        if (viewModel is IFactoryViewModel) {
            viewModel.factory.observe(this) {
                onFactoryLoad(it)
            }
        }
    }

    protected open fun getMenuTitle(factory: Factory?): String {
        // A null factory or a null name gives an empty title, which replaces any earlier title.
        return factory?.name ?: ""
    }

    protected open fun changeMenuTitle(factory: Factory?) {
        supportActionBar?.title = getMenuTitle(factory)
    }
}
