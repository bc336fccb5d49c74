// Stand-in for Google Maps' BitmapDescriptor (com.google.android.gms:play-services-maps): a marker's
// look, either a default pin of a hue or a drawable resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final float hue;
    final int resourceId;

    BitmapDescriptor(float hue, int resourceId) {
        this.hue = hue;
        this.resourceId = resourceId;
    }

    public float getHue() { return hue; }

    public int getResourceId() { return resourceId; }
}
