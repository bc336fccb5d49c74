/*
 * Extends a product audit with the results of an audit form: before and after display photos,
 * quantity, chosen display, availability and pricing values, expiry, and competitor summaries.
 * Each photo setter keeps the Bitmap in a transient field and its Base64 text in a string field,
 * so serialization carries only the text. Option lists are held as arrays, and their getters
 * return the stored options or, when none are stored, the defaults from UwanjaniHelper.
 */
package com.nortatra.uwanjani.structures.audits;

import android.graphics.Bitmap;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.helpers.UwanjaniHelper;
import com.nortatra.uwanjani.structures.competitors.SabianProductCompetitorSummary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SabianProductAuditSummary extends SabianProductAudit {



    /**
     * Transient, so these bitmaps are left out of serialization. displayBefore and displayAfter
     * carry the encoded images.
     */
    public transient Bitmap displayBeforeImage;
    public transient Bitmap displayAfterImage;

    public String displayBefore;
    public String displayAfter;

    public int quantity;

    public String[] displays;
    public String display;
    public String[] availabilities;
    public String available;
    public String pricing;
    public String[] pricings;

    public String expiry;

    public SabianProductCompetitorSummary[] competitors;

    /**
     * The bitmap and its encoded string are set together so they stay in step. quality is passed
     * unchanged to SabianUtilities.getImageToBase64.
     */
    public SabianProductAuditSummary setDisplayBeforeImage(Bitmap displayBeforeImage, int quality) {
        this.displayBeforeImage = displayBeforeImage;
        this.displayBefore = SabianUtilities.getImageToBase64(displayBeforeImage, quality);
        return this;
    }

    public SabianProductAuditSummary setDisplayAfterImage(Bitmap displayAfterImage, int quality) {
        this.displayAfterImage = displayAfterImage;
        this.displayAfter = SabianUtilities.getImageToBase64(displayAfterImage, quality);
        return this;
    }


    /**
     * Copies the list into an array, so later changes to the list are not seen. options must be
     * non-null.
     */
    public SabianProductAuditSummary setAvailabilities(ArrayList<String> options) {
        this.availabilities = options.toArray(new String[options.size()]);
        return this;
    }
    public SabianProductAuditSummary setDisplays(ArrayList<String> displays) {
        this.displays = displays.toArray(new String[displays.size()]);
        return this;
    }

    public SabianProductAuditSummary setPricings(ArrayList<String> options) {
        this.pricings = options.toArray(new String[options.size()]);
        return this;
    }

    /**
     * The defaults are fetched on every call but returned only when nothing is stored. A stored
     * array is returned as a new ArrayList, so the caller can change it without touching the
     * array.
     */
    public ArrayList<String> getAvailabilities() {
        ArrayList<String> options = UwanjaniHelper.getProductAvailabilityOptions();
        if(availabilities == null) return options;
        List<String> strings = Arrays.asList(availabilities);
        return new ArrayList<>(strings);
    }

    public ArrayList<String> getDisplays() {
        ArrayList<String> options = UwanjaniHelper.getProductDisplayOptions();
        if(displays == null) return options;
        List<String> strings = Arrays.asList(displays);
        return new ArrayList<>(strings);
    }
    public ArrayList<String> getPricing() {
        ArrayList<String> options = UwanjaniHelper.getProductPricingOptions();
        if(pricings == null) return options;
        List<String> strings = Arrays.asList(pricings);
        return new ArrayList<>(strings);
    }

    public SabianProductAuditSummary setCompetitors(SabianProductCompetitorSummary[] competitors) {
        this.competitors = competitors;
        return this;
    }


    public SabianProductAuditSummary setAvailable(String available) {
        this.available = available;
        return this;
    }
    public SabianProductAuditSummary setDisplay(String display) {
        this.display = display;
        return this;
    }
    public SabianProductAuditSummary setPricing(String pricing) {
        this.pricing = pricing;
        return this;
    }

    public SabianProductAuditSummary setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    public SabianProductAuditSummary setExpiry(String expiry) {
        this.expiry = expiry;
        return this;
    }

    /**
     * Omits the images, the option arrays and the competitors, and prints product and sku through
     * their own toString.
     */
    @Override
    public String toString() {
        return "SabianProductAuditSummary{" +
                "available='" + available + '\'' +
                ", display='" + display + '\'' +
                ", quantity=" + quantity +
                ", pricing='" + pricing + '\'' +
                ", expiry='" + expiry + '\'' +
                ", product=" + product +
                ", sku=" + sku +
                '}';
    }
}
