/*
 * Plain holder for a history report together with its outlets and regions, read through the
 * getters.
 */
package com.nortatra.uwanjani.history.structures;

import com.nortatra.uwanjani.structures.SabianHistory;
import com.nortatra.uwanjani.structures.SabianOutlet;
import com.nortatra.uwanjani.structures.SabianRegion;

public class History {

    public SabianHistory report;
    /**
     * The arrays start empty rather than null, so a loop over getOutlets or getRegions runs zero
     * times when nothing was assigned.
     */
    public SabianOutlet[] outlets=new SabianOutlet[0];
    public SabianRegion[] regions=new SabianRegion[0];

    public SabianHistory getReport() {
        return report;
    }

    public SabianOutlet[] getOutlets() {
        return outlets;
    }

    public SabianRegion[] getRegions() {
        return regions;
    }
}
