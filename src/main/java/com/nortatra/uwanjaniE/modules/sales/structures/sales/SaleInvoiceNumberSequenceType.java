/*
 * Lists the formats for building an invoice number from a SaleReceiptRecord. Each constant pairs
 * its Gson name with a function that returns the number string. Callers fetch that function
 * through getGenerateAction and apply it to a receipt. The formats join customer ID, creation date
 * as yyyyMMdd, transaction type and invoice ID with hyphens.
 */
package com.nortatra.uwanjaniE.modules.sales.structures.sales;

import com.google.gson.annotations.SerializedName;
import com.nortatra.uwanjaniE.structures.receipts.SaleReceiptRecord;

import kotlin.jvm.functions.Function1;

import org.joda.time.DateTime;

public enum SaleInvoiceNumberSequenceType {

    @SerializedName(value = "sequence")
    SEQUENCE("sequence", saleReceiptRecord -> "" + saleReceiptRecord.invoiceID),

    @SerializedName(value = "customerAndSequence")
    CUSTOMER_AND_SEQUENCE("customerAndSequence", saleReceiptRecord -> String.format("%s-%s", "" + saleReceiptRecord.customerID, "" + saleReceiptRecord.invoiceID)),

    @SerializedName(value = "dateAndSequence")
    DATE_AND_SEQUENCE("dateAndSequence", saleReceiptRecord -> {
        // When getDateCreated returns null, the current time is used instead. In that case the
        // same receipt can yield a different number on a later day.
        DateTime date = saleReceiptRecord.getDateCreated();
        if (date == null)
            date = DateTime.now();

        return String.format("%s-%s", "" + date.toString("yyyyMMdd"), "" + saleReceiptRecord.invoiceID);
    }),

    @SerializedName(value = "customerAndDateAndSequence")
    CUSTOMER_AND_DATE_AND_SEQUENCE("customerAndDateAndSequence", saleReceiptRecord -> {
        DateTime date = saleReceiptRecord.getDateCreated();
        if (date == null)
            date = DateTime.now();

        return String.format("%s-%s-%s", "" + saleReceiptRecord.customerID, "" + date.toString("yyyyMMdd"), "" + saleReceiptRecord.invoiceID);
    }),

    @SerializedName(value = "transactionAndSequence")
    TRANSACTION_AND_SEQUENCE("transactionAndSequence", saleReceiptRecord -> String.format("%s-%s", saleReceiptRecord.transactionType, saleReceiptRecord.invoiceID)),
    ;

    String type;
    Function1<SaleReceiptRecord, String> generateAction;

    SaleInvoiceNumberSequenceType(String type, Function1<SaleReceiptRecord, String> generateAction) {
        this.generateAction = generateAction;
        this.type = type;
    }

    public Function1<SaleReceiptRecord, String> getGenerateAction() {
        return generateAction;
    }

    public String getType() {
        return type;
    }

    /**
     * Changes the type string on the shared enum constant, so the change is seen by every user of
     * that constant for the rest of the process. The Gson name comes from SerializedName and is
     * unaffected.
     */
    public SaleInvoiceNumberSequenceType setType(String type) {
        this.type = type;
        return this;
    }
}
