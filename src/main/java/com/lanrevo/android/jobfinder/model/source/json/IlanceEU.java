/*
 * Searches the I-Lance EU job API by POSTing a JSON filter document and turns the returned job
 * objects into Job records. readResponse builds the body with getPostParams and sends it with the
 * headers in mapHeader. It then reads the total and the "jobs" array and maps each item through
 * addDataToJob. Finally it cuts the result to one app page with Response.filter. buildRequestUrl
 * returns the bare endpoint because no search parameter travels in the URL, and
 * buildLocationMapAndList fills the location choice with skill categories whose id ends up in the
 * skillCategory filter.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.JsonHelp;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IlanceEU extends SourceJSON {

	/**
	 * Headers sent with every search POST; the body is JSON, so Content-Type must match it.
	 */
	private static final Map<String, String> mapHeader = new HashMap<String, String>();
	/**
	 * Maps app parameter names to this site's filter names for getKeysMap; getPostParams reads the
	 * app names from the input map directly and does not consult this map.
	 */
	private static final Map<String, String> mapKeys = new HashMap<String, String>();
	
	static {

		mapKeys.put("query", "query");
		mapKeys.put("location_id", "skillCategory");
		mapKeys.put("experience", "expertiseLevel");
		mapKeys.put("age_max", "projectLengths");
		
		mapHeader.put("X-Requested-With", "XMLHttpRequest");
		mapHeader.put("Content-Type", "application/json");
	}
	
	/**
	 * origPageResults is 9 while showPageResults is 5, the slice size readResponse hands to filter
	 * for each app page.
	 */
	public IlanceEU() {
		urlSearch = 
			"https://i-lance-api-production.herokuapp.com/api/v1/jobs";
		logoid = R.drawable.logo_ilance_eu;
		flagid = R.drawable.flag_eu;
		name = "I-Lance EU";
		homeCountry = null;
		priority = 4;
		zoom = 10;
		host = "https://www.i-lance.eu";
		origPageResults = 9;
		showPageResults = 5;
		testLocation = "Brussel";
		testQuery = "Java";
		
		// params
		keyTotal = "meta.total_records";
		keyItems = "jobs";
		
		// layouts
		searchFragmentLayouts = searchFragmentSpinnerLayouts;
	}
	

	@Override
	protected String buildRequestUrl(Map<String, String> inputParas, String encoding) {
		// all search parameters are sent in the POST body
		return urlSearch;
	}

	@Override
	public Response readResponse(Map<String, String> inputParas) {
		// The body is built before the try block, so a non-numeric experience, age or position
		// value throws NumberFormatException out of readResponse.
		String postParas = getPostParams(inputParas);
		String jsonResponse = UrlContent.getInstance().readContentFromPostJsonUrl(urlSearch, postParas, mapHeader);
		
		Response resp = null;
		// A failed or empty download yields null, not an empty Response.
		if (jsonResponse == null || jsonResponse.isEmpty()) {
			return null;
		}
		
		try {
			JSONObject jsonO = new JSONObject(jsonResponse);
			int totalItems = getTotalResults(jsonO);
			JSONArray jsonArray = null;
			// With a total of zero or less the item array is not read, and an empty Response
			// carrying that total is returned.
			if (totalItems > 0){
				jsonArray = JsonHelp.getDeepJSONArray(jsonO, keyItems );
			}	
			resp = new Response( totalItems );
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					Job job = addDataToJob(new Job(), item);
					if (job != null) {
						resp.addItem(job);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (resp == null) return null;
		// The collected jobs are cut to showPageResults (5) items, starting at the index getStart
		// derives from the position parameter.
		return resp.filter(getStart(inputParas.get("position")), showPageResults);
	}

	
	@Override
	protected Job addDataToJob(Job job, JSONObject item)	throws JSONException {
		// The site's id becomes jobkey; age and experience come from the length and level fields.
		setAttribute(job , item, "jobkey", "id");
		setAttribute(job , item, "title");
		setAttribute(job , item, "age" , "length");
		setAttribute(job , item, "experience", "level");
		
		// optString gives an empty string for a missing description, so the replace below never
		// sees null; newlines become <br/> for the HTML view.
		String overview = item.optString("description");
		job.setValue("overview", overview);
		job.setValue("html_desc", overview.replace("\n", "<br/>"));
		
		// City and country are joined with ", ", e.g. "Brussels" and "Belgium" give "Brussels,
		// Belgium".
		job.setValue("location", buildValue(item, "city", "country", ", ") );
		
		// Price and its interval are joined with "/", e.g. 50 and "hour" give "50/hour".
		String price =  buildValue(item, "price", "price_interval", "/");
		job.setValue("salary", price);
		
		String emplo = buildValue(item, "contract_type", "work_type", ", ");
		job.setValue("employment", emplo);
		
		// Each skill name is bracketed and followed by a space, so skills Java and SQL give
		// "[Java] [SQL] ".
		JSONArray array = item.optJSONArray("job_skills");
		if (array != null) {
			StringBuilder tags = new StringBuilder();
			for (int i=0; i<array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				tags.append("[").append(object.optString("name")).append("] ");
			}
			job.setValue("tags", tags.toString());
		}
		
		// The public page link is built from the job's slug under the site host.
		String url = host + "/app/jobs/view/" +  item.optString("slug");
		job.setValue("original_url", url);
		
		return job;
	}

	@Override
	public Job loadAdditive(Job job) {
		Maps.getInstance().enrichMapDataWithOneLoc(job); 
		return job;
	}
	
	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}
	
	/**
	 * Fills a fixed JSON template; QQQ and PPP each appear twice and String.replace substitutes
	 * every occurrence, so query and search, and both page fields, always carry the same value.
	 */
	private String getPostParams(Map<String, String> inputParas) {
		
		// 0. query
		String query = inputParas.get("query");
		String encQuery = Helps.getEncodedString(query, "UTF-8");
		// 1. location_id
		String location_id = inputParas.get("location_id");
		// 2. experience
		String experience = inputParas.get("experience");
		// Years of experience become a level: 0 is student, 1–2 junior, 3–5 middle, anything else
		// (6 and up, or negative) senior. The quotes are part of the value because it goes
		// straight into a JSON array; with no input the array stays empty.
		String expertiseLevel = "";
		if (experience != null && !experience.isEmpty()) {
			int a = Integer.parseInt(experience);
			switch (a) {
			case 0: expertiseLevel = "\"student\""; break;
			case 1: 
			case 2: expertiseLevel = "\"junior\""; break;
			case 3: 
			case 4: 
			case 5: expertiseLevel = "\"middle\""; break;
			default: expertiseLevel = "\"senior\""; break;
			} // end switch
		}
		// 3. age
		String age = inputParas.get("age");
		// Age buckets become project length ranges: 1 gives "0-7", 3 gives "7-28", 7 gives
		// "28-84", and every other number "84-9999".
		String projectLengths = "";
		if (age != null && !age.isEmpty()) {
			int a = Integer.parseInt(age);
			switch (a) {
			case 1: projectLengths = "\"0-7\""; break;
			case 3: projectLengths = "\"7-28\""; break;
			case 7: projectLengths = "\"28-84\""; break;
			default: projectLengths = "\"84-9999\""; break;
			} // end switch
		}
		
		String result = "{\"page\":PPP,\"query\":\"QQQ\",\"filters\":{\"skillCategory\":[CCC],\"expertiseLevel\":[EEE],\"fixedPrice\":false,\"hourly\":false,\"projectLengths\":[AAA],\"remote\":false,\"inhouse\":false,\"search\":\"QQQ\",\"page\":PPP}}";
		
		result = result.replace("QQQ", encQuery == null ? "" : encQuery);
		// The category id is inserted without quotes, so it appears as a number in the
		// skillCategory array.
		result = result.replace("CCC", location_id == null ? "" : location_id);
		result = result.replace("EEE", expertiseLevel == null ? "" : expertiseLevel);
		result = result.replace("AAA", projectLengths == null ? "" : projectLengths);
		
		String page = inputParas.get("position");
		// Two app positions share one site page: positions 0 and 1 give page 1, 2 and 3 give page
		// 2, and a missing position gives page 1.
		int pageID = page==null?0:Integer.parseInt(page);
		int newPage = pageID/2 + 1;
		
		result = result.replace("PPP", "" + newPage);
		
		return result;
	}


	@Override
	protected void buildLocationMapAndList() {
		// Each entry is "id/label"; the first entry has no id before the slash and a blank label,
		// giving a no-category choice. No label contains '/', so split yields exactly two parts.
		List<String> locList = new ArrayList<String>();
		locList.add("/ ");
		locList.add("1769/Recht, Rechtsberatung");
		locList.add("1770/Ingenieurwesen, Wissenschaften");
		locList.add("1771/IT, Netzwerke, Datenbanken");
		locList.add("1772/Vertrieb, Marketing");
		locList.add("1773/Buchhaltung, Finanzen");
		locList.add("1774/Kunst, Design, Kreation");
		locList.add("1775/Business, Consulting");
		locList.add("1776/Administrationsdienste");
		locList.add("1777/Data Science");
		locList.add("1778/Web, Softwareentwicklung");
		locList.add("1779/Schreiben, Übersetzen");
		locList.add("1780/Ereignisse, Audio, Bild");
		locList.add("1768/Mobile Entwicklung");
		
		sortedLocationsList = locList.toArray(new String[locList.size()]);
		// Cleared first so a rebuild does not keep entries from an earlier one.
		mapLocation.clear();
		for (String cat : locList) {
			String[] split = cat.split("/");
			mapLocation.put(split[0], split[1]);
		}
		
	}


	
	/**
	 * Joins two optional fields, skipping any that is empty or the literal "null". The separator
	 * is added only after a non-empty first value, so no city with country "Belgium" gives just
	 * "Belgium".
	 */
	private static String buildValue(JSONObject emp, String key, String keyAddiv, String separator) {
		StringBuilder sb = new StringBuilder();
		
		String val1 = emp.optString(key);
		String val2 = emp.optString(keyAddiv);
		if (! (val1==null || val1.isEmpty() || "null".equals(val1)) ) {
			sb.append(val1);
		}
		if (sb.length() > 0) sb.append(separator);
		if (! (val2==null || val2.isEmpty() || "null".equals(val2)) ) {
			sb.append(val2);
		}
		return sb.toString();
	}

}
