/*
 * Broadcasts customer events the same way the bottom-menu broadcaster does. buildPayload creates a
 * Payload, its chained setters fill it, and trigger stores it as the latest payload before
 * notifying observers with it. The Payload carries one of the ACTION_ codes, the activity, the
 * customer, the new-customer view model, a proceed flag and an optional proceed callback that is
 * handed to SabianPayload.
 */
package com.nortatra.uwanjaniE.broadcasters;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.nortatra.uwanjani.broadcasters.structures.SabianObserverable;
import com.nortatra.uwanjani.broadcasters.structures.SabianPayload;
import com.nortatra.uwanjaniE.modules.sales.structures.Customer;
import com.nortatra.uwanjaniE.modules.sales.viewModels.customers.SalesNewCustomerViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class EActionCustomerLoad extends SabianObserverable {

    public static final int ACTION_CLICK = 101;
    public static final int ACTION_BEFORE_CLICK = 102;
    public static final int ACTION_NEW_CUSTOMER = 103;
    public static final int ACTION_UPDATE_CUSTOMER = 104;
    public static final int ACTION_LOAD_VIEW = 105;

    private Payload payload;

    public Payload getPayload() {
        return payload;
    }

    public void trigger(Payload payload)
    {
        this.payload = payload;

        setChanged();
        notifyObservers(this.payload);
    }

    public static Payload buildPayload()
    {
        return new Payload();
    }


    public static class Payload extends SabianPayload {

        Activity activity;
        /**
         * This defaults to true, so a payload can proceed unless setCanProceed(false) is called.
         * Both isCanProceed and setCanProceed are overridden to use this field instead of the
         * superclass's versions.
         */
        boolean canProceed = true;
        /**
         * This stays 0 until setAction is called. No ACTION_ constant is 0, so 0 means no action
         * was set.
         */
        int action;
        Customer customer;
        SalesNewCustomerViewModel viewModel;

        public SalesNewCustomerViewModel getViewModel() {
            return viewModel;
        }

        public Payload setViewModel(SalesNewCustomerViewModel viewModel) {
            this.viewModel = viewModel;
            return this;
        }

        @Override
        public Payload setCanProceed(boolean canProceed) {
            this.canProceed = canProceed;
            return this;
        }

        @Override
        public Payload setProceedAction(@Nullable Function0<Unit> proceedAction) {
            // The callback is stored by the superclass, and this method returns this for chaining.
            super.setProceedAction(proceedAction);
            return this;
        }

        public Activity getActivity() {
            return activity;
        }

        @Override
        public boolean isCanProceed() {
            return canProceed;
        }

        public Payload setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Customer getCustomer() {
            return customer;
        }

        public Payload setCustomer(Customer customer) {
            this.customer = customer;
            return this;
        }

        public int getAction() {
            return action;
        }

        public Payload setAction(int action) {
            this.action = action;
            return this;
        }

    }

}
