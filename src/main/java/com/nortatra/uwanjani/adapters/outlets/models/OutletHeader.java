/*
 * Holds a route title and an icon resource for a header row, and gives each instance its own
 * identity string built from a static counter, so equality tracks the instance and not its
 * content.
 */
package com.nortatra.uwanjani.adapters.outlets.models;

public class OutletHeader {

    private static final String HeaderStringID = "OUH";
    /**
     * The counter is shared by every header. The first header created gets ID 101 and OHeaderID
     * "OUH101", and the second gets 102.
     */
    private static int OID = 100;
    private String routeTitle;
    private int routeIcon;
    private int ID;
    private String OHeaderID;

    public OutletHeader(String routeTitle, int routeIcon) {
        this.routeTitle = routeTitle;
        this.routeIcon = routeIcon;
        ID = ++OID;
        OHeaderID = HeaderStringID + ID;
    }

    public String getRouteTitle() {
        return routeTitle;
    }

    public void setRouteTitle(String routeTitle) {
        this.routeTitle = routeTitle;
    }

    public int getRouteIcon() {
        return routeIcon;
    }

    public void setRouteIcon(int routeIcon) {
        this.routeIcon = routeIcon;
    }

    public int getID() {
        return ID;
    }

    /**
     * Only OHeaderID is compared, so two headers with the same title and icon are still unequal,
     * and the setters never change a header's identity.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OutletHeader that = (OutletHeader) o;
        return OHeaderID.equals(that.OHeaderID);
    }

    @Override
    public int hashCode() {
        return OHeaderID.hashCode();
    }
}
