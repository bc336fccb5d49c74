/*
 * Wraps an outlet so the survey code can treat it as a surveyable item in the outlet market
 * information context. The outlet's category links it to the rest of the survey model: getDetails
 * fills the category from the cursor when it is missing, getSurveyableCategory turns it into a
 * category survey, and getSurveyableParent turns that into a product survey with the same ID and
 * name. When parcelling, only the category's ID and name are written, cached in categoryID and
 * categoryName, and the parcel constructor rebuilds the category from them.
 */
package com.nortatra.uwanjani.structures.audits.surveyables;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.nortatra.uwanjani.structures.SabianOutlet;
import com.nortatra.uwanjani.structures.SabianOutletCategory;
import com.nortatra.uwanjani.surveys.models.SurveyContextType;

import javax.annotation.Nullable;

/**
 * An outlet wrapped as a surveyable product so its information can be recorded in a survey.
 */

public class SabianOutletSurvey extends SabianOutlet implements SurveyableProduct {
    public static final String PRODUCT_TYPE = "outlet";
    /**
     * Copies of the category ID and name, kept so the category can be written to a parcel and
     * rebuilt from it.
     */
    private String categoryName;
    private int categoryID;
    /**
     * Last values built by getSurveyableCategory and getSurveyableParent; each is returned again
     * when the outlet has no category.
     */
    private SabianProductCategorySurvey categorySurvey;
    private SabianProductSurvey parent;

    public SabianOutletSurvey() { }

    @Override
    public void getDetails(Cursor count) {
        // The base outlet fields are read first, so the null check below sees whatever category
        // they produced.
        super.getDetails(count);
        try {
            // read the category from the cursor when the outlet has none
            if(category == null) {
                long catID = count.getLong(count.getColumnIndex("CategoryID"));
                String catName = count.getString(count.getColumnIndex("CategoryName"));
                // The long ID is narrowed to int, and the same category object is stored as both
                // outletType and category.
                outletType = new SabianOutletCategory((int) catID,catName);
                category = outletType;
            }

            // Runs for both cursor-built and existing categories, so the cached parcel values
            // match the category in use.
            categoryID = category.ID;
            categoryName = category.Name;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public SurveyContextType getSurveyContext() {
        return SurveyContextType.OUTLET_MARKET_INFORMATION;
    }

    @Override
    public String getSurveyableTitle() {
        return name;
    }

    @Override
    public long getSurveyableID() {
        return OutletID;
    }

    @Nullable
    @Override
    public SabianProductCategorySurvey getSurveyableCategory() {
        // A new category survey is built on every call that finds a category, so callers get
        // distinct objects; without a category, the one from an earlier call, or null, comes back.
        if(category != null) {
            categorySurvey = new SabianProductCategorySurvey();
            categorySurvey.ID = category.ID;
            categorySurvey.name = category.Name;
        }

        return categorySurvey;
    }

    @Override
    public SabianProductSurvey getSurveyableParent() {
        // The parent product mirrors the category: an outlet in category 7 named Kiosks yields a
        // product survey with ID 7 and name Kiosks.
        SabianProductCategorySurvey surveyableCategory = getSurveyableCategory();
        if(surveyableCategory == null){
            return parent;
        }
        parent = new SabianProductSurvey();
        parent.ID = surveyableCategory.ID;
        parent.name = surveyableCategory.name;
        return parent;
    }

    private void setCategoryFromDetails(){
        category = new SabianOutletCategory();
        category.ID = categoryID;
        category.Name = categoryName;
    }

    /**
     * Copies the outlet field by field; object fields such as category are shared with the source
     * rather than duplicated, and the category cache is filled only when the source has a
     * category.
     */
    public SabianOutletSurvey(SabianOutlet outlet) {
        this.DBID = outlet.DBID;
        this.OutletID = outlet.OutletID;
        this.name = outlet.name;
        this.email = outlet.email;
        this.lastModifiedDate = outlet.lastModifiedDate;
        this.createdOn = outlet.createdOn;
        this.image = outlet.image;
        this.position = outlet.position;
        this.contactPerson = outlet.contactPerson;
        this.contacts = outlet.contacts;
        this.latitude = outlet.latitude;
        this.longitude = outlet.longitude;
        this.type = outlet.type;
        this.alternateContacts = outlet.alternateContacts;
        this.RouteID = outlet.RouteID;
        this.localPhotoUri = outlet.localPhotoUri;
        this.CompanyID = outlet.CompanyID;
        if(outlet.category != null) {
            categoryID = outlet.category.ID;
            categoryName = outlet.category.Name;
            category = outlet.category;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the parcel constructor exactly, because Parcel reads values back
        // by position; the category is written only as its ID and name.
        dest.writeLong(this.DBID);
        dest.writeLong(this.OutletID);
        dest.writeString(this.name);
        dest.writeString(this.email);
        dest.writeString(this.lastModifiedDate);
        dest.writeString(this.createdOn);
        dest.writeString(this.image);
        dest.writeInt(this.position);
        dest.writeString(this.contactPerson);
        dest.writeString(this.contacts);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeInt(this.type);
        dest.writeString(this.alternateContacts);
        dest.writeLong(this.RouteID);
        dest.writeString(this.localPhotoUri);
        dest.writeLong(this.CompanyID);
        dest.writeInt(this.categoryID);
        dest.writeString(this.categoryName);
    }

    protected SabianOutletSurvey(Parcel in) {
        this.DBID = in.readLong();
        this.OutletID = in.readLong();
        this.name = in.readString();
        this.email = in.readString();
        this.lastModifiedDate = in.readString();
        this.createdOn = in.readString();
        this.image = in.readString();
        this.position = in.readInt();
        this.contactPerson = in.readString();
        this.contacts = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.type = in.readInt();
        this.alternateContacts = in.readString();
        this.RouteID = in.readLong();
        this.localPhotoUri = in.readString();
        this.CompanyID = in.readLong();
        this.categoryID = in.readInt();
        this.categoryName = in.readString();
        // Rebuilds category from the values just read, so an unparcelled outlet always has a
        // non-null category, with ID 0 and a null name if the source had none.
        this.setCategoryFromDetails();
    }

    @Override
    public String getSurveyableType() {
        return PRODUCT_TYPE;
    }

    public static final Parcelable.Creator<SabianOutletSurvey> CREATOR = new Parcelable.Creator<SabianOutletSurvey>() {
        @Override
        public SabianOutletSurvey createFromParcel(Parcel source) {
            return new SabianOutletSurvey(source);
        }

        @Override
        public SabianOutletSurvey[] newArray(int size) {
            return new SabianOutletSurvey[size];
        }
    };
}
