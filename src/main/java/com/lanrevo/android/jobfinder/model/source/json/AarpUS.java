/*
 * Configures a JSON job search for US results: a static table renames the app's generic search
 * keys and values to the remote API's parameters, and the constructor fills the inherited source
 * settings. buildRequestUrl only appends a page number to the inherited URL, and addDataToJob
 * copies each item found under "data" into a Job. loadAdditive runs later on a single Job and
 * needs the "original_url" that addDataToJob stored.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.JsonHelp;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AarpUS extends SourceJSON {

	/**
	 * Maps both parameter names (query, location, radius, employment, orderby) and generic values
	 * such as fulltime or date. Values like "Full+Time" already carry the plus sign that encodes a
	 * space in a query string.
	 */
	private static final Map<String, String> mapKeys = new HashMap<String, String>();
	static {
		mapKeys.put("query", "keywords");
		mapKeys.put("location", "city_state_zip");
		mapKeys.put("radius", "zip_radius");
		mapKeys.put("employment", "position_type_filter");
		mapKeys.put("fulltime", "Full+Time");
		mapKeys.put("parttime", "Part+Time");
		mapKeys.put("contract", "Contract");
		mapKeys.put("internship", "Internship");
		mapKeys.put("temporary", "Temporary");
		mapKeys.put("orderby", "sort");
		mapKeys.put("date", "date");
		mapKeys.put("relevance", "relevance");
		mapKeys.put("orderby_salary", "salary");
	}
	
	public AarpUS(){
		super();
		urlSearch = "https://api.webscribble.com/jobs.aarp.org/api/v1/jobs";
		logoid = R.drawable.logo_aarp_us;
		flagid = R.drawable.flag_us;
		name = "AARP";
		homeCountry = "us";
		zoom = 9;
		priority = 4;
		origPageResults = 25;
		showPageResults = 5;
		host = "https://jobs.aarp.org/";
		keyItems = "data";
		keyTotal = "meta.total";
		testQuery = "Manager";
		testLocation = "Washington";
	}

	@Override
	protected String buildRequestUrl(Map<String, String> source, String encoding) {
		String urlSearch2 = super.buildRequestUrl(source, encoding);
		String pos = source.get("position");
		// Pages start at 1: a missing position gives page 1, and position "2" gives page 3.
		int end = pos==null? 1 : 1 + Integer.parseInt(pos);
		urlSearch2 += "&page=" + end;
		return urlSearch2;
	}

	/** gets information of a result-json object and it saves it to a job */
	@Override
	protected Job addDataToJob(Job oneJob, JSONObject json) throws JSONException {
		setAttribute(oneJob, json, "jobkey", "id");
		setAttribute(oneJob, json, "title");
		setAttribute(oneJob, json, "location");
		// The location text is stored again as loc1 so that it pairs with lat1 and lng1 from the
		// nested coordinates object.
		setAttribute(oneJob, json, "loc1", "location");
		setAttribute(oneJob, json, "lat1", "coordinates.latitude");
		setAttribute(oneJob, json, "lng1", "coordinates.longitude");
		setAttribute(oneJob, json, "experience");
		setAttribute(oneJob, json, "education");
		setAttribute(oneJob, json, "employment", "positionType");
		setAttribute(oneJob, json, "overview", "shortDescription");
		setAttribute(oneJob, json, "html_desc", "shortDescription");
		setAttribute(oneJob, json, "original_url", "url");
		setAttribute(oneJob, json, "detail_url", "url");
		setAttribute(oneJob, json, "company", "company.name");
		setAttribute(oneJob, json, "thumbnail", "company.logo");
		setAttribute(oneJob, json, "image", "company.logo");
		setAttribute(oneJob, json, "age", "posted_date");
		return oneJob;
	}
	
	
	@Override
	public Job loadAdditive(Job oneJob) {
		String urlJob = oneJob.getValue("original_url");
		if(urlJob != null){
			String html = UrlContent.getInstance().readContent(urlJob);
			// Keeps only the text between the ld+json script tags of the fetched page before it is
			// merged into the job.
			html = Helps.getSubstring(html, "<script type=\"application/ld+json\">", "</script>");
			JsonHelp.addFromJobPosting(oneJob, html);
		}
		
		// Runs whether or not a page was fetched.
		Maps.getInstance().enrichMapDataWithOneLoc(oneJob, "US");
		return oneJob;
	}



	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}

}
