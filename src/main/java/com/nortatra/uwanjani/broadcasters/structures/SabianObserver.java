/*
 * Base for java.util.Observer implementations whose identity is their getID() string, so an
 * Observable treats observers with equal IDs as the same one; init and deInit are optional Context
 * hooks.
 */
package com.nortatra.uwanjani.broadcasters.structures;

import android.content.Context;

import java.util.Observer;

public abstract class SabianObserver implements Observer {

    public abstract String getID();

    @Override
    public int hashCode() {
        // getID() must not return null, or hashCode and equals throw NullPointerException.
        return getID().hashCode();
    }

    @Override
    public boolean equals(Object obj){
        if (!(obj instanceof SabianObserver)){
            return false;
        }
        return ((SabianObserver) obj).getID().equals(getID());
    }

    public void init(Context c){}

    public void deInit(Context c){}

}
