/*
 * Queries the HeadHunter vacancies API for six country entries, including Ukraine, and maps each
 * vacancy's JSON into a Job. A static block creates the per-country instances that getSourceList
 * returns. Each instance searches its fixed country area and sorts by distance from the typed
 * location when that can be geocoded. buildRequestUrl extends the inherited URL with area, salary,
 * sort point and page. addDataToJob and addAddress fill the job fields, and loadAdditive reruns
 * addDataToJob on a vacancy's detail JSON.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadHunterOld extends SourceJSON{

	/**
	 * Filled once at class load and handed out as the same mutable list by getSourceList.
	 */
	private static final List<Source> listHeadHunterSources = new ArrayList<>();
	/**
	 * There is no location_id entry here; the search area comes from the instance's area field
	 * instead.
	 */
	private static final Map<String, String> mapKeys = new HashMap<>();
	/**
	 * Country-level area id appended to every search URL.
	 */
	private String area;
	/**
	 * Currency code sent alongside a salary filter.
	 */
	private String currency;

    /**
     * Global source list construction. Some HeadHunter sources.
     * Each source specific settings and look.
     */
    static {
		//       drawable resource, homeCountry, area, host, local currency, test location
		listHeadHunterSources.add(new HeadHunterOld(R.drawable.flag_ru, "ru", "113" , "https://www.hh.ru/", "RUB", "Воронеж"));
		listHeadHunterSources.add(new HeadHunterOld(R.drawable.flag_ua, "ua", "5","https://www.hh.ua/", "UAH", "Киев"));
		listHeadHunterSources.add(new HeadHunterOld(R.drawable.flag_az, "az", "9", "https://www.hh.ru/", "AZN", "Баку"));
		listHeadHunterSources.add(new HeadHunterOld(R.drawable.flag_by, "by", "16", "https://www.hh.ru/", "BYN", "Минск"));
		listHeadHunterSources.add(new HeadHunterOld(R.drawable.flag_kz, "kz","40","https://www.hh.kz/", "KZT", "Алматы"));
		listHeadHunterSources.add(new HeadHunterOld(R.drawable.flag_un, "other","1001","https://www.hh.ru/", "RUB", "Прага"));
	}
	
	static {
		mapKeys.put("query","text");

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
	

	protected HeadHunterOld() {
		super();
        // per_page=6 should stay equal to origPageResults so page arithmetic matches the API.
        urlSearch = "https://api.hh.ru/vacancies?per_page=6";
		logoid = R.drawable.logo_hh;
		group = "HeadHunter";
		priority = 3;
		zoom = 14;
		origPageResults = 6;
		keyTotal = "found";
		keyItems = "items";
		testQuery = "менеджер по продажам";
	}

	protected HeadHunterOld(int flagid, String homeCountry, String area, String host, String currency , String testLocation) {
		// this() sets the shared API defaults before the country fields; name becomes, for
		// example, "HeadHunter ua".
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
		// The free-text location key is visible together with the mapped keys and salary.
		if (getKeysMap().get(key) != null
				|| "location".equals(key)
				|| "salary".equals(key)
				)
		return true;
		return false;
	}
	
	@Override
	protected String buildRequestUrl(Map<String,String> params, String encoding) {
		LatLng locationLatLng = null;
		// Order defaults to distance. The typed location is geocoded for the sort point, and if
		// that yields nothing the order falls back to relevance.
		String orderby = Helps.getEncodedString(params.get("orderby"), "UTF-8");
		if(orderby == null) orderby = "distance";
		if("distance".equals(orderby)) {
			String location = params.get("location");
			locationLatLng = Maps.getInstance().getLocationFromAddress(location);
			if(locationLatLng == null)
				orderby = "relevance";
		}
		// The corrected order goes back into params before the base URL is built from them.
		params.put("orderby", orderby);
		StringBuilder url = new StringBuilder(super.buildRequestUrl(params, encoding));
		// The search is limited to this source's country area; in this method the typed location
		// only serves the sort point.
		url.append("&area=" + area); // put area to URL

		String salary = Helps.getEncodedString(params.get("salary"), "UTF-8");
		// A salary filter adds the source's currency and keeps only vacancies that state a salary.
		if(salary != null && !salary.isEmpty()) {
			url.append("&salary=" +  salary);
			url.append("&currency=" +  currency);
			url.append("&only_with_salary=true");  // highlight only with salary
		}
		
		if(locationLatLng != null) {  // put local location to URL
		 	url.append("&sort_point_lat=" + locationLatLng.latitude);
		 	url.append("&sort_point_lng=" + locationLatLng.longitude);
		}
		
		String position = params.get("position");
		if(position == null) position = "0";
		// The page sent is one less than getOrigPage returns, with a missing position counted as
		// "0": a result of 1 becomes page=0.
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
				// Both lines write the image field; the 240 size is applied second.
				setAttribute(job, logoUrls, "thumbnail", "90");      //   90 x 90
				setAttribute(job, logoUrls, "image", "original");    //  original size
				setAttribute(job, logoUrls, "image", "240");         //  240 x 240
			}
		}

		if (itemJson.has("salary")) {
			JSONObject salary =  itemJson.optJSONObject("salary");
			if(salary != null) {
				// optLong yields 0 for a missing bound, so only a positive lower bound produces
				// text. From 50000, to 80000 and RUB give "50000-80000 RUB"; with no upper bound
				// the text starts "50000+".
				Long from =  salary.optLong("from");
				if (from != null && from > 0) {
					Long to = salary.optLong("to");
					String currency = salary.optString("currency");
					StringBuilder salarySum = new StringBuilder("" + from);
					if (to == null || to == 0) {
						salarySum.append("+ ");
					} else
						salarySum.append("-").append(to);
					if (currency != null) {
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

		// The stripped requirement snippet is the overview unless a description is present. A
		// description replaces it, and its raw HTML goes to html_desc.
		job.setValue("overview", Helps.stripAllHtml(JsonHelp.getAttribute(itemJson, "snippet.requirement")));

        String description = itemJson.optString("description");
        if (!description.isEmpty()) {
            job.setValue("html_desc", description);
            job.setValue("overview", Helps.stripAllHtml(description));
        }
		addAddress(job, itemJson);    

		setAttribute(job, itemJson, "apply", "apply_alternate_url");
		return job;	
	}
	




	@Override
	public Job loadAdditive(Job job) {
		// Fetches detail_url and reruns addDataToJob on the result, overwriting fields of the same
		// Job. With no URL, no content or any parse error, the job comes back as it stands,
		// possibly partly updated.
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
		JSONObject area = itemJson.optJSONObject("area");
		JSONObject addressJObject = itemJson.optJSONObject("address");
		// With neither area nor address, no location fields are set.
		if(area == null && addressJObject == null) return;

        if(area!=null && addressJObject == null) { // if only area not address
			address = area.getString("name");
			lat = null; lng = null;
		} else {
	        // optDouble gives NaN rather than null, so NaN is mapped to null to let geocoding
	        // apply on this branch too.
	        lat = addressJObject.optDouble("lat");
	        lng = addressJObject.optDouble("lng");
	        // Each coordinate is cleared on its own; if either ends up null, a successful geocode
	        // below replaces both.
	        if (lat.isNaN()) lat = null;
	        if (lng.isNaN()) lng = null;
	        
	    	// get readable name of address
			String[] keys = {"city", "street", "building"};
			StringBuilder addressTmp = new StringBuilder();
			for (String key : keys) {
				String val = addressJObject.optString(key);
				// Empty parts and the literal text "null" are skipped, so city "Киев", an empty
				// street and building "5" give "Киев, 5".
				if (!val.isEmpty() && !"null".equals(val)) {
					if (addressTmp.length() > 0) addressTmp.append(", ");
					addressTmp.append(val.trim());
				}
			}
	    	
	    	JSONObject metro =  addressJObject.optJSONObject("metro");
	    	if(metro != null) {
				String station_name = metro.getString("station_name");
				if (!station_name.isEmpty() && !"null".equals(station_name)) {
					String metro_name = "м. " + station_name;
					addressTmp.append(" (" + metro_name + ")");
					job.setValue("metro_name", metro_name);
				}
	    		// Metro coordinates are copied even when the station name is skipped.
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
		// Geocoding runs whenever a coordinate is missing, using the address as it stands, even an
		// empty one. A hit sets zoom 8, a coarser city-level view.
		if(address != null && (lat == null || lng == null) ) {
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
}
