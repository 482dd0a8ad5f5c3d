/*
 * Stand-in for Google Maps / Play services (a map renderer and a device service), which no
 * package registry serves here.
 */
package com.google.android.gms.common;

/**
 * Play services result codes.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
