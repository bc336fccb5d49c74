// Stand-in for Google Maps' Polygon (com.google.android.gms:play-services-maps): a closed shape drawn
// on the map; each change redraws the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final Runnable changed;
    private final List<LatLng> points;
    private Object tag;
    private int fillColor;
    private int strokeColor = 0xFF000000;
    private float strokeWidth = 10f;

    public Polygon(PolygonOptions options, Runnable changed) {
        this.changed = changed;
        points = new ArrayList<>(options.points);
    }

    /**
     * The polygon's own list is returned, so editing it changes the polygon without a redraw,
     * while Google Maps returns a copy.
     */
    public List<LatLng> getPoints() { return points; }

    public Object getTag() { return tag; }

    public void setTag(Object tag) { this.tag = tag; }

    public int getFillColor() { return fillColor; }

    public void setFillColor(int color) { fillColor = color; changed.run(); }

    public int getStrokeColor() { return strokeColor; }

    public void setStrokeColor(int color) { strokeColor = color; changed.run(); }

    public float getStrokeWidth() { return strokeWidth; }

    public void setStrokeWidth(float width) { strokeWidth = width; changed.run(); }
}
