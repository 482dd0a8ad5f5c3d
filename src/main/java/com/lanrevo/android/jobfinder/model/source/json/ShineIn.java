/*
 * Shine job source for India: maps the query, location, experience and sort parameters, reads
 * twenty-item API pages and shows five at a time. Each result becomes a Job with its locations,
 * keywords and a details link. loadAdditive later fetches that details page, merges the embedded
 * JobPosting data into the job and places it on the map within India.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.JsonHelp;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShineIn extends SourceJSON {

	private static final Map<String, String> mapKeys = new HashMap<>();
	static {
		mapKeys.put("query", "q");
		mapKeys.put("location", "loc");
		mapKeys.put("experience", "fexp");
		mapKeys.put("orderby", "sort");
		// Relevance maps to an empty sort value, and date maps to "1".
		mapKeys.put("relevance", "");
		mapKeys.put("date", "1");
	}
	
	public ShineIn() {
		urlSearch = "https://www.shine.com/api/v2/search/simple/";
		// III is a placeholder that addDataToJob replaces with each job's slug.
		urlDetails = "https://www.shine.com/jobs/III";
		logoid = R.drawable.logo_shine_in;
		flagid = R.drawable.flag_in;
		name = "Shine IN";
		homeCountry = "in";
		origPageResults = 20;
		showPageResults = 5;
		priority = 3;
		zoom = 8;
		host = "https://www.shine.com/";
		testLocation = "Delhi";
		testQuery = "Manager";
		keyTotal = "count";
		keyItems = "results";
	}

	@Override
	protected String buildRequestUrl(final Map<String, String> params, String encoding) {
		// The query is always encoded as UTF-8, whatever encoding the caller passes.
		String encodingUsed = "UTF-8";
		StringBuilder url = new StringBuilder(super.buildRequestUrl(params, encodingUsed));
		int page = getOrigPage(params.get("position"));
		url.append("&page=").append(page);
		return url.toString();
	}

	@Override
	public Response readResponse(Map<String, String> params) {
		Response response = super.readResponse(params);
		if (response == null)
			return null;
		int start = getStart(params.get("position"));
		return response.filter(start, showPageResults);
	}

	@Override
	protected Job addDataToJob(Job job, final JSONObject item) throws JSONException {
		setAttribute(job, item, "jobId", "id");
		String title = Helps.stripAllHtml(item.optString("jJT"));
		job.setValue("title", title);
		setAttribute(job, item, "original_url", "jRUrl");
		setAttribute(job, item, "company", "jCName");
		setAttribute(job, item, "overview", "jJT");
		// Overview is written from the title first and then from jJDT.
		setAttribute(job, item, "overview", "jJDT");
		setAttribute(job, item, "html_desc", "jJD");
		
		// Set all locations
		JSONArray locations = item.optJSONArray("jLoc");
		if (locations != null) {
			StringBuilder locs = new StringBuilder();
			// i is advanced inside the setValue call, so loc1 gets element 0. ["Delhi","Noida"]
			// gives loc1 "Delhi", loc2 "Noida" and location "Delhi, Noida".
			for (int i = 0; i < locations.length();) {
				if (locs.length() > 0)
					locs.append(", ");
				locs.append(locations.optString(i));
				job.setValue("loc" + ++i, locations.optString(i-1));
			}
			job.setValue("location", locs.toString());
		}
		
		// Date and Age
		String age = item.optString("jPDate");
		// Keeps only the first ten characters, the date part, and stores shorter values unchanged.
		if (age.length() > 10)
			age = age.substring(0, 10);
		job.setValue("age", age);
		
		String tags = item.optString("jKwd");
		if (!tags.isEmpty()) {
			// "java, spring" becomes "[java] [ spring]" and then "[java] [spring]". Only one space
			// after each comma is dropped.
			tags = "[" + tags.replace(",", "] [") + "]";
			tags = tags.replace("[ ", "[");
			job.setValue("tags", tags);
		}
		
		setAttribute(job, item, "experience", "jExp");
		
		String slug = item.optString("jSlug");
		job.setValue("details_url", urlDetails.replace("III", slug));
		
		return job;
	}
	
	@Override
	public Job loadAdditive(Job job) {
		String detailsUrl = job.getValue("details_url");
		String pageContent = UrlContent.getInstance().readContent(detailsUrl);
		// If the page cannot be read, the job is returned without the JobPosting data or the map
		// enrichment.
		if (pageContent == null)
			return job;
		// JobPosting data from the page's ld+json script block
		String jsondata = Helps.getSubstring(pageContent, " type=\"application/ld+json\">", "</script>");
		JsonHelp.addFromJobPosting(job, jsondata);
		Maps.getInstance().enrichMapDataWithLocList(job, "IN");
		return job;
	}

	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}
		
}
