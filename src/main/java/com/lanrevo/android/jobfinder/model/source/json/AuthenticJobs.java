/*
 * Connects the app to a keyed JSON job API. The search and detail URLs already hold the key, the
 * method and the page size, and mapKeys supplies the filter parameters. buildRequestUrl rewrites
 * the query and adds paging before the inherited search parsing calls addDataToJob for each
 * listing. addDataToJob fills the fields, company, logo, one or more locations and salary.
 * loadAdditive then scrapes the job's original HTML page for salary and a missing location.
 * readResponse trims the parsed page to showPageResults jobs, starting at the position's offset.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticJobs extends SourceJSON {

	private static final Map<String, String> mapKeys = new HashMap<>();
	private static final String API_KEY = "YOUR_API_KEY";
	
	static {
		mapKeys.put("query", "keywords");
		mapKeys.put("location", "location");
		mapKeys.put("employment", "type");
		mapKeys.put("fulltime", "1");
		mapKeys.put("freelance", "2");
		// Several codes can be sent at once, separated by a comma.
		mapKeys.put("contract", "2,3");
		mapKeys.put("parttime", "5");
		mapKeys.put("internship", "4");
		// This value is a complete name=value pair; buildRequestUrl removes the type= prefix from
		// it.
		mapKeys.put("telecommute", "telecommuting=1");
		mapKeys.put("orderby", "sort");
		mapKeys.put("date", "date-posted-desc");
	}
	
	public AuthenticJobs() {
		origPageResults = 18;
		// The per-page size is read from origPageResults, so that field has to be set before this
		// line.
		urlSearch = "https://authenticjobs.com/api/?api_key=" + API_KEY + "&method=aj.jobs.search&format=json&perpage=" + origPageResults;
		urlDetails = "https://authenticjobs.com/api/?api_key=" + API_KEY + "&method=aj.jobs.get&id=";
		logoid = R.drawable.logo_authentic;
		flagid = R.drawable.flag_us;
		name = "Authentic Jobs";
		homeCountry = "us";
		zoom = 10;
		priority = 3;
		host = "https://www.authenticjobs.com/";
		testQuery = "Java Web";
		testLocation = "Washington";
		
		keyInner = "listings";
		keyTotal = "total";
		keyItems = "listing";
	}

	@Override
	protected String buildRequestUrl(Map<String, String> params, String encoding) {
		
		String query = params.get("query");
		if ( query != null) {
			// Plus signs and spaces become commas, for example "Java Web" becomes "Java,Web". The
			// result is written back into the caller's params map.
			query = query.replace("+", ",").replace(" ", ",");
		    params.put("query", query);
		}
		StringBuilder sb = new StringBuilder(super.buildRequestUrl(params, encoding));
		int p = getOrigPage(params.get("position"));
		// Unlike in some sources, the page is appended even for page 1.
		sb.append("&page=").append(p);
		// When the telecommute pair follows the employment name, as in type=telecommuting=1,
		// removing the prefix leaves telecommuting=1 as its own parameter.
		return sb.toString().replace("type=telecommuting", "telecommuting");
	}

	@Override
	public Response readResponse(Map<String, String> params) {
		Response response = super.readResponse(params);
		if (response == null) {
			return null;
		}
		int start = getStart(params.get("position"));
		return response.filter(start, showPageResults);
	}

	@Override
	protected Job addDataToJob(Job job, JSONObject jobObj) throws JSONException {
		setAttribute(job, jobObj, "jobkey", "id");
		setAttribute(job, jobObj, "title");
		JSONObject companyObj = jobObj.optJSONObject("company");
		if ( companyObj != null) {
			setAttribute(job, companyObj, "company", "name");
			String logo = companyObj.optString("logo");
			// Falls back to the hero image when the logo is empty or is the blank placeholder
			// picture.
			if ( logo == null || logo.isEmpty() || logo.contains("company-blank")) {
				logo = companyObj.optString("hero");
			}
			if ( logo != null) {
				logo = logo.replace("https//", "https://"); // to fix bad api
				// A value with a second https: address glued after a prefix is cut to start at
				// that last https:. At index 0 the value is left whole.
				int ind = logo.lastIndexOf("https:"); // to extract from bad url without http: itself
				if ( ind > 0) {
					logo = logo.substring(ind);
				}
				job.setValue("thumbnail", logo);
				job.setValue("image", logo);
			}
			JSONObject locObj = companyObj.optJSONObject("location");
			if ( locObj != null) {
				String locStr = locObj.optString("name");
				if ( locStr != null) {
					job.setValue("location", locStr);
					// Several locations come as one string joined by " or ", for example "Berlin
					// or Remote" gives loc1 "Berlin" and loc2 "Remote".
					String[] locArr = locStr.split(" or ");
					// Map
					if ( locArr.length == 1) { // to add coordinates too
						setAttribute(job, locObj, "lat1", "lat");
						setAttribute(job, locObj, "lng1", "lng");
					}
					int cnt = 1;
					for (String locstr : locArr) {
						locstr = locstr.replace("\"", ""); // drop quotes
						job.setValue("loc" + cnt++, locstr);
					}
					Maps maps = Maps.getInstance();
					// Geocodes the loc1, loc2 and later entries just written.
					maps.enrichMapDataWithLocList(job);
				}
			}
		}
		String date = jobObj.optString("post_date"); // keep the date part only
		if ( date != null) {
			if ( date.length() > 10) {
				// Keeps the first 10 characters, the length of a yyyy-MM-dd prefix, so any time
				// part is dropped.
				date = date.substring(0, 10);
			}
			job.setValue("age", date);
		}
		String desc = jobObj.optString("description");
		if ( desc != null) {
			job.setValue("html_desc", desc);
			desc = Helps.stripAllHtml(desc);
			job.setValue("overview", desc);
		}
		setAttribute(job, jobObj, "original_url", "apply_url");
		// The url field is applied after apply_url, so it is the later write to original_url.
		setAttribute(job, jobObj, "original_url", "url");
		JSONObject empObj = jobObj.optJSONObject("type");
		if ( empObj != null) {
			setAttribute(job, empObj, "employment", "name");
		}
		String salaryMin = jobObj.optString("SalaryMin");
		if ( salaryMin != null && !salaryMin.isEmpty()) {
			String salaryMax = jobObj.optString("SalaryMax");
			String salaryBasis = jobObj.optString("SalaryBasis");
			// Min and max are joined with "-", for example "50" and "70" with basis "Per Hour"
			// give "50-70 Per Hour". A yearly basis adds no suffix, and an empty max leaves "50-".
			String salary = salaryMin + "-" + salaryMax;
			if ( salaryBasis != null && !"Per Year".equals(salaryBasis)) {
				salary += " " + salaryBasis;
			}
			job.setValue("salary", salary);
		}
		setAttribute(job, jobObj, "apply", "apply_url");
		
		return job;
	}
	
	@Override
	public Job loadAdditive(Job job) {
		String url = job.getValue("original_url");
		if (url == null) {
			return job;
		}
		
		String content = UrlContent.getInstance().readContent(url);
		if ( content == null || content.isEmpty()) {
			return job;
		}
		
		// Scrapes the HTML page at original_url. The salary is the text between the moneybag
		// marker and the end of its list item, and an inner alt text is preferred over it.
		String salary = Helps.getSubstring(content, "moneybag'>", "</li>");
		if ( salary != null) {
			String alt = Helps.getSubstring(salary, "alt'>", "</");
			if ( alt != null) {
				salary = alt;
			}
			salary = Helps.stripAllHtml(salary);
			job.setValue("salary", salary);
		}
		
		String loc = job.getValue("location");
		if ( loc == null) {
			// Only when the listing gave no location. A scraped "Anywhere" is not stored and not
			// geocoded.
			loc = Helps.getSubstring(content, "<a href='#map'>", "</a>");
			if ( loc != null && !loc.contains("Anywhere")) {
				job.setValue("location", loc);
				job.setValue("loc1", loc);
				Maps maps = Maps.getInstance();
				maps.enrichMapDataWithOneLoc(job);
			}
		}
		
		return job;
	}
	
	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}
}
