/*
 * Groups a user list, one user, outlets, regions and one history report behind plain getters. The
 * three arrays start empty rather than null, so iterating them needs no null check unless
 * something later assigns null.
 */
package com.nortatra.uwanjani.structures.admin;

import com.nortatra.uwanjani.structures.SabianHistory;
import com.nortatra.uwanjani.structures.SabianOutlet;
import com.nortatra.uwanjani.structures.SabianRegion;
import com.nortatra.uwanjani.structures.SabianUser;

public class SabianAdminSummary {
    public SabianUser[] users = new SabianUser[]{};
    public SabianUser user;
    public SabianOutlet[] outlets = new SabianOutlet[]{};
    public SabianRegion[] regions = new SabianRegion[]{};
    public SabianHistory report;

    public SabianHistory getReport() {
        return report;
    }

    public SabianRegion[] getRegions() {
        return regions;
    }

    public SabianOutlet[] getOutlets() {
        return outlets;
    }

    public SabianUser getUser() {
        return user;
    }

    public SabianUser[] getUsers() {
        return users;
    }
}
