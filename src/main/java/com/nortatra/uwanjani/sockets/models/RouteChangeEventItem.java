/*
 * Describes a route change for a user, with Gson mapping "delete" and "assigned" onto the method
 * enum.
 */
package com.nortatra.uwanjani.sockets.models;

import com.google.gson.annotations.SerializedName;

public class RouteChangeEventItem implements IEventItem {

    public enum METHOD{
        @SerializedName("delete")DELETE,
        @SerializedName("assigned")ASSIGNED
    }

    public int RouteID;
    public int UserID;
    public METHOD Method;

    /**
     * Method stays null here and in the one-argument form, where UserID also stays 0.
     */
    public RouteChangeEventItem(int routeId, int userId){
        this.RouteID = routeId;
        this.UserID = userId;
    }

    public RouteChangeEventItem(int routeId, int userId, METHOD method){
        this.RouteID = routeId;
        this.UserID = userId;
        this.Method = method;
    }

    public RouteChangeEventItem(int routeId) {
        this.RouteID = routeId;
    }
}
