/*
 * Finds, in list order, the first customer that has checked in today but not yet checked out,
 * optionally skipping given customers, and wraps the outlet check-in and check-out tests. Each
 * search logs its outcome and returns null both for a null list and when no customer matches.
 */
package com.nortatra.uwanjaniE.modules.sales.helpers;

import android.content.Context;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.structures.SabianOutlet;
import com.nortatra.uwanjaniE.modules.sales.structures.Customer;

import java.util.Arrays;
import java.util.List;

public class SalesAuditHelper {

    public static void init(Context context) {
    }

    /**
     * Scans front to back and stops at the first match, so list order decides which pending
     * customer wins; a customer already checked out today is skipped.
     */
    public static Customer getFirstCustomerWithPendingCheckOut(List<Customer> outlets) {
        if (outlets == null) {
            SabianUtilities.WriteLog("No outlets data found");

            return null;
        }

        Customer outlet = null;

        for (Customer o : outlets) {
            if (o.hasCheckInDoneToday() && !o.hasCheckOutDoneToday()) {
                int localTodaysCheckInCount = o.todaysCheckInCount;
                int localTodaysCheckOutCount = o.localTodaysCheckInCount;

                SabianUtilities.WriteLog(String.format("Online C Count %d Offline C Count %d", localTodaysCheckInCount, localTodaysCheckOutCount));

                outlet = o;
                break;
            }
        }

        if (outlet == null)
            SabianUtilities.WriteLog("No pending outlet found");

        return outlet;
    }

    /**
     * Same scan, but a match must also be absent from exclude; exclusion uses contains, so it
     * follows Customer equality, and passing no excluded customers behaves like the
     * single-argument form.
     */
    public static Customer getFirstCustomerWithPendingCheckOut(List<Customer> outlets, Customer... exclude) {
        if (outlets == null) {
            SabianUtilities.WriteLog("No outlets data found");

            return null;
        }

        Customer outlet = null;

        List<Customer> exclusions = Arrays.asList(exclude);

        for (Customer o : outlets) {
            if (o.hasCheckInDoneToday() && !o.hasCheckOutDoneToday() && !exclusions.contains(o)) {
                int localTodaysCheckInCount = o.todaysCheckInCount;
                int localTodaysCheckOutCount = o.localTodaysCheckInCount;

                SabianUtilities.WriteLog(String.format("Online C Count %d Offline C Count %d", localTodaysCheckInCount, localTodaysCheckOutCount));

                outlet = o;
                break;
            }
        }

        if (outlet == null)
            SabianUtilities.WriteLog("No pending outlet found");

        return outlet;
    }

    /**
     * Both wrappers delegate to the outlet and need a non-null argument.
     */
    public static boolean customerIsCheckedOutToday(SabianOutlet outlet) {
        return outlet.hasCheckOutDoneToday();
    }

    public static boolean customerIsCheckedInToday(SabianOutlet outlet) {
        return outlet.hasCheckInDoneToday();
    }

}
