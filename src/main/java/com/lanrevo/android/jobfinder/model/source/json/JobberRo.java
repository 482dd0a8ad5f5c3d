/*
 * Adapts the jobber.ro JSON search API to the SourceJSON framework. It renames the app's search
 * parameters to the API's query keys and adds an item offset for paging. Each returned job object
 * becomes a Job with a detail link built from its id and a slug. readResponse lets the superclass
 * parse the count and the jobs array (named by keyTotal and keyItems), then narrows the result
 * with Response.filter. loadAdditive geocodes only jobs that lack coordinates, and
 * buildLocationMapAndList supplies the fixed city id list for the spinner layout.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JobberRo extends SourceJSON {

	/**
	 * Static and shared by all instances; it maps parameter names (query to search_term) and also
	 * employment values, where contract expands to the two API types "contract,freelance".
	 */
	private static final Map<String, String>mapKeys = new HashMap<String, String>();
	
	static{		
		mapKeys.put("query", "search_term");
		mapKeys.put("location_id", "city_id");
		mapKeys.put("employment", "types");
		mapKeys.put("fulltime", "full-time");
		mapKeys.put("contract", "contract,freelance");
		mapKeys.put("parttime", "part-time");
		mapKeys.put("internship", "internship");
	}

	public JobberRo() {
		origPageResults = 30;
		// The limit equals origPageResults (30), so the offset added in buildRequestUrl steps in
		// whole API pages.
		urlSearch     = "https://api.jobber.ro/jobs/public/search?limit=" + origPageResults;
		// III and TTT are placeholders that addDataToJob replaces with the job id and the title
		// slug.
		urlDetails  = "https://www.jobber.ro/job/III/TTT";
		logoid      = R.drawable.logo_jobber_ro;
		flagid      = R.drawable.flag_ro;
		name        = "Jobber.ro";
		homeCountry = "ro";
		zoom        = 10;
		priority    = 3;
		host   = "https://www.jobber.ro/";
		// 13 is the id of Bucureşti in the location list below.
		testLocation = "13";
		
		// for reading the response
		keyTotal = "count";
		keyItems = "jobs";
		
		// Layout
		searchFragmentLayouts = searchFragmentSpinnerLayouts;
	}
	
	@Override
	protected Job addDataToJob(Job job, JSONObject res) throws JSONException {

		// The API's job_id is stored as id, which the original link needs further down.
		setAttribute(job, res, "id", "job_id");
		setAttribute(job, res, "title");
		setAttribute(job, res, "employment", "type");
		String desc =  res.optString("description");
		if (desc != null) {
			// overview gets tag-free text, while html_desc keeps the markup and turns line breaks
			// and tabs into HTML so they still render.
			job.setValue("overview", Helps.stripAllHtml(desc));
			// "\r\n" must be replaced before "\n"; otherwise each CRLF would leave a stray
			// carriage return in front of its <br>.
			desc = desc.replace("\r\n", "<br>").replace("\n", "<br>").replace("\t", "&nbsp;");
			job.setValue("html_desc", desc);			
		}
		JSONObject company = res.optJSONObject("company");
		if (company != null) {
			setAttribute(job, company, "company", "name");
			setAttribute(job, company, "thumbnail", "logo");
		}
		
		JSONObject city =  res.optJSONObject("city");
		if (city != null) {
			setAttribute(job, city, "location", "name");
			setAttribute(job, city, "loc1", "name");
			setAttribute(job, city, "lat1", "lat");
			setAttribute(job, city, "lng1", "lng");			
		} else {
			// Without a city object, only the free-text location is set and no lat1/lng1, so
			// loadAdditive will geocode this job.
			setAttribute(job, res, "location", "outside_location");
		}
		String age = res.optString("created_at");
		if (age != null) {
			// Only the first 10 characters of created_at are kept, dropping anything after a
			// leading date part.
			if (age.length() > 10) age = age.substring(0, 10);
			job.setValue("age", age);			
		}
		
		// original link
		String postfix = job.getTitle() + " la " + job.getValue("company");
		// Splitting on the empty string yields one-character strings, one for each punctuation
		// mark (the en dash included) to remove from the slug.
		String[] sear = "/.()\u2013,&!:#".split(""); 
		for (int j = 0; j < sear.length; j++) 
			postfix = postfix.replace(sear[j], "");
		// Example: title "Java Dev / Senior" and company "ACME" give "Java Dev  Senior la ACME",
		// then "Java-Dev--Senior-la-ACME", then "java-dev-senior-la-acme". Locale.ENGLISH keeps
		// lowercasing independent of the device locale.
		postfix = postfix.replace(" ", "-").replace("---", "-").replace("--", "-").toLowerCase(Locale.ENGLISH);
		String orig = urlDetails.replace("III", job.getValue("id"));		orig = orig.replace("TTT", postfix);
		job.setValue("original_url", orig);
		// The same built link serves as both the original and the apply URL.
		job.setValue("apply", orig);
		
		
		return job;
		
	}

	@Override
	public Response readResponse(Map<String, String> params) {
		Response response = super.readResponse(params);
		if (response == null) return null;
		
		int start = getStart(params.get("position"));
		// The 30 items of one API page are narrowed by Response.filter, starting at the index
		// getStart derives from position, with a fixed second argument of 6.
		int end = 6;
		return response.filter(start, end);
	}
	
	@Override
	protected String buildRequestUrl(Map<String, String> params, String encoding) {
		StringBuilder sb = new StringBuilder(super.buildRequestUrl(params, encoding));
		int pos = getOrigPage(params.get("position"));
		// Example: an original page of 2 gives offset (2-1)*30 = 30, which skips the first API
		// page; page 1 gives offset 0.
		sb.append("&offset=").append((pos - 1) * origPageResults);
		return sb.toString();
	}


	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}

	@Override
	public Job loadAdditive(Job job) {
		
		// enrich coordinates 
		if (job.getValue("location") != null && job.getValue("lng1") == null) {
			// Runs only when a location is known but no longitude, so jobs whose city object
			// carried lng skip the lookup.
			Maps.getInstance().enrichMapDataWithOneLoc(job);
		}
		
		return job;
		
	}

	@Override
	protected void buildLocationMapAndList() {
		// List of locations: id / name
		List<String> newLocs = new ArrayList<String>();
		// Each entry is "id/name". This one splits into an empty id and a blank name.
		newLocs.add("/ ");
		newLocs.add("1/Adjud");
		newLocs.add("2/Alba Iulia");
		newLocs.add("3/Alexandria");
		newLocs.add("4/Arad");
		newLocs.add("5/Bacău");
		newLocs.add("6/Baia-Mare");
		newLocs.add("7/Bârlad");
		newLocs.add("8/Bistriţa");
		newLocs.add("9/Botoşani");
		newLocs.add("10/Brăila");
		newLocs.add("11/Braşov");
		newLocs.add("12/Breaza");
		newLocs.add("13/Bucureşti");
		newLocs.add("14/Buzău");
		newLocs.add("15/Călăraşi");
		newLocs.add("16/Câmpina");
		newLocs.add("18/Caracal");
		newLocs.add("19/Caransebeş");
		newLocs.add("20/Cernavodă");
		newLocs.add("22/Cluj-Napoca");
		newLocs.add("23/Constanţa");
		newLocs.add("24/Covasna");
		newLocs.add("25/Craiova");
		newLocs.add("26/Curtea de Argeş");
		newLocs.add("27/Deva");
		newLocs.add("28/Drobeta T. Severin");
		newLocs.add("29/Focşani");
		newLocs.add("30/Găesti");
		newLocs.add("31/Galaţi");
		newLocs.add("32/Giurgiu");
		newLocs.add("33/Hunedoara");
		newLocs.add("34/Iaşi");
		newLocs.add("36/Lugoj");
		newLocs.add("37/Mangalia");
		newLocs.add("38/Mediaş");
		newLocs.add("39/Miercurea-Ciuc");
		newLocs.add("40/Oneşti");
		newLocs.add("41/Oradea");
		newLocs.add("42/Orşova");
		newLocs.add("43/Otopeni");
		newLocs.add("44/Paşcani");
		newLocs.add("46/Piatra Neamţ");
		newLocs.add("47/Piteşti");
		newLocs.add("48/Ploieşti");
		newLocs.add("49/Reghin");
		newLocs.add("50/Reşiţa");
		newLocs.add("51/Rîmnicu-Sărat");
		newLocs.add("52/Rîmnicu-Vîlcea");
		newLocs.add("53/Roman");
		newLocs.add("54/Satu-Mare");
		newLocs.add("55/Secuieni");
		newLocs.add("56/Sfântu Gheorghe");
		newLocs.add("57/Sibiu");
		newLocs.add("58/Sinaia");
		newLocs.add("59/Slănic Moldova");
		newLocs.add("60/Slatina");
		newLocs.add("61/Slobozia");
		newLocs.add("62/Suceava");
		newLocs.add("63/Târgovişte");
		newLocs.add("64/Târgu Jiu");
		newLocs.add("65/Târgu Ocna");
		newLocs.add("66/Tecuci");
		newLocs.add("67/Timişoara");
		newLocs.add("68/Tîrgu-Mureş");
		newLocs.add("69/Tulcea");
		newLocs.add("70/Turda");
		newLocs.add("71/Vaslui");
		newLocs.add("72/Zalau");
		// sortedLocationsList keeps the full "id/name" strings in listed order. mapLocation is
		// cleared before it is refilled, so repeated builds leave no stale ids.
		sortedLocationsList = newLocs.toArray(new String[newLocs.size()]);
		mapLocation.clear();
		for (String loc : newLocs) {
			// Only the first slash separates id from name, and the name stops at any further
			// slash.
			String[] parts = loc.split("/");
			mapLocation.put(parts[0], parts[1]);
		}
	}
	
}
