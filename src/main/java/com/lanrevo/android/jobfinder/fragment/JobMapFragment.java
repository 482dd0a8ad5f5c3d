/*
 * Shows one job on a map. onCreateView reads the job and its source from the fragment arguments,
 * sets up the MapView and asks for the map asynchronously. onMapReady then places markers and
 * moves the camera. Markers come from the job's numbered lat/lng fields, plus an extra metro
 * marker, and setMarker adds each point to a shared bounds builder that decides where the camera
 * goes. The lifecycle overrides forward each event to the MapView, which needs them to run.
 */
package com.lanrevo.android.jobfinder.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanrevo.android.jobfinder.Config;
import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.source.Source;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class JobMapFragment extends Fragment implements OnMapReadyCallback, OnMapsSdkInitializedCallback {

    private View rootView;
    private Source source;
    private Job job;

    private MapView mMapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.job_map, container, false);
        // Requests the latest renderer; the SDK reports the renderer actually in use through
        // onMapsSdkInitialized.
        MapsInitializer.initialize(getActivity().getApplicationContext(), MapsInitializer.Renderer.LATEST, this);
        Bundle bundle = getArguments();
        source = Config.getByName(bundle.getString("sourceKey"));
        job = (Job) bundle.getSerializable("item");

        mMapView = (MapView) rootView.findViewById(R.id.map);
        // The MapView must get onCreate with the saved state before getMapAsync. onMapReady runs
        // later, once job and source are already set.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);

        return rootView;
    }

    /**
     * Adds one marker for the coordinates stored under fieldLat/fieldLng and returns whether it
     * did. A missing or "NaN" value on either side skips the point, which also keeps it out of the
     * bounds. Any other text goes to Double.parseDouble as is.
     */
    private boolean setMarker(GoogleMap map, Job job, String fieldLat, String fieldLng, String address, BitmapDescriptor icon, LatLngBounds.Builder boundsBuilder) {
        String latStr = job.getValue(fieldLat);
        String lngStr = job.getValue(fieldLng);
        if (latStr == null || lngStr == null || "NaN".equals(latStr) || "NaN".equals(lngStr)) {
            return false;
        }

        final LatLng latlng = new LatLng(Double.parseDouble(latStr), Double.parseDouble(lngStr));
        MarkerOptions markerOptions = new MarkerOptions();

        markerOptions.position(latlng);
        // Every placed point widens the shared bounds, which onMapReady later turns into the
        // camera target.
        boundsBuilder.include(latlng);
        markerOptions.snippet(address);
        markerOptions.icon(icon);
        Marker marker = map.addMarker(markerOptions);
        // The map keeps only one info window open, so the marker added last is the one left
        // showing its snippet.
        marker.showInfoWindow();
        return true;

    }

    @Override
    public void onMapReady(GoogleMap map) {
        if (map != null) {
            // getInfoWindow returning null keeps the default window frame. getInfoContents fills
            // that frame with the marker's snippet (the address) in black text, using the marker
            // layout.
            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    LayoutInflater inflater = getActivity().getLayoutInflater();

                    View v = inflater.inflate(R.layout.marker, (ViewGroup) rootView, false);

                    TextView tvLocality = (TextView) v.findViewById(R.id.info);
                    tvLocality.setText(marker.getSnippet());
                    tvLocality.setTextColor(Color.BLACK);
                    return v;
                }
            });

            final LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

            BitmapDescriptor iconMetro = BitmapDescriptorFactory.fromResource(R.drawable.icon_metro);
            // The metro marker is placed and included in the bounds, but its result is not counted
            // in addedMarkers, so on its own it never moves the camera.
            setMarker(map, job, "metro_lat", "metro_lng", job.getValue("metro_name"), iconMetro, boundsBuilder);

            BitmapDescriptor iconLocation = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_CYAN);
            String company = job.getValue("company");
            // Finds the highest numbered location: with loc1 and loc2 present and loc3 absent, the
            // loop stops at 3 and the decrement leaves 2.
            int iLocation = 1;
            while (job.getValue("loc" + iLocation) != null) {
                iLocation++;
            }
            iLocation--;

            int addedMarkers = 0;
            if (iLocation == 0) {
                // no numbered locations: use the single location with the first coordinates
                String location = job.getValue("location");
                Spanned added = job.getCompanyAddress(location, company);
                if (added != null) {
                    // Here iLocation is 0, so this reads lat1/lng1.
                    if (setMarker(map, job, "lat" + (iLocation + 1), "lng" + (iLocation + 1), added.toString(), iconLocation, boundsBuilder))
                        addedMarkers++;
                }
            }
            // Walks the numbered locations downward, e.g. loc2 then loc1, pairing each with
            // latN/lngN. "Remote" entries and entries without a company address get no marker.
            while (iLocation > 0) {
                String location = job.getValue("loc" + iLocation);
                if (location != null && !"Remote".equals(location)) {
                    Spanned address = job.getCompanyAddress(location, company);
                    if (address != null) {
                        if (setMarker(map, job, "lat" + iLocation, "lng" + iLocation, address.toString(), iconLocation, boundsBuilder))
                            addedMarkers++;
                    }
                }
                iLocation--;
            }


            if (addedMarkers > 0) {
                LatLngBounds bounds = boundsBuilder.build();
                CameraUpdate camera;
                // Several location markers are fitted with 100 px of padding. A single one is
                // shown at the job's own zoom value, or the source default if there is none. With
                // a metro marker plus one location, the centre is that of the bounds spanning both
                // points.
                if (addedMarkers > 1) {
                    camera = CameraUpdateFactory.newLatLngBounds(bounds, 100);
                } else {
                    String sZoom = job.getValue("zoom");
                    int zoom = sZoom == null ? source.getZoom() : Integer.parseInt(sZoom);
                    camera = CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), zoom);
                }
                map.animateCamera(camera);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        switch (renderer) {
            case LATEST:
                Log.d("MapsDemo", "The latest version of the renderer is used.");
                break;
            case LEGACY:
                Log.d("MapsDemo", "The legacy version of the renderer is used.");
                break;
        }
    }
}
