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

/**
 * Free-Work job postings API (IT jobs and freelance missions in France). Asked for JSON-LD it
 * answers a Hydra collection with the total under "hydra:totalItems" and the items under
 * "hydra:member"; plain JSON would be a bare array.
 */
public class FreeWorkFr extends SourceJSON {

	private static final Map<String, String> mapKeys = new HashMap<>();
	/**
	 * Filled once when the class loads and sent with every search request.
	 */
	private static final Map<String, String> mapHeader = new HashMap<>();

	static {
		mapKeys.put("query", "searchKeywords");

		mapKeys.put("employment", "contracts");
		mapKeys.put("permanent", "permanent");
		mapKeys.put("temporary", "fixed-term");
		mapKeys.put("contract", "contractor");
		// Freelance and contract searches both send "contractor".
		mapKeys.put("freelance", "contractor");
		mapKeys.put("internship", "internship");

		mapHeader.put("Accept", "application/ld+json");
	}

	public FreeWorkFr() {
		origPageResults = 30;
		// The page size is sent as itemsPerPage, so it must match origPageResults.
		urlSearch = "https://www.free-work.com/api/job_postings?itemsPerPage=" + origPageResults;
		logoid = R.drawable.logo_freework_fr;
		flagid = R.drawable.flag_fr;
		name = SOURCE_FREEWORK_FR;
		homeCountry = "fr";
		zoom = 10;
		priority = 3;
		host = "https://www.free-work.com/";
		testQuery = "Java";

		keyTotal = "hydra:totalItems";
		keyItems = "hydra:member";
	}

	@Override
	protected String buildRequestUrl(Map<String, String> params, String encoding) {
		StringBuilder sb = new StringBuilder(super.buildRequestUrl(params, encoding));
		// Pages are 1-based.
		sb.append("&page=").append(getOrigPage(params.get("position")));
		return sb.toString();
	}

	@Override
	protected String readContent(Map<String, String> params) {
		// The Accept header selects the Hydra collection, which carries the total.
		return UrlContent.getInstance().readAuthContent(buildRequestUrl(params, "UTF-8"), mapHeader);
	}

	@Override
	public Response readResponse(Map<String, String> params) {
		Response response = super.readResponse(params);
		if (response == null) {
			return null;
		}
		// One API page holds 30 results; only the slice for the requested position is kept.
		return response.filter(getStart(params.get("position")), showPageResults);
	}

	@Override
	protected Job addDataToJob(Job job, JSONObject item) throws JSONException {
		setAttribute(job, item, "jobkey", "id");
		setAttribute(job, item, "title");
		setAttribute(job, item, "company", "company.name");
		setAttribute(job, item, "location", "location.label");

		JSONObject loc = item.optJSONObject("location");
		if (loc != null) {
			// optDouble yields NaN for missing coordinates; they are kept only in pairs.
			double lat = loc.optDouble("latitude");
			double lng = loc.optDouble("longitude");
			// Example: a latitude with no longitude stores none of loc1, lat1 or lng1.
			if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
				// Copies the label set from location.label above, so that setAttribute must run
				// before this.
				job.setValue("loc1", job.getValue("location"));
				// Stored as Double.toString text, e.g. "48.85".
				job.setValue("lat1", "" + lat);
				job.setValue("lng1", "" + lng);
			}
		}

		// The public page: /fr/tech-it/<job slug>/job-mission/<posting slug>
		String url = host + "fr/tech-it/" + JsonHelp.getAttribute(item, "job.slug") + "/job-mission/" + item.optString("slug");
		job.setValue("original_url", url);
		job.setValue("apply", url);

		String desc = item.optString("description");
		job.setValue("html_desc", desc);
		job.setValue("overview", Helps.stripAllHtml(desc));

		JSONArray contracts = item.optJSONArray("contracts");
		setAttribute(job, contracts, "employment");
		setAttribute(job, item, "experience", "experienceLevel");

		// Annual salary for employees, otherwise the daily rate of a freelance mission.
		String currency = item.optString("currency");
		// optLong gives 0 for a missing value, so an empty range means no annual salary is given.
		String salary = getRange(item.optLong("minAnnualSalary"), item.optLong("maxAnnualSalary"));
		if (salary.isEmpty()) {
			// Example: daily 400 to 500 in EUR gives "400-500 EUR/jour".
			salary = getRange(item.optLong("minDailySalary"), item.optLong("maxDailySalary"));
			if (!salary.isEmpty()) {
				salary += " " + currency + "/jour";
			}
		} else {
			// Example: annual 45000 to 55000 in EUR gives "45000-55000 EUR".
			salary += " " + currency;
		}
		job.setValue("salary", salary);

		String date = item.optString("publishedAt");
		// Keeps only the date part of the timestamp, e.g. "2024-03-05".
		job.setValue("age", date.length() > 10 ? date.substring(0, 10) : date);
		return job;
	}

	/**
	 * "min-max", a single value when equal or only one is given, or "" when neither is positive.
	 */
	private String getRange(long min, long max) {
		StringBuilder sb = new StringBuilder();
		if (min > 0) {
			sb.append(min);
		}
		// Examples: (500, 500) gives "500", (0, 600) gives "600", (500, 0) gives "500", and (0, 0)
		// gives "".
		if (max > 0 && max != min) {
			if (sb.length() > 0) {
				sb.append("-");
			}
			sb.append(max);
		}
		return sb.toString();
	}

	@Override
	public Job loadAdditive(Job job) {
		// Geocoding is limited to France.
		Maps.getInstance().enrichMapDataWithOneLoc(job, "fr");
		return job;
	}

	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}
}
