package com.nortatra.uwanjani.outlets;

import android.os.Bundle;

import com.nortatra.uwanjani.SabianActivity;
import com.nortatra.uwanjani.helpers.UwanjaniHelper;
import com.nortatra.uwanjani.structures.SabianOutlet;

/**
 * An activity about one outlet: it reads the outlet named by the "outletID" extra from the outlet
 * cache (and "useDemo", for screens that can run without one).
 */
public abstract class OutletActivity extends SabianActivity {

    public static final String INTENT_OUTLET_ID = "outletID";

    protected SabianOutlet outlet;
    protected boolean useDemo = false;
    protected String errorMessage = "Could not find the outlet";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        useDemo = getIntent().getBooleanExtra("useDemo", false);
        long outletID = getIntent().getLongExtra(INTENT_OUTLET_ID, -1L);
        if (outletID != -1L) {
            outlet = UwanjaniHelper.getOutletFromCache(getApplicationContext(), outletID);
        }
        super.onCreate(savedInstanceState);
    }
}
