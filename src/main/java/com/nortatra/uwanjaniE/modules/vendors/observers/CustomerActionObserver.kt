/*
 * Handles customer-load broadcasts for customers that VendorModule treats as vendors or walk-ins.
 * update casts the argument to a customer-load payload and stores it in the payload field, which
 * every handler reads. It stops if the payload no longer allows proceeding, then dispatches on the
 * payload's action. A click on a vendor opens VendorSingleActivity for a result. A before-click on
 * a vendor calls proceed on the payload. Both of these clear isCanProceed. Saving a new or updated
 * walk-in customer throws when the view model already holds another walk-in.
 */
package com.nortatra.uwanjaniE.modules.vendors.observers

import android.content.Intent
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.broadcasters.EActionCustomerLoad
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.vendors.VendorModule
import com.nortatra.uwanjaniE.modules.vendors.activities.VendorSingleActivity
import java.util.Observable

class CustomerActionObserver : SabianObserver() {
    private var payload: EActionCustomerLoad.Payload? = null

    override fun update(o: Observable?, arg: Any?) {
        SabianUtilities.WriteLog("Vendor click proceeding");

        // The argument must be a non-null EActionCustomerLoad.Payload, because this cast is
        // unchecked and throws for anything else.
        payload = arg as EActionCustomerLoad.Payload
        // Once isCanProceed is false, including after this class's own handlers cleared it,
        // nothing further happens for this payload.
        if (payload?.isCanProceed != true) {
            SabianUtilities.WriteLog("Vendor no need for proceeding. Can proceed is false");
            return
        }


        // The actions are tested in this order and each handled branch returns, so at most one
        // handler runs per update.
        if (payload?.action == EActionCustomerLoad.ACTION_CLICK) {
            handleActionClick();
            return;
        }

        if (payload?.action == EActionCustomerLoad.ACTION_BEFORE_CLICK) {
            handleActionBeforeClick()
            return
        }

        if (payload?.action == EActionCustomerLoad.ACTION_NEW_CUSTOMER || payload?.action == EActionCustomerLoad.ACTION_UPDATE_CUSTOMER) {
            handleActionSubmit()
        }

    }

    private fun handleActionClick() {
        val mActivity = payload?.activity;
        val customer = payload?.customer;
        val type = customer?.outletType;

        if (VendorModule.userIsVendor(customer)) {
            val intent = Intent(mActivity, VendorSingleActivity::class.java)
            intent.putExtra("intentCustomerID", customer?.OutletID)
            intent.putExtra("intentCustomerName", customer?.name)
            // Request code 2001 is how the launching activity recognises this screen's result in
            // its activity-result callback.
            mActivity?.startActivityForResult(intent, 2001)
            // Clearing the flag on the shared payload marks the click as handled, so any later
            // check of isCanProceed on it sees false.
            payload?.isCanProceed = false
        } else {
            SabianUtilities.WriteLog("Vendor No match found for vendor with category ${type?.Name}")
        }
    }

    private fun handleActionBeforeClick() {
        val customer = payload?.customer
        if (!VendorModule.userIsVendor(customer)) {
            return;
        }

        openCurrentCustomer()
    }

    /**
     * The method returns true on every normal path, and update ignores that result. A duplicate
     * walk-in is reported only by the SabianException, which propagates out of update.
     */
    private fun handleActionSubmit(): Boolean {

        val customer = payload?.customer
        val viewModel = payload?.viewModel

        //Just return if this user is not a walk in user
        if (!VendorModule.userIsWalkIn(customer)) {
            return true
        }

        //Check that we don't already have a walk in user
        var customers : List<Customer> = viewModel!!._allCustomers

        //Ignore the current user
        customers = customers.filter { it != customer }

        // The filter above drops every entry equal to the customer being saved. For example, if
        // the list is [A walk-in, B] and A is saved, only B is checked and nothing throws. If B is
        // also a walk-in, the method throws.
        var isWalkInAlreadyAvailable = false
        for (cust in customers) {
            if (VendorModule.userIsWalkIn(cust)) {
                isWalkInAlreadyAvailable = true
                break
            }
        }

        if (isWalkInAlreadyAvailable) {
            throw SabianException("Walk In Exists", "A walk in customer has already been registered")
        }

        return true;
    }

    /**
     * proceed runs before the flag is cleared, so proceed still sees the payload as allowed.
     */
    private fun openCurrentCustomer() {
        payload?.proceed()
        payload?.isCanProceed = false
    }

    override fun getID(): String {
        return ID;
    }


    companion object {
        const val ID = "ENTERPRISE_VENDOR_CUSTOMER_LOAD";
    }
}
