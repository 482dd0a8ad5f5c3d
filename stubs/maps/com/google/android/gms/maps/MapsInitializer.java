/*
 * Stand-in for Google Maps / Play services (a map renderer and a device service), which no
 * package registry serves here.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

/**
 * Plain stand-in: the preferred renderer is the one used.
 */
public class MapsInitializer {

    public enum Renderer {
        LEGACY, LATEST
    }

    public static int initialize(Context context, Renderer preferredRenderer, OnMapsSdkInitializedCallback callback) {
        callback.onMapsSdkInitialized(preferredRenderer);
        return ConnectionResult.SUCCESS;
    }
}
