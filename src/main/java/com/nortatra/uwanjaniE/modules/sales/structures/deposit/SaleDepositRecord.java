/*
 * Groups sales deposits under one warehouse, route and user ID, together with a creation date and
 * a flag marking whether the record was made offline.
 */
package com.nortatra.uwanjaniE.modules.sales.structures.deposit;

import com.nortatra.uwanjani.structures.SabianBase;
import com.nortatra.uwanjaniE.modules.sales.structures.SalesDeposit;

public class SaleDepositRecord extends SabianBase {
    public long warehouseID;
    public long routeID;
    public long userID;

    public boolean isOffline;
    public String dateCreated;

    public SalesDeposit[] deposits;
}
