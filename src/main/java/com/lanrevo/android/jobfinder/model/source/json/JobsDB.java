/*
 * Searches jobs on two country sites through a GraphQL endpoint that takes a POSTed JSON body, and
 * turns the returned jobs into Job objects. readResponse first loads the location list from the
 * host page, once per instance. It then posts the body built by getPostParams, which embeds the
 * mapped filters from buildRequestParams, with the JSON header from mapHeader. The returned
 * "data.jobs.jobs" array is passed through addDataToJob, and the result is cut to the caller's
 * window. The static maps are shared by both instances, while the location list and location map
 * are per instance.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobsDB extends SourceJSON {

	/**
	 * Filled once at class load; getSourceList hands out this same list object rather than a copy.
	 */
	private static final List<Source> listJobsDBSources = new ArrayList<>();

	static {
		// Arguments are flag, country code (used in the endpoint URL, the name and the location
		// suffix), host page (scraped for locations), and a sample location id and query kept as
		// test values.
		listJobsDBSources.add(new JobsDB(R.drawable.flag_hk, "hk", "https://hk.jobsdb.com/hk", "153", "Java Developer"));
		listJobsDBSources.add(new JobsDB(R.drawable.flag_th, "th", "https://th.jobsdb.com/", "2", "Software"));
	}

	public static List<Source> getSourceList() {
		return listJobsDBSources;
	}

	/**
	 * mapKeys serves two lookups: generic parameter name to GraphQL variable name, and parameter
	 * value to the value sent (employment types and sort options).
	 */
	private static final Map<String, String>  mapKeys = new HashMap<>();
	private static final Map<String, String>  mapHeader = new HashMap<>();
	static {
		mapKeys.put("query", "keyword");
		mapKeys.put("location_id", "locations");
		mapKeys.put("salary", "minSalary");
		mapKeys.put("salaryMax", "maxSalary");
		mapKeys.put("age", "createdAt");
		mapKeys.put("employment", "workTypes");
		mapKeys.put("fulltime", "full_time");
		mapKeys.put("parttime", "part_time");
		mapKeys.put("contract", "contract");
		mapKeys.put("permanent", "permanent");
		mapKeys.put("temporary", "temporary");
		mapKeys.put("internship", "internship");
		mapKeys.put("freelance", "freelance");
		// custom key
		mapKeys.put("orderby", "sort");
		// sort options
		mapKeys.put("date", "createdAt");
		// Relevance maps to an empty string, not null, so buildRequestParams still emits it, as
		// "sort":"" for orderby=relevance.
		mapKeys.put("relevance", "");

		mapHeader.put("Content-Type", "application/json");
	}

	/**
	 * Shared defaults for every country instance; only reachable through the country constructor,
	 * which chains here first.
	 */
	private JobsDB() {
		logoid = R.drawable.logo_jobsdb;
		group = "JobsDB";
		priority = 2;
		zoom = 12;
		origPageResults = 30;

		keyInner = "data";

		keyTotal = "jobs.total";
		keyItems = "results";

		searchFragmentLayouts = searchFragmentSpinnerLayouts;
	}

	/**
	 * Calls this() first so the group defaults are set before the per-country fields; urlSearch
	 * carries the country code as a query parameter.
	 */
	protected JobsDB(int flagid, String home, String host, String sample_loc, String sample_query) {
		this();

		this.urlSearch = "https://xapi.supercharge-srp.co/job-search/graphql?country="+home+"&isSmartSearch=false";

		this.flagid = flagid;
		this.homeCountry = home;
		this.name = "JobsDB "+home;
		this.host = host;
		this.testLocation = sample_loc;
		this.testQuery = sample_query;
	}

	@Override
	protected String buildRequestUrl(Map<String, String> params, String enc) {
		// Adds the remote page number derived from the "position" parameter to the URL that the
		// superclass builds.
		StringBuilder sb = new StringBuilder(super.buildRequestUrl(params, enc));
		int orig_page = getOrigPage(params.get("position"));
		sb.append("&page=").append(orig_page);
		return sb.toString();
	}

	@Override
	public Response readResponse(Map<String, String> params) {

		// A list of fewer than two entries means nothing or only the "All Locations" placeholder
		// is loaded, so the host page is read again.
		if (sortedLocationsList == null || sortedLocationsList.length < 2) {
			readLocationMapAndList();
		}

		Response resp = null;
		// Only a body starting with "{" is parsed, so null content or non-JSON pages leave resp
		// null.
		String content = UrlContent.getInstance().readContentFromPostJson(urlSearch, getPostParams(params), mapHeader);
		if (content != null && content.startsWith("{")) {
			try {
				JSONObject raw = new JSONObject(content);
				// If "data" or "jobs" is missing, optJSONObject yields null and the next call
				// throws; the catch below swallows it and resp stays null.
				raw = raw.optJSONObject("data").optJSONObject("jobs");
				int total = raw.optInt("total");
				// A zero or missing total leaves resp null, so the caller gets null rather than an
				// empty Response.
				if (total > 0) {
					JSONArray json = raw.optJSONArray("jobs");
					resp = new Response(total);
					if (json != null) {
						for (int i = 0; i < json.length(); i++) {
							JSONObject ito = json.getJSONObject(i);
							Job job = addDataToJob(new Job(), ito);
							if (job != null) {
								resp.addItem(job);
							}
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (resp == null) return null;
		// The remote page holds origPageResults items; filter keeps the slice starting at the
		// offset derived from position, sized by showPageResults.
		return resp.filter(getStart(params.get("position")), showPageResults);
	}

	@Override
	protected Job addDataToJob(Job elem, JSONObject o) throws JSONException {
		setAttribute(elem, o, "jobkey", "id");
		setAttribute(elem, o, "title", "jobTitle");
		setAttribute(elem, o, "original_url", "jobUrl");
		setAttribute(elem, o, "overview", "description");
		// The same description text feeds both the plain overview and the HTML description.
		setAttribute(elem, o, "html_desc", "description");
		setAttribute(elem, o, "age", "postingDuration");
		setAttribute(elem, o, "company", "companyMeta.name");

		setAttribute(elem, o, "thumbnail", "companyMeta.logoUrl");

		// Empty and placeholder location names are skipped. Each kept name gets the upper-cased
		// country code appended and is stored as loc1, loc2 and so on, numbered over kept names
		// only. Example: "Kowloon", "Others", "Central" with home "hk" give loc1 "Kowloon, HK",
		// loc2 "Central, HK" and location "Kowloon, HK, Central, HK".
		JSONArray array = o.optJSONArray("locations");
		if (array != null) {
			StringBuilder sb = new StringBuilder();
			int numberLoc = 0;
			for (int i = 0; i < array.length(); i++) {
				String loc = array.optJSONObject(i).optString("name");
				if (loc.isEmpty() || "Location Not Specified".equals(loc) || "Others".equals(loc)) continue; // ignore
				if (sb.length() > 0) sb.append(", ");
				loc = loc+", "+homeCountry.toUpperCase();
				sb.append(loc);
				elem.setValue("loc"+ (++numberLoc) , loc);
			}
			elem.setValue("location", sb.toString());
		}

		array = o.optJSONArray("categories");
		String tmp;
		if (array != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < array.length(); i++) {
				tmp = array.optJSONObject(i).optString("name");
				if (tmp.isEmpty()) continue; // ignore
				// Duplicates are found by substring search in the text built so far, and each tag
				// is written as "[name] ".
				if (sb.indexOf(tmp) < 0) {
					sb.append("[").append(tmp).append("] ");
				}
			}
			elem.setValue("tags", sb.toString());
		}

		array = o.optJSONArray("employmentTypes");
		// Gives null when the job has no employmentTypes array, so "employment" is then set to
		// null.
		tmp = getStringFromArray(array);
		elem.setValue("employment", tmp );
		// salary
		JSONObject obj = o.optJSONObject("salaryRange");
		if (obj != null) {
			String max, currency, period;
			tmp = obj.optString("min");
			max = obj.optString("max");
			currency = obj.optString("currency");
			period = obj.optString("period");
			// org.json's optString renders a JSON null as the text "null", so each part checks for
			// that as well as for empty. Min is required; max, currency and period are optional.
			// Example: 15000, 20000, HKD, monthly become "15000-20000 HKD/monthly".
			if (!"null".equals(tmp) && !tmp.isEmpty()) {
				StringBuilder sb = new StringBuilder(tmp);
				if (!"null".equals(max) && !max.isEmpty()) {
					sb.append("-").append(max);
				}
				if (!"null".equals(currency) && !currency.isEmpty()) {
					sb.append(" ").append(currency);
				}
				if (!"null".equals(period) && !period.isEmpty()) {
					sb.append("/").append(period);
				}
				elem.setValue("salary", sb.toString());
			}
		}
		return elem;
	}

	@Override
	public Job loadAdditive(Job elem) {
		// Hands the job to the shared Maps helper and returns the same instance.
		Maps.getInstance().enrichMapDataWithLocList(elem);
		return elem;
	}

	// convert conventional query params to param names of mapped source
	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}

	@Override
	protected String buildRequestParams(Map<String, String> params, String enc) {
		// Keys in numParams are written without quotes and keys in arrayParams are wrapped in
		// brackets. Examples: location_id=153 gives "locations":[153], employment=fulltime gives
		// "workTypes":["full_time"], and age=7 gives "createdAt":"7d".
		Set<String> numParams = new HashSet<String>(Arrays.asList(new String[]{"location_id", "salary", "salaryMax"}));
		Set<String> arrayParams = new HashSet<String>(Arrays.asList(new String[]{"location_id", "employment"}));

		Map<String, String> mappedKeys = getKeysMap();
		StringBuilder sb = new StringBuilder();
		String mapped, mkey, pvalue;
		for (String key : params.keySet()) {
			mapped = mappedKeys.get(key);
			pvalue = params.get(key);
			pvalue = Helps.getEncodedString(pvalue, enc);
			// Parameters with no mapped name, such as "position", and empty values are dropped;
			// the page number is added separately by getPostParams.
			if (mapped == null || pvalue == null || pvalue.isEmpty()) continue;

			mkey = mappedKeys.get(pvalue); // search "sort" options "date"/"relevance"
			// For employment and orderby the value must itself be a map key; an unknown value
			// turns into null and the parameter is skipped.
			if (mkey != null || "employment".equals(key) || "orderby".equals(key))
				pvalue = mkey;
			if (pvalue == null) continue; // not found in keys

			sb.append(",\"").append(mapped).append("\":");

			if (arrayParams.contains(key)) sb.append("[");
			if (!numParams.contains(key)) sb.append("\"");
			sb.append(pvalue);
			if ("age".equals(key)) sb.append("d");
			if (!numParams.contains(key)) sb.append("\"");
			if (arrayParams.contains(key)) sb.append("]");
		}

		// Strips the leading comma, leaving a member list that getPostParams splices into the
		// "variables" object; spaces then become "+".
		String result = (sb.length() > 1) ? sb.substring(1) : sb.toString(); // remove first ","
		result = result.replace(" ", "+");
		return result;
	}

	private String getPostParams(Map<String, String> params) {

		// Overwrites "employment" in the caller's own map, choosing freelance when that option is
		// visible and contract otherwise.
		if (ONLY_FREELANCE) params.put("employment", isVisible("freelance") ? "freelance" : "contract");

		// Line breaks are written as \\n so the JSON body carries escaped "\n" sequences instead
		// of raw newlines inside the string.
		String query = "query getJobs($country: String, $locale: String, $keyword: String, $createdAt: String, $jobFunctions: [Int], $categories: [String], $locations: [Int], $careerLevels: [Int], $minSalary: Int, $maxSalary: Int, $salaryType: Int, $candidateSalary: Int, $candidateSalaryCurrency: String, $datePosted: Int, $jobTypes: [Int], $workTypes: [String], $industries: [Int], $page: Int, $pageSize: Int, $companyId: String, $advertiserId: String, $userAgent: String, $accNums: Int, $subAccount: Int, $minEdu: Int, $maxEdu: Int, $edus: [Int], $minExp: Int, $maxExp: Int, $seo: String, $searchFields: String, $candidateId: ID, $isDesktop: Boolean, $isCompanySearch: Boolean, $sort: String, $sVi: String, $duplicates: String, $flight: String, $solVisitorId: String) {\\n  jobs(country: $country, locale: $locale, keyword: $keyword, createdAt: $createdAt, jobFunctions: $jobFunctions, categories: $categories, locations: $locations, careerLevels: $careerLevels, minSalary: $minSalary, maxSalary: $maxSalary, salaryType: $salaryType, candidateSalary: $candidateSalary, candidateSalaryCurrency: $candidateSalaryCurrency, datePosted: $datePosted, jobTypes: $jobTypes, workTypes: $workTypes, industries: $industries, page: $page, pageSize: $pageSize, companyId: $companyId, advertiserId: $advertiserId, userAgent: $userAgent, accNums: $accNums, subAccount: $subAccount, minEdu: $minEdu, edus: $edus, maxEdu: $maxEdu, minExp: $minExp, maxExp: $maxExp, seo: $seo, searchFields: $searchFields, candidateId: $candidateId, isDesktop: $isDesktop, isCompanySearch: $isCompanySearch, sort: $sort, sVi: $sVi, duplicates: $duplicates, flight: $flight, solVisitorId: $solVisitorId) {\\n    ...LegacyCompat_SearchResult\\n    relatedSearchKeywords {\\n      keywords\\n      type\\n      totalJobs\\n    }\\n  }\\n}\\n\\nfragment LegacyCompat_SearchResult on SearchResult {\\n  total\\n  totalJobs\\n  aigdpRelatedSearch\\n  relatedSearchKeywords {\\n    keywords\\n    type\\n    totalJobs\\n  }\\n  solMetadata\\n  suggestedEmployer {\\n    name\\n    totalJobs\\n  }\\n  queryParameters {\\n    key\\n    searchFields\\n    pageSize\\n  }\\n  gdpSearchAlgoGroup\\n  experiments {\\n    flight\\n  }\\n  jobs {\\n    id\\n    adType\\n    sourceCountryCode\\n    isStandout\\n    companyMeta {\\n      id\\n      advertiserId\\n      isPrivate\\n      name\\n      logoUrl\\n      slug\\n    }\\n    jobTitle\\n    jobUrl\\n    jobTitleSlug\\n    description\\n    employmentTypes {\\n      code\\n      name\\n    }\\n    sellingPoints\\n    locations {\\n      code\\n      name\\n      slug\\n      children {\\n        code\\n        name\\n        slug\\n      }\\n    }\\n    categories {\\n      code\\n      name\\n      children {\\n        code\\n        name\\n      }\\n    }\\n    postingDuration\\n    postedAt\\n    salaryRange {\\n      currency\\n      max\\n      min\\n      period\\n      term\\n    }\\n    salaryVisible\\n    bannerUrl\\n    isClassified\\n    solMetadata\\n  }\\n}\\n";

		// Fixed variables (empty filter arrays, salaryType 1, locale "en") come first, then the
		// page from position, the country and the mapped filters.
		return "{\"query\":\""+query+"\",\"variables\":{\"jobFunctions\":[],\"salaryType\":1,\"jobTypes\":[],\"careerLevels\":[],\"page\":"+getOrigPage(params.get("position"))+",\"country\":\""+homeCountry+"\",\"locale\":\"en\","+buildRequestParams(params)+"}}";
	}

	@Override
	public void buildLocationMapAndList() {
		// Installs only the "All Locations" placeholder, and leaves any fuller list already
		// scraped untouched.
		if (sortedLocationsList != null && sortedLocationsList.length > 1) return;
		String loc = "/All Locations";
		sortedLocationsList = new String[]{loc};
		String[] part;
		part = loc.split("/");
		mapLocation.put(part[0], part[1]);
	}
	
	/**
	 * Joins the distinct non-empty "name" fields with ", ". It returns null for a missing array
	 * and "" when every name is empty.
	 */
	private static String getStringFromArray(JSONArray jsonArray) {
		if (jsonArray == null) return null;
		String tmp;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < jsonArray.length(); i++) {
			tmp = jsonArray.optJSONObject(i).optString("name");
			if (tmp.isEmpty()) continue;
			if (sb.indexOf(tmp) < 0) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(tmp);
			}
		}
		return sb.toString();
	}

	// reads the location list from the host page
	private void readLocationMapAndList() {
		// Repeats the caller's guard, so a second call after a full list is loaded does nothing.
		if (sortedLocationsList == null || sortedLocationsList.length <= 1) {
			String content = UrlContent.getInstance().readContent(host);
			if (content == null || content.isEmpty()) return;

			// The end marker "]," cuts off the array's closing bracket, which is why "]" is
			// appended before parsing.
			String substring = Helps.getSubstring(content, "\"LOCATION\":", "],");
			if (substring == null || substring.isEmpty()) return;

			List<String> list = new ArrayList<>();
			String[] part;
			// The placeholder always comes first, so a parse failure midway still stores it plus
			// any entries read before the error.
			list.add("/All Locations");	// insert All Location
			try {
				JSONArray locArr = new JSONArray(substring+"]");
				JSONObject locObj;
				for (int i=0; i<locArr.length(); i++) {
					locObj = locArr.optJSONObject(i);
					list.add(locObj.optString("value")+"/"+locObj.optString("label"));
				}
			} catch (JSONException je) {
				je.printStackTrace();
			}
			sortedLocationsList = list.toArray(new String[list.size()]);
			for (String loc : list) {
				// Each entry is "code/label"; the part before the slash becomes the map key and
				// the part after it the value.
				part = loc.split("/");
				mapLocation.put(part[0], part[1]);
			}
		}
	}

}
