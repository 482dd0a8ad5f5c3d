/*
 * Queries a GraphQL job-search endpoint by POST, with one source per country, and turns the JSON
 * reply into Job objects. readResponse first makes sure the location list has been scraped from
 * the country home page. getPostParams then builds the request body, using buildRequestParams to
 * translate app search keys and values through mapKeys into GraphQL variables. The reply's
 * data.jobs object gives the total and the job array, addDataToJob fills each Job, and the result
 * is cut to the page slice the app shows. sortedLocationsList and mapLocation are shared state,
 * filled by readLocationMapAndList or, as a one-entry fallback, by buildLocationMapAndList.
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

public class JobsDBold extends SourceJSON {
	
	/**
	 * One prepared source per supported country, built once when the class loads and handed out as
	 * the same list by getSourceList.
	 */
	private static final List<Source> listJobsDBSources = new ArrayList<Source>();
	static {
		listJobsDBSources.add(new JobsDBold(R.drawable.flag_hk, "hk", "https://hk.jobsdb.com/hk", "153", "Java Developer"));
		listJobsDBSources.add(new JobsDBold(R.drawable.flag_th, "th", "https://th.jobsdb.com/", "2", "Software"));
	}	

	
	/**
	 * Serves two lookups: app parameter names map to GraphQL variable names (query to keyword),
	 * and app option values map to API values (fulltime to full_time, date to createdAt). An empty
	 * mapped value, as for relevance, is still sent, as an empty string.
	 */
	private static final Map<String, String> mapKeys = new HashMap<String, String>();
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
		mapKeys.put("orderby", "sort");
		mapKeys.put("date", "createdAt");
		mapKeys.put("relevance", "");
	}


	/**
	 * Sent with every POST so the server reads the body as JSON.
	 */
	private static final Map<String, String> mapHeader = new HashMap<String, String>();
	static {
		mapHeader.put("Content-Type", "application/json");
	}


	public static List<Source> getSourceList() {
		return listJobsDBSources;
	}

	
	/**
	 * Holds the settings shared by every country; the country constructor calls it first, so its
	 * own assignments are applied on top of these defaults.
	 */
	private JobsDBold() {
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
	
	

	protected JobsDBold(int flagid, String homeCountry, String host, String testLocation, String testQuery) {
		this();
		// The URL only names the country, because every search parameter travels in the POST body;
		// this is why buildRequestUrl returns this URL unchanged.
		this.urlSearch = "https://xapi.supercharge-srp.co/job-search/graphql?country="+homeCountry+"&isSmartSearch=false"; 
		this.flagid = flagid;
		this.homeCountry = homeCountry;
		this.name = "JobsDB " + homeCountry;
		this.host = host;
		this.testLocation = testLocation;
		this.testQuery = testQuery;
	}


	@Override
	protected String buildRequestUrl(Map<String, String> mapParams, String encoding) {
		return urlSearch;
	}

	@Override
	public Response readResponse(Map<String, String> mapParams) {
		
		// A list of one entry is only the fallback from buildLocationMapAndList, so the home page
		// is scraped again on each search until real locations arrive.
		if(sortedLocationsList == null || sortedLocationsList.length < 2) {
			readLocationMapAndList();
		}
		
		String jsonString = UrlContent.getInstance().readContentFromPostJson(urlSearch, getPostParams(mapParams), mapHeader);
		
		Response response = null;
		// Anything that is not a JSON object, including a null read, leaves response null, so the
		// method returns null.
		if(jsonString != null && jsonString.startsWith("{")) {
			
			try {
				JSONObject jsonObj = new JSONObject(jsonString);
				// The reply nests the count and the list as data.jobs.total and data.jobs.jobs; a
				// missing level throws inside the try, is caught, and gives a null result.
				JSONObject jsonTotal = jsonObj.optJSONObject("data"); 
				jsonTotal = jsonTotal.optJSONObject("jobs");					
				int total = jsonTotal.optInt("total");
				// A total of zero creates no Response at all, so an empty search also returns
				// null.
				if(total > 0) {
					JSONArray jsonArray = jsonTotal.optJSONArray("jobs");					
					response = new Response(total);
					
					if(jsonArray != null) {
						for(int i=0; i < jsonArray.length(); i++) {
							JSONObject jsonObjPart = jsonArray.getJSONObject(i);
							Job job = new Job();
							job = addDataToJob(job, jsonObjPart);
							if(job != null) {
								response.addItem(job);								
							}
						}	
					}
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
					
		}
		if (response == null) {
			return null;
		}
		// A server page holds origPageResults (30) jobs; filter keeps showPageResults of them,
		// starting at the offset getStart returns for the position parameter.
		int pagePosition = getStart(mapParams.get("position"));
		Response response_filtered = response.filter(pagePosition, showPageResults);
		
		return response_filtered;
	}
	
	@Override
	protected Job addDataToJob(Job job, JSONObject jsonObjPart) throws JSONException {
		
		setAttribute(job, jsonObjPart, "jobkey", "id");
		setAttribute(job, jsonObjPart, "title", "jobTitle");
		setAttribute(job, jsonObjPart, "original_url", "jobUrl");
		// The description field feeds both the short overview and the HTML body.
		setAttribute(job, jsonObjPart, "overview", "description");
		setAttribute(job, jsonObjPart, "html_desc", "description");
		setAttribute(job, jsonObjPart, "age", "postingDuration");
		setAttribute(job, jsonObjPart, "company", "companyMeta.name");
		setAttribute(job, jsonObjPart, "thumbnail", "companyMeta.logoUrl");
		
		
		// Keeps only named places, dropping the placeholders Location Not Specified and Others,
		// and appends the upper-case country code to each. Kept entries are numbered loc1, loc2
		// without gaps; for example, in hk the names Central, Others, Kowloon give location
		// Central, HK, Kowloon, HK.
		JSONArray jsonArray = jsonObjPart.optJSONArray("locations");			
		if(jsonArray != null) {				
			StringBuilder location = new StringBuilder();
			int locNumber = 0;
			for(int i=0; i < jsonArray.length(); i++) {
				JSONObject jsonObjectLoc = jsonArray.optJSONObject(i);
				String loc = jsonObjectLoc.optString("name");
				if(!loc.isEmpty() && !"Location Not Specified".equals(loc) && !"Others".equals(loc)) {
					if(location.length() > 0) {
						location.append(", ");
					}
					loc = loc + ", " + homeCountry.toUpperCase();
					location.append(loc);
					locNumber++;
					job.setValue("loc" + locNumber, loc);
				}
			}
			job.setValue("location", location.toString());
		}
		
		jsonArray = jsonObjPart.optJSONArray("categories");			
		if(jsonArray != null) {				
			StringBuilder tags = new StringBuilder();
			for(int i=0; i < jsonArray.length(); i++) {
				JSONObject jsonObjectLoc = jsonArray.optJSONObject(i);
				String tag = jsonObjectLoc.optString("name");
				if(!tag.isEmpty()) {
					// Duplicates are found by a text search in the tags built so far, each of
					// which is written as [name] followed by a space.
					if(tags.indexOf(tag) < 0) {
						tags.append("[").append(tag).append("] ");
					}
				}
			}
			job.setValue("tags", tags.toString());
		}
		
		
		jsonArray = jsonObjPart.optJSONArray("employmentTypes");
		// Null when the array is absent; otherwise the distinct names joined with commas.
		job.setValue("employment", getStringFromArray(jsonArray));
		
		JSONObject jsonTypeObj = jsonObjPart.optJSONObject("salaryRange");			
		if(jsonTypeObj != null) {
			String min = jsonTypeObj.optString("min");					
			String max = jsonTypeObj.optString("max");					
			String currency = jsonTypeObj.optString("currency");	
			String period = jsonTypeObj.optString("period");
			// optString gives the text null for a JSON null, so both null and empty count as
			// missing, and without a minimum no salary is set. Example: min 15000, max 20000,
			// currency HKD and period monthly give 15000-20000 HKD/monthly.
			if(!"null".equals(min) && !min.isEmpty()) {
				StringBuilder salary = new StringBuilder(min);
				if(!"null".equals(max) && !max.isEmpty()) {
					salary.append("-").append(max);							
				}
				if(!"null".equals(currency) && !currency.isEmpty()) {
					salary.append(" ").append(currency);
				}
				if(!"null".equals(period) && !period.isEmpty()) {
					salary.append("/").append(period);
				}
				job.setValue("salary", salary.toString());
			}
		}
		
		return job;
	}

	@Override
	public Job loadAdditive(Job job) {
		Maps.getInstance().enrichMapDataWithLocList(job);
		return job;
	}


	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}

	// Builds the JSON "variables" entries of the GraphQL request, without the leading comma
	@Override
	protected String buildRequestParams(Map<String, String> mapParams, String encoding) {
		// Numeric variables are written without quotes, and list-typed variables are wrapped in
		// brackets; location_id is in both sets, so it comes out as a bare number inside brackets.
		String[] keysWithoutQuotes = new String[] {"location_id", "salary", "salaryMax"};
		Set<String> keysWithoutQuotesSet = new HashSet<String>(Arrays.asList(keysWithoutQuotes));
		
		String[] keysAsList = new String[] {"location_id", "employment"};
		Set<String> keysAsListSet = new HashSet<String>(Arrays.asList(keysAsList));
		
		Map<String, String> mapKeysLocal = getKeysMap();
		StringBuilder params = new StringBuilder();
		for (String key : mapParams.keySet()) {
			String param = mapKeysLocal.get(key);
			String value = mapParams.get(key);
			String valueEncoded = Helps.getEncodedString(value, encoding);
			// Keys with no GraphQL name and empty values are dropped.
			if(param == null || valueEncoded == null || valueEncoded.isEmpty() ) {
				continue;
			}
			// The value is also looked up in mapKeys. For employment and orderby, a value with no
			// entry becomes null and the key is skipped; other keys keep their own value when it
			// is not mapped.
			String paramValue = mapKeysLocal.get(valueEncoded);
			if(paramValue != null || "employment".equals(key) || "orderby".equals(key)) {
				valueEncoded = paramValue;
			}
			if(valueEncoded != null) {
				
				// Example, with encoded values equal to the input: query java gives
				// ,"keyword":"java"; employment fulltime gives ,"workTypes":["full_time"]; salary
				// 5000 gives ,"minSalary":5000; age 7 gives ,"createdAt":"7d".
				params.append(",\"").append(param).append("\":");
				if(keysAsListSet.contains(key)) {
					params.append("[");
				}
				if(!keysWithoutQuotesSet.contains(key)) {
					params.append("\"");
				}
				params.append(valueEncoded);
				if("age".equals(key)) {
					params.append("d");
				}
				if(!keysWithoutQuotesSet.contains(key)) {
					params.append("\"");
				}
				if(keysAsListSet.contains(key)) {
					params.append("]");
				}				
			}
		}
		// Each entry starts with a comma, so the first character is dropped, and the caller writes
		// the comma in front of this text. Spaces anywhere in the result, keys included, become
		// plus signs.
		String paramStr = (params.length() > 1) ? params.substring(1) : params.toString();
		paramStr = paramStr.replace(" ", "+");
		return paramStr;
	}

	
	
	private String getPostParams(Map<String, String> mapParams) {
		// With ONLY_FREELANCE set, the employment filter is forced into the caller's map, so later
		// uses of mapParams see it: freelance when that option is visible, contract otherwise.
		if(ONLY_FREELANCE) {
			if(!isVisible("freelance")) {
				mapParams.put("employment", "contract");
			} else {
				mapParams.put("employment", "freelance");
			}
		}
		// The GraphQL query text is fixed, and the doubled backslashes put the JSON escape \n into
		// the body. The variables always carry the page, the country and locale en, ahead of the
		// translated search parameters.
		String paramStr =  "{\"query\":\"query getJobs($country: String, $locale: String, $keyword: String, $createdAt: String, $jobFunctions: [Int], $categories: [String], $locations: [Int], $careerLevels: [Int], $minSalary: Int, $maxSalary: Int, $salaryType: Int, $candidateSalary: Int, $candidateSalaryCurrency: String, $datePosted: Int, $jobTypes: [Int], $workTypes: [String], $industries: [Int], $page: Int, $pageSize: Int, $companyId: String, $advertiserId: String, $userAgent: String, $accNums: Int, $subAccount: Int, $minEdu: Int, $maxEdu: Int, $edus: [Int], $minExp: Int, $maxExp: Int, $seo: String, $searchFields: String, $candidateId: ID, $isDesktop: Boolean, $isCompanySearch: Boolean, $sort: String, $sVi: String, $duplicates: String, $flight: String, $solVisitorId: String) {\\n  jobs(country: $country, locale: $locale, keyword: $keyword, createdAt: $createdAt, jobFunctions: $jobFunctions, categories: $categories, locations: $locations, careerLevels: $careerLevels, minSalary: $minSalary, maxSalary: $maxSalary, salaryType: $salaryType, candidateSalary: $candidateSalary, candidateSalaryCurrency: $candidateSalaryCurrency, datePosted: $datePosted, jobTypes: $jobTypes, workTypes: $workTypes, industries: $industries, page: $page, pageSize: $pageSize, companyId: $companyId, advertiserId: $advertiserId, userAgent: $userAgent, accNums: $accNums, subAccount: $subAccount, minEdu: $minEdu, edus: $edus, maxEdu: $maxEdu, minExp: $minExp, maxExp: $maxExp, seo: $seo, searchFields: $searchFields, candidateId: $candidateId, isDesktop: $isDesktop, isCompanySearch: $isCompanySearch, sort: $sort, sVi: $sVi, duplicates: $duplicates, flight: $flight, solVisitorId: $solVisitorId) {\\n    ...LegacyCompat_SearchResult\\n    relatedSearchKeywords {\\n      keywords\\n      type\\n      totalJobs\\n    }\\n  }\\n}\\n\\nfragment LegacyCompat_SearchResult on SearchResult {\\n  total\\n  totalJobs\\n  aigdpRelatedSearch\\n  relatedSearchKeywords {\\n    keywords\\n    type\\n    totalJobs\\n  }\\n  solMetadata\\n  suggestedEmployer {\\n    name\\n    totalJobs\\n  }\\n  queryParameters {\\n    key\\n    searchFields\\n    pageSize\\n  }\\n  gdpSearchAlgoGroup\\n  experiments {\\n    flight\\n  }\\n  jobs {\\n    id\\n    adType\\n    sourceCountryCode\\n    isStandout\\n    companyMeta {\\n      id\\n      advertiserId\\n      isPrivate\\n      name\\n      logoUrl\\n      slug\\n    }\\n    jobTitle\\n    jobUrl\\n    jobTitleSlug\\n    description\\n    employmentTypes {\\n      code\\n      name\\n    }\\n    sellingPoints\\n    locations {\\n      code\\n      name\\n      slug\\n      children {\\n        code\\n        name\\n        slug\\n      }\\n    }\\n    categories {\\n      code\\n      name\\n      children {\\n        code\\n        name\\n      }\\n    }\\n    postingDuration\\n    postedAt\\n    salaryRange {\\n      currency\\n      max\\n      min\\n      period\\n      term\\n    }\\n    salaryVisible\\n    bannerUrl\\n    isClassified\\n    solMetadata\\n  }\\n}\\n\",\"variables\":{\"jobFunctions\":[],\"salaryType\":1,\"jobTypes\":[],\"careerLevels\":[],\"page\":"
				+ getOrigPage(mapParams.get("position")) + ",\"country\":\""+homeCountry+"\",\"locale\":\"en\"," + buildRequestParams(mapParams) + "}}";
		
		return paramStr;
		
	}

	@Override
	public void buildLocationMapAndList() {
		// Only a one-entry All Locations placeholder is set up here; real entries come from
		// readLocationMapAndList, whose guard treats this single entry as not yet loaded.
		if (sortedLocationsList != null && sortedLocationsList.length > 1) {
			return;
		} else {
			sortedLocationsList = new String[] {"/All Locations"};
			// Follows the id/label shape of scraped entries; this entry has no id before the
			// slash.
			String[] all = "/All Locations".split("/");
			mapLocation.put(all[0], all[1]);
		}
	}

	private static String getStringFromArray(JSONArray jsonArray) {
		if (jsonArray == null) {
			return null;
		} else {
			StringBuilder str = new StringBuilder();
			for(int i=0; i < jsonArray.length(); i++) {
				JSONObject jsonObjectLoc = jsonArray.optJSONObject(i);
				String cat = jsonObjectLoc.optString("name");

				// Names are joined with commas, skipping empty ones and any name already present
				// as text in the result.
				if(cat.isEmpty()) {
				
					continue;
				} else if(str.indexOf(cat) < 0) {
					if(str.length() > 0) {
						str.append(", ");
					}
					str.append(cat);
				}

			}
			return str.toString();
		}
	}
	
	
	// Reads the location ids and labels embedded in the home page
	private void readLocationMapAndList() {
		if(sortedLocationsList != null && sortedLocationsList.length > 1) {
			return;
		}
		String pageContent = UrlContent.getInstance().readContent(host);
		if(pageContent == null || pageContent.isEmpty()) {
			return;
		}
		// The location data sits in the page as a JSON array after the LOCATION key. The end
		// marker swallows the array's closing bracket, so it is added back before parsing.
		String locStr = Helps.getSubstring(pageContent, "\"LOCATION\":", "],");
		if(locStr == null || locStr.isEmpty()) {
			return;
		}
		List<String> list = new ArrayList<String>();
		// All Locations always leads the list. If parsing fails part way, the entries read before
		// the failure are kept.
		list.add("/All Locations");
		JSONObject jsonObjectLoc;
		try {
			JSONArray jsonArray = new JSONArray(locStr + "]");
			for(int i = 0; i < jsonArray.length(); i++) {
				jsonObjectLoc = jsonArray.optJSONObject(i);
				String id = jsonObjectLoc.optString("value");
				String loc = jsonObjectLoc.optString("label");

				// Entries are stored as id/label, for example 12/Central, and then split back into
				// mapLocation as 12 to Central.
				list.add(id + "/" + loc);
			}			
			
			
		} catch (JSONException e) {
			e.printStackTrace();					
		}		
		sortedLocationsList = list.toArray(new String[list.size()]);
		for(String entry: list) {
			String[] tmp = entry.split("/");
			mapLocation.put(tmp[0], tmp[1]);		
		}
	}

}
