/*
 * Keeps process-wide, in-memory lists of sales people, payment types, warehouses and attendances,
 * plus a per-SKU warehouse price map, all in static fields shared by every caller. Callers fill
 * these through the setters and read them through getters that hand back the stored list itself.
 * The lookups by user ID and warehouse ID search these lists, so they find nothing until the lists
 * are filled.
 */
package com.nortatra.uwanjaniE.modules.warehouse.helpers;

import android.content.Context;

import com.google.common.collect.Collections2;
import com.nortatra.uwanjani.structures.SabianAttendance;
import com.nortatra.uwanjani.structures.SabianProductSku;
import com.nortatra.uwanjaniE.structures.ProductPaymentType;
import com.nortatra.uwanjaniE.structures.SalesPerson;
import com.nortatra.uwanjaniE.structures.WareHouse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nullable;

public class WarehouseHelper {

    /**
     * The setters replace the list reference, so a list passed in becomes shared with the caller
     * who passed it.
     */
    private static ArrayList<SalesPerson> salesPeople = new ArrayList<>();
    private static ArrayList<ProductPaymentType> paymentTypes = new ArrayList<>();
    private static  ArrayList<WareHouse> wareHouses = new ArrayList<>();

    /**
     * Lookups depend on SabianProductSku's equals and hashCode, since it serves as the map key.
     */
    private static HashMap<SabianProductSku, Double> warehouseSkuPrices = new HashMap<>();
    private static ArrayList<SabianAttendance> attendances = new ArrayList<>();

    public static ArrayList<SabianAttendance> getAttendances() {
        return attendances;
    }

    /**
     * Recreates the list if setAttendances was given null, so adding never hits a null list.
     */
    public static void addAttendance(SabianAttendance attendance) {
        if(attendances == null){
            attendances = new ArrayList<>();
        }
        attendances.add(attendance);
    }

    public static void setAttendances(ArrayList<SabianAttendance> attendances) {
        WarehouseHelper.attendances = attendances;
    }

    public static void init(Context context) {

        WarehouseHelper.init(context, false);
    }

    public static void init(Context context, boolean forceUpdate) {

    }

    public static ArrayList<SalesPerson> getSalesPeople() {
        return salesPeople;
    }

    /**
     * Builds a probe SalesPerson holding only the user ID and relies on indexOf, and so on
     * SalesPerson.equals, to find the stored match. Returns null when nothing equals the probe.
     */
    @Nullable
    public static SalesPerson getSalesPerson(long userID) {
        SalesPerson p = new SalesPerson();
        p.UserID = userID;
        int pos = getSalesPeople().indexOf(p);
        if (pos > -1) {
            return getSalesPeople().get(pos);
        }
        return null;
    }

    public static void setSalesPeople(ArrayList<SalesPerson> salesPeople) {
        WarehouseHelper.salesPeople = salesPeople;
    }

    public static ArrayList<ProductPaymentType> getPaymentTypes() {
        return paymentTypes;
    }

    public static void setPaymentTypes(ArrayList<ProductPaymentType> paymentTypes) {
        WarehouseHelper.paymentTypes = paymentTypes;
    }

    public static void setWarehousePriceFor(SabianProductSku sku, double price) {
        warehouseSkuPrices.put(sku, price);
    }

    public static double getWarehousePriceFor(SabianProductSku sku) {
        // An unknown SKU prices at 0 rather than null, so a missing price and a zero price look
        // the same to callers.
        if (warehouseSkuPrices.containsKey(sku) != true) {
            return 0;
        }
        return warehouseSkuPrices.get(sku);
    }

    public static ArrayList<WareHouse> getWareHouses() {
        return wareHouses;
    }

    public static void setWareHouses(ArrayList<WareHouse> wareHouses) {
        WarehouseHelper.wareHouses = wareHouses;
    }

    /**
     * Empties the stored list in place, which also empties any list a caller passed to
     * setWareHouses. Throws NullPointerException if that list was set to null.
     */
    public static void clearWarehouses() {
        WarehouseHelper.wareHouses.clear();
    }


    public static WareHouse getWarehouse(long warehouseID) {
        if (wareHouses == null) {
            return null;
        }
        // Guava's Collections2.filter gives a live filtered view, which is copied into a list to
        // take the first match. With duplicate IDs, the first in list order wins.
        Collection<WareHouse> houses = Collections2.filter(wareHouses, wareHouse -> wareHouse.ID == warehouseID);
        if (houses.size() > 0) {
            List<WareHouse> houseList = new ArrayList<>();
            houseList.addAll(houses);
            return houseList.get(0);
        }
        return null;
    }
}
