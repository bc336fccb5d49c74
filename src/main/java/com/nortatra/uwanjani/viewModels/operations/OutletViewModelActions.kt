/*
 * Turns outlet operations into events that the UI observes: each method posts a value on its own
 * ViewModelEvent, and the observer acts on it. Most methods just post the outlet they receive,
 * while addNew posts whether the region options allow work. reportLocation is the only one that
 * builds content. It assembles an error-report email from the outlet, the optional user and
 * region, and the device's current coordinates, then posts the prepared sharer. The two-argument
 * overload fills in the current user before delegating to it.
 */
package com.nortatra.uwanjani.viewModels.operations

import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.helpers.NortatraHelper
import com.nortatra.uwanjani.helpers.NortatraLocationHelper
import com.nortatra.uwanjani.helpers.UwanjaniFeedBackEmailProvider
import com.nortatra.uwanjani.liveData.ViewModelEvent
import com.nortatra.uwanjani.operations.NortatraApplication
import com.nortatra.uwanjani.structures.SabianOutlet
import com.nortatra.uwanjani.structures.SabianRegion
import com.nortatra.uwanjani.structures.SabianUser
import com.nortatra.uwanjani.utilities.SabianEmailSharer

/**
 * This class Holds all the outlet operation actions that can be performed on a particular outlet
 * -> viewing the outlet
 * -> viewing the outlet location
 * -> reporting the outlet location
 * -> contacting the outlet
 * -> editing the outlet
 * -> adding new outlets
 */
class OutletViewModelActions<T:SabianOutlet> {
    /**
     * Each action has its own event instance, so observers subscribe per action, and reassigning a
     * field leaves observers attached to the old instance.
     */
    var viewCustomer: ViewModelEvent<T> = ViewModelEvent()
    var viewCustomerLocation: ViewModelEvent<T> = ViewModelEvent()
    var reportCustomerLocation: ViewModelEvent<SabianEmailSharer> = ViewModelEvent()
    var contactCustomer: ViewModelEvent<T> = ViewModelEvent()
    var editCustomer: ViewModelEvent<T> = ViewModelEvent()
    var addNewCustomer: ViewModelEvent<Boolean> = ViewModelEvent()

    /**
     * Posts the result of options.canWork() rather than the options themselves, so the observer
     * only learns whether adding is allowed.
     */
    fun addNew(options: RegionViewModelOptions) {
        addNewCustomer.postValue(options.canWork())
    }

    fun reportLocation(data:OutletReportData<T>){
        val user = data.user
        val outlet = data.outlet
        val route = data.route
        // Uses the application singleton's context.
        val context = NortatraApplication.getInstance().applicationContext
        // The coordinates may be null, in which case the user-location lines at the end are left
        // out.
        val location = NortatraLocationHelper.getCurrentCoordinates(context)
        // Recipients come from the feedback email provider built for this user, who may be null
        // here.
        val to = UwanjaniFeedBackEmailProvider(context,user).getFeedBackEmails(true)
        val email = SabianEmailSharer().setEmailRecipients(to.toTypedArray())
            .setType("plain/text")
            .setSubject(context.getString(R.string.out_of_bounds_outlet_error_report_subject))
            .setBody(context.getString(R.string.out_of_bounds_outlet_error_report_body))
        email.addBodyLine("")
            .addBodyLine("Outlet ID : ${outlet.OutletID}")
            .addBodyLine("Outlet Name : ${outlet.name}")
            .addBodyLine("Outlet Location (Latitude) : ${outlet.latitude}")
            .addBodyLine("Outlet Location (Longitude) : ${outlet.longitude}")
        email.addBodyLine("")
        // When user is null these lines are still added, and the templates print the text null for
        // each value.
        email
            .addBodyLine("User ID : ${user?.UserID}")
            .addBodyLine("Company ID : ${user?.companyID}")
            .addBodyLine("Names : ${user?.names}")
        if(route != null){
            email.addBodyLine("Current Region ID : ${route.ID}")
                .addBodyLine("Current Region Name ${route.name}")
        }
        if(location != null){
            email.addBodyLine("User Location (Latitude) : ${location["latitude"]}")
                .addBodyLine("User Location (Longitude) : ${location["longitude"]}")
        }
        // Posts the prepared sharer rather than sending anything; the observer decides how to
        // deliver it.
        reportCustomerLocation.postValue(email)
    }

    /**
     * Convenience overload that takes the current user from the helper, which may be null, and
     * then delegates.
     */
    fun reportLocation(outlet: T, route: SabianRegion?) {
        // Takes the user from the helper.
        val user = NortatraHelper.getCurrentUser()
        reportLocation(OutletReportData(outlet, user, route))
    }

    fun edit(outlet: T) {
        editCustomer.postValue(outlet)
    }

    fun contact(outlet: T) {
        contactCustomer.postValue(outlet)
    }

    fun view(outlet: T) {
        viewCustomer.postValue(outlet)
    }

    fun viewLocation(outlet: T) {
        viewCustomerLocation.postValue(outlet)
    }
}
