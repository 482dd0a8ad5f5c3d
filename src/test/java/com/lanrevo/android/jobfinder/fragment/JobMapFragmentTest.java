/*
 * Tests the map page of the job details. map() opens the details through DetailsActivityTest's
 * helpers, switches to the map page and hands back the GoogleMap it filled. The tests cover
 * markers built from numbered loc/lat/lng values and from the metro fields, the info window text,
 * and the camera fitting several markers or zooming to one.
 */
package com.lanrevo.android.jobfinder.fragment;

import static com.lanrevo.android.jobfinder.activity.DetailsActivityTest.job;
import static com.lanrevo.android.jobfinder.activity.DetailsActivityTest.page;
import static com.lanrevo.android.jobfinder.activity.DetailsActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.activity.DetailsActivity;
import com.lanrevo.android.jobfinder.model.Job;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JobMapFragmentTest {

	/** Opens the map page of the job's details and answers the map it filled. */
	private GoogleMap map(Job job) {
		DetailsActivity activity = start(job, "Dribbble");
		// Switching to page 1 without animation creates the map fragment's view right away.
		activity.getViewPager().setCurrentItem(1, false);
		MapView mapView = page(activity, JobMapFragment.class).getView().findViewById(R.id.map);
		GoogleMap[] map = new GoogleMap[1];
		// map[0] is read right after this call, so the test relies on the callback running inside
		// getMapAsync; otherwise the helper returns null.
		mapView.getMapAsync(m -> map[0] = m);
		return map[0];
	}

	@Test
	public void marksEachNumberedLocationAndTheMetroAndFitsThemAll() {
		// Only three markers are expected: the metro, Munich and Berlin. Hamburg has no
		// coordinates, and the Remote entry is left out even though it has coordinates.
		GoogleMap map = map(job("title", "Java", "company", "Acme", "location", "Berlin; Munich",
				"loc1", "Berlin", "lat1", "52.5", "lng1", "13.4",
				"loc2", "Remote", "lat2", "1", "lng2", "1",
				"loc3", "Hamburg",
				"loc4", "Munich", "lat4", "48.1", "lng4", "11.6",
				"metro_lat", "52.52", "metro_lng", "13.41", "metro_name", "Alexanderplatz"));
		List<Marker> markers = map.getMarkers();
		assertEquals(3, markers.size());
		// The metro marker comes first, with the metro icon and the station name as its snippet.
		assertEquals("Alexanderplatz", markers.get(0).getSnippet());
		assertEquals(R.drawable.icon_metro, markers.get(0).getIcon().getResourceId());
		// A location marker's snippet is the company, a comma and a line break, then the location
		// name.
		assertEquals("Acme,\nMunich", markers.get(1).getSnippet());
		assertEquals(new LatLng(52.5, 13.4), markers.get(2).getPosition());

		TextView info = (TextView) map.getInfoWindowAdapter().getInfoContents(markers.get(1));
		assertEquals(R.id.info, info.getId());
		assertEquals("Acme,\nMunich", info.getText().toString());

		CameraUpdate camera = map.getLastCameraUpdate();
		// The bounds span all three markers. Munich's 48.1/11.6 is the southwest corner, the
		// metro's 52.52/13.41 is the northeast corner, and Berlin's 52.5/13.4 lies inside.
		assertEquals(new LatLng(48.1, 11.6), camera.getBounds().southwest);
		assertEquals(new LatLng(52.52, 13.41), camera.getBounds().northeast);
		assertEquals(100, camera.getPadding());
	}

	@Test
	public void zoomsToTheSingleLocationWithTheJobsOrTheSourcesZoom() {
		GoogleMap map = map(job("title", "Java", "location", "Berlin", "lat1", "52.5", "lng1", "13.4", "zoom", "12"));
		// With no company, the snippet is only the location.
		assertEquals("Berlin", map.getMarkers().get(0).getSnippet());
		CameraUpdate camera = map.getLastCameraUpdate();
		assertEquals(new LatLng(52.5, 13.4), camera.getLatLng());
		// A single location centres on its point using the job's own zoom of 12.
		assertEquals(12, camera.getZoom(), 0);

		camera = map(job("title", "Java", "location", "Berlin", "lat1", "52.5", "lng1", "13.4")).getLastCameraUpdate();
		// Without a zoom value on the job, the camera uses zoom 8.
		assertEquals(8, camera.getZoom(), 0);

		// With no coordinates, the camera is never moved.
		assertNull(map(job("title", "Java", "location", "Remote")).getLastCameraUpdate());
	}
}
