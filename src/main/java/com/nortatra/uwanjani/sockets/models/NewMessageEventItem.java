/*
 * Carries a message together with its audience scope; Gson maps the JSON strings "Personal",
 * "Route" and "Global" onto the scope enum constants. The setters return this so fields can be
 * chained after construction.
 */
package com.nortatra.uwanjani.sockets.models;

import com.google.gson.annotations.SerializedName;
import com.nortatra.uwanjani.structures.SabianMessage;

public class NewMessageEventItem implements IEventItem {

    public enum SCOPE{
        @SerializedName("Personal") PERSONAL,
        @SerializedName("Route") ROUTE,
        @SerializedName("Global") GLOBAL
    }

    public SabianMessage message;
    public SCOPE scope;

    public NewMessageEventItem(SabianMessage message, SCOPE scope){
        this.message = message;
        this.scope = scope;
    }

    public NewMessageEventItem setMessage(SabianMessage message) {
        this.message = message;
        return this;
    }

    public NewMessageEventItem setScope(SCOPE scope) {
        this.scope = scope;
        return this;
    }

    public SabianMessage getMessage() {
        return message;
    }

    public SCOPE getScope() {
        return scope;
    }
}
