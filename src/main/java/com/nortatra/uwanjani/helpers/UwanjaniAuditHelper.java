/*
 * Holds the in-progress audit and order state for an outlet visit in static lists (selected
 * audits, audit summaries, competitor products, orders, win products, selected competitors), plus
 * a payment mode and two done flags shared by every caller in the process. init creates whichever
 * lists are null and has to run before addAudit, removeAudit, addCompetotorProduct or
 * removeCompetotorProduct, which use the lists without a null check. Marking an audit or order
 * done can write a row to the Tasks table for today, raises the outlet's daily counter and pushes
 * the outlet back into UwanjaniHelper's cache. The other methods scan the cached outlets for
 * today's check-in and check-out state.
 */
package com.nortatra.uwanjani.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.common.collect.Collections2;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.structures.SabianOutlet;
import com.nortatra.uwanjani.structures.SabianProduct;
import com.nortatra.uwanjani.structures.SabianProductOrder;
import com.nortatra.uwanjani.structures.audits.SabianProductAudit;
import com.nortatra.uwanjani.structures.audits.SabianProductAuditSummary;
import com.nortatra.uwanjani.structures.competitors.SabianProductCompetitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.joda.time.LocalDate;

public class UwanjaniAuditHelper {

    /**
     * Audits picked for the current visit; addAudit keeps it free of entries that are equal to
     * each other.
     */
    private static ArrayList<SabianProductAudit> selectedAudits;
    private static boolean orderDone, auditDone;
    /**
     * Loaded once from the first context passed in and reused for every later call.
     */
    private static Animation pushOrderItemAnim;
    private static ArrayList<SabianProductAuditSummary> selectedAuditSummary;
    private static ArrayList<SabianProductCompetitor> competitorProducts;
    private static ArrayList<SabianProductOrder> selectedOrders;
    private static ArrayList<SabianProductAudit> winProducts;
    private static ArrayList<SabianProductCompetitor> selectedCompetitors;

    private static String paymentMode = "";
    /**
     * Cache for getDoneOutletIDS; null means the list must be rebuilt from the outlets.
     */
    private static ArrayList<Long> doneOutletIDS;
    public static final String TASK_TYPE_ORDER = "order";
    public static final String TASK_TYPE_AUDIT = "audit";

    private static final String OUTLET_KEY_AUDIT_DONE = "outlet_audit_%i";
    private static final String OUTLET_KEY_ORDER_DONE = "outlet_order_%i";

    /**
     * Replaces only lists that are null, so repeated calls keep existing selections.
     */
    public static void init() {
        if (selectedAudits == null) {
            selectedAudits = new ArrayList<>();
        }
        if (selectedAuditSummary == null) {
            selectedAuditSummary = new ArrayList<>();
        }

        if (competitorProducts == null) {
            competitorProducts = new ArrayList<>();
        }
        if (selectedOrders == null) {
            selectedOrders = new ArrayList<>();
        }
        if (winProducts == null) {
            winProducts = new ArrayList<>();
        }

        if (competitorProducts == null) {
            competitorProducts = new ArrayList<>();
        }
        if (selectedCompetitors == null) {
            selectedCompetitors = new ArrayList<>();
        }
    }

    public static ArrayList<SabianProductAuditSummary> getSelectedAuditSummary() {
        return selectedAuditSummary;
    }

    public static void setSelectedAuditSummary(ArrayList<SabianProductAuditSummary> selectedAuditSummary) {
        UwanjaniAuditHelper.selectedAuditSummary = selectedAuditSummary;
    }

    public static Animation getPushOrderItemAnim(Context context) {
        if (pushOrderItemAnim == null) {
            pushOrderItemAnim = AnimationUtils.loadAnimation(context, R.anim.push_pop_fade);
        }
        return pushOrderItemAnim;
    }

    public static void addAudit(SabianProductAudit audit) {
        // contains compares with equals, so an audit equal to one already chosen is ignored.
        if (selectedAudits.contains(audit)) {
            return;
        }
        selectedAudits.add(audit);
    }

    public static void removeAudit(SabianProductAudit audit) {
        selectedAudits.remove(audit);
    }

    public static void addCompetotorProduct(SabianProductCompetitor product) {
        if (!competitorProducts.contains(product)) {
            competitorProducts.add(product);
        }
    }

    /**
     * Removes the first element equal to the given product, if there is one.
     */
    public static void removeCompetotorProduct(SabianProduct product) {
        competitorProducts.remove(product);
    }

    public static ArrayList<SabianProductAudit> getSelectedAudits() {
        return selectedAudits;
    }

    /**
     * The setters store the caller's list itself, so later changes made through either reference
     * are seen by both.
     */
    public static void setSelectedAudits(ArrayList<SabianProductAudit> selectedAudits) {
        UwanjaniAuditHelper.selectedAudits = selectedAudits;
    }

    public static void setCompetitorProducts(ArrayList<SabianProductCompetitor> competitorProducts) {
        UwanjaniAuditHelper.competitorProducts = competitorProducts;
    }

    public static ArrayList<SabianProductCompetitor> getCompetitorProducts() {
        return competitorProducts;
    }

    public static ArrayList<SabianProductOrder> getSelectedOrders() {
        return selectedOrders;
    }

    public static void setSelectedOrders(ArrayList<SabianProductOrder> selectedOrders) {
        UwanjaniAuditHelper.selectedOrders = selectedOrders;
    }

    public static ArrayList<SabianProductAudit> getWinProducts() {
        return winProducts;
    }

    public static void setWinProducts(ArrayList<SabianProductAudit> winProducts) {
        UwanjaniAuditHelper.winProducts = winProducts;
    }

    public static String getPaymentMode() {
        return paymentMode;
    }

    public static void setPaymentMode(String paymentMode) {
        UwanjaniAuditHelper.paymentMode = paymentMode;
    }

    public static boolean hasSelectedAudits() {
        // Null-safe; true when either the audit list or the audit summary list has at least one
        // entry.
        return ((selectedAudits != null && selectedAudits.size() > 0) || (selectedAuditSummary != null && selectedAuditSummary.size() > 0));
    }

    public static boolean hasSelectedOrders() {
        return (selectedOrders != null && selectedOrders.size() > 0);
    }

    /**
     * Leaves selectedAuditSummary and the auditDone flag unchanged; only these three lists are
     * replaced.
     */
    public static void resetAudit() {
        selectedAudits = new ArrayList<>();
        competitorProducts = new ArrayList<>();
        selectedCompetitors = new ArrayList<>();
    }

    public static void resetOrder() {
        selectedOrders = new ArrayList<>();
        winProducts = new ArrayList<>();
        // Back to the empty string the field starts with.
        paymentMode = "";
    }

    public static boolean isOrderDone() {
        return orderDone;
    }

    public static boolean isAuditDone() {
        return auditDone;
    }

    /**
     * The done flag is one process-wide value, not per outlet, and the outlet counter below is
     * raised whatever value auditDone has.
     */
    public static void setAuditDoneToday(Context context, SabianOutlet outlet, boolean auditDone, boolean setInDB) {
        UwanjaniAuditHelper.auditDone = auditDone;

        if (setInDB) {
            storeTaskDoneToday(context, outlet, TASK_TYPE_AUDIT);
        }

        // -1 counts as unset, so the first call takes the counter from -1 to 0 and then to 1.
        if (outlet.todaysAuditCount == -1) {
            outlet.todaysAuditCount = 0;
        }

        outlet.todaysAuditCount++;

        // The cache is updated only after the counter changes, so the cached outlet carries the
        // new count.
        updateOutletToList(context, outlet);
    }

    public static void setOrderDoneToday(Context context, SabianOutlet outlet, boolean orderDone, boolean setInDB) {
        UwanjaniAuditHelper.orderDone = orderDone;

        if (setInDB) {
            storeTaskDoneToday(context, outlet, TASK_TYPE_ORDER);
        }

        // Same unset handling as the audit counter: -1 becomes 0 before the increment.
        if (outlet.todaysOrdersCount == -1) {
            outlet.todaysOrdersCount = 0;
        }

        outlet.todaysOrdersCount++;

        updateOutletToList(context, outlet);
    }

    public static boolean isAuditDoneToday(SabianOutlet outlet) {
        return outlet.hasAuditDoneToday();
    }

    public static boolean isOrderDoneToday(SabianOutlet outlet) {
        return outlet.hasOrderDoneToday();
    }

    public static void updateOutletToList(Context context, SabianOutlet outlet) {
        boolean outletUpdated = UwanjaniHelper.updateOutletToCache(context, outlet);
        // A failed cache update is only logged; the outlet object passed in still holds the raised
        // counter.
        if (!outletUpdated) {
            SabianUtilities.WriteLog("This outlet with idx doesnt exist in cache");
        }
    }

    public static ArrayList<SabianProductCompetitor> getSelectedCompetitors() {
        return selectedCompetitors;
    }

    public static void setSelectedCompetitors(ArrayList<SabianProductCompetitor> selectedCompetitors) {
        UwanjaniAuditHelper.selectedCompetitors = selectedCompetitors;
    }

    private static void storeTaskDoneToday(Context context, SabianOutlet outlet, String task) {
        // LocalDate.toString gives a yyyy-MM-dd string in the default zone; both the store and the
        // lookup build the Date key this way, so they match.
        String date = LocalDate.now().toString();
        long outletID = outlet.OutletID;
        // RouteID falls back to -1 when the current user has no route.
        long routeID = NortatraHelper.getCurrentUser().getRoute(false) != null ? NortatraHelper.getCurrentUser().getRoute(false).RouteID : -1;
        long userID = NortatraHelper.getCurrentUser().UserID;

        SQLiteDatabase db = NortatraSystem.getSDB(context).getWritableDatabase();
        // Deleting before inserting leaves at most one row per user, outlet, date and task among
        // rows written by this method.
        db.delete("Tasks", "UserID=? and OutletID=? and Date=? and Task=?", new String[]{"" + userID, "" + outletID, date, task});

        ContentValues contentValues = new ContentValues();
        contentValues.put("UserID", userID);
        contentValues.put("OutletID", outletID);
        contentValues.put("Date", date);
        contentValues.put("RouteID", routeID);
        contentValues.put("Task", task);

        db.insert("Tasks", null, contentValues);
    }

    private static boolean isTaskDoneToday(Context context, SabianOutlet outlet, String task) {
        SQLiteDatabase db = NortatraSystem.getSDB(context).getWritableDatabase();
        // The match uses user, outlet, date and task only; RouteID does not take part in the
        // lookup.
        long rows = DatabaseUtils.queryNumEntries(db, "Tasks", "UserID=? AND OutletID=? AND Date=? AND Task=?", new String[]{"" + NortatraHelper.getCurrentUser().UserID, "" + outlet.OutletID, LocalDate.now().toString(), task});
        return rows > 0;
    }

    public static ArrayList<Long> getDoneOutletIDS(Context context, boolean refresh) {
        if (refresh) {
            // Clearing the cache forces the rebuild below.
            doneOutletIDS = null;
        }

        if (doneOutletIDS != null) {
            return doneOutletIDS;
        }

        // The list is assigned before the outlets are read, so missing outlet data leaves an empty
        // list cached until a refresh call.
        doneOutletIDS = new ArrayList<>();
        ArrayList<SabianOutlet> outlets = UwanjaniHelper.getOutlets(context);
        if (outlets == null) {
            SabianUtilities.WriteLog("No outlets found");
            return doneOutletIDS;
        }

        // Collections2.filter returns a live view rather than a copy; it is walked once to copy
        // the IDs into the cached list.
        Collection<SabianOutlet> outletsCollection = Collections2.filter(outlets, outlet -> {
            return outlet.hasCheckOutDoneToday();
        });

        Iterator<SabianOutlet> iterator = outletsCollection.iterator();
        while (iterator.hasNext()) {
            SabianOutlet outlet = iterator.next();
            doneOutletIDS.add(outlet.getOutletID());
        }

        return doneOutletIDS;
    }

    public static boolean userHasPendingCheckOutOutlet(Context context) {
        ArrayList<SabianOutlet> outlets = UwanjaniHelper.getOutlets(context);
        if (outlets == null) {
            SabianUtilities.WriteLog("No outlets data found");
            return false;
        }

        // Pending means checked in today but not yet checked out.
        Collection<SabianOutlet> outletsCollection = Collections2.filter(outlets, outlet -> {
            return outlet.hasCheckInDoneToday() && !outlet.hasCheckOutDoneToday();
        });

        // size() on the filtered view walks the whole outlet list, and it is called twice here.
        SabianUtilities.WriteLog("Found " + outletsCollection.size() + " pending outlets");

        return outletsCollection.size() > 0;
    }

    /**
     * Returns the first pending outlet in the cache's order, or null when there is no outlet data
     * or no pending outlet.
     */
    public static SabianOutlet getFirstOutletWithPendingCheckOut(Context context) {
        ArrayList<SabianOutlet> outlets = UwanjaniHelper.getOutlets(context);
        if (outlets == null) {
            SabianUtilities.WriteLog("No outlets data found");
            return null;
        }

        SabianOutlet firstOutletWithPendingCheck = null;

        for (SabianOutlet outlet : outlets) {
            if (outlet.hasCheckInDoneToday() && !outlet.hasCheckOutDoneToday()) {
                firstOutletWithPendingCheck = outlet;

                // Both counts are read only for the log line below and do not change the result.
                int onlineCheckInCount = outlet.todaysCheckInCount;
                int localCheckInCount = outlet.localTodaysCheckInCount;

                SabianUtilities.WriteLog(String.format("Online C Count %d Offline C Count %d", onlineCheckInCount, localCheckInCount));

                break;

            }
        }

        if (firstOutletWithPendingCheck == null) {
            SabianUtilities.WriteLog("No pending outlet found");
        }

        return firstOutletWithPendingCheck;
    }

    /**
     * Outlets passed in except are skipped using equals; a call with only a context resolves to
     * the overload above, and an empty except behaves the same way.
     */
    public static SabianOutlet getFirstOutletWithPendingCheckOut(Context context, SabianOutlet... except) {
        ArrayList<SabianOutlet> outlets = UwanjaniHelper.getOutlets(context);

        if (outlets == null) {
            SabianUtilities.WriteLog("No outlets data found");
            return null;
        }

        SabianOutlet firstOutletWithPendingCheck = null;
        // Arrays.asList wraps the varargs array without copying it, so contains checks against
        // exactly what the caller passed.
        List<SabianOutlet> exemptions = Arrays.asList(except);

        for (SabianOutlet outlet : outlets) {
            if (outlet.hasCheckInDoneToday() && !outlet.hasCheckOutDoneToday() && !exemptions.contains(outlet)) {
                firstOutletWithPendingCheck = outlet;

                int onlineCheckInCount = outlet.todaysCheckInCount;
                int localCheckInCount = outlet.localTodaysCheckInCount;

                SabianUtilities.WriteLog(String.format("Online C Count %d Offline C Count %d", onlineCheckInCount, localCheckInCount));

                break;
            }
        }

        if (firstOutletWithPendingCheck == null) {
            SabianUtilities.WriteLog("No pending outlet found");
        }

        return firstOutletWithPendingCheck;
    }

    public static boolean outletIsCheckedOutToday(SabianOutlet outlet) {
       return outlet.hasCheckOutDoneToday();
    }

    public static boolean outletIsCheckedInToday(SabianOutlet outlet) {
        return outlet.hasCheckInDoneToday();
    }
}
