/*
 * Model for one sales expense: amount, category, payment type, warehouse, route, description and
 * an optional payment image. It is built with chained setters, identified only by ID, and exposes
 * its descriptive fields as strings through getContentString. The image is a transient Bitmap plus
 * a string that holds either base64 text or a numeric local media ID.
 */
package com.nortatra.uwanjaniE.modules.sales.structures;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.structures.SabianRegion;
import com.nortatra.uwanjaniE.models.AnyStock;
import com.nortatra.uwanjaniE.structures.ProductPaymentType;
import com.nortatra.uwanjaniE.structures.WareHouse;
import com.nortatra.uwanjaniE.structures.expenses.ProductExpenseCategory;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class SalesExpense extends AnyStock {
    public long ID;

    /**
     * SerializedName makes Gson read and write this field under the JSON key "Amount"; the same
     * holds for "PaymentImage" and "Description" below.
     */
    @SerializedName("Amount")
    public double amount;
    public ProductExpenseCategory category;
    @SerializedName("PaymentImage")
    public String paymentImageString;
    /**
     * Transient, so it is left out of serialization; only paymentImageString carries the image.
     */
    public transient Bitmap paymentImageBitmap;

    public WareHouse wareHouse;
    public SabianRegion route;
    public ProductPaymentType paymentType;

    @SerializedName("Description")
    public String explanation;
    public String dateCreated;


    public SalesExpense() {
        // A negated current timestamp gives each new expense a negative ID, which keeps it apart
        // from positive IDs until setID replaces it.
        this.ID = SabianUtilities.GetCurrentTimestamp() * -1L;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public DateTime getDateTimeCreated() {
        try {
            // Any parsing exception, including one from a null or badly formatted dateCreated, is
            // logged and turns into null.
            return DateTime.parse(dateCreated);
        } catch (Exception iex) {
            SabianUtilities.WriteLog("Failed to load date " + iex.getMessage());
            iex.printStackTrace();
            return null;
        }
    }

    public SalesExpense setID(long ID) {
        this.ID = ID;
        return this;
    }

    public SalesExpense setAmount(double amount) {
        this.amount = amount;
        return this;
    }

    public SalesExpense setPaymentImageBitmap(Bitmap paymentImageBitmap) {
        this.paymentImageBitmap = paymentImageBitmap;
        return this;
    }

    public SalesExpense setPaymentImageString(String paymentImageString) {
        this.paymentImageString = paymentImageString;

        return this;
    }

    public SalesExpense setWareHouse(WareHouse wareHouse) {
        this.wareHouse = wareHouse;

        return this;
    }

    public SalesExpense setRoute(SabianRegion route) {
        this.route = route;

        return this;
    }

    public SalesExpense setCategory(ProductExpenseCategory category) {
        this.category = category;

        return this;
    }

    public SalesExpense setPaymentType(ProductPaymentType paymentType) {
        this.paymentType = paymentType;

        return this;
    }

    public SalesExpense setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;

        return this;
    }

    public SalesExpense setPaymentImage(Bitmap image, boolean imageToBase64) {
        this.setPaymentImageBitmap(image);
        // When asked, encodes the Bitmap to base64 at quality 100. Otherwise the existing string
        // is left untouched.
        if (imageToBase64)
            this.paymentImageString = SabianUtilities.getImageToBase64(image, 100);

        return this;
    }

    public SalesExpense setPaymentImage(Bitmap image, boolean imageToBase64, int imageQuality) {
        this.setPaymentImageBitmap(image);
        // Same as the two-argument form, except that imageQuality is passed to the encoder.
        if (imageToBase64)
            this.paymentImageString = SabianUtilities.getImageToBase64(image, imageQuality);

        return this;
    }

    public SalesExpense setExplanation(String explanation) {
        this.explanation = explanation;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SalesExpense that = (SalesExpense) o;

        // Equality compares IDs only, so two expenses with the same ID match even if their amounts
        // differ.
        return ID == that.ID;
    }

    @Override
    public int hashCode() {
        // Combines the upper and lower 32 bits of ID, so it matches the ID-based equals.
        return (int) (ID ^ (ID >>> 32));
    }

    /**
     * Interprets paymentImageString as a numeric local media ID. Empty or non-numeric text, such
     * as base64 image data, yields null rather than an exception.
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
    public String[] getContentString() {
        // Explanation and date are always the first two entries, even when null. Warehouse, route,
        // category and payment-type names are then appended in that fixed order, each only if
        // present, so the array holds 2 to 6 entries.
        ArrayList<String> builder = new ArrayList<>();
        builder.add(explanation);
        builder.add(dateCreated);
        if (wareHouse != null)
            builder.add(wareHouse.name);
        if (route != null)
            builder.add(route.name);
        if (category != null)
            builder.add(category.name);
        if (paymentType != null)
            builder.add(paymentType.title);

        return builder.toArray(new String[builder.size()]);
    }
}
