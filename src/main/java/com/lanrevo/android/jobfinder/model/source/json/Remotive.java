/*
 * Remotive job source: maps the generic query and location parameters to the API's search and
 * category names, turns each JSON job item into a Job, and fixes a category list that is used in
 * place of locations. The API returns every match at once, so readResponse cuts the shown page out
 * of the full result. loadAdditive enriches the map data from the loc1, loc2 values that
 * addDataToJob splits out of the candidate location text.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.JsonHelp;
import com.lanrevo.android.jobfinder.model.helps.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Remotive extends SourceJSON {
	
	private static final Map<String, String> mapKeys = new HashMap<>();
	static {
		mapKeys.put("query", "search");
		mapKeys.put("location_id", "category");
	}
	
	public Remotive() {
		urlSearch = "https://remotive.io/api/remote-jobs";
		logoid = R.drawable.logo_remotive;
		name = "Remotive";
		homeCountry = null;
		zoom = 3;
		priority = 4;
		
		// Set large enough that one request is treated as the whole result set rather than as a
		// single page.
		origPageResults = 5000; // no paging - simulation
		host = "https://remotive.io/";
		testQuery = "developer";
		testLocation = "software-dev";
		keyItems = "jobs";
		keyTotal = "job-count";
		searchFragmentLayouts = searchFragmentSpinnerLayouts;
	}
	
	@Override
	public Response readResponse(Map<String, String> params) {
		Response response = super.readResponse(params);
		if (response == null)
			return null;
		int start = getStart(params.get("position"));
		// Keeps showPageResults items, starting at the offset that getStart derives from the
		// position parameter.
		return response.filter(start, showPageResults);
	}
	
	@Override
	protected Job addDataToJob(Job job, final JSONObject item) throws JSONException {
		setAttribute(job, item, "jobkey", "id");
		setAttribute(job, item, "title");
		setAttribute(job, item, "original_url", "url");
		setAttribute(job, item, "company", "company_name");
		setAttribute(job, item, "employment", "job_type");
		
		setAttribute(job, item, "overview", "description");
		setAttribute(job, item, "html_desc", "description");
		setAttribute(job, item, "salary", "salary");
		String location = item.optString("candidate_required_location");
		job.setValue("location", location);
		if (location != null) {
			// "USA and Canada only" becomes "USA,Canada ", which yields loc1 "USA" and loc2
			// "Canada". Numbering starts at 1 and each piece is trimmed.
			location = location.replace(" and ", ",").replace("only", "");
			String[] splits = location.split(",");
			int count = 1;
			for (String split : splits) {
				job.setValue("loc" + count++, split.trim());
			}
		}
		String age = item.optString("publication_date");
		// Keep only the date part of the date-time
		if (age != null && age.length() > 10)
			job.setValue("age", age.substring(0, 10));
		String tags = item.optString("tags");
		// A tags value shorter than five characters, such as an empty array "[]", is replaced by
		// the category wrapped in brackets.
		if (tags == null || tags.length() < 5)
			tags = "[" + JsonHelp.getAttribute(item, "category") + "]";
		job.setValue("tags", tags);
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
	
	@Override
	protected void buildLocationMapAndList() {
		List<String> mappingList = new ArrayList<>();
		// Categories as "key/label", key is the 'category' param
		mappingList.add("/All");
		mappingList.add("software-dev/Software Development");
		mappingList.add("customer-support/Customer Service");
		mappingList.add("design/Design");
		mappingList.add("marketing/Marketing");
		mappingList.add("sales/Sales");
		mappingList.add("product/Product");
		mappingList.add("business/Business");
		mappingList.add("data/Data");
		mappingList.add("devops/DevOps, Sysadmin");
		mappingList.add("finance-legal/Finance, Legal");
		mappingList.add("hr/Human Resources");
		mappingList.add("qa/QA");
		mappingList.add("teaching/Teaching");
		mappingList.add("writing/Writing");
		mappingList.add("medical-health/Medical, Health");
		mappingList.add("all-others/All others");

		// Build mapLocation & sortedLocationsList
		sortedLocationsList = mappingList.toArray(new String[mappingList.size()]);
		// Cleared first so that a rebuild does not keep keys from an earlier list.
		mapLocation.clear();
		for (String mappingEntry : mappingList) {
			// Each entry needs exactly one slash before its label, since only the first two pieces
			// are used. "/All" gives an empty key with the label All.
			String[] splits = mappingEntry.split("/");
			mapLocation.put(splits[0], splits[1]);
		}

	}
	
}
