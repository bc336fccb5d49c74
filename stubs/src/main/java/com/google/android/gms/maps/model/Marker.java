// Stand-in for Google Maps' Marker (com.google.android.gms:play-services-maps): a pin on the map; each
// change redraws the map.
package com.google.android.gms.maps.model;

public final class Marker {
    private final Runnable changed;
    private LatLng position;
    private final String title;
    private boolean draggable;
    private boolean visible = true;
    private boolean infoWindowShown;
    private BitmapDescriptor icon;

    public Marker(MarkerOptions options, Runnable changed) {
        this.changed = changed;
        position = options.position;
        title = options.title;
        draggable = options.draggable;
        icon = options.icon;
    }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng position) { this.position = position; changed.run(); }

    public String getTitle() { return title; }

    public boolean isDraggable() { return draggable; }

    public void setDraggable(boolean draggable) { this.draggable = draggable; }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; changed.run(); }

    public BitmapDescriptor getIcon() { return icon; }

    public void setIcon(BitmapDescriptor icon) { this.icon = icon; changed.run(); }

    public boolean isInfoWindowShown() { return infoWindowShown; }

    /**
     * The flag is set for this marker only and is never cleared, whereas Google Maps shows one
     * info window at a time, so opening another one closes this one.
     */
    public void showInfoWindow() { infoWindowShown = true; changed.run(); }
}
