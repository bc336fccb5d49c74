/*
 * Observable whose SabianObservers can be removed by their ID alone, without a reference to the
 * registered instance.
 */
package com.nortatra.uwanjani.broadcasters.structures;

import java.util.Observable;

public class SabianObserverable extends Observable {

    public synchronized void addObserver(SabianObserver observer) {
        super.addObserver(observer);
    }

    /**
     * Removes the registered SabianObserver with this ID: SabianObserver equality goes by getID().
     */
    public synchronized void deleteObserver(String sabianObserverID) {
        // Observable removes the element equal to this probe, and equality compares getID()
        // values, so the registered observer with this ID is removed; the probe is never
        // registered, so its empty update is never called.
        super.deleteObserver(new SabianObserver() {
            @Override
            public String getID() {
                return sabianObserverID;
            }

            @Override
            public void update(Observable o, Object arg) {}
        });
    }
}
