/*
 * Searches a UK job API that returns JSON and maps each item under "Response" into a Job.
 * buildRequestUrl appends a page number to the inherited URL, which already fixes the page size.
 * readResponse lets the parent fetch and parse, then trims the result to the visible slice.
 * loadAdditive later passes a single Job to Maps for enrichment.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Maps;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Jobsuche for UK */

public class Apply4uUK extends SourceJSON {

	/**
	 * Besides parameter names, employment values map to numeric job type ids, e.g. contract to
	 * "2"; there is no fulltime entry.
	 */
	private static final Map<String, String> mapKeys = new HashMap<String, String>();
	static {
		mapKeys.put("query", "keywords");
		mapKeys.put("location", "location");
		mapKeys.put("radius", "radius");
		mapKeys.put("orderby", "sortBy");
		mapKeys.put("relevance", "Relevancy");
		mapKeys.put("date", "Date");
		mapKeys.put("salary", "salaryFrom");
		mapKeys.put("salaryMax", "salaryTo");
		mapKeys.put("employment", "jobTypes");
		mapKeys.put("contract", "2");
		mapKeys.put("internship", "5");
		mapKeys.put("parttime", "7");
		mapKeys.put("temporary", "4");
		mapKeys.put("permanent", "3");
	}

	public Apply4uUK(){
		super();
		origPageResults = 12;
		// origPageResults must be set before this line, because the page size is written into the
		// URL once here.
		urlSearch = "https://api.apply4u.co.uk/api/search/new/jobs?includeUnspecifiedSalaries=true&pageSize=" + origPageResults;
		logoid = R.drawable.logo_apply4u_uk;
		flagid = R.drawable.flag_gb;
		name = "Apply4U UK"; 
		homeCountry = "gb"; 
		zoom = 12;
		priority = 4;
		host = "https://www.apply4u.co.uk";
		testLocation = "Manchester";
		keyTotal = "TotalRecords";
		keyItems = "Response";
	}

	@Override
	protected String buildRequestUrl(Map<String, String> source, String encoding) {
		StringBuilder sPart = new StringBuilder(super.buildRequestUrl(source, encoding));
		int start = getOrigPage(source.get("position"));
		sPart.append("&pageNumber=").append(start);
		return sPart.toString();
	}

	@Override
	public Response readResponse(Map<String, String> source) {
		Response response = super.readResponse(source);
		if(response == null)
			return null;
		// filter keeps showPageResults jobs out of the up to 12 fetched, starting at the offset
		// getStart computes from position.
		response = response.filter(getStart(source.get("position")), showPageResults);
		return response;
	}
	
	/**
	 * gets information of a result-json and it puts it to a job
	 *
	 * @param json
	 *            The single json job
	 */
	@Override
    protected Job addDataToJob(Job oneJob, JSONObject json) throws JSONException {
        setAttribute(oneJob, json, "jobkey", "Id");
        setAttribute(oneJob, json, "title", "Title");
        setAttribute(oneJob, json, "company", "CompanyName");

        // getString makes Description required and throws JSONException if it is missing. The HTML
        // copy turns newlines into <br/> breaks.
        String description = json.getString("Description");
        if (!description.isEmpty()) {
            oneJob.setValue("overview", description);
            oneJob.setValue("html_desc", description.replace("\n", "<br/>"));
        }

        setAttribute(oneJob, json, "image", "LogoUrl");
        setAttribute(oneJob, json, "location", "LocationText");

        String jobId = json.optString("Id");
        // The detail link is built from host and Id rather than read from the item, e.g. Id 42
        // gives host + "/jobs/42".
        String detailUrl = host + "/jobs/" + jobId;
        oneJob.setValue("original_url", detailUrl );
        setAttribute(oneJob, json, "apply", "ApplicationUrl");

        String startDate = json.getString("DisplayStartDate");
        // Keeps the first ten characters of the start date; shorter text is stored whole so that
        // substring cannot fail.
        oneJob.setValue("age", startDate.length() < 10 ? startDate : startDate.substring(0, 10));
		setAttribute(oneJob, json, "salary", "Salary");
		setAttribute(oneJob, json, "employment", "JobType");
        
        return oneJob;

	}

	/** enriches job-data with additional information */
	@Override
	public Job loadAdditive(Job oneJob) {
		Maps.getInstance().enrichMapDataWithOneLoc(oneJob);
		return oneJob;
	}

	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}
}
