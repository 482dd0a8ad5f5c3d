/*
 * Searches jobbsafari.no, whose JSON reply carries the results as one HTML fragment. readResponse
 * therefore skips the superclass's JSON item parsing: it cuts that markup into one chunk per
 * result and parses each chunk with string searches into a Job. The total comes from keyTotal
 * through JsonHelp, and paging sends a page number. Each fetched page of 25 is then cut to
 * showPageResults items starting from the position. addDataToJob is not reached from this
 * readResponse and returns null. loadAdditive geocodes every job, and the location list holds
 * numeric area ids.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.JsonHelp;
import com.lanrevo.android.jobfinder.model.helps.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JobbsafariNo extends SourceJSON {
	
	private static final Map<String, String>mapKeys = new HashMap<String, String>();
	
	static{		
		mapKeys.put("query", "q");
		mapKeys.put("location_id", "geoareaid");
		// Only three parameters are mapped; no employment-type filter is sent to this site.
		mapKeys.put("age", "jobage");
	}

	public JobbsafariNo() {
		
		logoid 			= R.drawable.logo_jobbsafari;
		urlSearch 	= "https://www.jobbsafari.no/jobbsoeking.json";
		flagid 			= R.drawable.flag_no;
		homeCountry = "no";
		name 				= "Jobbsafari NO";
		host 				= "https://www.jobbsafari.no";
		testLocation = "Oslo";
		priority 		= 3;
		zoom 				= 10;
		origPageResults = 25;
		// Each fetched page of origPageResults items is shown in slices of showPageResults through
		// the filter at the end of readResponse.
		showPageResults = 5;

		// Layout
		searchFragmentLayouts = searchFragmentSpinnerLayouts;

		// for reading the response
		keyTotal = "job_list_facets.jobagehits.default";
		// readResponse reads this field by its literal name and treats it as HTML, not as a JSON
		// array.
		keyItems = "result_list_box_html";
	}

	
	/**
	 * Unlike JobberRo, this always geocodes, since parsing here never sets coordinates.
	 */
	public Job loadAdditive(Job job) {
		// enrich coordinates 
		Maps.getInstance().enrichMapDataWithOneLoc(job);
		return job;
	}	

	protected String buildRequestUrl(Map<String, String> params, String encoding) {
		StringBuilder sb;
		sb = new StringBuilder(super.buildRequestUrl(params, encoding));
		String pos = params.get("position");
		int offset = getOrigPage(pos);
		// The value from getOrigPage is sent as a page number, not as an item offset.
		sb.append("&page=").append(offset);
		return sb.toString();
	}	

	public Response readResponse(Map<String, String> params) {
		Response response = null;
		String jsonString = readContent(params);
		if (jsonString != null && ! jsonString.isEmpty()) {
			try {				
				// initiate Json Object
				JSONObject jsonObject = new JSONObject(jsonString);
				// Total results
				int jres = getTotalResults(jsonObject);
				// With a total of 0 or none, response stays null and readResponse returns null.
				if (jres > 0) {
					// Normal: continue creating
					response = new Response(jres);
					jsonString = jsonObject.optString("result_list_box_html");
					String[] alljobs = jsonString.split("<div class=\"results");
					// If the marker occurs, only the text between its first and second occurrence
					// is parsed; without it, the whole fragment is used.
					if (alljobs.length > 1) jsonString = alljobs[1];
					// Each chunk after a data-beacon-tid marker is one result. The chunk before
					// the first marker is also passed to buildJob and is kept only if it passes
					// the same checks.
					alljobs = jsonString.split("<div data-beacon-tid=");
					for (String joboneString : alljobs) {
							// add the Job to resonse
							Job j = buildJob(joboneString);
							if (j != null) 
								response.addItem(j);
					}
				}
				// ATTENTION: Das sind nur 25 Items pro Seite
			} catch (Exception e) {
				// A failure after the response was created keeps the jobs added so far, and those
				// are still filtered and returned.
				e.printStackTrace();
			}
		}
		if (response == null) return null;
		// otherwise filter
		int start = getStart(params.get("position"));
		// Keeps showPageResults (5) items from the index that getStart derives from position.
		return response.filter(start, showPageResults);
	}



	private Job buildJob(String joboneString) {
		// A null base job makes a fragment that fails the checks yield null, which readResponse
		// skips.
		return addInfoToJob(null, joboneString);
	}


	/**
	 * Fill a Job object with the info from an HTML fragment
	 * @param job the job returned if the fragment holds no valid job
	 * @param joboneString HTML fragment of one result entry
	 * @return the created job, or the given job
	 */
	private Job addInfoToJob(Job job, String joboneString) {
		if (joboneString != null) {
			// Uppercase HREF is normalized so that the lowercase href search below also finds it.
			joboneString = joboneString.replace(" HREF=", " href=");
			String jobString = Helps.getSubstring(joboneString, "<h4>", "</h4>");
			String title = Helps.stripAllHtml(jobString);
			String detailUrl = Helps.getSubstring(jobString, " href=\"", "\"");
			
			// A job is created only when the h4 holds a title and a link and the fragment has a
			// datetime attribute.
			if (detailUrl == null || detailUrl.isEmpty() || title.isEmpty()) return job;
			String age = Helps.getSubstring(joboneString, " datetime=\"", "\"");
			if (age == null) return job;
			
			// All checks are passed: create the Job
			job = new Job();
			job.setValue("title", title);
			// detail URL
			if (!detailUrl.startsWith("http")) detailUrl = host + detailUrl;
			job.setValue("detail_url", detailUrl);
			job.setValue("original_url", detailUrl);
			// age
			job.setValue("age", age);
			
			// company and location: "company, location" either in <p> or after <b>
			String company = null, location = null;
      String p = Helps.getSubstring(joboneString, "<p>", "</p>");
      String descr;
      String[] info;
      if (p != null) 
      	if ((descr = Helps.stripAllHtml(p)) != null && (info = descr.split(", ")) != null) {
					company = info[0];
					if (info.length > 1) location = info[1];
      	}
	    // This fallback runs only when no <p> block was found or its stripped text was null.
	    if (company == null && (p = Helps.getSubstring(joboneString, "<b>", "<br>")) != null) {
	    	info = Helps.stripAllHtml(p).split(", ");
				company = info[0];
				if (info.length > 1) location = info[1];
	    }
			job.setValue("company", company);
			job.setValue("location", Helps.getSubstring(joboneString, "job--area\">", "<"));
			job.setValue("location", location);
			
			// Overview
			String overview = Helps.getSubstring(joboneString, "</p>", "<div class=");
			if (overview == null) overview = Helps.getSubstring(joboneString, "<br>", "<br>");
			job.setValue("overview", Helps.stripAllHtml(overview));
			job.setValue("html_desc", overview);
			
			// apply
			String apply = Helps.getSubstring(joboneString, "data-action=\"add-dialog\" href=\"", " rel=");
			if (apply != null)
				job.setValue("apply", apply.startsWith("http") ? apply : host + apply);
			// image
			String image = Helps.getSubstring(joboneString, "<IMG SRC=\"", "\"");
			// Both uppercase and lowercase image tags are tried, and relative sources get the host
			// prefixed.
			if (image == null) image = Helps.getSubstring(joboneString, "<img src=\"", "\"");
			if (image != null) 
				job.setValue("image", image.startsWith("http") ? image : host + image);	
			
		}
		return job;
	}


	@Override
	protected int getTotalResults(JSONObject jsobj) {
		String res = null;
		try {
			res = JsonHelp.getAttribute(jsobj, keyTotal);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A missing or empty total counts as 0. A non-numeric one makes parseInt throw, which the
		// catch in readResponse absorbs.
		return (res == null || res.isEmpty() ? 0 : Integer.parseInt(res));
	}
	

	public Map<String, String> getKeysMap() {
		return mapKeys;
	}


	@Override
	protected Job addDataToJob(Job job, JSONObject jsonToProcess) {
		return null;
	}


	@Override
	protected void buildLocationMapAndList() {
		// id / name
		List<String> newLocs = new ArrayList<String>();
		newLocs.add("/ ");
		newLocs.add("1234/Oslo");
		newLocs.add("1232/Østfold");
		newLocs.add("1223/Akershus");
		newLocs.add("1227/Hedmark");
		newLocs.add("1233/Oppland");
		newLocs.add("1225/Buskerud");
		newLocs.add("1241/Vestfold");
		newLocs.add("1238/Telemark");
		newLocs.add("1224/Aust-Agder");
		newLocs.add("1240/Vest-Agder");
		newLocs.add("1235/Rogaland");
		newLocs.add("1228/Hordaland");
		newLocs.add("1237/Sogn og Fjordane");
		newLocs.add("1229/Møre og Romsdal");
		newLocs.add("1236/Sør-Trøndelag");
		newLocs.add("1230/Nord-Trøndelag");
		newLocs.add("1231/Nordland");
		newLocs.add("1239/Troms");
		newLocs.add("1226/Finnmark");
		newLocs.add("4881/Svalbard");
		newLocs.add("15196/Utlandet");
		
		// The same "id/name" scheme as the Romanian list, with county-level area ids.
		sortedLocationsList = newLocs.toArray(new String[newLocs.size()]);
		mapLocation.clear();
		for (String loc : newLocs) {
			String[] parts = loc.split("/");
			mapLocation.put(parts[0], parts[1]);
		}
		
	}


}
