package com.nortatra.uwanjani.busevents;

import com.nortatra.uwanjani.structures.SabianRegion;

/**
 * Holds the region given at construction, and no null check is made.
 */
public class RouteChangedEvent {

    private SabianRegion region;

    public RouteChangedEvent(SabianRegion region){
        this.region = region;
    }

    public SabianRegion getRegion() {
        return region;
    }
}
