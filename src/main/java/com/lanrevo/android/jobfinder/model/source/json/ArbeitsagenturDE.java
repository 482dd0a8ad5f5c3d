/*
 * Adapts a German job board's REST search service to the app's JSON source framework. The
 * constructor fills the inherited endpoints and display settings, and mapKeys translates the app's
 * search filters into the service's query parameters. Every request carries the static key header.
 * buildRequestUrl and readContent build and fetch a search page, addDataToJob turns each listed
 * item into a Job, and readResponse cuts the result down to a window. loadAdditive later fetches
 * one job's detail record using the jobkey that addDataToJob stored, so the two methods must agree
 * on how that key is encoded.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ArbeitsagenturDE extends SourceJSON {

	/**
	 * Headers sent with both the search request in readContent and the detail request in
	 * loadAdditive.
	 */
	private static final Map<String, String> mapHeader = new HashMap<>();
	/**
	 * Maps app filter names to the service's parameter names, and filter values to the service's
	 * value codes.
	 */
	private static final Map<String, String> mapKeys;
	/**
	 * Maps a parameter_value pair to a German display label, for example angebotsart_4 to the
	 * training label.
	 */
	private static final Map<String, String> mapEmployment;
	private static final String URL_IMAGE = "https://rest.arbeitsagentur.de/jobboerse/jobsuche-service/ed/v1/arbeitgeberlogo/III";

	static {
		mapHeader.put("X-API-Key", "jobboerse-jobsuche");
		mapHeader.put("Accept", "application/json");
	}
	
	static {
		mapKeys = new HashMap<>();
		mapEmployment = new HashMap<>();

		// param=value&param2
		mapKeys.put("query", "was");
		mapKeys.put("location", "wo");
		mapKeys.put("age", "veroeffentlichtseit");

		mapKeys.put("employment", "angebotsart");
		mapKeys.put("permanent", "1");
		mapKeys.put("freelance", "2"); // selbstaendig
		mapKeys.put("contract", "2"); // selbstaendig
		mapKeys.put("ausbildung", "4");
		mapKeys.put("internship", "34");
		// Unlike the numeric codes above, these values begin with "&" and are whole parameter
		// fragments, so they add a separate parameter instead of a code for angebotsart.
		mapKeys.put("fulltime", "&arbeitszeit=vz");
		mapKeys.put("parttime", "&arbeitszeit=tz");
		mapKeys.put("telecommute", "&arbeitszeit=ho");
		mapKeys.put("temporary", "&befristung=1"); // befristet
		mapKeys.put("radius", "umkreis");

		mapEmployment.put("angebotsart_1", "Arbeit");
		mapEmployment.put("angebotsart_2", "Selbstständigkeit");
		mapEmployment.put("angebotsart_4", "Ausbildung / Duales Studium");
		mapEmployment.put("angebotsart_34", "Praktikum / Trainee");
		mapEmployment.put("befristung_1", "befristet");
		mapEmployment.put("befristung_2", "unbefristet");
		mapEmployment.put("arbeitszeit_vz", "Vollzeit");
		mapEmployment.put("arbeitszeit_snw", "Schicht-/ Nachtarbeit / Wochenende");
		mapEmployment.put("arbeitszeit_ho", "Heim-/ Telearbeit");
		mapEmployment.put("arbeitszeit_mj", "Minijob");
	}

	public ArbeitsagenturDE() {
		urlSearch = "https://rest.arbeitsagentur.de/jobboerse/jobsuche-service/pc/v4/jobs";
		// The "III" marker is replaced by the job's encoded key in loadAdditive.
		urlDetails = "https://rest.arbeitsagentur.de/jobboerse/jobsuche-service/pc/v4/jobdetails/III";

		logoid = R.drawable.logo_arbeitsagentur_de;
		flagid = R.drawable.flag_de;
		homeCountry = "de";
		name = "Arbeitsagentur DE";
		priority = 3;
		zoom = 10;
		origPageResults = 48;
		host = "https://www.arbeitsagentur.de";
		testQuery = "Java";
		testLocation = "Frankfurt";

		keyItems = "stellenangebote";
		keyTotal = "maxErgebnisse";
	}

	@Override
	protected String buildRequestUrl(Map<String, String> params, String encoding) {
		StringBuilder requestUrl = new StringBuilder(super.buildRequestUrl(params, encoding));
		// The page parameter is appended only from page 2 on, so the first request carries no page
		// parameter.
		int page = getOrigPage(params.get("position"));
		if (page > 1) {
			requestUrl.append("&page=").append(page);
		}
		return requestUrl.toString();
	}

	@Override
	protected String readContent(Map<String, String> params) {
		// the API requires the key header
		String url = buildRequestUrl(params, "UTF-8");
		// Uses readAuthContent rather than a plain read so that mapHeader goes out with the
		// request.
		String content = UrlContent.getInstance().readAuthContent(url, mapHeader);
		return content;
	}
	
	@Override
	public Response readResponse(Map<String, String> params) {
		Response response = super.readResponse(params);
		if (response == null) {
			return null;
		}
		int start = getStart(params.get("position"));
		// The window is fixed at 6 jobs from start, not showPageResults as in other sources.
		int limit = 6;
		return response.filter(start, limit);
	}

	@Override
	protected Job addDataToJob(Job job, JSONObject jobObj) throws JSONException {
		String refnr = jobObj.optString("refnr");
		// The key is the Base64 of refnr's bytes, for example refnr "ab" gives "YWI=". When refnr
		// is empty, the customer hash is used as it stands.
		String encoded = refnr.isEmpty() ? jobObj.optString("kundennummerHash") : Base64.getEncoder().encodeToString(refnr.getBytes());
		job.setValue("jobkey", encoded);
		setAttribute(job, jobObj, "title", "titel");
		// Occupation and title joined, for example "Developer, Java Developer". It is written to
		// both description fields before setAttribute runs for the same keys with the description
		// field.
		String desc = jobObj.optString("beruf") + ", " + jobObj.optString("titel");
		job.setValue("overview", desc);
		job.setValue("html_desc", desc);
		setAttribute(job, jobObj, "overview", "stellenbeschreibung");
		setAttribute(job, jobObj, "html_desc", "stellenbeschreibung");
		setAttribute(job, jobObj, "company", "arbeitgeber");
		setAttribute(job, jobObj, "age", "aktuelleVeroeffentlichungsdatum");
		setAttribute(job, jobObj, "original_url", "externeUrl");
		
		// arbeitsort location
		JSONObject jobLoc = jobObj.optJSONObject("arbeitsort");
		if ( jobLoc != null) {
			// The non-empty parts are joined in this order with ", ", for example an empty plz,
			// ort "Frankfurt", region "Hessen" and land "Deutschland" give "Frankfurt, Hessen,
			// Deutschland".
			String[] locle = {"plz", "ort", "region", "land"};
			StringBuilder locationVal = new StringBuilder();
			for (String loc : locle) {
				String val = jobLoc.optString(loc);
				// org.json's optString renders a JSON null as the text "null", so that text is
				// skipped like an empty value.
				if ( !val.isEmpty() && !"null".equals(val)) {
					if ( locationVal.length() > 0) {
						locationVal.append(", ");
					}
					locationVal.append(val.trim());
				}
			}
			job.setValue("location", locationVal.toString());
			
			JSONObject coordinates = jobLoc.optJSONObject("koordinaten");
			if ( coordinates != null) {
				String lat = coordinates.optString("lat");
				String lon = coordinates.optString("lon");
				// The first map location reuses the joined location text, paired with the raw
				// coordinate strings.
				job.setValue("loc1", locationVal.toString());
				job.setValue("lat1", lat);
				job.setValue("lng1", lon);
			}
		}
		
		return job;
	}

	@Override
	public Job loadAdditive(Job job) {
		String jobkey = job.getValue("jobkey");
		
		if ( jobkey != null) {
			String url = urlDetails.replace("III", jobkey);
			String json = UrlContent.getInstance().readAuthContent(url, mapHeader);
			// A body that does not start with "{" is not parsed, so the job keeps the values from
			// the search listing.
			if ( json != null && json.startsWith("{")) {
				try {
					JSONObject jobDetails = new JSONObject(json);
					String desc = jobDetails.optString("stellenangebotsBeschreibung");
					// The regex "\n" matches line breaks, which turns the plain-text description
					// into HTML line breaks for html_desc.
					desc = desc.replaceAll("\\n", "<br/>");
					job.setValue("html_desc", desc);
					setAttribute(job, jobDetails, "experience", "hauptberuf");
					if ( jobDetails.optBoolean("arbeitszeitVollzeit")) {
						job.setValue("employment", "Vollzeit");
					}
				} catch (JSONException e) {
					System.out.println(e);
				}
			}
		}
		
		// Runs whether or not the detail request succeeded, with "DE" passed along with the job's
		// single location.
		Maps.getInstance().enrichMapDataWithOneLoc(job, "DE");
		
		return job;
	}
	
	/**
	 * Keeps the first character and lowercases the rest, for example "JAVA" becomes "Java". A null
	 * or empty word is returned unchanged.
	 */
	private static String getShowedWord(String word) {
		if ( word == null || word.isEmpty()) {
			return word;
		}
		return word.charAt(0) + word.substring(1).toLowerCase();
	}
	
	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}
}
