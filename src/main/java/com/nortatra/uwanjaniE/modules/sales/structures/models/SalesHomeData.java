/*
 * Holds the lookup lists and settings that Gson fills from a sales home payload. These include
 * customers and their types, routes, warehouses, payment, sale and stock types, sales records, the
 * sales person and paging counters. Notifications are kept in two forms: the serialized
 * notifications array and a transient ArrayList used only for appending. Every add copies the list
 * back into the array, so the serialized array reflects each addition.
 */
package com.nortatra.uwanjaniE.modules.sales.structures.models;

import com.google.gson.annotations.SerializedName;
import com.nortatra.uwanjani.adapters.notifications.SabianNotification;
import com.nortatra.uwanjani.structures.SabianAppSettings;
import com.nortatra.uwanjani.structures.SabianDistributor;
import com.nortatra.uwanjani.structures.SabianRegion;
import com.nortatra.uwanjani.surveys.models.Survey;
import com.nortatra.uwanjaniE.modules.sales.structures.Customer;
import com.nortatra.uwanjaniE.modules.sales.structures.CustomerPosition;
import com.nortatra.uwanjaniE.modules.sales.structures.CustomerType;
import com.nortatra.uwanjaniE.modules.sales.structures.CustomerTypeCategory;
import com.nortatra.uwanjaniE.modules.sales.structures.sales.SalesRecords;
import com.nortatra.uwanjaniE.structures.ProductPaymentType;
import com.nortatra.uwanjaniE.structures.ProductReturnType;
import com.nortatra.uwanjaniE.structures.ProductSaleType;
import com.nortatra.uwanjaniE.structures.ProductStockType;
import com.nortatra.uwanjaniE.structures.SalesPerson;
import com.nortatra.uwanjaniE.structures.UsageData;
import com.nortatra.uwanjaniE.structures.WareHouse;
import com.nortatra.uwanjaniE.structures.expenses.ProductExpenseCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SalesHomeData extends UsageData {

    /**
     * Because the field is static, Gson's default exclusion of static fields already keeps it out
     * of the JSON.
     */
    public final static transient String SOURCE_CONTEXT_SALES_SERVICE = "sales";

    public Customer[] customers;
    public CustomerType[] customerTypes;
    @SerializedName(value = "distributors")
    public SabianDistributor[] distributors;
    @SerializedName(value = "returnTypes")
    public ProductReturnType[] returnTypes;
    @SerializedName(value = "surveys")
    public Survey[] surveys;
    public CustomerPosition[] customerPositions;
    public SabianRegion[] routes;
    public CustomerTypeCategory[] customerTypeCategories;
    public String currency;
    public SabianNotification[] notifications;
    @SerializedName(value = "expenseTypes")
    public ProductExpenseCategory[] expenseTypes;
    @SerializedName(value = "currentWarehouse")
    public WareHouse currentWarehouse;
    @SerializedName(value = "saleTypes")
    public ProductSaleType[] saleTypes;
    @SerializedName(value = "paymentTypes")
    public ProductPaymentType[] paymentTypes;
    @SerializedName(value = "stockTypes")
    public ProductStockType[] stockTypes;
    public SalesRecords salesRecords;
    public SabianAppSettings settings;
    @SerializedName(value = "warehouses")
    public WareHouse[] wareHouses;
    public SalesPerson user;
    public int totalCustomers;

    public int currentPage;
    public int totalPages;


    private transient ArrayList<SabianNotification> notificationList;


    public boolean userInBounds;

    /**
     * Gson builds the object through this no-arg constructor, so these defaults stay when the JSON
     * omits the keys. Currency starts as an empty string rather than null, and both paging
     * counters start at -1.
     */
    public SalesHomeData() {
        currency = "";
        currentPage = -1;
        totalPages = -1;
    }

    /**
     * Replaces the working list with a new one on each call, discarding what the old list held,
     * and seeds it from the array. A null array yields an empty list.
     */
    private ArrayList<SabianNotification> getNotificationList() {
        notificationList = new ArrayList<>();
        if (notifications == null)
            return notificationList;
        notificationList.addAll(Arrays.asList(notifications));
        return notificationList;
    }


    /**
     * The working list is created on the first add from the array as it is at that moment, and
     * later adds reuse it. If notifications is assigned directly after that, the next add rebuilds
     * the array from the list, which still holds the older contents.
     */
    public void addNotification(SabianNotification notification) {
        if (notificationList == null)
            getNotificationList();
        notificationList.add(notification);
        notifications = notificationList.toArray(new SabianNotification[0]);
    }


    /**
     * The parameter shadows the field, hence the explicit this on the working list. A null
     * argument makes addAll throw.
     */
    public void addNotifications(List<SabianNotification> notificationList) {
        if (this.notificationList == null)
            getNotificationList();
        this.notificationList.addAll(notificationList);
        notifications = this.notificationList.toArray(new SabianNotification[0]);
    }
}
