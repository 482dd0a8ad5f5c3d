/*
 * Searches the Findwork job API and turns each result into a Job. buildRequestUrl adds to the base
 * query built from mapKeys the page that getOrigPage picks for the requested position.
 * readResponse keeps the slice of that page for the position, and addDataToJob fills the fields.
 * loadAdditive later reads each posting's page for its JSON-LD details and map data.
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

import org.json.JSONException;
import org.json.JSONObject;

public class Findwork extends SourceJSON {

	private static final Map<String, String> mapKeys = new HashMap<>();
	
	static {
		mapKeys.put("query", "search");
		mapKeys.put("location", "location");
		mapKeys.put("employment", "employment_type");
		mapKeys.put("fulltime", "full+time");
		mapKeys.put("parttime", "contract");
		mapKeys.put("contract", "contract");
		mapKeys.put("orderby", "sort_by");
		mapKeys.put("date", "newest");
		mapKeys.put("relevance", "relevance");
	}
	
	public Findwork() {
		urlSearch = "https://findwork.dev/api/jobs/?format=json";
		logoid = R.drawable.logo_findwork;
		flagid = R.drawable.empty;
		name = "Findwork";
		zoom = 14;
		priority = 1;
		// Results per API page; the position is mapped onto pages of this size and onto the slice
		// taken from one of them.
		origPageResults = 100;
		host = "https://findwork.dev";
		testLocation = "Berlin";

		keyTotal = "count";
		keyItems = "results";
	}

	@Override
	protected String buildRequestUrl(Map<String, String> params, String encoding) {

		StringBuilder sb = new StringBuilder(super.buildRequestUrl(params, encoding));

		int p = getOrigPage(params.get("position"));
		sb.append("&page=").append(p);

		return sb.toString();
	}

	@Override
	public Response readResponse(Map<String, String> params) {
		Response response = super.readResponse(params);
		if (response == null) {
			return null;
		}
		int start = getStart(params.get("position"));
		return response.filter(start, showPageResults);
	}

	@Override
	protected Job addDataToJob(Job job, JSONObject jobObj) throws JSONException {

		setAttribute(job, jobObj, "id");
		String title = jobObj.optString("role");
		// Cuts the title at its last "//", so "Backend Developer // Remote" becomes "Backend
		// Developer"; a "//" at index 0, or none at all, leaves the title whole.
		int index = title.lastIndexOf("//");
		if (index > 0) {
			title = title.substring(0, index).trim();
		}
		job.setValue("title", title);
		setAttribute(job, jobObj, "company", "company_name");
		setAttribute(job, jobObj, "employment", "employment_type");
		Boolean remote = jobObj.optBoolean("remote");
		// optBoolean gives false when "remote" is missing; when it is true, " remote" is appended
		// to the employment just set.
		if (remote) {
			job.addValue("employment", " remote");
		}
		setAttribute(job, jobObj, "location");
		setAttribute(job, jobObj, "thumbnail", "logo");
		setAttribute(job, jobObj, "image", "logo");
		setAttribute(job, jobObj, "original_url", "url");
		setAttribute(job, jobObj, "apply", "url");
		String text = jobObj.optString("text");
		job.setValue("html_desc", text);
		text = Helps.stripAllHtml(text);
		job.setValue("overview", text);

		String date = jobObj.optString("date_posted");
		if (date.length() > 10) {
			date = date.substring(0, 10); // keep the date part only
		}
		job.setValue("age", date);

		return job;
	}

	@Override
	public Job loadAdditive(Job job) {
		String url = job.getValue("original_url");
		String html = UrlContent.getInstance().readContent(url);
		// When the page can't be read, the job comes back without the JSON-LD details and without
		// map data.
		if (html == null) {
			return job;
		}
		
		// The JSON-LD is the text between the script tag's type attribute and the closing
		// </script>.
		String json = Helps.getSubstring(html, " type=\"application/ld+json\">", "</script>");
		JsonHelp.addFromJobPosting(job, json);
		
		Maps maps = Maps.getInstance();
		maps.enrichMapDataWithOneLoc(job);
		
		return job;
	}

	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}
}
