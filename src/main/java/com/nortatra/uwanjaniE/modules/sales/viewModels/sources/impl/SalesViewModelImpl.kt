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
    override fun get_currentSalesUser(): SalesPerson? {
        return this._currentSalesUser
    }
    override fun set_currentSalesUser(value: SalesPerson?){ this._currentSalesUser = value }
    private var _currentSalesUser: SalesPerson? = null

    override fun get_currentRoute(): SabianRegion? {
        return this._currentRoute
    }
    override fun set_currentRoute(value: SabianRegion?){ this._currentRoute = value }
    private var _currentRoute: SabianRegion? = null

    override var currentSalesUser = ViewModelData<SalesPerson>()
    override var currentRoute = ViewModelData<SabianRegion>()
    private var hasInitialized: Boolean = false
    private var hasAfterInitialized: Boolean = false

    /**
     * Init
     */
    @Throws(SabianException::class)
    override fun initSales(bundle: Bundle?, viewModel: SabianViewModel) {
        // hasInitialized is set only at the end, so if a call throws before then, the next call
        // runs the whole setup again.
        if(hasInitialized)
        {
            return
        }

        // This must run before viewModel.user is read; otherwise the user may still be null.
        viewModel.initCurrentUser()

        var user = viewModel.getUser() ?: throw SabianException("Could not get current user")

        val userID: Long = user.UserID

        // UserID is set before getDetails(), and the route is read only after the details are
        // loaded.
        set_currentSalesUser(SalesPerson())
        get_currentSalesUser()?.UserID = userID
        get_currentSalesUser()?.getDetails()
        set_currentRoute(get_currentSalesUser()?.getRoute(false))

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

        currentSalesUser.postValue(get_currentSalesUser())
        currentRoute.postValue(get_currentRoute())
        hasAfterInitialized = true;
    }

    /**
     * Sets the user
     */
    override fun setCurrentUser(user: SalesPerson?, notify: Boolean) {

        set_currentSalesUser(user);

        if(notify)
        {
        this.currentSalesUser.postValue(get_currentSalesUser())
        }

        // A new user always replaces the route as well, and the same notify flag applies. A null
        // user gives a null route.
        setCurrentRoute(get_currentSalesUser()?.getRoute(false),notify)

    }

    /**
     * Sets the current route
     */
    override fun setCurrentRoute(route: SabianRegion?, notify: Boolean) {
        set_currentRoute(route);

        if(notify)
        {
            currentRoute.postValue(_currentRoute);
        }
    }
}
