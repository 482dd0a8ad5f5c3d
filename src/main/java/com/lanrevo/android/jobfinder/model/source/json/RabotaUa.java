/*
 * Searches the robota.ua vacancy API and maps each document into a Job. buildRequestUrl adds a
 * zero-based page to the base query, and readResponse cuts the 20-result page to the slice for the
 * requested position. addDataToJob fills the fields and builds the vacancy link, and loadAdditive
 * adds map data.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rabota.ua (now robota.ua) vacancy search API, with the total under "total" and the items under
 * "documents".
 */
public class RabotaUa extends SourceJSON {

	private static final Map<String, String> mapKeys = new HashMap<>();

	static {
		// Four keys are translated: the query, the minimum salary, the sort choice and its date
		// value.
		mapKeys.put("query", "keyWords");
		mapKeys.put("salary", "salary");
		mapKeys.put("orderby", "sortBy");
		mapKeys.put("date", "Date");
	}

	public RabotaUa() {
		origPageResults = 20;
		// The page size is sent as count, so it must match origPageResults.
		urlSearch = "https://api.robota.ua/vacancy/search?count=" + origPageResults;
		logoid = R.drawable.logo_rabota_ua;
		flagid = R.drawable.flag_ua;
		name = SOURCE_RABOTA_UA;
		homeCountry = "ua";
		zoom = 10;
		priority = 3;
		host = "https://robota.ua/";
		testQuery = "Java";

		keyTotal = "total";
		keyItems = "documents";
	}

	@Override
	protected String buildRequestUrl(Map<String, String> params, String encoding) {
		StringBuilder sb = new StringBuilder(super.buildRequestUrl(params, encoding));
		// getOrigPage counts pages from 1 while this API counts from 0, so the first page goes out
		// as page=0.
		sb.append("&page=").append(getOrigPage(params.get("position")) - 1);
		return sb.toString();
	}

	@Override
	public Response readResponse(Map<String, String> params) {
		Response response = super.readResponse(params);
		if (response == null) {
			return null;
		}
		// One API page holds 20 results; only the slice for the requested position is kept.
		return response.filter(getStart(params.get("position")), showPageResults);
	}

	@Override
	protected Job addDataToJob(Job job, JSONObject item) throws JSONException {
		setAttribute(job, item, "jobkey", "id");
		setAttribute(job, item, "title", "name");
		setAttribute(job, item, "company", "companyName");
		setAttribute(job, item, "location", "cityName");
		setAttribute(job, item, "thumbnail", "logo");

		String desc = item.optString("shortDescription");
		job.setValue("html_desc", desc);
		job.setValue("overview", Helps.stripAllHtml(desc));

		// The vacancy page: /company<notebookId>/vacancy<id>
		String url = host + "company" + item.optString("notebookId") + "/vacancy" + item.optString("id");
		job.setValue("original_url", url);
		job.setValue("apply", url);

		// A range when both ends are given, otherwise the single salary; 0 means not given.
		long salaryFrom = item.optLong("salaryFrom");
		long salaryTo = item.optLong("salaryTo");
		long salary = item.optLong("salary");
		// Example: from 15000 and to 20000 give "15000-20000" plus the currency suffix. From 15000
		// with to 0 falls back to salary, and when neither branch applies no salary is set.
		if (salaryFrom > 0 && salaryTo > 0 && salaryFrom != salaryTo) {
			job.setValue("salary", salaryFrom + "-" + salaryTo + " \u0433\u0440\u043d");
		} else if (salary > 0) {
			job.setValue("salary", salary + " \u0433\u0440\u043d");
		}

		String date = item.optString("date");
		// Keeps only the first 10 characters, the date part of a timestamp; shorter values pass
		// unchanged.
		job.setValue("age", date.length() > 10 ? date.substring(0, 10) : date);
		return job;
	}

	@Override
	public Job loadAdditive(Job job) {
		// Adds map data for the job's location, passing "ua" as the country.
		Maps.getInstance().enrichMapDataWithOneLoc(job, "ua");
		return job;
	}

	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}
}
