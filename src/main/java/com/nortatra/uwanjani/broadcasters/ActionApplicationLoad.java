/*
 * Notifies observers with the Application instance; unlike the other broadcasters, it keeps no
 * payload.
 */
package com.nortatra.uwanjani.broadcasters;

import android.app.Application;

import com.nortatra.uwanjani.broadcasters.structures.SabianObserverable;

public class ActionApplicationLoad extends SabianObserverable {
    public void trigger(Application application){
        setChanged();
        notifyObservers(application);
    }
}
