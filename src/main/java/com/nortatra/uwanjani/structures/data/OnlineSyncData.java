/*
 * Bundle of user, outlets, routes, pushed products, attendance, notifications, distributors,
 * outlet types, settings, outlet positions and end-of-day questions, filled through chained
 * setters that each return this. Gson serializes the public arrays and objects; the transient
 * notificationList is a working copy kept only in memory. The notification helpers keep that list
 * and the public notifications array in step by appending to the list and then rebuilding the
 * array from it.
 */
package com.nortatra.uwanjani.structures.data;

import com.google.gson.annotations.SerializedName;
import com.nortatra.uwanjani.adapters.notifications.SabianNotification;
import com.nortatra.uwanjani.structures.SabianAppSettings;
import com.nortatra.uwanjani.structures.SabianAttendance;
import com.nortatra.uwanjani.structures.SabianDistributor;
import com.nortatra.uwanjani.structures.SabianOutlet;
import com.nortatra.uwanjani.structures.SabianOutletCategory;
import com.nortatra.uwanjani.structures.SabianProductPush;
import com.nortatra.uwanjani.structures.SabianRegion;
import com.nortatra.uwanjani.structures.SabianRole;
import com.nortatra.uwanjani.structures.SabianUser;
import com.nortatra.uwanjaniE.structures.UsageData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OnlineSyncData extends UsageData {

    public SabianUser user;
    public SabianOutlet[] outlets;
    public SabianRegion[] routes;
    public SabianProductPush[] pushProducts;
    public SabianAttendance[] attendance;
    /**
     * Working copy of notifications, built from the array on the first add and reused by later
     * adds; transient, so Gson neither writes nor reads it.
     */
    private transient ArrayList<SabianNotification> notificationList;
    public SabianNotification[] notifications;
    public SabianDistributor[] distributors;
    public SabianOutletCategory[] outletTypes;
    public SabianAppSettings settings;
    public SabianRole[] outletPositions;
    @SerializedName("eodQuestions")
    public String[] eodQuestions;

    public OnlineSyncData setRoutes(SabianRegion[] routes) {
        this.routes = routes;
        return this;
    }

    public OnlineSyncData setOutlets(SabianOutlet[] outlets) {
        this.outlets = outlets;
        return this;
    }

    public OnlineSyncData setPushProducts(SabianProductPush[] pushProducts) {
        this.pushProducts = pushProducts;
        return this;
    }

    public OnlineSyncData setUser(SabianUser user) {
        this.user = user;
        return this;
    }

    public OnlineSyncData setAttendance(SabianAttendance[] attendance) {
        this.attendance = attendance;
        return this;
    }

    public OnlineSyncData setDistributors(SabianDistributor[] distributors) {
        this.distributors = distributors;
        return this;
    }

    public OnlineSyncData setOutletTypes(SabianOutletCategory[] outletTypes) {
        this.outletTypes = outletTypes;
        return this;
    }

    public OnlineSyncData setOutletPositions(SabianRole[] outletPositions) {
        this.outletPositions = outletPositions;
        return this;
    }

    public OnlineSyncData setEodQuestions(String[] eodQuestions) {
        this.eodQuestions = eodQuestions;
        return this;
    }

    /**
     * Always replaces the cached list with a fresh one seeded from the current notifications
     * array, or leaves it empty when the array is null.
     */
    private ArrayList<SabianNotification> getNotificationList() {
        notificationList = new ArrayList<>();
        if (notifications == null) {
            return notificationList;
        }
        notificationList.addAll(Arrays.asList(notifications));
        return notificationList;
    }

    /**
     * Seeds the list from the array only on the first call, so earlier array contents are kept.
     * The array is then rebuilt from the list, so a null array with one added notification becomes
     * a one-element array.
     */
    public void addNotification(SabianNotification notification) {
        if (notificationList == null) {
            getNotificationList();
        }
        notificationList.add(notification);

        notifications = notificationList.toArray(new SabianNotification[notificationList.size()]);
    }

    /**
     * Appends a whole batch and rebuilds the array. Passing a null list makes addAll throw a
     * NullPointerException.
     */
    public void addNotifications(List<SabianNotification> notifications) {
        if (notificationList == null) {
            getNotificationList();
        }
        notificationList.addAll(notifications);

        this.notifications = notificationList.toArray(new SabianNotification[notificationList.size()]);
    }
}
