/*
 * Stand-in for Google Maps / Play services (a map renderer and a device service), which no
 * package registry serves here.
 */
package com.google.android.gms.maps.model;

/**
 * Plain stand-in: a marker icon, recorded as the resource id or the hue it was made from.
 */
public final class BitmapDescriptor {

    private final int resourceId;
    private final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /**
     * Getters absent from the real, opaque class.
     */
    public int getResourceId() {
        return resourceId;
    }

    public float getHue() {
        return hue;
    }
}
