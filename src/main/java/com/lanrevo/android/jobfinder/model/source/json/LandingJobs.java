package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Landing.jobs offer search (tech jobs in Europe). The items are under "offers"; the answer has no
 * numeric total, only a "criteria" text that starts with the number of offers found.
 */
public class LandingJobs extends SourceJSON {

	private static final Map<String, String> mapKeys = new HashMap<>();

	static {
		// Only the keyword is mapped; location, employment and sort choices are not sent to this
		// site.
		mapKeys.put("query", "q");
	}

	public LandingJobs() {
		// Fixed page size of the site's search.
		origPageResults = 50;
		// The URL sends no page size, so slicing depends on origPageResults matching the site's
		// 50.
		urlSearch = "https://landing.jobs/jobs/search.json";
		logoid = R.drawable.logo_landingjobs;
		flagid = R.drawable.empty;
		name = SOURCE_LANDINGJOBS;
		zoom = 10;
		priority = 2;
		host = "https://landing.jobs/";
		testQuery = "Java";

		keyTotal = "criteria";
		keyItems = "offers";
	}

	@Override
	protected String buildRequestUrl(Map<String, String> params, String encoding) {
		StringBuilder sb = new StringBuilder(super.buildRequestUrl(params, encoding));
		// Pages are 1-based.
		sb.append("&page=").append(getOrigPage(params.get("position")));
		return sb.toString();
	}

	/**
	 * Takes the leading number of the criteria text, e.g. "123 jobs found" gives 123; anything
	 * else gives 0.
	 */
	@Override
	protected int getTotalResults(JSONObject root) {
		try {
			// Examples: " 123 jobs found" gives 123; "1,234 jobs" or a missing criteria text fails
			// to parse and gives 0.
			return Integer.parseInt(root.optString(keyTotal).trim().split(" ")[0]);
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public Response readResponse(Map<String, String> params) {
		Response response = super.readResponse(params);
		if (response == null) {
			return null;
		}
		// One site page holds 50 offers; only the slice for the requested position is kept.
		return response.filter(getStart(params.get("position")), showPageResults);
	}

	@Override
	protected Job addDataToJob(Job job, JSONObject item) throws JSONException {
		setAttribute(job, item, "jobkey", "id");
		setAttribute(job, item, "title");
		setAttribute(job, item, "company", "company_name");
		setAttribute(job, item, "thumbnail", "company_logo_url");
		setAttribute(job, item, "image", "company_logo_url");
		setAttribute(job, item, "location");
		setAttribute(job, item, "original_url", "url");
		setAttribute(job, item, "apply", "url");
		setAttribute(job, item, "salary");
		setAttribute(job, item, "experience", "experience_level");
		// optBoolean gives false when "remote" is missing, so no employment is set then.
		if (item.optBoolean("remote")) {
			// Employment is only ever set to "remote"; other offers leave it unset.
			job.setValue("employment", "remote");
		}

		JSONArray skills = item.optJSONArray("skills");
		if (skills != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < skills.length(); i++) {
				JSONObject skill = skills.optJSONObject(i);
				// Entries that are not objects are skipped.
				if (skill != null) {
					// Each skill is rendered as "[name] ", as in the other sources' tags.
					sb.append("[").append(skill.optString("name")).append("] ");
				}
			}
			// Example: skills "Java" and "SQL" give "[Java] [SQL] " with a trailing space; an
			// empty array sets "".
			job.setValue("tags", sb.toString());
		}

		String date = item.optString("published_at");
		// Keeps only the date part of the timestamp, e.g. "2024-03-05".
		job.setValue("age", date.length() > 10 ? date.substring(0, 10) : date);
		return job;
	}

	@Override
	public Job loadAdditive(Job job) {
		// The search gives no description; the offer page carries it as a schema.org JobPosting.
		String html = UrlContent.getInstance().readContent(job.getValue("original_url"));
		addFromJobPosting(job, html);
		Maps.getInstance().enrichMapDataWithOneLoc(job);
		return job;
	}

	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}
}
