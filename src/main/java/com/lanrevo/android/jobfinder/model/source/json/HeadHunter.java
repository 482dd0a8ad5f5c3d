/*
 * Queries the HeadHunter vacancies API for several countries and turns its JSON into Job objects.
 * A static block builds one preconfigured instance per country, each with its area id, host,
 * currency and test location, and getSourceList hands out that shared list. buildRequestUrl adds
 * sorting, salary, a geographic sort point and the page number to the inherited base URL.
 * addDataToJob fills a Job from a search item, and loadAdditive feeds the vacancy's detail JSON
 * through the same method to enrich it. addAddress derives the display address and coordinates,
 * geocoding when the API gives none, and buildLocationMapAndList fills the location choices under
 * the source's area.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.JsonHelp;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;
import com.lanrevo.android.jobfinder.model.source.Source;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeadHunter extends SourceJSON{

	/**
	 * Filled once when the class loads and returned as the same mutable list to every caller of
	 * getSourceList.
	 */
	private static final List<Source> listHeadHunterSources = new ArrayList<>();
	/**
	 * App parameter names and option values on the left, HeadHunter API names on the right;
	 * getKeysMap returns it, so it also decides which keys isVisible reports.
	 */
	private static final Map<String, String> mapKeys = new HashMap<>();
	/**
	 * HeadHunter area id for this country; it is the root whose sub-areas buildLocationMapAndList
	 * requests.
	 */
	private String area;
	/**
	 * Currency code sent with a salary filter so the amount is read in local money.
	 */
	private String currency;

    /**
     * Global source list construction. Some HeadHunter sources.
     * Each source specific settings and look.
     */
    static {
		//       drawable resource, homeCountry, area, host, local currency, test location
		listHeadHunterSources.add(new HeadHunter(R.drawable.flag_ru, "ru", "113" , "https://www.hh.ru/", "RUB", "Воронеж"));
		listHeadHunterSources.add(new HeadHunter(R.drawable.flag_az, "az", "9", "https://www.hh.ru/", "AZN", "Баку"));
		listHeadHunterSources.add(new HeadHunter(R.drawable.flag_by, "by", "16", "https://www.hh.ru/", "BYN", "Минск"));
		listHeadHunterSources.add(new HeadHunter(R.drawable.flag_kz, "kz","40","https://www.hh.kz/", "KZT", "Алматы"));
		listHeadHunterSources.add(new HeadHunter(R.drawable.flag_un, "other","1001","https://www.hh.ru/", "RUB", "Прага"));
	}
	
	static {
		mapKeys.put("query","text");
		// The chosen location id goes out under the API's area parameter.
		mapKeys.put("location_id", "area");

        mapKeys.put("experience", "experience");
		mapKeys.put("schedule", "schedule");

		mapKeys.put("orderby", "order_by");
		mapKeys.put("employment", "employment");
		mapKeys.put("fulltime", "full");
		mapKeys.put("parttime", "part");
		mapKeys.put("contract", "project");

		mapKeys.put("date", "publication_time");
		mapKeys.put("orderby_salary", "salary_desc");
		mapKeys.put("relevance", "relevance");
		mapKeys.put("distance", "distance");
	}

    /**
     * Returns global HeadHunter job source list.
     */
	public static List<Source> getSourceList() {
		return listHeadHunterSources;
	}

	// /////////////  Instance fields and methods  //////////////////
	

	protected HeadHunter() {
		super();
		// per_page=6 should stay equal to origPageResults below so that page arithmetic matches
		// the API.
		urlSearch = "https://api.hh.ru/vacancies?per_page=6";
		logoid = R.drawable.logo_hh;
		group = "HeadHunter";
		priority = 3;
		zoom = 14;
		origPageResults = 6;
		keyTotal = "found";
		keyItems = "items";
		testQuery = "менеджер по продажам";
		searchFragmentLayouts = searchFragmentSpinnerLayouts;
	}

	protected HeadHunter(int flagid, String homeCountry, String area, String host, String currency , String testLocation) {
		// this() runs first, so the shared API defaults are set before the country fields; name
		// becomes, for example, "HeadHunter kz".
		this();
		this.flagid = flagid;
		this.homeCountry = homeCountry;
		this.area = area;
		this.name = "HeadHunter " + homeCountry;
		this.host = host;
		this.currency = currency;
		this.testLocation = testLocation;
	}


	@Override
	public boolean isVisible(String key) {
		// A key shows in the search form when it has an API mapping, or when it is location_id or
		// salary, which are handled outside the plain mapping.
		if (getKeysMap().get(key) != null
				|| "location_id".equals(key)
				|| "salary".equals(key)
				)
		return true;
		return false;
	}
	
	@Override
	protected String buildRequestUrl(Map<String,String> params, String encoding) {
		LatLng locationLatLng = null;
		// Sorting defaults to distance. Distance needs a point, so the chosen location is
		// geocoded, and if that yields nothing the order falls back to relevance.
		String orderby = Helps.getEncodedString(params.get("orderby"), "UTF-8");
		if(orderby == null) 
			orderby = "distance";
		if("distance".equals(orderby)) {
			String location = params.get("location_id");
			locationLatLng = Maps.getInstance().getLocationFromAddress(location);
			if(locationLatLng == null)
				orderby = "relevance";
		}
		// The final order is written back into params before super.buildRequestUrl reads them, so
		// the base URL carries the corrected value.
		params.put("orderby", orderby);
		StringBuilder url = new StringBuilder(super.buildRequestUrl(params, encoding));

		String salary = Helps.getEncodedString(params.get("salary"), "UTF-8");
		// A salary filter also sends this source's fixed currency and restricts results to
		// vacancies that state a salary.
		if(salary != null && !salary.isEmpty()) {
			url.append("&salary=" +  salary);
			url.append("&currency=" +  currency);
			url.append("&only_with_salary=true");  // highlight only with salary
		}
		
		// Non-null only on the distance branch after a successful geocode, so the sort point is
		// sent only with distance ordering.
		if(locationLatLng != null) {  // put local location to URL
		 	url.append("&sort_point_lat=" + locationLatLng.latitude);
		 	url.append("&sort_point_lng=" + locationLatLng.longitude);
		}
		
		String position = params.get("position");
		if(position == null) position = "0";
		// The page sent is one less than getOrigPage returns, and a missing position counts as
		// "0". For example, a result of 1 becomes page=0 and 3 becomes page=2.
		int pageNum = getOrigPage(position) - 1;
		url.append("&page=" + pageNum);
		return url.toString();
	}

	@Override
	protected Job addDataToJob(Job job, JSONObject itemJson) throws JSONException   {
		setAttribute(job, itemJson, "jobkey", "id");
		setAttribute(job, itemJson, "title", "name");
		if (itemJson.has("employer")) {
			JSONObject employer = itemJson.getJSONObject("employer");
			setAttribute(job, employer, "company", "name");
			JSONObject logoUrls = employer.optJSONObject("logo_urls");
			if (logoUrls != null) {
				// Both lines write the image field; the 240 size is applied after the original.
				setAttribute(job, logoUrls, "thumbnail", "90");      //   90 x 90
				setAttribute(job, logoUrls, "image", "original");    //  original size
				setAttribute(job, logoUrls, "image", "240");         //  240 x 240
			}
		}

		if (itemJson.has("salary")) {
			JSONObject salary =  itemJson.optJSONObject("salary");
			if(salary != null) {
				// optLong yields 0 for a missing bound, so a salary is shown only with a positive
				// lower bound. From 50000, to 80000 and RUB give "50000-80000 RUB"; with no upper
				// bound the text starts "50000+".
				long from = salary.optLong("from");
				if (from > 0) {
					Long to = salary.optLong("to");
					String currency = salary.optString("currency");
					StringBuilder salarySum = new StringBuilder("" + from);
					if (to == 0)
						salarySum.append("+ ");
					else
						salarySum.append("-").append(to);
					if (!currency.isEmpty()) {
						salarySum.append(" ").append(currency);
					}
					job.setValue("salary", salarySum.toString());
				}
			}
		}

        // published_at is set after created_at.
        setAttribute(job, itemJson, "age", "created_at");
        setAttribute(job, itemJson, "age", "published_at");

        // keep only the date part
        String jobAge = job.getValue("age");
        // A timestamp longer than 10 characters is cut to its first 10, the yyyy-MM-dd part.
        if (jobAge != null && jobAge.length() > 10)
        	job.setValue("age", jobAge.substring(0,10));

		setAttribute(job, itemJson, "original_url", "alternate_url");
		setAttribute(job, itemJson, "detail_url", "url");

		// The requirement snippet, stripped of HTML, is the overview unless the JSON carries a
		// description. A description replaces it and also keeps its raw HTML in html_desc.
		job.setValue("overview", Helps.stripAllHtml(JsonHelp.getAttribute(itemJson, "snippet.requirement")));

        String html_desc = itemJson.optString("description");
        if (!html_desc.isEmpty()) {
            job.setValue("html_desc", html_desc);
            job.setValue("overview", Helps.stripAllHtml(html_desc));
        }
		addAddress(job, itemJson);
		setAttribute(job, itemJson, "apply", "apply_alternate_url");
		return job;	
	}
	




	@Override
	public Job loadAdditive(Job job) {
		// Fetches the vacancy JSON from detail_url and reruns addDataToJob on it, overwriting
		// fields of the same Job. With no URL, no content or any parse error, the job is returned
		// as it stands, possibly partly updated.
		String urljob = job.getValue("detail_url");
		if (urljob != null){
			String json = UrlContent.getInstance().readContent(urljob);
			if (json != null){
				try {
					JSONObject jsonRoot = new JSONObject (json);
					return addDataToJob(job, jsonRoot);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return job;
	}


	
	private void addAddress(Job job, JSONObject itemJson) throws JSONException {
		Double lat, lng;
		String address;
		// An area alone yields only a region name; an address object yields street-level parts and
		// possibly coordinates.
		JSONObject area = itemJson.optJSONObject("area");
		JSONObject addressJObject = itemJson.optJSONObject("address");
		// With neither object, no location fields are set.
		if(area == null && addressJObject == null) return;

        if(area!=null && addressJObject == null) { // if only area not address
			address = area.getString("name");
			lat = null; lng = null;
		} else {
	        // optDouble yields NaN, not null, when a coordinate is missing. NaN is mapped to null
	        // here so that geocoding below runs.
	        lat = addressJObject.optDouble("lat");
	        lng = addressJObject.optDouble("lng");
	        // Coordinates are kept only as a pair: if either is missing, both become null, which
	        // sends the address to geocoding below.
	        if (lat.isNaN() || lng.isNaN()) { lat = null; lng = null; }
	        
	    	// get readable name of address
			String[] keys = {"city", "street", "building"};
			StringBuilder addressTmp = new StringBuilder();
			for (String key : keys) {
				String val = addressJObject.optString(key);
				// Empty parts and the literal text "null" are skipped, so city "Москва", an empty
				// street and building "5" give "Москва, 5".
				if (!val.isEmpty() && !"null".equals(val)) {
					if (addressTmp.length() > 0) addressTmp.append(", ");
					addressTmp.append(val.trim());
				}
			}
	    	
	    	JSONObject metro =  addressJObject.optJSONObject("metro");
	    	if(metro != null) {
				String station_name = metro.getString("station_name");
				if (!station_name.isEmpty() && !"null".equals(station_name)) {
					// Metro coordinates are copied below even when the station name is skipped.
					String metro_name = "м. " + station_name;
					addressTmp.append(" (").append(metro_name).append(")");
					job.setValue("metro_name", metro_name);
				}
	    		setAttribute(job, metro, "metro_lat", "lat");
				setAttribute(job, metro, "metro_lng", "lng");
	    	}
			// strip trailing commas
			address = addressTmp.toString().trim();
			// Removes any commas left at the end of the joined text.
			while (address.endsWith(",")) {
				address = address.substring(0, address.length() - 1).trim();
			}
		}
		job.setValue("loc1", address);
		job.setValue("location", address);
		// Geocoding runs only for an address without coordinates. The coarser zoom 8 reflects
		// city-level accuracy.
		if(!address.isEmpty() && (lat == null || lng == null) ) {
			LatLng latLng = Maps.getInstance().getLocationFromAddress(address);
			if(latLng != null) {
				lat = latLng.latitude;
				lng = latLng.longitude;
				job.setValue("zoom", "8");
			}
		}
		if(lat != null) job.setValue("lat1", "" + lat); // Double to String
		if(lng != null) job.setValue("lng1", "" + lng);
	}

	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}
	
	@Override
	public void buildLocationMapAndList() {
		// With no reply or empty content, the existing location list and map are left unchanged.
		String init = UrlContent.getInstance().readContent("https://api.hh.ru/areas/" + area);
		if(init == null || init.isEmpty())
			return;
		List<String> list = new ArrayList<String>();
		JSONObject jsonRoot;
		try {
			jsonRoot = new JSONObject(init);
			JSONArray jArray = jsonRoot.optJSONArray("areas");
            if (jArray != null) {
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json = jArray.optJSONObject(i);
                    String id = json.optString("id");
                    // Ids of four characters starting with "2" are left out of the list.
                    if (id.length() == 4 && id.startsWith("2")) continue;
                    String name = json.optString("name");
                    list.add(id + "/" + name);
                }
                // Sorting compares whole "id/name" strings, so ids order as text: "1624/..."
                // precedes "99/...". Afterwards the root area itself is inserted first.
                Collections.sort(list);
                String name = jsonRoot.optString("name");
                list.add(0, area + "/" + name);
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// After a JSON error, the array holds whatever entries were added before the failure,
		// possibly none.
		sortedLocationsList = list.toArray(new String[list.size()]);
		
		// mapLocation receives id to name for each entry, including the root area.
		for (String locationID_Name : list) {
			String[] keys = locationID_Name.split("/");
			mapLocation.put(keys[0], keys[1]);
		}

    }
}
