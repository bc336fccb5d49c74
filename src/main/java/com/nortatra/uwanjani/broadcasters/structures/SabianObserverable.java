package com.nortatra.uwanjani.broadcasters.structures;

import java.util.Observable;

public class SabianObserverable extends Observable {

    /**
     * This overload takes a SabianObserver and hands it to the standard Observable registration.
     */
    public synchronized void addObserver(SabianObserver observer) {
        super.addObserver(observer);
    }

    public synchronized void deleteObserver(String sabianObserverID) {
        notifyObservers();
    }
}
