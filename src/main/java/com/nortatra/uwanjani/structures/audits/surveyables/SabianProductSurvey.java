/*
 * Wraps a product as a surveyable item and competitor subject, one level above
 * SabianProductSkuSurvey. The category and parent wrappers are built on request and cached in
 * fields. configureNewCompetitor ties a new competitor to this product and its category wrapper.
 * The parcel methods carry only the identity, category and ownership fields, so the category
 * wrapper after unparcelling comes from CategoryID and CatName.
 */
package com.nortatra.uwanjani.structures.audits.surveyables;

import android.os.Parcel;

import com.nortatra.uwanjani.structures.SabianProduct;
import com.nortatra.uwanjani.structures.competitors.IProductCompetitorSubject;
import com.nortatra.uwanjani.structures.competitors.SabianProductCompetitorSummary;
import com.nortatra.uwanjani.surveys.models.SurveyContextType;

import javax.annotation.Nullable;

public class SabianProductSurvey extends SabianProduct implements SurveyableProduct, IProductCompetitorSubject {
    public static final String PRODUCT_TYPE = "product";
    public static final Creator<SabianProductSurvey> CREATOR = new Creator<SabianProductSurvey>() {
        @Override
        public SabianProductSurvey createFromParcel(Parcel source) {
            return new SabianProductSurvey(source);
        }

        @Override
        public SabianProductSurvey[] newArray(int size) {
            return new SabianProductSurvey[size];
        }
    };

    /**
     * These caches are filled by getSurveyableCategory and getSurveyableParent and are not
     * parcelled.
     */
    private SabianProductCategorySurvey productCategorySurvey;
    private SabianProductSurvey productSurvey;

    @Override
    public SurveyContextType getSurveyContext() {
        return SurveyContextType.MARKET_INFORMATION;
    }

    @Override
    public long getSurveyableID() {
        return this.ID;
    }

    @Override
    public String getSurveyableTitle() {
        return this.getName();
    }

    @Override
    public String getSurveyableDescription() {
        return this.description;
    }

    @Nullable
    @Override
    public SabianProductCategorySurvey getSurveyableCategory() {
        // A present category is wrapped again on each call. Otherwise the wrapper cached by an
        // earlier call is kept, and only when none exists does a non-negative CategoryID produce
        // one holding the ID and CatName.
        if (this.category != null) {
            productCategorySurvey = new SabianProductCategorySurvey(this.category);
        }
        if (this.productCategorySurvey == null && this.CategoryID >= 0) {
            this.productCategorySurvey = new SabianProductCategorySurvey();
            this.productCategorySurvey.ID = this.CategoryID;
            this.productCategorySurvey.name = this.CatName;
        }
        return this.productCategorySurvey;
    }

    @Nullable
    @Override
    public SabianProductSurvey getSurveyableParent() {
        // The parent is a SabianProductSurvey that takes its ID and name from the category
        // wrapper. With no category, it returns whatever an earlier call cached, which is null on
        // the first call.
        SabianProductCategorySurvey category = this.getSurveyableCategory();
        if (category == null) return this.productSurvey;
        productSurvey = new SabianProductSurvey();
        this.productSurvey.ID = category.ID;
        this.productSurvey.name = category.name;
        return this.productSurvey;
    }

    @Override
    public long getCompetitorSubjectID() {
        return this.getSurveyableID();
    }

    @Override
    public void configureNewCompetitor(SabianProductCompetitorSummary product) {
        product.setParentProduct(this);
        // The category wrapper passed on is null when category is null, CategoryID is negative and
        // nothing was cached.
        product.setParentCategory(this.getSurveyableCategory());
    }

    @Override
    public boolean competitorsCanHavePrices() {
        return true;
    }

    @Override
    public boolean competitorsCanHaveSkus() {
        return true;
    }

    @Override
    public String getCompetitorType() {
        return PRODUCT_TYPE;
    }

    @Override
    public long getCompetitorSubjectIDFromCompetitor(SabianProductCompetitorSummary competitor) {
        // Competitors are matched to a product subject through productID.
        return competitor.productID;
    }

    @Override
    public boolean hasSurveyableCompetitors() {
        return true;
    }

    @Override
    public String getSurveyableType() {
        return PRODUCT_TYPE;
    }

    public SabianProductSurvey() {
    }

    /**
     * Fields are assigned by reference from product, except skus, which go through setSkus.
     */
    public SabianProductSurvey(SabianProduct product) {
        this.DBID = product.DBID;
        this.ID = product.ID;
        this.CategoryID = product.CategoryID;
        this.SubCategoryID = product.SubCategoryID;
        this.CatName = product.CatName;
        this.CatSubName = product.CatSubName;
        this.category = product.category;
        this.companyID = product.companyID;
        this.name = product.name;
        this.identifier = product.identifier;
        this.subCategory = product.subCategory;
        this.description = product.description;
        this.regionID = product.regionID;
        this.SkuIDS = product.SkuIDS;
        this.SkuNames = product.SkuNames;
        this.setSkus(product.getSkus());
        this.competitors = product.competitors;
        this.selectedCompetitors = product.selectedCompetitors;
        this.parentProductID = product.parentProductID;
        this.audits = product.audits;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must mirror the Parcel constructor. Skus, competitors, audits and the category
        // object are not written.
        dest.writeLong(this.DBID);
        dest.writeLong(this.ID);
        dest.writeInt(this.CategoryID);
        dest.writeInt(this.SubCategoryID);
        dest.writeString(this.CatName);
        dest.writeString(this.CatSubName);
        dest.writeLong(this.companyID);
        dest.writeString(this.name);
        dest.writeString(this.identifier);
        dest.writeString(this.description);
        dest.writeLong(this.regionID);
        dest.writeLong(this.parentProductID);
    }

    protected SabianProductSurvey(Parcel in) {
        this.DBID = in.readLong();
        this.ID = in.readLong();
        this.CategoryID = in.readInt();
        this.SubCategoryID = in.readInt();
        this.CatName = in.readString();
        this.CatSubName = in.readString();
        this.companyID = in.readLong();
        this.name = in.readString();
        this.identifier = in.readString();
        this.description = in.readString();
        this.regionID = in.readLong();
        this.parentProductID = in.readLong();
    }
}
