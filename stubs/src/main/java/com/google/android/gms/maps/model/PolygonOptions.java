// Stand-in for Google Maps' PolygonOptions (com.google.android.gms:play-services-maps): the points of a new polygon.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
    final List<LatLng> points = new ArrayList<>();
    boolean clickable;

    public PolygonOptions clickable(boolean clickable) { this.clickable = clickable; return this; }

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) this.points.add(point);
        return this;
    }
}
