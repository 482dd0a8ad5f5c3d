/*
 * Connects the app to a design job board's JSON job list, which is requested with an
 * XMLHttpRequest header. buildRequestUrl adds the freelance filter, the country and the page.
 * readResponse parses the nested jobSearch.jobList object itself instead of using the inherited
 * parsing, and calls addDataToJob for each record. addDataToJob stores the job's URL as
 * detail_url. loadAdditive later fetches that URL with the same header for the full description
 * and application link, then geocodes the job's location.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Behance extends SourceJSON {

	/**
	 * Formats the epoch timestamps from the feed as yyyy-MM-dd dates for the age fields.
	 */
	private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	private static final Map<String, String> mapHeader = new HashMap<>();
	private static final Map<String, String> mapKeys = new HashMap<>();
	
	static {
		// Sent with the list and detail requests so that both endpoints answer with JSON.
		mapHeader.put("X-Requested-With", "XMLHttpRequest");

		mapKeys.put("query", "search");
		mapKeys.put("location", "city");
		mapKeys.put("employment", "type");
		mapKeys.put("fulltime", "1");
		mapKeys.put("freelance", "2");
		mapKeys.put("contract", "2");
		mapKeys.put("internship", "3");
	}
	
	public Behance() {
		urlSearch = "https://www.behance.net/joblist";
		logoid = R.drawable.logo_behance;
		name = "Behance";
		homeCountry = null;
		zoom = 7;
		priority = 4;
		origPageResults = 48;
		host = "https://www.behance.net/";
		
		testQuery = "Web";
		testLocation = "Washington";
		
		keyInner = "jobSearch"; // object starting point
		keyItems = "jobList.jobs";
		keyTotal = "total";
	}

	@Override
	protected String buildRequestUrl(Map<String, String> params, String encoding) {
		if ( Source.isONLY_FREELANCE()) {
			// In only-freelance mode, any employment filter in the caller's map is replaced by
			// freelance.
			params.put("employment", "freelance");
		}
		StringBuilder requestUrl = new StringBuilder(super.buildRequestUrl(params, encoding));
		
		// The country is US in only-USA mode or when no country is known. Otherwise it is the
		// app's country code in upper case.
		if ( Source.isONLY_USA() || Helps.country == null) { // USA is default
			requestUrl.append("&country=US");
		} else {
			requestUrl.append("&country=").append(Helps.country.toUpperCase());
		}
		
		int p = getOrigPage(params.get("position"));
		requestUrl.append("&page=").append(p);
		
		return requestUrl.toString();
	}
	
	@Override
	public Response readResponse(Map<String, String> params) {
		
		Response response = null;
		// search
		String url = buildRequestUrl(params, "UTF-8");
		String content = UrlContent.getInstance().readAuthContent(url, mapHeader);
		if (content == null || content.isEmpty()) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(content);
			JSONObject search = json.optJSONObject("jobSearch");
			JSONObject list = search.optJSONObject("jobList");
			// The total is read from the jobList object, not from the top level. A missing total
			// ends the search with null.
			String total = list.optString(keyTotal);
			if (total.isEmpty()) {
				return null;
			}
			// A non-numeric total throws before response is created, so the catch below leads to
			// the null return.
			int max = Integer.parseInt(total);
			response = new Response(max);
			JSONArray jobsArray = list.optJSONArray("jobs");
			if ( jobsArray == null) {
				return null;
			}
			for (int i = 0; i < jobsArray.length(); i++) {
				JSONObject record = jobsArray.getJSONObject(i);
				Job job = addDataToJob(new Job(), record);
				if( job != null) {
					response.addItem(job);
				}
			}
		} catch( Exception e) {
			// jobs read before the failure are kept
			e.printStackTrace();
		}
		
		if (response == null) {
			return null;
		}
		
		int start = getStart(params.get("position"));
		// Cuts the parsed page to showPageResults jobs, starting at the position's offset.
		return response.filter(start, showPageResults);
	}
	
	@Override
	protected Job addDataToJob(Job job, JSONObject jobObj) throws JSONException {
		setAttribute(job, jobObj, "jobkey", "id");
		setAttribute(job, jobObj, "title");
		setAttribute(job, jobObj, "original_url", "url");
		// The same URL is stored as detail_url, which loadAdditive fetches for the full record.
		setAttribute(job, jobObj, "detail_url", "url");
		setAttribute(job, jobObj, "company", "company");
		setAttribute(job, jobObj, "employment", "type");
		setAttribute(job, jobObj, "overview", "short_body");
		setAttribute(job, jobObj, "html_desc", "short_body");
		String loc = jobObj.optString("location");
		// A location of "Anywhere" is stored as experience instead, so it is never geocoded as a
		// place.
		job.setValue("Anywhere".equals(loc) ? "experience" : "location", loc);

		Long start = jobObj.optLong("posted_on");
		if (start > 0) {
			// The feed gives seconds since the epoch, so the value is multiplied by 1000 for
			// Date's milliseconds. optLong yields 0 when the field is missing, and that case is
			// skipped.
			job.setValue("age", SDF.format(new Date(start * 1000)));
		}
		Long end = jobObj.optLong("expires_on");
		if (end > 0) {
			job.setValue("age_max", SDF.format(new Date(end * 1000)));
		}
		
		JSONObject team = jobObj.optJSONObject("team");
		if ( team != null) {
			// Applied after the job's own location, so the team location is the later write.
			setAttribute(job, team, "location");
			if ( !team.optBoolean("has_default_image")) {
				JSONObject imgObj = team.optJSONObject("images");
				Iterator<String> keys = imgObj.keys();
				// Every size variant overwrites the last one, so the image from the last key in
				// iteration order is kept.
				while( keys.hasNext()) {
					String key = keys.next(); 
					String img = imgObj.optString(key);
					job.setValue("thumbnail", img);
					job.setValue("image", img);
				}
			}
		}
		
		StringBuilder tags = new StringBuilder();
		JSONArray tagObj = jobObj.optJSONArray("tags");
		if ( tagObj != null) {
			for (int i = 0 ; i < tagObj.length(); i++) {
				if ( tags.length() > 0) {
					// Tags are joined with "] [" and wrapped in brackets at the end, for example
					// titles "UI" and "Web" give "[UI] [Web]". Values from the fields object
					// follow the tag titles.
					tags.append("] [");
				}
				JSONObject tagObj2 = tagObj.optJSONObject(i);
				String tag = tagObj2.optString("title");
				tags.append(tag);
			}
		}
		JSONObject tagObj2 = jobObj.optJSONObject("fields");
		if ( tagObj2 != null) {
			Iterator<String> keys = tagObj2.keys();
			while( keys.hasNext()) {
				String key = keys.next();
				String tag = tagObj2.optString(key);
				if ( tags.length() > 0) {
					tags.append("] [");
				}
				tags.append(tag);
			}
		}
		if ( tags.length() > 0) {
			job.setValue("tags", "[" + tags + "]");
		}
		
		return job;
	}
	
	@Override
	public Job loadAdditive(Job job) {
		String url = job.getValue("detail_url");
		if (url == null) {
			return job;
		}
		
		String content = UrlContent.getInstance().readAuthContent(url, mapHeader);
		if (content == null) {
			return job;
		}
		
		try {
			JSONObject json = new JSONObject(content);
			JSONObject detail = json.optJSONObject("jobDetail");
			if ( detail != null) {
				JSONObject jobObj = detail.optJSONObject("job");
				if ( jobObj != null) {
					setAttribute(job, jobObj, "original_url", "url");
					setAttribute(job, jobObj, "employment", "type");
					// The full description from the detail record is applied to html_desc, after
					// the short body set from the list.
					setAttribute(job, jobObj, "html_desc", "description");
					setAttribute(job, jobObj, "apply", "application_url");
				}
			}
		} catch( JSONException e) {
			e.printStackTrace();
		}
		
		Maps maps = Maps.getInstance();
		// Runs even when the detail request or parsing fails, so a job from the list still gets
		// map data.
		maps.enrichMapDataWithOneLoc(job);
		
		return job;
	}

	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}
}
