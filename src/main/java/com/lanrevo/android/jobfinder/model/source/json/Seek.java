/*
 * SEEK job source for Australia and New Zealand. The static block registers one configured
 * instance per country, which getSourceList hands out, and each instance queries the same search
 * endpoint with its own site key and host. buildRequestUrl rewrites the caller's parameters before
 * the parent builds the query and adds the salary range and page afterwards. readResponse cuts
 * five shown items from a twenty-item API page, and addDataToJob builds job, apply and logo links
 * from the host. loadAdditive places the job on the map, adding the home country only when the
 * location has no short state suffix.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.JsonHelp;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Seek extends SourceJSON {
	
	/**
	 * Shared by all callers and filled once in the static block.
	 */
	private static final List<Source> listSeekSources = new ArrayList<>();
	/**
	 * Pattern for the listing date once addDataToJob has removed its T and Z.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	private static final Map<String, String> mapKeys = new HashMap<>();
	private String allCountry;

	static {		
		listSeekSources.add(new Seek(R.drawable.flag_au, "au", "https://www.seek.com.au/", "AU-Main", "All Australia", "Sydney"));
		listSeekSources.add(new Seek(R.drawable.flag_nz, "nz", "https://www.seek.co.nz/", "NZ-Main", "All New Zealand", "Wellington"));
		
		mapKeys.put("query", 	 "keywords");
		mapKeys.put("location", "where");
		mapKeys.put("age", 	 "daterange");
		mapKeys.put("employment", "worktype");
		mapKeys.put("fulltime", "242"); // worktype=  242 | 243 | 244
		mapKeys.put("parttime", "243");
		mapKeys.put("contract", "244");
		mapKeys.put("temporary", "244"); // not distinguished from contract
		mapKeys.put("seasonal", "245");
		mapKeys.put("salary", "salary");
		mapKeys.put("salaryMax", "salaryMax");  // simulating a range salary parameter slider
		mapKeys.put("orderby", "sortmode");
		mapKeys.put("relevance", "KeywordRelevance");
		mapKeys.put("date",		 "ListedDate");

	}
	public static List<Source> getSourceList() {
		return listSeekSources;
	}
	
	/**
	 * Sets the defaults shared by both countries; the protected constructor calls it first and
	 * then sets the per-country fields.
	 */
	public Seek() {
		logoid = R.drawable.logo_seek;
		group = "SEEK";
		zoom = 9;
		priority = 4;
		origPageResults = 20;
		showPageResults = 5;
		testQuery = "Java";
		keyTotal = "totalCount";
		keyItems = "data";
	}
	
	protected Seek(int flagid, String homeCountry, String host, String siteKey, String allCountry, String testLocation) {
		this();
		// Both countries use the same endpoint, and only the siteKey differs.
		urlSearch = "https://www.seek.com.au/api/chalice-search/v4/search?siteKey=" + siteKey + "&include=seodata";
		this.flagid = flagid;
		this.homeCountry = homeCountry;
		this.name = "SEEK " + homeCountry;
		this.host = host;
		this.allCountry = allCountry;
		this.testLocation = testLocation;
	}
	
	@Override
	protected String buildRequestUrl(final Map<String, String> params, String encoding) {
		String salary = params.get("salary");
		String salaryMax = params.get("salaryMax");
		StringBuilder salaryRange = new StringBuilder();
		// Either bound alone still forms a range. Salary 50000 with no maximum gives
		// "50000-999999", and a maximum of 80000 alone gives "0-80000".
		if ((salary != null && !salary.isEmpty()) || (salaryMax != null && !salaryMax.isEmpty())) {
			salaryRange.append((salary != null && !salary.isEmpty()) ? salary : "0").append("-");
			salaryRange.append((salaryMax != null && !salaryMax.isEmpty()) ? salaryMax : "999999");
			// Both keys are removed from the caller's map so the parent builder no longer sees
			// them, and the combined value is appended as salaryrange.
			params.remove("salary");
			params.remove("salaryMax");
		}
		String location = params.get("location");
		// An empty location is replaced in the caller's map by the country-wide label, for example
		// "All Australia".
		if (location == null || location.isEmpty())
			params.put("location", allCountry);
		StringBuilder url = new StringBuilder(super.buildRequestUrl(params, encoding));
		if (salaryRange.length() > 0)
			url.append("&salaryrange=").append(salaryRange);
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
		setAttribute(job, item, "jobkey", "id");
		String jobkey = job.getValue("jobkey");
		// An item without an id or a title returns the job with only the fields set so far.
		if (jobkey == null)
			return job;
		String title = item.optString("title");
		if (title.isEmpty())
			return job;
		job.setValue("title", Helps.stripAllHtml(title));
		String url = host + "job/" + jobkey;
		job.setValue("original_url", url);
		job.setValue("detail_url", url);
		job.setValue("apply", host + "job-apply/" + jobkey);
		
		// Date and Age
		String age = item.optString("listingDate");
		if (!age.isEmpty())
			job.setValue("age", Helps.formatDatetime(age.replace("T", " ").replace("Z", ""), sdf));
		
		// Description
		String teaser = item.optString("teaser");
		job.setValue("overview", Helps.stripAllHtml(teaser));
		job.setValue("html_desc", teaser);

		// Thumbnail: relative logo names are resolved against the host
		String thumbnail = JsonHelp.getAttribute(item, "logo.description");
		if (thumbnail != null && !thumbnail.isEmpty() && !"null".equals(thumbnail)) {
			if (!thumbnail.startsWith("http"))
				thumbnail = host + "logos/Jobseeker/Thumbnail/" + thumbnail;
			job.setValue("thumbnail", thumbnail);
		}
		// Runs after the logo.description branch and writes to the same thumbnail field.
		setAttribute(job, item, "thumbnail", "branding.assets.logo.strategies.jdpLogo");
		
		setAttribute(job, item, "location", "location");
		// Location and company are each written from two item paths, in this order.
		setAttribute(job, item, "location", "suburbWhereValue");
		setAttribute(job, item, "company", "advertiser.description");
		setAttribute(job, item, "company", "companyName");
		setAttribute(job, item, "employment", "workType");
		setAttribute(job, item, "salary", "salary");
		
		return job;
	}
	
	@Override
	public Job loadAdditive(Job job) {
		String location = job.getValue("location");
		String addToHomeCountry = homeCountry;
		if (location != null && location.length() > 3) {
			// Checks the third character from the end. "Perth WA" has a space there, so no country
			// is added, while "Auckland" keeps the home country.
			char state = location.charAt(location.length() - 3);
			if (state == ' ') {
				// Location ends with a state code => no country added
				addToHomeCountry = null;
			}
		}
		Maps.getInstance().enrichMapDataWithOneLoc(job, addToHomeCountry);
		return job;
	}

	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}

}
