/*
 * Carries one payload of reference lists (terms, payment types, factories, warehouses, return
 * types and sales people) plus sales data, filled by Gson from the keys in the @SerializedName
 * annotations, with sync state inherited from OnlineSyncData.
 */
package com.nortatra.uwanjaniE.structures.json;

import com.google.gson.annotations.SerializedName;
import com.nortatra.uwanjani.structures.data.OnlineSyncData;
import com.nortatra.uwanjaniE.helpers.features.defaultFeatures.userterms.UserTerm;
import com.nortatra.uwanjaniE.modules.sales.structures.models.SalesData;
import com.nortatra.uwanjaniE.structures.Factory;
import com.nortatra.uwanjaniE.structures.ProductPaymentType;
import com.nortatra.uwanjaniE.structures.ProductReturnType;
import com.nortatra.uwanjaniE.structures.SalesPerson;
import com.nortatra.uwanjaniE.structures.WareHouse;

public class HomeData extends OnlineSyncData
{
    /**
     * Source context labels. Being static and transient, they stay out of Gson's serialized
     * fields, and this class never reads them.
     */
    public static final transient String SOURCE_CONTEXT_ACTIVITY = "activity";
    public static final transient String SOURCE_CONTEXT_VIEW_MODEL = "viewModel";
    public static final transient String SOURCE_CONTEXT_SERVICE = "service";

    /**
     * Terms
     */
    public UserTerm[] terms;

    /**
     * Payment types
     */
    @SerializedName("PaymentTypes")
    public ProductPaymentType[] paymentTypes;

    /**
     * Factories
     */
    @SerializedName("Factories")
    public Factory[] factories;
    /**
     * A single factory under the key "Factory", mapped separately from the "Factories" array, so a
     * payload may fill either, both or neither.
     */
    @SerializedName("Factory")
    public Factory factory;

    /**
     * Warehouses
     */
    @SerializedName("WareHouses")
    public WareHouse[] wareHouses;

    /**
     * Return types
     */
    @SerializedName("returnTypes")
    public ProductReturnType[] returnTypes;

    /**
     * Sales People
     */
    @SerializedName("SalesPeople")
    public SalesPerson[] salesPeople;

    /**
     * Sales data
     */
    @SerializedName("Sales")
    public SalesData salesData;
}
