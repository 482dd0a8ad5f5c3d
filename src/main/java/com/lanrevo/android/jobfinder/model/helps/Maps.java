package com.lanrevo.android.jobfinder.model.helps;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.lanrevo.android.jobfinder.model.Job;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Maps {

	/**
	 * The shared instance starts with no Context, so it has no Geocoder and answers null until
	 * setContext is called with a non-null Context.
	 */
	private static final Maps instance = new Maps(null);
	public static Maps getInstance(){
		return instance;
	}
	
	/**
	 * The caches are static, so they are shared by every Maps instance and kept for the life of
	 * the process.
	 */
	private static final Map<String, Address> mapAddressFromString = new HashMap<>();
	private static final Map<LatLng, Address> mapAddressFromLocation = new HashMap<>();
	private Geocoder geocoder = null;

	private boolean isGooglePlayServicesAvailable = false;
	
	/**
	 * tries to get an instance of the Geocoder
	 */
	public Maps(Context context) {
		setContext(context);
	}
	
	/**
	 * tries to get an instance of the Geocoder
	 */
	public void setContext(Context context){
		// A null Context leaves the earlier Geocoder and Play Services flag as they were.
		if(context != null){
			geocoder = new Geocoder(context);
			int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
			isGooglePlayServicesAvailable = status == ConnectionResult.SUCCESS;
		}
	}
	
	/**
	 * @return TRUE, if the application finds the Google Play Service on this device.
	 */
	public boolean isGooglePlayServicesAvailable(){
		return isGooglePlayServicesAvailable;
	}
	
	/**
	 * Tries to get an Address with geocoder of a given location.
	 * @param city, country as string (ex. "Murau, Austria" or "Berlin, Germany" or "Bolzen Alto Adige, Italy")
	 * @return the address
	 */
	private Address getAddressFromString(String location){
		if(geocoder == null)
			return null;
		// Only successful lookups are cached, so a location that found nothing is sent to the
		// geocoder again on each call.
		Address address = mapAddressFromString.get(location);
		if(address == null){
			try {
				// Up to five results are requested, but only the first is used and cached.
				List<Address> list = geocoder.getFromLocationName(location, 5);
				if(list != null && !list.isEmpty()){
					address = list.get(0);
					mapAddressFromString.put(location, address);
					return address;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
		return address;
	}	
	
	/**
	 * Tries to get a LatLng latitude and longitude with geocoder from a given location.
	 * @param city, country as string (ex. "Murau, Austria" or "Berlin, Germany" or "Bolzen Alto Adige, Italy")
	 * @return the LatLng of the location that was found.
	 */
	public LatLng getLocationFromAddress(String location){
		if(location == null)
			return null;
		Address address = getAddressFromString(location);
		if(address == null)
			return null;
		return new LatLng(address.getLatitude(), address.getLongitude());
	}
	
	/**
	 * Tries to get the country code with geocoder from a given location.
	 * @param city, country as string (ex. "Murau, Austria" or "Berlin, Germany" or "Bolzen Alto Adige, Italy")
	 * @return the country code (ex. "US" or "DE" or "IT")
	 */
	public String getCountryFromAddress(String location){
		if(location == null)
			return null;
		Address address = getAddressFromString(location);
		if(address == null)
			return null;
		return address.getCountryCode();
	}
	
	/**
	 * Tries to get an Address with geocoder of a given location in LatLng latitude and longitude.
	 * @param latitude and longitude
	 * @return the address
	 */
	public Address getAddressFromLocation(LatLng location){
		if(location == null)
			return null;
		Address address = mapAddressFromLocation.get(location);
		if(address == null){
			if(geocoder == null)
				return null;
			try {
				List<Address> list = geocoder.getFromLocation(location.latitude, location.longitude, 1);
				if(list == null)
					return null;
				// An empty list throws here; the catch below leaves address null and nothing is
				// cached.
				address = list.get(0);
				mapAddressFromLocation.put(location, address);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}				
		return address;
	}
	
	/**
	 * Tries to get an Address with geocoder of a given Location.
	 * @param latitude and longitude
	 * @return the address
	 */
	public Address getAddressFromLocation(Location location){
		return getAddressFromLocation(new LatLng(location.getLatitude(), location.getLongitude()));
	}
	
	/**
	 * Method to get the distance between two points on maps.
	 * @param a point
	 * @param a point
	 * @return distance in meters.
	 */
	public float getDistance(LatLng a, LatLng b){
		// distanceBetween fills results[0] with the distance in meters. An array of length 2 also
		// takes the initial bearing, which is not used.
		float[] results = new float[2]; 
		Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, results);
		return results[0];
	}
	
	/**
	 * Method to get a String from an Address object from geocoder.
	 * @param address from geocoder
	 * @return as string
	 */
	public String getStringAddress(Address address, boolean countryFull){
		if(address == null)
			return null;
		
		StringBuilder sb = new StringBuilder();
		
		// Each part is preceded by ", " only if something was written before it, so missing parts
		// leave no stray separators. The countryFull flag is not read; the country is always the
		// code.
		if(address.getLocality() != null){
			if(sb.length() > 0)
				sb.append(", ");
			
			sb.append(address.getLocality());
		}
		
		if(address.getPostalCode() != null){
			if(sb.length() > 0)
				sb.append(", ");
			
			sb.append(address.getPostalCode());
		}
		
		if(address.getCountryCode() != null){
			if(sb.length() > 0)
				sb.append(", ");
			
			sb.append(address.getCountryCode());
		}
		
		return sb.toString();
	}
	
	
	public void enrichMapDataWithLocList(Job job){
		enrichMapDataWithLocList(job, null);
	}
	/**
	 * Enriches the loc data with lat and lng data. The lat and lng data is searched on the loc data.
	 * @param job to enrich.
	 */
	public void enrichMapDataWithLocList(Job job, String country){
		boolean completed = false;
		
		// The loop ends at the first index with no "loc" value, so a gap stops the scan even if
		// higher indices exist.
		for(int i = 1; !completed; i++){
			String loc = job.getValue("loc"+i);
			
			if(loc == null){
				// "location" is only a fallback for index 1, for jobs that carry a single location
				// without numbered keys.
				if(i == 1){
					loc = job.getValue("location");
				} 
				if(loc == null){
					completed = true;
					continue; // BREAK - END
				}
			}
			
			if(country != null){
				String countryUpper = country.toUpperCase(Locale.ENGLISH);
				// The country is appended once, upper-cased, unless the text already contains it
				// as given or in upper case. Example: "Murau" with "at" becomes "Murau, AT".
				if(!loc.contains(country) && !loc.contains(countryUpper)){
				 	loc += ", " + countryUpper;
				}
			}
			
			LatLng latLng = getLatLng(loc, job.getValue("lat"+i), job.getValue("lng"+i));
			
			if(latLng != null){
				// Each resolved entry is written back at its own index; an unresolved one keeps
				// its text and gets no coordinates.
				job.setValue("lat"+i, latLng.latitude +"");
				job.setValue("lng"+i, latLng.longitude +"");
				job.setValue("loc"+i, loc);
				
			}
		}
	}
	
	public void enrichMapDataWithOneLoc(Job job){
		enrichMapDataWithOneLoc(job, null);
	}
	/**
	 * Enriches the loc data with lat and lng data. The lat and lng data is searched on the loc data.
	 * @param job to enrich.
	 */
	public void enrichMapDataWithOneLoc(Job job, String country){
		
		String loc = job.getValue("location");
		String loc1 = job.getValue("loc1");
		String lat1 = job.getValue("lat1");			
		String lng1 = job.getValue("lng1");
		
		// The lookup runs only when any of loc1, lat1 or lng1 is missing. Otherwise the existing
		// values are left as they are.
		if(loc1 == null || lat1 == null || lng1 == null){
			
			// loc1 is set to the raw "location" first, so it is overwritten even when the method
			// returns early below.
			job.setValue("loc1", loc);
			
			if(loc == null || loc.isEmpty() || "Remote".equals(loc))
				return;
			
			if(country != null){
				String countryUpper = country.toUpperCase(Locale.ENGLISH);
				if(!loc.contains(country) && !loc.contains(countryUpper)){
				 	loc += ", " + countryUpper;
				}
			}
			job.setValue("loc1", loc);
			
			LatLng latLng = getLocationFromAddress(loc);			
			if(latLng != null){
				job.setValue("lat1", latLng.latitude +"");
				job.setValue("lng1", latLng.longitude +"");				
			}
		}
	}
	
	/**
	 * Tries to get a LatLng of a job item.
	 * @param location as String and latitude and longitude as another way.
	 * @return the LatLng.
	 */
	public LatLng getLatLng(String loc, String lat, String lng){
		LatLng latLng = null;
		
		if(lat != null && lng != null){
			Double latDouble = null, lngDouble = null;
			try {
				// A comma decimal separator is accepted, so "47,11" parses as 47.11. If either
				// value fails to parse, the text location is geocoded instead.
				latDouble = Double.parseDouble(lat.replace(",", "."));
				lngDouble = Double.parseDouble(lng.replace(",", "."));
			} catch (NumberFormatException e) {}
			
			if(latDouble != null && lngDouble != null)
				latLng = new LatLng(latDouble, lngDouble);
		}	
		if(latLng == null){
			latLng = getLocationFromAddress(loc);
		}
		
		return latLng;
	}
}
