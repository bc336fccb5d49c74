/*
 * Groups the data sets sent together for usage reporting: product categories, pricings, competitor
 * summaries, POS materials and an audit history. Gson maps the annotated fields to their JSON
 * names. The four-argument constructor and the chainable setters fill every part except history.
 */
package com.nortatra.uwanjaniE.structures;

import com.google.gson.annotations.SerializedName;
import com.nortatra.uwanjani.structures.SabianProductCategory;
import com.nortatra.uwanjani.structures.audits.SabianProductAudit;
import com.nortatra.uwanjani.structures.audits.surveyables.SabianPOSMaterial;
import com.nortatra.uwanjani.structures.competitors.SabianProductCompetitorSummary;
import com.nortatra.uwanjani.structures.data.IData;
import com.nortatra.uwanjani.structures.pricing.SabianProductPricing;

public class UsageData extends IData {
    public SabianProductCategory[] categories;
    /**
     * Read from the JSON key "history". Neither the constructor nor the setters assign it.
     */
    @SerializedName("history")
    public History history;
    public SabianProductPricing[] pricings;
    @SerializedName("competitors")
    public SabianProductCompetitorSummary[] competitors;
    @SerializedName("posMaterials")
    public SabianPOSMaterial[] posMaterials;

    public UsageData() {
    }

    /**
     * Leaves history null.
     */
    public UsageData(SabianProductCategory[] categories, SabianProductPricing[] pricings, SabianProductCompetitorSummary[] competitors, SabianPOSMaterial[] posMaterials) {
        this.categories = categories;
        this.pricings = pricings;
        this.competitors = competitors;
        this.posMaterials = posMaterials;
    }

    /**
     * Like the other setters, returns this so that calls can be chained.
     */
    public UsageData setCategories(SabianProductCategory[] categories) {
        this.categories = categories;
        return this;
    }

    public UsageData setPricings(SabianProductPricing[] pricings) {
        this.pricings = pricings;
        return this;
    }

    public UsageData setCompetitors(SabianProductCompetitorSummary[] competitors) {
        this.competitors = competitors;
        return this;
    }

    public UsageData setPosMaterials(SabianPOSMaterial[] posMaterials) {
        this.posMaterials = posMaterials;
        return this;
    }

    /**
     * Wraps the audit list under the JSON key "audits".
     */
    public static class History {
        @SerializedName("audits")
        public SabianProductAudit[] audits;
    }
}
