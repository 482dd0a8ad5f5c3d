/*
 * Queries the Indeed publisher search API over GET and maps each JSON result to a Job. The
 * superclass builds the base URL with the mapped query parameters, and buildRequestUrl appends
 * country, start offset and page size. keyTotal and keyItems name the fields the shared JSON code
 * reads for the total and the result list. loadAdditive later downloads the job's own page to
 * replace the short snippet with the full description.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Indeed  extends SourceJSON {

	private static final String API_KEY = "YOUR_INDEED_PUBLISHER_ID";
	/**
	 * Looked up once when the class loads and sent as userip with every search.
	 */
	private static final String IPADDRESS = Helps.getIPAddress();
	/**
	 * Maps app parameter names and sort values to Indeed's query names; date and relevance are the
	 * values used for sort.
	 */
	private static final Map<String, String> mapKeys = new HashMap<String, String>();
	static {
		mapKeys.put("query", "q");
		mapKeys.put("location", "l");
		mapKeys.put("radius", "radius");
		mapKeys.put("age", "fromage");
		mapKeys.put("orderby", "sort");
		
		mapKeys.put("employment", "jt");
		mapKeys.put("fulltime", "fulltime");
		mapKeys.put("parttime", "parttime");
		mapKeys.put("contract", "contract");
		
		mapKeys.put("date", "date");
		mapKeys.put("relevance", "relevance");
		
	}
	
	public Indeed() {
		urlSearch = 
				"https://api.indeed.com/ads/apisearch?publisher=" + API_KEY 
					+ "&format=json&st=&latlong=1&chnl="
					+ "&userip=" + IPADDRESS
					+ "&useragent=Mozilla/%2F4.0%28Firefox%29&v=2";
		// JJJ marks where the job keys go in a details request.
		urlDetails = "https://api.indeed.com/ads/apigetjobs?publisher="+API_KEY+"&jobkeys=JJJ&v=2&format=json";
		logoid = R.drawable.logo_indeed;
		flagid = R.drawable.empty;
		name = "Indeed";
		zoom = 14;
		priority = 1;
		origPageResults = 6;
		host = "https://www.indeed.com/";
		testLocation = "Washington";
		
		// params
		keyTotal = "totalResults";
		keyItems = "results";
		hasSalary = false;
	}

	
	@Override
	protected String buildRequestUrl(Map<String, String> paras, String encoding) {
		StringBuilder sb = new StringBuilder(super.buildRequestUrl(paras, encoding));
		// The country comes from the location when one is given and resolves, otherwise from
		// Helps.country; co is left out only when both are null.
		String q = Helps.getEncodedString(paras.get("location"), "UTF-8");
		String country = null;
		if (q == null) country = Helps.country;
		else {
			country = Maps.getInstance().getCountryFromAddress(q);
			if (country == null) country = Helps.country;
		}
		if (country != null) sb.append("&co=").append(country);
		// start is a result offset: with 6 results per page, page 1 gives 0 and page 3 gives 12.
		int pageInt = getOrigPage(paras.get("position"));
		int start = origPageResults * (pageInt -1);
		sb.append("&start=").append(start);
		sb.append("&limit=").append(origPageResults);

		return sb.toString();
	}

	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}
	

	@Override
	protected Job addDataToJob(Job jo, JSONObject jsonO) throws JSONException {
		setAttribute(jo , jsonO, "jobkey");
		setAttribute(jo , jsonO, "title", "jobtitle");
		setAttribute(jo , jsonO, "company");
		setAttribute(jo , jsonO, "address", "city");
		setAttribute(jo , jsonO, "state");
		setAttribute(jo , jsonO, "country");
		setAttribute(jo , jsonO, "source");
		
		// age is set here from date and again below from formattedRelativeTime, which runs last.
		setAttribute(jo , jsonO, "age", "date");
		// The snippet holds HTML: it is kept as is for html_desc and stripped of tags for
		// overview.
		String snippet = jsonO.optString("snippet");
		jo.setValue("html_desc", snippet);
		jo.setValue("overview", Helps.stripAllHtml(snippet));
		
		// The same url serves as both the listing link and the apply link.
		setAttribute(jo , jsonO, "original_url", "url");
		setAttribute(jo , jsonO, "apply", "url");
		
		setAttribute(jo , jsonO, "lat1", "latitude");
		setAttribute(jo , jsonO, "lng1", "longitude");
		setAttribute(jo , jsonO, "loc1", "formattedLocationFull");

		setAttribute(jo , jsonO, "location", "formattedLocationFull");
		
		setAttribute(jo , jsonO, "age", "formattedRelativeTime");
		
		return jo;
	}

	@Override
	public Job loadAdditive(Job job) {
		// Scrapes the job's HTML page; if it cannot be read the job is returned unchanged,
		// otherwise html_desc becomes the text between the description container's opening markup
		// and the next "<div class=".
		String orig = job.getValue("original_url");
		String content = UrlContent.getInstance().readContent( orig );
		
		if (null == content) return job;
		
		String html_desc = Helps.getSubstring(content, " class=\"jobsearch-jobDescriptionText\"><div>", "<div class=" );
		job.setValue("html_desc", html_desc);
		return job;
	}
	

}
