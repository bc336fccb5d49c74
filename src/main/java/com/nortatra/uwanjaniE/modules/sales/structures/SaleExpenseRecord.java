/*
 * Deposit record that also carries the sales expenses that go with the deposits it holds.
 */
package com.nortatra.uwanjaniE.modules.sales.structures;

import com.nortatra.uwanjaniE.modules.sales.structures.deposit.SaleDepositRecord;

public class SaleExpenseRecord extends SaleDepositRecord {
    public SalesExpense[] expenses;
}
