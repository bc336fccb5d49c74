/*
 * Wraps a SKU so that survey and competitor code can treat it both as a surveyable item and as a
 * competitor subject. The copy constructor takes its state from an existing SabianProductSku, and
 * setProduct keeps productName in step with the attached product. getSurveyableCategory and
 * getSurveyableParent build survey wrappers when called, using the product, the category or bare
 * IDs. configureNewCompetitor uses the parent wrapper to link a new competitor to this SKU and its
 * product. writeToParcel and the Parcel constructor share one field order, and the constructor
 * rebuilds stub product and category objects from the flat IDs and names.
 */
package com.nortatra.uwanjani.structures.audits.surveyables;

import android.os.Build;
import android.os.Parcel;

import com.nortatra.uwanjani.structures.SabianProduct;
import com.nortatra.uwanjani.structures.SabianProductCategory;
import com.nortatra.uwanjani.structures.SabianProductSku;
import com.nortatra.uwanjani.structures.competitors.IProductCompetitorSubject;
import com.nortatra.uwanjani.structures.competitors.SabianProductCompetitorSummary;
import com.nortatra.uwanjani.surveys.models.SurveyContextType;

import java.util.Map;

import javax.annotation.Nullable;

public class SabianProductSkuSurvey extends SabianProductSku implements SurveyableProduct, IProductCompetitorSubject {
    public static final String PRODUCT_TYPE = "sku";
    public static final Creator<SabianProductSkuSurvey> CREATOR = new Creator<SabianProductSkuSurvey>() {
        @Override
        public SabianProductSkuSurvey createFromParcel(Parcel source) {
            return new SabianProductSkuSurvey(source);
        }

        @Override
        public SabianProductSkuSurvey[] newArray(int size) {
            return new SabianProductSkuSurvey[size];
        }
    };
    /**
     * The parcel format carries only the product's name, not the product, so the name is kept
     * here; the copy constructor and setProduct fill it, and the Parcel constructor reads it back
     * to name the stub product.
     */
    private String productName;
    private SabianProductSurvey productSurvey;

    public SabianProductSkuSurvey() {
    }

    /**
     * Every field is assigned by reference from sku, so object-typed fields such as competitors
     * and audits end up shared with sku rather than copied.
     */
    public SabianProductSkuSurvey(SabianProductSku sku) {
        this.ID = sku.ID;
        this.CategoryID = sku.CategoryID;
        this.SubCategoryID = sku.SubCategoryID;
        this.CatName = sku.CatName;
        this.CatSubName = sku.CatSubName;
        this.category = sku.category;
        this.companyID = sku.companyID;
        this.name = sku.name;
        this.identifier = sku.identifier;
        this.subCategory = sku.subCategory;
        this.description = sku.description;
        this.regionID = sku.regionID;
        this.SkuIDS = sku.SkuIDS;
        this.SkuNames = sku.SkuNames;
        this.competitors = sku.competitors;
        this.selectedCompetitors = sku.selectedCompetitors;
        this.parentProductID = sku.parentProductID;
        this.productID = sku.productID;
        this.product = sku.product;
        // setProduct is called after the direct assignment so that the override also fills
        // productName; when a product is present, its category is then passed to setCategory.
        this.setProduct(sku.product);
        if (this.product != null) {
            this.setCategory(this.product.category);
            this.productName = this.product.getName();
        }
        this.price = sku.price;
        this.stock = sku.stock;
        this.value = sku.value;
        this.barcode = sku.barcode;
        this.productionLevel = sku.productionLevel;
        this.packaging = sku.packaging;
        this.isCalculatable = sku.isCalculatable;
        this.taxInclusive = sku.taxInclusive;
        this.receivingUnits = sku.receivingUnits;
        this.currency = sku.currency;
        this.taxRate = sku.taxRate;
        this.pricing = sku.pricing;
        this.parentSkuID = sku.parentSkuID;
        this.audits = sku.audits;
    }


    @Override
    public SabianProductSkuSurvey setProduct(SabianProduct product) {
        super.setProduct(product);

        if (product != null) this.productName = product.getName();
        return this;
    }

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
        return this.getDescription();
    }

    @Override
    public String getSurveyableDescription() {
        return getDescription();
    }

    @Nullable
    @Override
    public SabianProductCategorySurvey getSurveyableCategory() {
        // The product's category wins over the SKU's own category because it is checked second and
        // overwrites. With neither present, a non-negative CategoryID gives an ID-only wrapper,
        // and a negative one gives null. Example: category null, product null and CategoryID 7
        // give a wrapper with ID 7 and no name.
        SabianProductCategorySurvey parentCategory = null;
        if (this.category != null) {
            parentCategory = new SabianProductCategorySurvey(this.category);
        }
        if (this.product != null && this.product.category != null) {
            parentCategory = new SabianProductCategorySurvey(this.product.category);
        }

        if (parentCategory == null && this.CategoryID >= 0) {
            parentCategory = new SabianProductCategorySurvey();
            parentCategory.ID = this.CategoryID;
        }
        return parentCategory;
    }

    @Nullable
    @Override
    public Double getSurveyablePrice() {
        return this.price;
    }

    @Nullable
    @Override
    public String getSurveyableCurrency() {
        return this.getCurrency();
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
    public boolean isCompetitorPriceMandatory() {
        return true;
    }

    @Override
    public boolean isCompetitorSkuMandatory() {
        return true;
    }

    @Nullable
    @Override
    public SabianProductSkuSurvey getSurveyableParentSku() {
        return null;
    }

    @Nullable
    @Override
    public SabianProductSurvey getSurveyableParent() {
        // A new wrapper is built on every call while product is set. Without a product, a wrapper
        // cached by an earlier call is reused. Only when nothing is cached does a non-negative
        // productID produce a stub that holds just the ID.
        if (this.product != null) productSurvey = new SabianProductSurvey(this.product);
        if (this.productSurvey == null && this.productID >= 0) {
            productSurvey = new SabianProductSurvey();
            productSurvey.ID = this.productID;
        }
        return this.productSurvey;
    }

    @Override
    public long getCompetitorSubjectID() {
        return this.ID;
    }

    @Override
    public void configureNewCompetitor(SabianProductCompetitorSummary product) {
        // The parent product passed on may be null when there is no product and productID is
        // negative.
        product.setParentSku(this);
        product.setParentProduct(this.getSurveyableParent());
    }

    @Nullable
    @Override
    public Map.Entry<Integer, String> getDefaultCompetitorSku() {

        // The value-and-unit pair comes from splitToValueAndUnit in the superclass.
        return this.splitToValueAndUnit();
    }

    @Override
    public String getCompetitorType() {
        return PRODUCT_TYPE;
    }

    @Override
    public long getCompetitorSubjectIDFromCompetitor(SabianProductCompetitorSummary competitor) {
        // Competitors are matched to a SKU subject by skuID; the product wrapper matches on
        // productID instead.
        return competitor.skuID;
    }

    @Override
    public boolean hasSurveyableCompetitors() {
        return true;
    }

    @Override
    public String getSurveyableType() {
        return PRODUCT_TYPE;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel reads are positional, so this order must match the Parcel constructor exactly,
        // and a new field must go in at the same position in both. Only these fields are written,
        // so competitors, audits, pricing and the product object do not survive a parcel round
        // trip.
        dest.writeLong(this.DBID);
        dest.writeLong(this.ID);
        dest.writeString(this.name);
        dest.writeInt(this.stock);
        dest.writeInt(this.value);
        dest.writeLong(this.productID);
        dest.writeInt(this.CategoryID);
        dest.writeString(this.barcode);
        dest.writeString(this.productName);
        dest.writeInt(this.receivingUnits);
        // The booleans are written only on API 29 (Q) and later, where Parcel.writeBoolean exists.
        // The reader applies the same check, so on older devices both sides skip them together and
        // the fields are left unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dest.writeBoolean(this.isCalculatable);
        }
        dest.writeString(this.packaging);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dest.writeBoolean(this.taxInclusive);
        }
        dest.writeDouble(this.price);
        dest.writeFloat(this.taxRate);
        dest.writeString(this.currency);
        dest.writeString(this.CatName);
    }

    protected SabianProductSkuSurvey(Parcel in) {
        this.DBID = in.readLong();
        this.ID = in.readLong();
        this.name = in.readString();
        this.stock = in.readInt();
        this.value = in.readInt();
        this.productID = in.readLong();
        this.CategoryID = in.readInt();
        this.barcode = in.readString();
        this.productName = in.readString();
        this.receivingUnits = in.readInt();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.isCalculatable = in.readBoolean();
        }
        this.packaging = in.readString();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            this.taxInclusive = in.readBoolean();
        this.price = in.readDouble();
        this.taxRate = in.readFloat();
        this.currency = in.readString();
        this.CatName = in.readString();
        // A productID of 0 or less gets no stub product, while CategoryID uses >= 0, so category 0
        // still gets a stub. When both stubs exist, the category is attached to the product.
        // Example: productID 12 and CategoryID 3 give product 12, named productName, with category
        // 3, named CatName.
        if (this.productID > 0) {
            this.product = new SabianProduct();
            this.product.ID = this.productID;
            this.product.name = this.productName;
        }
        if (this.CategoryID >= 0) {
            this.category = new SabianProductCategory();
            this.category.ID = this.CategoryID;
            this.category.name = this.CatName;
            if (this.product != null) {
                this.product.category = this.category;
            }
        }
    }
}
