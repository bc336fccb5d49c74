/*
 * Wraps a competitor product summary so it can be surveyed in the competitor activity context,
 * optionally with a respondent attached. Its parent product and SKU come from the summary's
 * objects when present, or from stub surveys built from productID and skuID when only the IDs are
 * known. The summary copy constructor and clone both make shallow copies that share referenced
 * objects. Parcelling carries only the IDs, name, category fields and parentType, and flags
 * negative IDs as custom when reading back.
 */
package com.nortatra.uwanjani.structures.audits.surveyables;

import android.os.Parcel;
import android.os.Parcelable;

import com.nortatra.uwanjani.structures.competitors.SabianProductCompetitorSummary;
import com.nortatra.uwanjani.surveys.models.SurveyContextType;
import com.nortatra.uwanjani.surveys.models.SurveyRespondent;

import javax.annotation.Nullable;

public class SabianProductCompetitorSurvey extends SabianProductCompetitorSummary implements Cloneable, SurveyableProduct {
    public static final String PRODUCT_TYPE = "competitor";

    @Override
    public String getSurveyableType() {
        return PRODUCT_TYPE;
    }

    public SabianProductCompetitorSurvey() {
    }

    public SabianProductCompetitorSurvey(SabianProductCompetitorSummary summary) {
        // initElements runs before the copy, so the fields assigned below overwrite anything it
        // set up.
        this.initElements();
        this.CategoryID = summary.CategoryID;
        this.productID = summary.productID;
        this.skuID = summary.skuID;
        this.category = summary.category;
        this.subCategory = summary.subCategory;
        this.product = summary.product;
        this.sku = summary.sku;
        this.ID = summary.ID;
        this.isCustom = summary.isCustom;
        this.parentProduct = summary.parentProduct;
        this.parentSku = summary.parentSku;
        this.audits = summary.audits;
        this.parentType = summary.parentType;
    }

    @Override
    public Object clone() {
        SabianProductCompetitorSurvey competitorSurvey = new SabianProductCompetitorSurvey();
        competitorSurvey.CategoryID = this.CategoryID;
        competitorSurvey.productID = this.productID;
        competitorSurvey.skuID = this.skuID;
        competitorSurvey.category = this.category;
        competitorSurvey.subCategory = this.subCategory;
        competitorSurvey.product = this.product;
        competitorSurvey.sku = this.sku;
        competitorSurvey.ID = this.ID;
        competitorSurvey.isCustom = this.isCustom;
        competitorSurvey.parentProduct = this.parentProduct;
        competitorSurvey.parentSku = this.parentSku;
        competitorSurvey.audits = this.audits;
        competitorSurvey.parentType = this.parentType;
        return competitorSurvey;
    }

    /**
     * Neither parcelled nor copied by clone, so the respondent is lost in both.
     */
    public SurveyRespondent respondent;

    public SabianProductCompetitorSurvey setRespondent(SurveyRespondent respondent) {
        this.respondent = respondent;
        return this;
    }

    /**
     * Overridden only to return this subtype, so setID can be chained with setRespondent.
     */
    @Override
    public SabianProductCompetitorSurvey setID(long id) {
        super.setID(id);
        return this;
    }

    @Override
    public SurveyContextType getSurveyContext() {
        return SurveyContextType.COMPETITOR_ACTIVITY;
    }

    @Override
    public long getSurveyableID() {
        return ID;
    }

    @Override
    public boolean isSurveyableCustom() {
        return isCustom();
    }

    @Override
    public String getSurveyableTitle() {
        return name;
    }

    @Override
    public String getSurveyableDescription() {
        return getDescription();
    }

    @Nullable
    @Override
    public SabianProductSurvey getSurveyableParent() {
        // With no parent product but a positive productID, a stub holding just that ID is made on
        // each call: productID 42 gives a product survey with ID 42 and no name. Otherwise
        // parentProduct is returned, which may be null.
        if (parentProduct == null && productID > 0) {
            SabianProductSurvey productSurvey = new SabianProductSurvey();
            productSurvey.ID = productID;
            return productSurvey;
        }

        return parentProduct;
    }

    @Nullable
    @Override
    public SabianProductSkuSurvey getSurveyableParentSku() {
        // Same rule for the SKU: a stub holding only the ID when parentSku is missing and skuID is
        // positive, otherwise parentSku as it is.
        if (parentSku == null && skuID > 0) {
            SabianProductSkuSurvey skuSurvey = new SabianProductSkuSurvey();
            skuSurvey.ID = skuID;

            return skuSurvey;
        }

        return parentSku;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the parcel constructor; parentProduct, parentSku, audits, respondent
     * and isCustom are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.DBID);
        dest.writeLong(this.ID);
        dest.writeString(this.name);
        dest.writeInt(this.CategoryID);
        dest.writeInt(this.SubCategoryID);
        dest.writeLong(this.skuID);
        dest.writeLong(this.productID);
        dest.writeString(this.parentType);
    }

    /**
     * isCustom is recovered from the ID, so an ID of -3 comes back custom, while an ID of 0 or
     * above leaves isCustom at its default.
     */
    protected SabianProductCompetitorSurvey(Parcel in) {
        this.DBID = in.readLong();
        this.ID = in.readLong();
        this.name = in.readString();
        this.CategoryID = in.readInt();
        this.SubCategoryID = in.readInt();
        this.skuID = in.readLong();
        this.productID = in.readLong();
        this.parentType = in.readString();

        // negative IDs mark custom competitors
        if (this.ID <= -1L) {
            this.isCustom = true;
        }
    }

    public static final Parcelable.Creator<SabianProductCompetitorSurvey> CREATOR = new Parcelable.Creator<SabianProductCompetitorSurvey>() {
        @Override
        public SabianProductCompetitorSurvey createFromParcel(Parcel source) {
            return new SabianProductCompetitorSurvey(source);
        }

        @Override
        public SabianProductCompetitorSurvey[] newArray(int size) {
            return new SabianProductCompetitorSurvey[size];
        }
    };
}
