/*
 * Tests the Maps helper's geocoding against a shadow Geocoder that answers from a static table
 * mapping names to addresses, so each test first registers the places it needs. It checks how a
 * list of locations and a single location become numbered loc, lat and lng values on a job. It
 * also checks reverse lookup, address text and the distance between two points.
 */
package com.lanrevo.android.jobfinder.model.helps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;
import com.lanrevo.android.jobfinder.model.Job;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Robolectric's ShadowGeocoder answers getFromLocationName only through the listener form (API
 * 33+), not the synchronous call Maps makes, and answers one list for every name; this shadow
 * answers both lookups from a table of places.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapsTest.ShadowPlacesGeocoder.class)
public class MapsTest {

	/**
	 * Replaces the two Geocoder lookups with answers read from PLACES.
	 */
	@Implements(Geocoder.class)
	public static class ShadowPlacesGeocoder {
		/**
		 * Keyed by the exact name string a lookup passes; it is static and never cleared, so
		 * places put by one test stay for the tests after it.
		 */
		static final Map<String, Address> PLACES = new HashMap<>();

		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) {
			Address address = PLACES.get(name);
			return address == null ? new ArrayList<>() : Collections.singletonList(address);
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Reverse lookup needs exact double equality, so 48.14/11.58 finds the place stored
			// with those coordinates, while 1/1 finds nothing.
			for (Address address : PLACES.values()) {
				if (address.getLatitude() == latitude && address.getLongitude() == longitude)
					return Collections.singletonList(address);
			}
			return new ArrayList<>();
		}
	}

	/**
	 * The name is only the lookup key and may differ from the locality stored in the address.
	 */
	private static Address place(String name, double lat, double lng, String locality, String countryCode) {
		Address address = new Address(Locale.ENGLISH);
		address.setLatitude(lat);
		address.setLongitude(lng);
		address.setLocality(locality);
		address.setCountryCode(countryCode);
		ShadowPlacesGeocoder.PLACES.put(name, address);
		return address;
	}

	@Test
	public void enrichesLocListSkippingUnresolvedEntries() {
		// Only "Murau, AT" is registered, yet loc1 holds just "Murau"; the test expects it to end
		// as "Murau, AT" with the stored coordinates.
		place("Murau, AT", 47.11, 14.17, "Murau", "AT");
		Job job = new Job();
		job.setValue("loc1", "Murau");
		job.setValue("loc2", "Nowhere");
		job.setValue("loc3", "Graz, AT");
		// loc3 already has coordinates written with decimal commas, and the test expects them
		// rewritten with points, for example 47,07 to 47.07.
		job.setValue("lat3", "47,07");
		job.setValue("lng3", "15,44");

		// The country goes in lower case, while the expected texts carry the upper-case code from
		// the address.
		Maps.getInstance().enrichMapDataWithLocList(job, "at");

		assertEquals("Murau, AT", job.getValue("loc1"));
		assertEquals("47.11", job.getValue("lat1"));
		assertEquals("14.17", job.getValue("lng1"));
		// the unresolved entry keeps its text and gets no place
		assertEquals("Nowhere", job.getValue("loc2"));
		assertNull(job.getValue("lat2"));
		assertEquals("Graz, AT", job.getValue("loc3"));
		assertEquals("47.07", job.getValue("lat3"));
		assertEquals("15.44", job.getValue("lng3"));
	}

	@Test
	public void enrichesOneLocFromTheLocation() {
		place("Berlin, DE", 52.52, 13.4, "Berlin", "DE");
		Job job = new Job();
		job.setValue("location", "Berlin");

		Maps.getInstance().enrichMapDataWithOneLoc(job, "de");

		assertEquals("Berlin, DE", job.getValue("loc1"));
		assertEquals("52.52", job.getValue("lat1"));
		assertEquals("13.4", job.getValue("lng1"));
	}

	@Test
	public void answersAddressAndDistance() {
		place("Munich", 48.14, 11.58, "Munich", "DE");
		Maps maps = Maps.getInstance();

		Address address = maps.getAddressFromLocation(new LatLng(48.14, 11.58));
		// The address text is the locality and the country code joined by a comma.
		assertEquals("Munich, DE", maps.getStringAddress(address, true));
		assertNull(maps.getAddressFromLocation(new LatLng(1, 1)));

		// Berlin to Munich is asserted as 504000 m, give or take 3000 m.
		float meters = maps.getDistance(new LatLng(52.52, 13.4), new LatLng(48.14, 11.58));
		assertEquals(504000, meters, 3000);
	}
}
