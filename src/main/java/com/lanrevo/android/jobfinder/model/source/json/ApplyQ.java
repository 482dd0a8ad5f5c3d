/*
 * Reads a JSON job feed whose items sit in a "list" object under string keys instead of in an
 * array, and turns them into Jobs. readResponse fetches the content and walks the keys in order
 * until one is missing. It then sets the total to the number found and keeps only the slice for
 * the requested position. addDataToJob flattens each item's location array into numbered loc
 * fields plus one joined location, which loadAdditive passes to Maps.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyQ extends SourceJSON {

	/**
	 * Only fulltime is mapped as an employment value, sent as "1" under the full parameter.
	 */
	private static final Map<String, String> mapKeys = new HashMap<String, String>();
	static {
		mapKeys.put("query", "pro");
		mapKeys.put("location", "geo");
		mapKeys.put("radius", "radius");
		mapKeys.put( "employment", "full");
		mapKeys.put("fulltime", "1");	
	}	
	public ApplyQ(){
		urlSearch = "https://www.applyq.com/jobfeed_json";
		logoid = R.drawable.logo_applyq;
		flagid = R.drawable.empty;
		name = "ApplyQ"; 
		origPageResults = 100;
		zoom = 8;
		priority = 1;
		host = "https://www.applyq.com/";
		testLocation = "Washington";
		keyInner = "list";
		hasSalary=false;
	}
	
	@Override
	protected String buildRequestUrl(Map<String, String> source, String encoding) {
		
		StringBuilder sb = new StringBuilder(super.buildRequestUrl(source, encoding));
		
		int start = getOrigPage(source.get("position"));
		
		sb.append("&page=").append(start);
		
		return sb.toString();
	}
	
	@Override
	public Response readResponse(Map<String, String> source){
		String resJson = readContent(source);
		if(resJson != null && !resJson.isEmpty()){
			Response response = null;
			try {
				JSONObject json = new JSONObject(resJson);
				JSONObject jsonList = json.optJSONObject("list");
				// Without a list object the result is null, not an empty Response.
				if(jsonList == null)
					return null;
				response = new Response(0);
				boolean end = false;
				// items are keyed "", "1", "2", ... until the first missing one
				for(int i = 0; !end && i< origPageResults; i++){
					// Index 0 uses the empty-string key, then "1", "2" and so on; at most
					// origPageResults (100) keys are tried.
					String index = i == 0? "" : "" + i;
					JSONObject jobDetails = jsonList.optJSONObject(index);
					
					if(jobDetails == null) {
						end = true;
					} else {
						Job oneJob = new Job();
						oneJob = addDataToJob(oneJob, jobDetails);
		                response.addItem(oneJob);
					}
				}

			} catch (Exception e) {
				// If parsing failed before the Response existed, null is returned below; otherwise
				// the jobs read before the error are kept and counted.
				e.printStackTrace();
			}
			if(response == null)
				return null;
			
			// The total is the number of jobs actually read, e.g. 37 keys found before a gap gives
			// 37.
			int totalResults = response.getItemlist().size();
			response.setTotalItems(totalResults);
			// The slice size is showPageResults.
			response = response.filter(getStart(source.get("position")), showPageResults);
			return response;
		}
		return null;
	}

    /** gets information of a result-json object and puts it to the job */
	@Override
    protected Job addDataToJob(Job oneJob, JSONObject json) throws JSONException {
        setAttribute(oneJob, json, "jobkey", "id");
        setAttribute(oneJob, json, "title");
        setAttribute(oneJob, json, "company");
        setAttribute(oneJob, json, "original_url", "viewurl");
        // posted and updated are numeric timestamps in text form. When updated is present, it
        // overwrites the age set from posted. Text that is not a number throws out of this method.
        String time = json.optString("posted");
		if (time != null && !time.isEmpty()) {
			time = Helps.formatDatetime(Long.parseLong(time));
			oneJob.setValue("age", time);
		}
		time = json.optString("updated");
		if (time != null && !time.isEmpty()) {
			time = Helps.formatDatetime(Long.parseLong(time));
			oneJob.setValue("age", time);
		}

		JSONArray jsonArr = json.optJSONArray("location");
		if (jsonArr != null) {
			StringBuilder sbEntireLoc = new StringBuilder();
			// i walks the array while index counts only entries that produced text, so loc1, loc2
			// and so on stay consecutive when entries are skipped.
			for (int i = 0, index = 0; i < jsonArr.length(); i++) {
				JSONObject loc = jsonArr.optJSONObject(i);
				if (loc != null) {
					String city = loc.optString("city");
					if (city == null)
						city = "";
					String state = loc.optString("state");
					// State and country are appended only if the text so far does not already
					// contain them: city Austin, state TX and country US give "Austin, TX, US",
					// and empty values are skipped.
					if (state != null && !city.contains(state)) {
						if (!city.isEmpty()) {
							city += ", ";
						}
						city += state;
					}
					String country = loc.optString("country");
					if (country != null && !city.contains(country)) {
						if (!city.isEmpty()) {
							city += ", ";
						}
						city += country;
					}
					if (!city.isEmpty()) {
						index++;
						oneJob.setValue("loc" + index, city);
						if (sbEntireLoc.length() > 0) {
							sbEntireLoc.append(", ");
						}
						sbEntireLoc.append(city);
					}
				}
			}
			// Set even when no entry produced text, in which case it is an empty string.
			oneJob.setValue("location", sbEntireLoc.toString());
		}

		String html = json.optString("description");
		// optString returns an empty string for a missing description, so overview and html_desc
		// are then set to empty text.
		if (html != null) {
			oneJob.setValue("overview", Helps.stripAllHtml(html));
			oneJob.setValue("html_desc", html);
		}
        
        return oneJob;
	}


	@Override
	public Job loadAdditive(Job oneJob) {
		Maps.getInstance().enrichMapDataWithLocList(oneJob);
		return oneJob;
	}


	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}

}
