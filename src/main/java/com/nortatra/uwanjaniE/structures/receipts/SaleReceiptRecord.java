/*
 * Turns a sale or order record into a receipt row stored in "ReceiptLogs", with its items in
 * "ReceiptLogItems", and tracks tax signing, printing and failure for it. A receipt is built in
 * one of three ways: copied from a SaleRecord, created from an ID alone (flagged for a later
 * records fetch), or loaded column by column in getDetails. getInsertUpdateParams writes back the
 * same columns, with booleans as 1/0 and the offline flag inverted. Status checks are derived from
 * isTaxGenerated, isPrinted and isFailed, and the totals getters can recompute tax through
 * SalesTaxCalculator when settings ask for it.
 */
package com.nortatra.uwanjaniE.structures.receipts;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.structures.SabianAppSettings;
import com.nortatra.uwanjaniE.modules.sales.structures.orders.SaleOrderRecord;
import com.nortatra.uwanjaniE.modules.sales.structures.orders.SaleOrderRecordItem;
import com.nortatra.uwanjaniE.modules.sales.structures.sales.SaleInvoiceNumberSequenceType;
import com.nortatra.uwanjaniE.modules.sales.structures.sales.SaleRecord;
import com.nortatra.uwanjaniE.modules.sales.structures.sales.SaleRecordItem;
import com.nortatra.uwanjaniE.modules.sales.utilities.SalesTaxCalculator;
import com.nortatra.uwanjaniE.structures.ProductPaymentType;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang3.RandomStringUtils;

public class SaleReceiptRecord extends SaleRecord
{
    /**
     * Starts empty so that getNumber falls back to invoiceID until a number is generated or
     * loaded.
     */
    public String number = "";

    public String invoicePin;

    /**
     * ID of the source sale; equals, hashCode, toString and the getNumber fallback all rely on it.
     */
    public long invoiceID;

    public String transactionType;

    public String taxSignatureID;

    public String taxSignatureSerial;

    public String taxSignatureURL;

    public boolean isTaxGenerated;

    public boolean isPrinted;

    public String dateTaxSignature;

    public String datePrinted;

    public boolean isFailed;

    public String reasonForFailTitle;

    public String reasonForFailMessage;

    /**
     * Set by the ID-only constructor and cleared by getDetails. It is not written to the database.
     */
    private boolean needsRecordsFetch = false;

    /**
     * Persisted inverted as IsModifiedOnline, where 1 means not modified offline.
     */
    public boolean isModifiedOffline = false;

    @SerializedName("receiptItems")
    public SaleReceiptRecordItem[] receiptItems;

    public SaleReceiptRecord()
    {
    }

    /**
     * Puts the value into ID, which getColumnForeignKey exposes as ReceiptID, and flags that
     * details and items still need loading.
     */
    public SaleReceiptRecord(long invoiceID)
    {
        super();

        this.ID = invoiceID;

        needsRecordsFetch = true;
    }

    /**
     * Copies the header and totals from the sale, keeping the sale's ID as invoiceID; ID and DBID
     * are not copied. Items come from orders for a SaleOrderRecord, and from sales otherwise.
     */
    public SaleReceiptRecord(SaleRecord record)
    {
        this.invoiceID = record.ID;

        this.UserID = record.UserID;
        this.customerID = record.customerID;
        this.customerPin = record.customerPin;
        this.RouteID = record.RouteID;
        this.warehouseID = record.warehouseID;
        this.distributorID = record.distributorID;

        this.deviceTime = record.deviceTime;
        this.totalQuantity = record.totalQuantity;
        this.totalBeforeTax = record.totalBeforeTax;
        this.totalAfterTax = record.totalAfterTax;
        this.totalPaid = record.totalPaid;
        this.totalTax = record.totalTax;

        this.paymentTypeString = record.paymentTypeString;
        this.paymentTypes = record.paymentTypes;

        this.transactionType = record.getTransactionType();

        //Init array
        ArrayList<SaleReceiptRecordItem> recordItems = null;

        //Add receipt record items for the sale items
        if(!(record instanceof SaleOrderRecord))
        {
            // A null source list leaves recordItems null, so receiptItems stays unassigned rather
            // than empty.
            if(record.sales != null)
            {
                recordItems = new ArrayList<>();

                for(SaleRecordItem recordItem : record.sales)
                    recordItems.add(new SaleReceiptRecordItem(recordItem));
            }
        }

        //Add receipt record items for the order items
        if(record instanceof SaleOrderRecord)
        {
            SaleOrderRecord orderRecord = (SaleOrderRecord) record;

            // For order records only the orders array is converted; any sales array on the order
            // is ignored.
            if(orderRecord.orders != null)
            {
                //Array for order items only
                recordItems = new ArrayList<>();

                for(SaleOrderRecordItem orderRecordItem : orderRecord.orders)
                    recordItems.add(new SaleReceiptRecordItem(orderRecordItem));
            }
        }

        //Set up array items
        if(recordItems != null)
            this.receiptItems = recordItems.toArray(new SaleReceiptRecordItem[0]);
    }

    /**
     * Reads each value by column name. OutletID fills customerID, customerPin is not read, and
     * integer flags count as true only when they equal 1.
     */
    @Override
    public void getDetails(Cursor cursor)
    {
        this.DBID = cursor.getLong(cursor.getColumnIndex("_id"));

        // The ID comes from the column named by getColumnForeignKey, which is ReceiptID.
        this.ID = cursor.getLong(cursor.getColumnIndex(getColumnForeignKey().getKey()));
        this.UserID = cursor.getLong(cursor.getColumnIndex("UserID"));
        this.customerID = cursor.getLong(cursor.getColumnIndex("OutletID"));
        this.RouteID = cursor.getLong(cursor.getColumnIndex("RouteID"));
        this.warehouseID = cursor.getLong(cursor.getColumnIndex("WareHouseID"));
        this.distributorID = cursor.getLong(cursor.getColumnIndex("DistributorID"));

        this.deviceTime = cursor.getString(cursor.getColumnIndex("DateCreated"));
        this.totalQuantity = cursor.getInt(cursor.getColumnIndex("TotalQuantity"));
        this.totalBeforeTax = cursor.getDouble(cursor.getColumnIndex("TotalBeforeTax"));
        this.totalAfterTax = cursor.getDouble(cursor.getColumnIndex("TotalAfterTax"));
        this.totalTax = cursor.getDouble(cursor.getColumnIndex("TotalTax"));
        this.totalPaid = cursor.getDouble(cursor.getColumnIndex("TotalPaid"));

        try
        {
            // Payment types are stored as JSON array text. On a parse failure the error is logged
            // and paymentTypes keeps whatever it held before.
            this.paymentTypes = SabianUtilities.GetStandardGson().fromJson(
                    cursor.getString(cursor.getColumnIndex("PaymentTypes")),
                    ProductPaymentType[].class
            );
        }
        catch(Exception ex)
        {
            // The exception is swallowed so that one bad payment-type value does not stop the rest
            // of the row from loading.
            SabianUtilities.WriteLog("Could not get payment type "+ex.getMessage());
        }

        this.invoiceID = cursor.getLong(cursor.getColumnIndex("InvoiceID"));

        this.transactionType = cursor.getString(cursor.getColumnIndex("TransactionType"));

        this.taxSignatureID = cursor.getString(cursor.getColumnIndex("TaxSignatureID"));
        this.taxSignatureSerial = cursor.getString(cursor.getColumnIndex("TaxSignatureSerialNumber"));
        this.taxSignatureURL = cursor.getString(cursor.getColumnIndex("TaxSignatureURL"));

        this.isTaxGenerated = cursor.getInt(cursor.getColumnIndex("IsTaxGenerated")) == 1;

        this.isPrinted = cursor.getInt(cursor.getColumnIndex("IsPrinted")) == 1;

        this.dateTaxSignature = cursor.getString(cursor.getColumnIndex("DateTaxSignature"));
        this.datePrinted = cursor.getString(cursor.getColumnIndex("DatePrinted"));

        this.isFailed = cursor.getInt(cursor.getColumnIndex("IsFailed")) == 1;

        this.reasonForFailTitle = cursor.getString(cursor.getColumnIndex("ReasonForFailTitle"));
        this.reasonForFailMessage = cursor.getString(cursor.getColumnIndex("ReasonForFailMessage"));

        this.number = cursor.getString(cursor.getColumnIndex("InvoiceNumber"));

        //Online flag
        this.isOffline = cursor.getInt(cursor.getColumnIndex("IsOnline")) == 0;
        // Inverted like IsOnline: 0 means modified offline. This matches the write in
        // getInsertUpdateParams.
        this.isModifiedOffline = cursor.getInt(cursor.getColumnIndex("IsModifiedOnline")) == 0;

        //Skip items
        setNeedsRecordsFetch(false);
    }

    /**
     * Starts from the parent's values and drops the delivery, remarks and signature keys, so those
     * are not written for receipts. It then adds the receipt columns, encoding booleans as 1/0 to
     * match the == 1 checks in getDetails.
     */
    @Override
    public ContentValues getInsertUpdateParams()
    {
        ContentValues params = super.getInsertUpdateParams();

        params.remove("DeliveryDate");
        params.remove("DeliveryTime");
        params.remove("Remarks");
        params.remove("Signature");
        params.remove("CustomerSignature");
        
        params.put("InvoiceID", invoiceID);
        params.put("TransactionType", transactionType);
        params.put("TaxSignatureID", taxSignatureID);
        params.put("TaxSignatureURL", taxSignatureURL);
        params.put("TaxSignatureSerialNumber", taxSignatureSerial);
        params.put("IsTaxGenerated", isTaxGenerated ? 1 : 0);
        params.put("IsPrinted", isPrinted ? 1 : 0);
        params.put("DateTaxSignature", dateTaxSignature);
        params.put("DatePrinted", datePrinted);
        params.put("IsFailed", isFailed ? 1 : 0);
        params.put("ReasonForFailTitle", reasonForFailTitle);
        params.put("ReasonForFailMessage", reasonForFailMessage);
        params.put("InvoiceNumber", number);
        // Written inverted, so isModifiedOffline = false stores 1.
        params.put("IsModifiedOnline", !isModifiedOffline ? 1 : 0);

        return params;
    }

    @Override
    protected String getItemsTable()
    {
        return "ReceiptLogItems";
    }

    @Override
    protected String getTable()
    {
        return "ReceiptLogs";
    }

    /**
     * ReceiptID is the same column getDetails reads ID from, and the one the items use as their
     * parent key.
     */
    @Override
    protected Map.Entry<String, Object> getColumnForeignKey()
    {
        return new AbstractMap.SimpleEntry<>("ReceiptID", (Object) ID);
    }

    /**
     * The steps run in order: tax generation first, then printing. A receipt needs a print only
     * once tax exists and it is not yet printed.
     */
    public boolean needsPrint()
    {
        return isTaxGenerated && !isPrinted;
    }

    public boolean needsTaxGeneration()
    {
        return !isTaxGenerated;
    }

    public boolean isCompleted()
    {
        return isTaxGenerated && isPrinted;
    }

    /**
     * Reduces to failed or not completed. For example, tax generated, printed and not failed gives
     * false, while any failed receipt gives true even when completed.
     */
    public boolean needsProcessing()
    {
        return isPending() || isFailed();
    }

    /**
     * Pending excludes failed receipts, so a failed receipt counts as failed and not as pending.
     */
    public boolean isPending()
    {
        return !isFailed && !isCompleted();
    }

    public boolean isFailed()
    {
        return isFailed;
    }

    /**
     * Defaults to SEQUENCE. The configured type string is matched exactly against each enum's
     * getType, and an unknown or empty value keeps SEQUENCE. The chosen type's generate action
     * then builds the number from this record.
     */
    public String generateNumber(SabianAppSettings settings)
    {
        SaleInvoiceNumberSequenceType type = SaleInvoiceNumberSequenceType.SEQUENCE;

        if(settings != null && settings.sales != null && !SabianUtilities.IsStringEmpty(settings.sales.invoiceNumberSequenceType))
        {
            String invoiceNumberSequenceType = settings.sales.invoiceNumberSequenceType;

            //Look for the sequence type
            for(SaleInvoiceNumberSequenceType value : SaleInvoiceNumberSequenceType.values())
            {
                if(invoiceNumberSequenceType.equals(value.getType()))
                {
                    type = value;

                    break;
                }
            }
        }

        String number = type.getGenerateAction().invoke(this);

        return number;
    }

    /**
     * A configured taxPin is returned unchanged. Otherwise the pattern, "P%sL" by default, gets 9
     * characters drawn at random from the decimal digits of invoiceID. For example, invoiceID 507
     * can give "P750057705L", and invoiceID 0 always gives "P000000000L". A custom pattern needs a
     * %s to place them.
     */
    public String generatePin(SabianAppSettings settings)
    {
        boolean settingsAvailable = settings != null && settings.sales != null;

        if(settingsAvailable && !SabianUtilities.IsStringEmpty(settings.sales.taxPin))
            return settings.sales.taxPin;

        String taxGeneratorCode = "P%sL";
        
        if(settingsAvailable && !SabianUtilities.IsStringEmpty(settings.sales.taxGeneratorCode))
            taxGeneratorCode = settings.sales.taxGeneratorCode;

        return String.format(taxGeneratorCode, RandomStringUtils.random(9, invoiceID + ""));
    }

    /**
     * Returns the stored total unless settings turn on reCalculateReceiptTaxBeforeSubmission. When
     * they do, this getter and the other two totals getters all derive their value from
     * totalAfterTax.
     */
    public double getTotalBeforeTax(SabianAppSettings appSettings)
    {
        if(!requiresReCalculation(appSettings))
            return totalBeforeTax;

        return getCalculator(appSettings).getFinalTotalPriceBeforeTax();
    }

    public double getTotalAfterTax(SabianAppSettings appSettings)
    {
        if(!requiresReCalculation(appSettings))
            return totalAfterTax;

        return getCalculator(appSettings).getFinalTotalPriceAfterTax();
    }

    public double getTotalTax(SabianAppSettings appSettings)
    {
        if(!requiresReCalculation(appSettings))
            return totalTax;

        return getCalculator(appSettings).getFinalTotalTax();
    }

    /**
     * Always seeded with totalAfterTax, the configured tax rate and the inclusive flag. It is only
     * reached after requiresReCalculation has confirmed that settings.sales is non-null.
     */
    private SalesTaxCalculator getCalculator(SabianAppSettings appSettings)
    {
        return new SalesTaxCalculator(totalAfterTax, getTaxRate(appSettings), isTaxInclusive(appSettings));
    }

    /**
     * A null settings object or a null sales section means the stored totals are used.
     */
    private boolean requiresReCalculation(SabianAppSettings appSettings)
    {
        if(appSettings == null)
            return false;

        if(appSettings.sales == null)
            return false;

        return appSettings.sales.reCalculateReceiptTaxBeforeSubmission;
    }

    /**
     * Has no null check of its own and relies on requiresReCalculation having run first.
     */
    private float getTaxRate(SabianAppSettings appSettings)
    {
        return appSettings.sales.taxRate;
    }

    private boolean isTaxInclusive(SabianAppSettings appSettings)
    {
        return appSettings.sales.isTaxInclusive;
    }

    /**
     * Identity rests only on invoiceID, so two receipts for the same sale are equal even when
     * their ID or DBID differ.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;

        if (!(o instanceof SaleReceiptRecord))
            return false;

        SaleReceiptRecord that = (SaleReceiptRecord) o;

        return invoiceID == that.invoiceID;
    }

    /**
     * Folds the 64-bit ID into 32 bits by XORing its halves. For example, 4294967297 (high 1, low
     * 1) hashes to 0.
     */
    @Override
    public int hashCode()
    {
        return (int) (invoiceID ^ (invoiceID >>> 32));
    }

    /**
     * Short label such as "#507" for invoiceID 507; toNaturalString gives the full field dump.
     */
    @Override
    public String toString()
    {
        return String.format("#%s", invoiceID + "");
    }

    public String toNaturalString()
    {
        return "SaleReceiptRecord{" +
                "ID=" + ID +
                ", UserID=" + UserID +
                ", isOffline=" + isOffline +
                ", sales=" + Arrays.toString(sales) +
                ", deviceTime='" + deviceTime + '\'' +
                ", customerID=" + customerID +
                ", customerPin='" + customerPin + '\'' +
                ", warehouseID=" + warehouseID +
                ", RouteID=" + RouteID +
                ", distributorID=" + distributorID +
                ", customerType='" + customerType + '\'' +
                ", paymentTypes=" + Arrays.toString(paymentTypes) +
                ", customer=" + customer +
                ", wareHouse=" + wareHouse +
                ", route=" + route +
                ", paymentTypeString='" + paymentTypeString + '\'' +
                ", customerSignature='" + customerSignature + '\'' +
                ", salesSignature='" + salesSignature + '\'' +
                ", preferredDeliveryDate='" + preferredDeliveryDate + '\'' +
                ", preferredDeliveryTime='" + preferredDeliveryTime + '\'' +
                ", remarks='" + remarks + '\'' +
                ", totalQuantity=" + totalQuantity +
                ", totalBeforeTax=" + totalBeforeTax +
                ", totalAfterTax=" + totalAfterTax +
                ", totalPaid=" + totalPaid +
                ", totalTax=" + totalTax +
                ", manuallyCalculateTotals=" + manuallyCalculateTotals +
                ", invoiceID=" + invoiceID +
                ", invoicePin='" + invoicePin + '\'' +
                ", number='" + number + '\'' +
                ", transactionType='" + transactionType + '\'' +
                ", taxSignatureID='" + taxSignatureID + '\'' +
                ", taxSignatureSerial='" + taxSignatureSerial + '\'' +
                ", taxSignatureURL='" + taxSignatureURL + '\'' +
                ", isTaxGenerated=" + isTaxGenerated +
                ", isPrinted=" + isPrinted +
                ", dateTaxSignature='" + dateTaxSignature + '\'' +
                ", datePrinted='" + datePrinted + '\'' +
                ", isFailed=" + isFailed +
                ", reasonForFailTitle='" + reasonForFailTitle + '\'' +
                ", reasonForFailMessage='" + reasonForFailMessage + '\'' +
                ", needsRecordsFetch=" + needsRecordsFetch +
                ", receiptItems=" + Arrays.toString(receiptItems) +
                '}';
    }

    public boolean isNeedsRecordsFetch()
    {
        return needsRecordsFetch;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public SaleReceiptRecord setNeedsRecordsFetch(boolean needsRecordsFetch)
    {
        this.needsRecordsFetch = needsRecordsFetch;

        return this;
    }

    /**
     * Prefers the tax server's signature ID and falls back to the locally held invoicePin.
     */
    public String getInvoicePin()
    {
        //Tax server pin
        if(!SabianUtilities.IsStringEmpty(taxSignatureID))
            return taxSignatureID;

        //Local pin
        return invoicePin;
    }

    /**
     * For example, an empty number with invoiceID 507 returns "507".
     */
    public String getNumber()
    {
        //Number
        if(!SabianUtilities.IsStringEmpty(number))
            return number;

        //Use invoice ID
        return invoiceID + "";
    }
}
