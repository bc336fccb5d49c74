/*
 * Holds the most recent history report lists in static fields, so they outlive any one activity
 * instance. HistoryActivity.setUpHistoryData writes all five lists after each loaded report. Each
 * getter returns null until its setter has been called.
 */
package com.nortatra.uwanjani.history;

import com.nortatra.uwanjani.structures.SabianAttendance;
import com.nortatra.uwanjani.structures.SabianAudit;
import com.nortatra.uwanjani.structures.SabianOrder;
import com.nortatra.uwanjani.structures.SabianOutlet;

import java.util.ArrayList;

/**
 * Each setter stores the passed list itself, not a copy, so later changes to that list show
 * through the getter. A newer report replaces the whole list.
 */
public class HistoryHelper {

    private static ArrayList<SabianOutlet> historyOutlets;

    private static ArrayList<SabianAttendance> historyCheckins;

    private static ArrayList<SabianAttendance> historyCheckOuts;

    private static ArrayList<SabianOrder> historyOrders;

    private static ArrayList<SabianAudit> historyAudits;

    public static ArrayList<SabianOutlet> getHistoryOutlets() {
        return historyOutlets;
    }

    public static void setHistoryOutlets(ArrayList<SabianOutlet> historyOutlets) {
        HistoryHelper.historyOutlets = historyOutlets;
    }

    public static ArrayList<SabianAttendance> getHistoryCheckins() {
        return historyCheckins;
    }

    public static void setHistoryCheckIns(ArrayList<SabianAttendance> historyCheckins) {
        HistoryHelper.historyCheckins = historyCheckins;
    }

    public static ArrayList<SabianOrder> getHistoryOrders() {
        return historyOrders;
    }

    public static void setHistoryOrders(ArrayList<SabianOrder> historyOrders) {
        HistoryHelper.historyOrders = historyOrders;
    }

    public static ArrayList<SabianAudit> getHistoryAudits() {
        return historyAudits;
    }

    public static void setHistoryAudits(ArrayList<SabianAudit> historyAudits) {
        HistoryHelper.historyAudits = historyAudits;
    }

    public static ArrayList<SabianAttendance> getHistoryCheckOuts() {
        return historyCheckOuts;
    }

    public static void setHistoryCheckOuts(ArrayList<SabianAttendance> historyCheckOuts) {
        HistoryHelper.historyCheckOuts = historyCheckOuts;
    }
}
