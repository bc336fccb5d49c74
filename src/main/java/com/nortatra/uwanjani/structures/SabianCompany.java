package com.nortatra.uwanjani.structures;

import com.google.gson.annotations.SerializedName;
import com.dorbevan.utilities.SabianUtilities;

import javax.annotation.Nullable;

public class SabianCompany {

    public SabianCompany(){}

    public SabianCompany(String companyName){
        this.name = companyName;
    }

    /**
     *  Unique company identifier
     */
    @SerializedName("CompanyID")
    public int ID;

    /**
     *  Generic name of the company
     */
    @SerializedName("CompanyName")
    public String name;

    /**
     *  Phone number to the company
     */
    @SerializedName("CompanyPhoneNo")
    public String phone;

    /**
     *  Email of the company.
     */
    @SerializedName("CompanyAddress")
    public String email;

    /**
     *  Address of the company
     */
    @SerializedName("Address")
    public String address;

    /**
     *  Company tax code
     */
    @SerializedName("CompanyTaxCode")
    @Nullable
    public String taxPin;

    /**
     * A check to determine if an email address is a valid one
     * @return boolean
     */
    public boolean hasValidEmailAddress(){
        // Null or empty email fails before the validator is called.
        if(SabianUtilities.IsStringEmpty(this.email)) return false;
        return SabianUtilities.getEmailValidator().validate(this.email);
    }
}
