/*
 * Reads remote jobs from Jobicy's JSON API through the inherited SourceJSON flow, which calls
 * addDataToJob for each item under "jobs". That method copies the plain fields and builds the
 * salary, employment and tag strings from several fields. readResponse then cuts the fetched list
 * to the requested page window. Whether the location list offers only the USA or many regions
 * depends on Source.isONLY_USA.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobicyOld extends SourceJSON {

	/**
	 * Sends the search text as "tag" and the location id as "geo".
	 */
	private static final Map<String, String> mapKeys = new HashMap<>();

	static {
		mapKeys.put("query", "tag");
		mapKeys.put("location_id", "geo");

	}

	public JobicyOld() {
		super();
		origPageResults = 50;
		// The page size is written into the URL, so origPageResults must be set before this line;
		// the trailing "&" lets further parameters be appended.
		urlSearch = "https://jobicy.com/api/v2/remote-jobs?count=" + origPageResults + "&";

		logoid = R.drawable.logo_jobicy;
		flagid = R.drawable.empty; // no flag
		name = "Jobicy";
		zoom = 10;
		priority = 1;
		host = "https://jobicy.com";
		testQuery = "Java";
		testLocation = "usa";
		keyItems = "jobs";
		keyTotal = "jobCount";
		searchFragmentLayouts = searchFragmentSpinnerLayouts;
	}

	@Override
	public Response readResponse(Map<String, String> params) {
		// The parent does the fetch and item parsing; a null result is passed on as null.
		Response response = super.readResponse(params);
		if (response == null) {
			return null;
		} else {
			return response.filter(getStart(params.get("position")), showPageResults);
		}
	}

	@Override
	protected Job addDataToJob(Job job, JSONObject jsonObj) throws JSONException {

		setAttribute(job, jsonObj, "jobkey", "id");
		setAttribute(job, jsonObj, "title", "jobTitle");
		setAttribute(job, jsonObj, "original_url", "url");
		setAttribute(job, jsonObj, "company", "companyName");
		setAttribute(job, jsonObj, "thumbnail", "companyLogo");
		setAttribute(job, jsonObj, "image", "companyLogo");
		setAttribute(job, jsonObj, "overview", "jobExcerpt");
		setAttribute(job, jsonObj, "html_desc", "jobDescription");
		setAttribute(job, jsonObj, "location", "jobGeo");
		setAttribute(job, jsonObj, "age", "pubDate");

		StringBuilder salary = new StringBuilder();
		// Min "50000", max "70000" and currency "USD" give "50000-70000 USD"; a missing min gives
		// "-70000 USD", and if all three are absent an empty salary is set.
		salary.append(jsonObj.optString("annualSalaryMin"));

		String max = jsonObj.optString("annualSalaryMax");
		if (!max.isEmpty()) {
			salary.append("-").append(max);
		}

		String curr = jsonObj.optString("salaryCurrency");
		if (!curr.isEmpty()) {
			salary.append(" ").append(curr);
		}
		job.setValue("salary", salary.toString());

		String jobLevel = jsonObj.optString("jobLevel");
		// The level "Any" is left out because it adds no information.
		if (!"Any".equals(jobLevel)) {
			job.setValue("experience", jobLevel);
		}

		// Joins the types with commas, so ["Full-Time","Contract"] gives "Full-Time, Contract"; an
		// empty array sets an empty string.
		JSONArray empl = jsonObj.optJSONArray("jobType");
		if (empl != null) {
			StringBuilder sbEmploy = new StringBuilder();
			for (int i = 0; i < empl.length(); i++) {
				if (sbEmploy.length() > 0) {
					sbEmploy.append(", ");
				}
				sbEmploy.append(empl.optString(i));
			}
			job.setValue("employment", sbEmploy.toString());
		}

		JSONArray tags = jsonObj.optJSONArray("jobIndustry");
		if (tags != null) {
			StringBuilder sbTags = new StringBuilder();
			for (int i = 0; i < tags.length(); i++) {
				if (sbTags.length() > 0) {
					sbTags.append(", ");
				}
				sbTags.append(tags.optString(i));
			}
			// Tags are set only when at least one exists, wrapped in brackets, as in "[Dev,
			// Design]".
			if (sbTags.length() > 0) {
				sbTags.insert(0, "[");
				sbTags.append("]");
				job.setValue("tags", sbTags.toString());
			}
		}

		return job;
	}

	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}

	@Override
	protected void buildLocationMapAndList() {
		List<String> locList = new ArrayList<>();

		// In USA-only mode there is no blank entry and no other region; otherwise the blank "/ "
		// entry comes first.
		if (!Source.isONLY_USA()) {
			locList.add("/ ");
			locList.addAll(List.of("apac/APAC", "emea/EMEA", "latam/LATAM", "argentina/Argentina", "australia/Australia", "austria/Austria", //
					"belgium/Belgium", "brazil/Brazil", "bulgaria/Bulgaria", "canada/Canada", "china/China", "costa-rica/Costa Rica", //
					"croatia/Croatia", "cyprus/Cyprus", "czechia/Czechia", "denmark/Denmark", "estonia/Estonia", "europe/Europe", //
					"finland/Finland", "france/France", "germany/Germany", "greece/Greece", "hungary/Hungary", "ireland/Ireland", //
					"israel/Israel", "italy/Italy", "japan/Japan", "latvia/Latvia", "lithuania/Lithuania", "mexico/Mexico", //
					"netherlands/Netherlands", "new-zealand/New Zealand", "norway/Norway", "philippines/Philippines", "poland/Poland", "portugal/Portugal", //
					"romania/Romania", "singapore/Singapore", "slovakia/Slovakia", "slovenia/Slovenia", "south-korea/South Korea", "spain/Spain", //
					"sweden/Sweden", "switzerland/Switzerland", "thailand/Thailand", "turkiye/Türkiye", "uk/UK", "united-arab-emirates/United Arab Emirates", //
					"vietnam/Vietnam"));
		}

		// USA is always added last, so it is present in both modes.
		locList.add("usa/USA");
		sortedLocationsList = locList.toArray(new String[locList.size()]);

		mapLocation.clear();
		for (String s : locList) {
			String[] sArr = s.split("/");
			// The slug before the slash is the key sent as "geo", so "costa-rica/Costa Rica" maps
			// "costa-rica" to "Costa Rica".
			mapLocation.put(sArr[0], sArr[1]);
		}

	}

	/**
	 * Jobicy items are returned as they are, with no further loading.
	 */
	@Override
	public Job loadAdditive(Job job) {
		// nothing to do
		return job;
	}

}
