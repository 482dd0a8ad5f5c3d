/*
 * Stand-in for Google Maps / Play services (a map renderer and a device service), which no
 * package registry serves here.
 */
package com.google.android.gms.maps;

/**
 * Told which renderer the maps SDK uses.
 */
public interface OnMapsSdkInitializedCallback {
    void onMapsSdkInitialized(MapsInitializer.Renderer renderer);
}
