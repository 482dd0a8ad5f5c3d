/*
 * Stand-in for Google Maps / Play services (a map renderer and a device service), which no
 * package registry serves here.
 */
package com.google.android.gms.maps.model;

/**
 * Makes marker icons.
 */
public final class BitmapDescriptorFactory {

    public static final float HUE_CYAN = 180.0f;

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, 0);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(0, hue);
    }
}
