/*
 * Location getter for this app that adds nothing to the inherited LocationGetter behaviour.
 */
package com.nortatra.uwanjani.operations;

import android.content.Context;

import com.nortatra.uwanjani.utilities.location.realtime.LocationGetter;

public class NortatraLocationGetter extends LocationGetter {

    public NortatraLocationGetter(Context context) {
        super(context);
    }

}
