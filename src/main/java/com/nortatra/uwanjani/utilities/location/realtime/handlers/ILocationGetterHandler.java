/*
 * Pluggable location source driven by LocationGetter: started with the getter, then stopped or
 * resumed.
 */
package com.nortatra.uwanjani.utilities.location.realtime.handlers;

import com.nortatra.uwanjani.utilities.location.realtime.LocationGetter;

public interface ILocationGetterHandler {

    public void onStart(LocationGetter container);

    public void onStop();

    public void onResume();

}
