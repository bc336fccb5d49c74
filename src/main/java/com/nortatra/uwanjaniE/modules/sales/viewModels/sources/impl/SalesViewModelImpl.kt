/*
 * Resolves the logged-in user into a SalesPerson and that person's route, and publishes both to
 * observers. initSales loads the user, details and route into the backing fields, and
 * afterInitSales then posts them. Each method runs at most once because of its flag.
 * setCurrentUser and setCurrentRoute replace the values later. A new user always brings its own
 * route, and notify decides whether either change is posted.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl

import android.os.Bundle
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianRegion
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesViewModel
import com.nortatra.uwanjaniE.structures.SalesPerson

class SalesViewModelImpl: ISalesViewModel
{
    override var _currentSalesUser: SalesPerson? = null

    override var _currentRoute: SabianRegion? = null

    override var currentSalesUser = ViewModelData<SalesPerson>()
    override var currentRoute = ViewModelData<SabianRegion>()
    private var hasInitialized: Boolean = false
    private var hasAfterInitialized: Boolean = false

    /**
     * Init
     */
    @Throws(SabianException::class)
    override fun initSales(bundle: Bundle?, viewModel: SabianViewModel) {
        // hasInitialized is set only at the end of the method, so if it throws at the user lookup,
        // the next call runs the whole setup again.
        if(hasInitialized)
        {
            return
        }

        viewModel.initCurrentUser()

        // A null user stops initialisation with an exception before any sales fields are assigned.
        var user = viewModel.getUser() ?: throw SabianException("Could not get current user")

        val userID: Long = user.UserID

        // A new SalesPerson is built from the user's ID alone, and getDetails() then fills in the
        // rest before the route is read.
        _currentSalesUser = SalesPerson()
        _currentSalesUser?.UserID = userID
        _currentSalesUser?.getDetails()
        _currentRoute = _currentSalesUser?.getRoute(false)

        hasInitialized = true
    }

    /**
     * After Init
     */
    override fun afterInitSales(viewModel: SabianViewModel) {
        if(hasAfterInitialized)
        {
            return
        }

        currentSalesUser.postValue(_currentSalesUser)
        currentRoute.postValue(_currentRoute)
        // The flag is set after posting, so the values are posted once per instance.
        hasAfterInitialized = true;
    }

    /**
     * Sets the user
     */
    override fun setCurrentUser(user: SalesPerson?, notify: Boolean) {

        _currentSalesUser = user;

        if(notify)
        {
        this.currentSalesUser.postValue(_currentSalesUser)
        }

        // The route is always derived again from the new user. For example, setCurrentUser(null,
        // true) posts a null user and then a null route.
        setCurrentRoute(_currentSalesUser?.getRoute(false),notify)

    }

    /**
     * Sets the current route
     */
    override fun setCurrentRoute(route: SabianRegion?, notify: Boolean) {
        // Assigned whether or not notify is set, so with notify false observers keep the old route
        // while _currentRoute holds the new one.
        _currentRoute = route;

        if(notify)
        {
            currentRoute.postValue(_currentRoute);
        }
    }
}
