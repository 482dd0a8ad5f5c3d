/*
 * Defines a JSON job source for the Spanish InfoJobs site. The constructor fills the inherited
 * source fields that the other methods read, such as the URLs, host and result keys. Search
 * requests go through buildRequestUrl, which rewrites the experience and age parameters, hands the
 * map to the superclass and then appends a page number. Each offer object is turned into Job
 * fields by addDataToJob, and loadAdditive fetches one offer's detail JSON by its jobkey and runs
 * the same parsing again. The static map translating generic parameter names into the site's names
 * is exposed through getKeysMap.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Diese Klasse liset alle nötigen Daten zum Einholen von InfoJobs ES*/
public class InfoJobsEsOld extends SourceJSON {
	
	// modify url parameters
	static private final Map<String, String> mapKeys = new HashMap<>();

	
	static {
		
		// Word
		mapKeys.put("query", "keyword");
		
		// Location
		mapKeys.put("location", "cityIds");
		mapKeys.put("radius", "radius");
		
		// Age
		mapKeys.put("age", "sinceDate");

		// Experience
		mapKeys.put("experience", "experienceMin");

		// Salary
		mapKeys.put("salary", "salaryPeriod=YEAR&salaryMin");
		// The salary key above carries a fixed salaryPeriod=YEAR fragment in front of salaryMin,
		// so a minimum salary always goes out as a yearly figure.
		mapKeys.put("salaryMax", "salaryMax");

		// Employment
		mapKeys.put("employment", "contractType");
		// These four entries map generic employment types to the site's contract type values.
		mapKeys.put("parttime", "a-tiempo-parcial");
		mapKeys.put("contract", "autonomo");
		mapKeys.put("temporary", "de-duracion-determinada");
		mapKeys.put("permanent", "indefinido");
		
		//Sorting
		mapKeys.put("orderby", "sortBy");
		// Sort values for the orderby key.
		mapKeys.put("date", "PUBLICATION_DATE");
		mapKeys.put("relevance", "RELEVANCE");
	}
	
	public InfoJobsEsOld() {
		urlSearch 	 = "https://www.infojobs.net/webapp/offers/search";
		urlDetails	 = "https://api.infojobs.net/api/1/offer/";
		logoid 		 = R.drawable.logo_infojobs;
		flagid 		 = R.drawable.flag_es;
		name 		 = "InfoJobs ES";
		homeCountry  = "es";
		zoom 	 	 = 9;
		priority 	 = 3;
		origPageResults = 6;
		host         = "https://www.infojobs.net/";
		testLocation = "Madrid";
		
		keyInner     = null;
		keyTotal     = "totalResults";
		keyItems     = "offers";
	}

	@Override
	protected String buildRequestUrl(Map<String, String> params, String enc) {
		// translate experience to the site's form
		String experience = Helps.getEncodedString(params.get("experience"), enc);
		if (experience != null && !experience.isEmpty()) {
			// The caller's map is changed in place, using the encoded value; for example "2"
			// becomes "_2_YEARS".
			params.put("experience", "_" + experience + "_YEARS");
		}
		
		// translate age-values inside param to source-specific
		String age = Helps.getEncodedString(params.get("age"), enc);
		if (age != null && !age.isEmpty()) {
			String ageTo;
			// The age in days is mapped to the site's buckets: "1" gives _24_HOURS, "3" and "7"
			// give _7_DAYS, "15" gives _15_DAYS, and any other value such as "30" gives ANY.
			if ("1".equals(age))  	  ageTo = "_24_HOURS";
			else if ("3".equals(age)
				  || "7".equals(age)) ageTo = "_7_DAYS"; 
			else if ("15".equals(age))ageTo = "_15_DAYS";
			else 					  ageTo = "ANY";
			params.put("age", ageTo);
		}

		StringBuilder url = new StringBuilder();
		url.append(super.buildRequestUrl(params, enc));

		// The page is appended with a leading '&', after the URL that the superclass builds.
		int origPage = getOrigPage(params.get("position"));
		url.append("&page=").append(origPage);
		return url.toString();
	}

	@Override
	protected Job addDataToJob(Job job, JSONObject jsonObject) throws JSONException {
		
		// Basics
		setAttribute(job, jsonObject, "jobkey", "id");
		
		String title = jsonObject.optString("title");
		if (!title.isEmpty()) {
			// Each pair of spaces is replaced once, so four spaces become two and not one.
			job.setValue("title", title.replace("  ", " "));
		}

		// Location
		String loc1 = jsonObject.optString("city");
		String prov = getObjectValue(jsonObject, "province");
		// A part is added only when the text built so far does not already contain it; city
		// "Madrid" with province "Madrid" and country "España" gives "Madrid, España".
		if (prov != null && !loc1.contains(prov)) {
			if (!loc1.isEmpty()) loc1 += ", ";
			loc1 += prov;
		}
		String country = getObjectValue(jsonObject, "country");
		if (country != null && !loc1.contains(country)) {
			if (!loc1.isEmpty()) loc1 += ", ";
			loc1 += country;
		}
		job.setValue("location", loc1);
		
		// Coordinates and loc1 are stored only when geocoding of the joined location returns a
		// result.
		LatLng latlng = Maps.getInstance().getLocationFromAddress(loc1);
		if (latlng != null) {
			job.setValue("lat1", "" + latlng.latitude);
			job.setValue("lng1", "" + latlng.longitude);
			job.setValue("loc1", loc1);
		}

		// Company
		JSONObject author = jsonObject.optJSONObject("author");
		if (author != null) {
			setAttribute(job, author, "company", "name");
		}
		job.setValue("company", getObjectValue(jsonObject, "author"));

		// Education
		job.setValue("education", getObjectValue(jsonObject, "study"));
		
		// Experience
		job.setValue("experience", getObjectValue(jsonObject, "experienceMin"));
		
		// Employment
		job.setValue("employment", getObjectValue(jsonObject, "contractType"));

		// Salary
		String salaryMin = getObjectValue(jsonObject, "salaryMin");
		if (salaryMin != null && !salaryMin.isEmpty()) {
			String salaryMax = getObjectValue(jsonObject, "salaryMax");
			String salaryPeriod = getObjectValue(jsonObject, "salaryPeriod");
			String salary = salaryMin;
			// The maximum is added only when it differs from the minimum; 20000 and 30000 give
			// "20000-30000".
			if (salaryMax != null && !salaryMax.isEmpty() && !salaryMax.equals(salaryMin)) {
				salary += "-" + salaryMax;
			}
			// The period is appended unless its text starts with "Bruto/a".
			if (salaryPeriod != null && !salaryPeriod.startsWith("Bruto/a")) {
				salary += " " + salaryPeriod;
			}
			job.setValue("salary", salary);
		}
		
		// Start
		String age = jsonObject.optString("updated");
		if (age.isEmpty()) {
			age = jsonObject.optString("published");
		}
		if (!age.isEmpty()) {
			// Only the first ten characters are kept, which cuts a timestamp down to its date
			// part.
			if (age.length() > 10) {
				age = age.substring(0,10);
			}
			job.setValue("age", age);
		}
		
		// Description
		setAttribute(job, jsonObject, "overview", "requirementMin");
		
		String html_desc = jsonObject.optString("description");
		// If there is no description, requirementMin is used instead, and CRLF line breaks are
		// turned into <br> for HTML display.
		if (html_desc.isEmpty()) {
			html_desc = jsonObject.optString("requirementMin");
		}
		if (!html_desc.isEmpty()) {
			html_desc = html_desc.replace("\r\n", "<br>");
			job.setValue("html_desc", html_desc);
		}
		
		// Links
		setAttribute(job,  jsonObject, "original_url", "link");
		JSONObject profile = jsonObject.optJSONObject("profile");
		if (profile != null) {
			String image = profile.optString("logoUrl");
			// The logo URL is moved from http to https.
			if (!image.isEmpty()) job.setValue("image", image.replace("http:", "https:"));
		}
		
		job.setValue("apply", host + "candidate/application/index.xhtml?id_oferta=" + job.getValue("jobkey"));

		return job;
	}

	@Override
	public Job loadAdditive(Job job) {
		// Without a jobkey, or when the fetch returns null, the job is returned unchanged; on a
		// parse error the stack trace is printed and the job keeps any fields already written.
		String id = job.getValue("jobkey");
		if (id != null) {
			String url = urlDetails + id;
			String content = UrlContent.getInstance().readContent(url);
			if (content != null) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					job = addDataToJob(job, jsonObject);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return job;
	}
	
	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}
	
	/**
	 * @return content of subobject "value", or null if the subobject is missing
	 */
	private String getObjectValue(JSONObject jsonObject, String objectName) {
		JSONObject subObject = jsonObject.optJSONObject(objectName);
		if (subObject == null) {
			return null;
		}
		// When the subobject exists but has no "value" member, optString gives an empty string
		// rather than null.
		return subObject.optString("value");
	}
}
