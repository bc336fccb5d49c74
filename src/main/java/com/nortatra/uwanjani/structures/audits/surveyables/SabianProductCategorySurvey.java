/*
 * Adapts a product category so the survey code can treat it both as a surveyable item in the
 * market information context and as a subject that competitors attach to. getCompetitorSubjectID
 * returns the category's ID and getCompetitorSubjectIDFromCompetitor reads a competitor's
 * CategoryID, which gives the two values to compare. configureNewCompetitor links a new competitor
 * summary back to this category.
 */
package com.nortatra.uwanjani.structures.audits.surveyables;

import android.os.Parcel;
import android.os.Parcelable;

import com.nortatra.uwanjani.structures.SabianProductCategory;
import com.nortatra.uwanjani.structures.competitors.IProductCompetitorSubject;
import com.nortatra.uwanjani.structures.competitors.SabianProductCompetitorSummary;
import com.nortatra.uwanjani.surveys.models.SurveyContextType;

import javax.annotation.Nullable;

public class SabianProductCategorySurvey extends SabianProductCategory implements SurveyableProduct, IProductCompetitorSubject {
    public static final String PRODUCT_TYPE = "category";

    @Override
    public String getSurveyableType() {
        return PRODUCT_TYPE;
    }

    @Nullable
    @Override
    public SabianProductCategorySurvey getSurveyableCategory() {
        // A category is its own category, so asking it for its surveyable category returns this
        // same instance.
        return this;
    }

    @Override
    public SurveyContextType getSurveyContext() {
        return SurveyContextType.MARKET_INFORMATION;
    }

    @Override
    public String getSurveyableDescription() {
        return null;
    }

    @Override
    public boolean hasSurveyableCompetitors() {
        return true;
    }

    @Override
    public long getSurveyableID() {
        return ID;
    }

    @Override
    public String getSurveyableTitle() {
        return name;
    }

    /**
     * what type of competitor are we looking for, we are looking for a category product competitor
     */
    @Nullable
    @Override
    public String getCompetitorType() {
        return SabianProductCategorySurvey.PRODUCT_TYPE;
    }

    @Override
    public long getCompetitorSubjectID() {
        return getSurveyableID();
    }

    @Override
    public void configureNewCompetitor(SabianProductCompetitorSummary summary) {
        summary.setParentCategory(this);
    }

    /**
     * Reads the competitor's CategoryID, the counterpart of the category ID returned by
     * getCompetitorSubjectID.
     */
    @Override
    public long getCompetitorSubjectIDFromCompetitor(SabianProductCompetitorSummary summary) {
        return summary.CategoryID;
    }

    public SabianProductCategorySurvey() {
    }

    /**
     * Copies the category's fields; the product, SKU, subcategory, competitor and audit
     * collections are shared by reference with the source.
     */
    public SabianProductCategorySurvey(SabianProductCategory category) {
        this.DBID = category.DBID;
        this.ID = category.ID;
        this.name = category.name;
        this.products = category.products;
        this.skus = category.skus;
        this.subCategories = category.subCategories;
        this.competitors = category.competitors;
        this.isChild = category.isChild;
        this.parentID = category.parentID;
        this.audits = category.audits;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only DBID, ID, name and parentID are parcelled, so an unparcelled category does not carry
     * products, SKUs, subcategories, competitors, isChild or audits. The parcel constructor must
     * read these four fields in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.DBID);
        dest.writeInt(this.ID);
        dest.writeString(this.name);
        dest.writeInt(this.parentID);
    }

    protected SabianProductCategorySurvey(Parcel in) {
        this.DBID = in.readLong();
        this.ID = in.readInt();
        this.name = in.readString();
        this.parentID = in.readInt();
    }

    public static final Parcelable.Creator<SabianProductCategorySurvey> CREATOR = new Parcelable.Creator<SabianProductCategorySurvey>() {
        @Override
        public SabianProductCategorySurvey createFromParcel(Parcel source) {
            return new SabianProductCategorySurvey(source);
        }

        @Override
        public SabianProductCategorySurvey[] newArray(int size) {
            return new SabianProductCategorySurvey[size];
        }
    };
}
