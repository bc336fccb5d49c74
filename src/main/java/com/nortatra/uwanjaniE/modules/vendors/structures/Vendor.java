/*
 * Turns a customer record into a vendor by copying the customer's fields onto this instance
 * through loadFromCustomer. The vendor then carries the same identity, location, daily counters
 * and attendance data as its source customer.
 */
package com.nortatra.uwanjaniE.modules.vendors.structures;

import com.nortatra.uwanjaniE.modules.sales.structures.Customer;

public class Vendor extends Customer {

    /**
     * Each field is assigned directly, so any field holding an object, such as contacts, user or
     * attendances, ends up shared with the source customer rather than duplicated. Fields not
     * listed keep their current values. A null argument throws NullPointerException at the first
     * read.
     */
    public void loadFromCustomer(Customer u){
        CompanyID = u.CompanyID;
        contactPerson = u.contactPerson;
        contacts = u.contacts;
        category = u.category;
        outletType = u.outletType;
        outletPosition = u.outletPosition;
        image = u.image;

        imageUri = u.imageUri;
        createdBy = u.createdBy;
        OutletID = u.OutletID;
        region = u.region;
        RouteID = u.RouteID;
        wareHouse = u.wareHouse;
        AutoID = u.AutoID;
        isChecked = u.isChecked;
        isLocal = u.isLocal;

        latitude = u.latitude;
        longitude = u.longitude;
        todaysAuditCount = u.todaysAuditCount;
        todaysCheckInCount = u.todaysCheckInCount;
        todaysCheckOutCount = u.todaysCheckOutCount;
        todaysOrdersCount = u.todaysOrdersCount;
        localPhotoUri = u.localPhotoUri;
        name = u.name;
        locationName = u.locationName;
        type = u.type;

        user = u.user;
        UserID = u.UserID;
        TeamLeaderID = u.TeamLeaderID;
        attendances = u.attendances;
        attendanceList = u.attendanceList;
        pendingOrdersCount = u.pendingOrdersCount;
        isEdited = u.isEdited;
    }
}
