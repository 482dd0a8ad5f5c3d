package com.lanrevo.android.jobfinder.model.source.json;

import android.util.Base64;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reed.co.uk jobseeker API. Every request uses HTTP basic authentication with the API key as the
 * user name and an empty password.
 */
public class ReedCoUk extends SourceJSON {

	private static final String API_KEY = "YOUR_API_KEY";
	/**
	 * The day comes first, so "05/03/2024" is 5 March.
	 */
	private static final SimpleDateFormat SDF_IN = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
	private static final Map<String, String> mapKeys = new HashMap<>();
	/**
	 * Static and shared by all instances; readContent fills it on first use.
	 */
	private static final Map<String, String> mapHeader = new HashMap<>();

	static {
		mapKeys.put("query", "keywords");
		mapKeys.put("location", "locationName");
		mapKeys.put("radius", "distanceFromLocation"); // miles
		mapKeys.put("salary", "minimumSalary");
		mapKeys.put("salaryMax", "maximumSalary");

		// Employment is a flag: the chosen value names the parameter that is sent as "=true".
		mapKeys.put("employment", "true");
		mapKeys.put("permanent", "permanent");
		mapKeys.put("contract", "contract");
		mapKeys.put("temporary", "temp");
		mapKeys.put("parttime", "partTime");
		mapKeys.put("fulltime", "fullTime");
	}

	public ReedCoUk() {
		origPageResults = 30;
		// The page size is sent as resultsToTake and also gives the resultsToSkip offset.
		urlSearch = "https://www.reed.co.uk/api/1.0/search?resultsToTake=" + origPageResults;
		logoid = R.drawable.logo_reedcouk;
		flagid = R.drawable.flag_gb;
		name = SOURCE_REEDCOUK;
		homeCountry = "gb";
		zoom = 10;
		priority = 2;
		host = "https://www.reed.co.uk/";
		testLocation = "London";

		keyTotal = "totalResults";
		keyItems = "results";
	}

	@Override
	protected String buildRequestUrl(Map<String, String> params, String encoding) {
		StringBuilder sb = new StringBuilder(super.buildRequestUrl(params, encoding));
		// Zero-based offset: page 1 skips 0 results, page 2 skips 30.
		int page = getOrigPage(params.get("position"));
		// Example: page 3 skips (3 - 1) * 30 = 60 results.
		sb.append("&resultsToSkip=").append((page - 1) * origPageResults);
		return sb.toString();
	}

	@Override
	protected String readContent(Map<String, String> params) {
		// The Authorization header is built once and kept for all later requests.
		if (mapHeader.isEmpty()) {
			// The key plus ":" is the empty password; NO_WRAP keeps line breaks out of the header
			// value.
			String token = Base64.encodeToString((API_KEY + ":").getBytes(), Base64.NO_WRAP);
			mapHeader.put("Authorization", "Basic " + token);
		}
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
		setAttribute(job, item, "jobkey", "jobId");
		setAttribute(job, item, "title", "jobTitle");
		setAttribute(job, item, "company", "employerName");
		setAttribute(job, item, "location", "locationName");
		setAttribute(job, item, "original_url", "jobUrl");
		setAttribute(job, item, "apply", "jobUrl");

		String desc = item.optString("jobDescription");
		job.setValue("html_desc", desc);
		job.setValue("overview", Helps.stripAllHtml(desc));

		// optLong gives 0 for a missing or null salary, which is left out; equal values print once.
		long salaryMin = item.optLong("minimumSalary");
		long salaryMax = item.optLong("maximumSalary");
		StringBuilder sb = new StringBuilder();
		// Example: 25000 and 30000 in GBP give "25000-30000 GBP"; with neither given, salary is ""
		// and no currency is added.
		if (salaryMin > 0) {
			sb.append(salaryMin);
		}
		if (salaryMax > 0 && salaryMax != salaryMin) {
			if (sb.length() > 0) {
				sb.append("-");
			}
			sb.append(salaryMax);
		}
		if (sb.length() > 0) {
			sb.append(" ").append(item.optString("currency"));
		}
		job.setValue("salary", sb.toString());

		String date = item.optString("date"); // dd/MM/yyyy
		// A missing date leaves age unset instead of formatting an empty string.
		if (!date.isEmpty()) {
			job.setValue("age", Helps.formatDatetime(date, SDF_IN));
		}
		return job;
	}

	@Override
	public Job loadAdditive(Job job) {
		// Geocoding is limited to Great Britain.
		Maps.getInstance().enrichMapDataWithOneLoc(job, "gb");
		return job;
	}

	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}
}
