/*
 * Reads projects from a JSON search endpoint and turns each one into a Job. readResponse fetches
 * the built URL, reads the total, converts every item under "projects" through addDataToJob, and
 * then cuts the list to the slice for the requested position. addDataToJob flattens the nested
 * date, the skills and the cost array into text fields. getPostParams assembles a form body from
 * the encoded query and a page number.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.JsonHelp;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllfreelancersSu extends SourceJSON {
	
	/**
	 * Pattern for the date text nested inside createdAt.
	 */
	private static final SimpleDateFormat SDF_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	private static final Map<String, String> mapKeys = new HashMap<>();
	private static final Map<String, String> mapHeader = new HashMap<>();
	
	static {
		mapKeys.put("query", "filter[search]");
		mapHeader.put("Content-Type", "application/x-www-form-urlencoded");
	}
	
	public AllfreelancersSu(){
		super();
		urlSearch = "https://allfreelancers.su/projects/search/";
		logoid = R.drawable.logo_allfreelancers_su;
		flagid = R.drawable.flag_ru;
		name="Allfreelancers.su";
		homeCountry = "ru;ua;by;kz;md";
		zoom = 10;
		priority = 3;
		origPageResults = 15;
		showPageResults = 5;
		host = "https://allfreelancers.su";
		searchFragmentLayouts = new int[] {0};
		keyItems = "projects";
		keyTotal = "total";
		testQuery = "инстаграм";
	}
	
	
	@Override
	public Response readResponse(Map<String, String> source) {
		String url = buildRequestUrl(source, "UTF-8");
		String resJson = UrlContent.getInstance().readContent(url);
		if (resJson != null && !resJson.isEmpty()){
			JSONArray items = null;
			Response response = null;
			try {
				JSONObject json = new JSONObject(resJson);
				// Items are read only when the total is positive; a zero total still yields an
				// empty Response rather than null.
				int total = getTotalResults(json);
				if (total > 0)
					items = JsonHelp.getDeepJSONArray(json, keyItems);
				response = new Response(total);

				if (items != null) {
					for (int i = 0; i < items.length(); i++) {
						JSONObject jobDetails = items.getJSONObject(i);
						Job oneJob = new Job();
						oneJob = addDataToJob(oneJob, jobDetails);
						if (oneJob != null)
							response.addItem(oneJob);
					}
				}
			} catch (Exception e) {
				// The error is printed and swallowed. If it came before the Response was created,
				// the method returns null; otherwise the jobs added so far are kept.
				e.printStackTrace();
			}
			if (response == null)
				return null;
			
			// A fetched page holds up to 15 items, and filter keeps at most 5 of them, starting
			// from the offset getStart derives from position.
			response = response.filter(getStart(source.get("position")), showPageResults);
			return response;
		}
		return null;
	}
	
	
	@Override
	protected Job addDataToJob(Job oneJob, JSONObject json) throws JSONException {
		
		setAttribute(oneJob, json, "jobkey", "id");
		setAttribute(oneJob, json, "title", "title");
		setAttribute(oneJob, json, "overview", "short_description");
		setAttribute(oneJob, json, "html_desc", "short_description");
		
		//json: "createdAt":{"date":"2022-12-01 17:09:12.000000", "timezone_type":3,"timezone":"Europe/Warsaw"},
		String date = JsonHelp.getAttribute(json, "createdAt.date");
		if (date != null) 
			oneJob.setValue("age", Helps.formatDatetime(date, SDF_DATE));
		
		StringBuilder sb = new StringBuilder();
		// Each skill becomes a bracketed title followed by a space, e.g. "[PHP] [SQL] ". The tags
		// value is set even when the array is empty.
		JSONArray skills = json.optJSONArray("skills");
		if (skills != null){
			for (int i = 0; i < skills.length(); i++) {
				JSONObject skill = skills.getJSONObject(i);
				sb.append("[").append(skill.optString("title")).append("] ");
			}
			oneJob.setValue("tags", sb.toString());
		}
		
		sb = new StringBuilder();
		JSONArray cost = json.optJSONArray("cost");
		//example json: "cost": [  690, 2500  ]
		if (cost != null && cost.length() > 0) {
			sb.append(cost.optString(0));
			if (cost.length() > 1) {
				sb.append("-").append(cost.optString(1));
			}
			oneJob.setValue("salary", "Бюджет " + sb);
		}
		
		// optString yields an empty string for a missing url, which then becomes the bare host. A
		// relative path such as /projects/1 is appended to host.
		String original_url = json.optString("url");
		if (original_url != null) {
			if (!original_url.startsWith("http"))
				original_url = host + original_url; 
			oneJob.setValue("original_url", original_url);
		}
		
		return oneJob;
	}

	
	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}
	
	private String getPostParams(Map<String, String> source){
		String search = source.get("query");
		search = Helps.getEncodedString(search, "UTF-8");
		if(search == null)
			search = "";
		StringBuilder sb2 = new StringBuilder("ret");
		sb2.append("filter[search]").append("=").append(search);
		sb2.append("&").append("filter[skills][]").append("=");

		// The page number in the form body comes from getOrigPage applied to the requested
		// position.
		int start = getOrigPage(source.get("position"));
		sb2.append("&").append("page").append("=").append("" + start);
		return sb2.toString();
	}
}
