/*
 * Fetches jobs from a paged JSON-LD search API through the shared SourceJSON request and parsing
 * path, which reads the total from hydra:totalItems and the jobs from hydra:member.
 * buildRequestUrl adds the page number to the URL the superclass builds from mapKeys. readResponse
 * trims each parsed page to six jobs. addDataToJob maps each member's fields, dates and locations
 * onto a Job.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Maps;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobsInNetwork extends SourceJSON {
	

	/**
	 * Some option values carry a whole extra query parameter, such as the workHours entries,
	 * rather than a bare value.
	 */
	private final static Map<String, String> mapKeys = new HashMap<String, String>();
	static {
		mapKeys.put("query", "q");
		mapKeys.put("location", "location.address");
		mapKeys.put("employment", "employmentType[]");
		mapKeys.put("permanent", "permanent");
		mapKeys.put("contract", "contract");
		mapKeys.put("temporary", "temporary");
		mapKeys.put("fulltime", "&workHours[]=full_time");
		mapKeys.put("parttime", "&workHours[]=part_time");
	}

	
	public JobsInNetwork() {
		
		origPageResults = 30;
		// origPageResults must be set before this line, because the URL fixes the page size at 30
		// when the source is built.
		urlSearch = "https://search-api.jobsinnetwork.services/api/jobs.jsonld?limit=" + origPageResults + "&cache=true&published=true";	
		
		logoid = R.drawable.logo_jobsinnetwork;
		flagid = R.drawable.empty;
		name = "Jobs in Network";
		zoom = 8;
		priority = 1;
		host = "https://www.jobsinnetwork.com";
		testQuery = "Software";
		testLocation = "London";
		keyTotal = "hydra:totalItems";
		keyItems = "hydra:member";

	}

	
	@Override
	protected String buildRequestUrl(Map<String, String> mapParams, String encoding) {
		StringBuilder urlStr = new StringBuilder(super.buildRequestUrl(mapParams, encoding));
		
		int pageNumber = getOrigPage(mapParams.get("position"));
		urlStr.append("&page=").append(pageNumber);
		return urlStr.toString();
	}

	@Override
	public Response readResponse(Map<String, String> mapParams) {
		Response response = super.readResponse(mapParams);
		if (response == null) {
			return null;
		}
		
		int pagePosition = getStart(mapParams.get("position"));
		int showItems = 6;
		// Each server page holds 30 jobs, but only six are returned, starting at the offset
		// getStart gives for the position.
		Response response_filtered = response.filter(pagePosition, showItems);
				
		return response_filtered;
	}

	@Override
	protected Job addDataToJob(Job job, JSONObject jsonObjPart) throws JSONException {
		
		setAttribute(job, jsonObjPart, "id");
		setAttribute(job, jsonObjPart, "company", "company.name");		
		setAttribute(job, jsonObjPart, "thumbnail", "company.logo");
		setAttribute(job, jsonObjPart, "image", "company.logo");
		
		// The later url mapping overwrites application_url, and the explicit setValue below sets
		// original_url again, together with apply.
		setAttribute(job, jsonObjPart, "original_url", "application_url");
		setAttribute(job, jsonObjPart, "original_url", "url");
		
		setAttribute(job, jsonObjPart, "overview", "summary");	
		setAttribute(job, jsonObjPart, "html_desc", "description");
		setAttribute(job, jsonObjPart, "title");	


		// Values longer than ten characters are cut to their first ten; values of ten characters
		// or fewer leave age and age_max unset.
		String start_date = jsonObjPart.optString("start_date");
		if (start_date != null && start_date.length() > 10) {
			job.setValue("age", start_date.substring(0, 10));
		}
		start_date = jsonObjPart.optString("end_date");
		if (start_date != null && start_date.length() > 10) {
			job.setValue("age_max", start_date.substring(0, 10));
		}
		
		
		String link_apply = jsonObjPart.optString("url");
		job.setValue("original_url", link_apply);
		job.setValue("apply", link_apply);

		StringBuilder options = new StringBuilder();
		
		// A job without a locations array gets an empty location.
		JSONArray jsonArray = jsonObjPart.optJSONArray("locations");
		for(int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			if(options.length() > 0) {
				options.append(", ");
			}
			JSONObject jsonObjLoc = jsonArray.optJSONObject(i);			
			StringBuilder address = new StringBuilder();
			// city, region and state are skipped when empty or the text null, while country_code
			// is skipped only when empty. Example: city Leeds, a null region, an empty state and
			// country_code GB give Leeds, GB.
			String opt = jsonObjLoc.optString("city");
			if(opt != null && !opt.isEmpty() && !("null".equals(opt))) {
				address.append(opt);
			}
			opt = jsonObjLoc.optString("region");
			if(opt != null && !opt.isEmpty() && !("null".equals(opt))) {
				if(address.length() > 0) {
					address.append(", ");
				}
				address.append(opt);
			}
			opt = jsonObjLoc.optString("state");
			if(opt != null && !opt.isEmpty() && !("null".equals(opt))) {
				if(address.length() > 0) {
					address.append(", ");
				}
				address.append(opt);
			}
			opt = jsonObjLoc.optString("country_code");
			if(!opt.isEmpty()) {
				if(address.length() > 0) {
					address.append(", ");
				}
				address.append(opt);
			}

			// Numbering follows the array index, so loc1 and loc2 match entry positions even when
			// an address comes out empty.
			job.setValue("loc" + (i+1), address.toString());
			options.append(address);		
		}
		job.setValue("location", options.toString());	
		
		setAttribute(job, jsonObjPart, "employment", "work_hours");
		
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


}
