/*
 * Stand-in for Google Maps / Play services (a map renderer and a device service), which no
 * package registry serves here.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in: keeps its markers, its info window adapter and its last camera update, which
 * the getters not in the real API (getMarkers, getInfoWindowAdapter, getLastCameraUpdate) show.
 */
public class GoogleMap {

    /**
     * Gives the views of a marker's info window.
     */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private InfoWindowAdapter infoWindowAdapter;
    private CameraUpdate lastCameraUpdate;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /**
     * Only records the update; nothing moves and no callback runs.
     */
    public void animateCamera(CameraUpdate update) {
        lastCameraUpdate = update;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public CameraUpdate getLastCameraUpdate() {
        return lastCameraUpdate;
    }
}
