/*
 * Model for one sales deposit: the cash received and banked, the variance between them, expenses,
 * and an optional payment image. The image is held either as a Bitmap or as a string. The string
 * holds base64 text when built from a Bitmap, or a numeric local media ID that getLocalMediaID
 * reads back. Identity rests only on ID, which starts as a negative timestamp until setID replaces
 * it.
 */
package com.nortatra.uwanjaniE.modules.sales.structures;

import android.graphics.Bitmap;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjaniE.models.AnyStock;
import com.nortatra.uwanjaniE.structures.WareHouse;

import org.joda.time.DateTime;

public class SalesDeposit extends AnyStock {
    public long ID;

    public double totalReceived;
    public double totalDeposited;
    public double variance;
    public double expenses;

    public String varianceExplanation;
    public String paymentImageString;
    public transient Bitmap paymentImage;

    public WareHouse wareHouse;
    public String dateCreated;

    public SalesDeposit() {
        // A negated timestamp gives each new deposit a distinct negative ID, which keeps it apart
        // from positive IDs until setID assigns another.
        this.ID = SabianUtilities.GetCurrentTimestamp() * -1L;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public DateTime getDateTimeCreated() {
        try {
            // Any exception from parsing, including a missing or malformed dateCreated, is logged
            // and becomes null, so callers must check for null.
            return DateTime.parse(dateCreated);
        } catch (Exception iex) {
            SabianUtilities.WriteLog("Failed to load date " + iex.getMessage());
            iex.printStackTrace();
            return null;
        }
    }

    public double getVariance() {
        // Recomputed on every call as deposited minus received, and it overwrites anything given
        // to setVariance. For example, received 500 and deposited 450 gives -50.
        this.variance = (totalReceived - totalDeposited) * -1;
        return variance;
    }

    public SalesDeposit setID(long ID) {
        this.ID = ID;
        return this;
    }

    public SalesDeposit setTotalReceived(double totalReceived) {
        this.totalReceived = totalReceived;
        return this;
    }

    public SalesDeposit setTotalDeposited(double totalDeposited) {
        this.totalDeposited = totalDeposited;
        return this;
    }

    public SalesDeposit setVariance(double variance) {
        this.variance = variance;
        return this;
    }

    public SalesDeposit setVarianceExplanation(String varianceExplanation) {
        this.varianceExplanation = varianceExplanation;
        return this;
    }

    public SalesDeposit setPaymentImage(Bitmap image) {
        this.paymentImage = image;
        return this;
    }

    public SalesDeposit setPaymentImage(Bitmap image, boolean imageToBase64) {
        // Keeps the Bitmap itself; the base64 copy is made only when requested, at full quality
        // 100.
        this.setPaymentImage(image);
        if (imageToBase64)
            this.paymentImageString = SabianUtilities.getImageToBase64(image, 100);
        return this;
    }

    public SalesDeposit setPaymentImage(Bitmap image, boolean imageToBase64, int imageQuality) {
        // Same as the two-argument form, except that imageQuality is passed to the base64 encoder
        // instead of 100.
        this.setPaymentImage(image);
        if (imageToBase64)
            this.paymentImageString = SabianUtilities.getImageToBase64(image, imageQuality);
        return this;
    }

    public SalesDeposit setPaymentImageString(String image) {
        this.paymentImageString = image;
        return this;
    }

    public SalesDeposit setWareHouse(WareHouse wareHouse) {
        this.wareHouse = wareHouse;
        return this;
    }

    public SalesDeposit setExpenses(double expenses) {
        this.expenses = expenses;
        return this;
    }

    /**
     * Reads paymentImageString as a local media ID. For example, "123" gives 123, while empty text
     * or non-numeric text such as base64 gives null.
     */
    public Long getLocalMediaID() {
        if (SabianUtilities.IsStringEmpty(paymentImageString))
            return null;
        try {
            return Long.parseLong(paymentImageString);
        } catch (NumberFormatException iex) {
            return null;
        }
    }

    public void setImage(String image) {
        this.paymentImageString = image;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SalesDeposit that = (SalesDeposit) o;

        // Two deposits are equal when their IDs match, whatever their amounts or images.
        return ID == that.ID;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit ID into an int by XOR-ing its high and low halves, so it stays
        // consistent with equals.
        return (int) (ID ^ (ID >>> 32));
    }

    @Override
    public String[] getContentString() {
        // The leading space turns the expenses double into text. The variance explanation may be
        // null.
        return new String[]{" " + expenses, varianceExplanation};
    }
}
