/*
 * Plain container for history results: orders, audits, check-ins, check-outs, outlets, category
 * penetration and strike rates, most with a count field of their own.
 */
package com.nortatra.uwanjani.structures;

import com.nortatra.uwanjani.admin.structures.CategoryPenetration;
import com.nortatra.uwanjani.admin.structures.RegionStrikeRate;

public class SabianHistory {

    public int totalOrders;

    /**
     * Arrays start empty rather than null; the total fields are set separately and need not match
     * the array lengths.
     */
    public SabianOrder[] orders = new SabianOrder[0];

    public int totalAudits;

    public SabianAudit[] audits = new SabianAudit[0];

    public int totalCheckIns;

    public SabianAttendance[] checkins = new SabianAttendance[0];

    public int totalCheckOuts;

    public SabianAttendance[] checkouts = new SabianAttendance[0];

    public int totalOutlets;
    public SabianOutlet[] outlets = new SabianOutlet[0];

    public CategoryPenetration[] penetration = new CategoryPenetration[0];
    public RegionStrikeRate[] strikeRate = new RegionStrikeRate[0];

    public int totalWins;
}
