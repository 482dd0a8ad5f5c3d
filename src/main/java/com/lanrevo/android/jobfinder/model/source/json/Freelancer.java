/*
 * Connects the freelancer.com projects API as a job source. The constructor sets the URL templates
 * and the JSON keys the parent class reads, and buildRequestUrl adds offset and limit paging to
 * the parent's query string. readResponse parses the response and copies each project's owner
 * record into the project. It then builds a Job per project with addDataToJob and trims the API
 * page of 30 down to the page size shown to the user. mapKeys turns search-form keys into API
 * parameter names, and buildLocationMapAndList supplies the category drop-down and its id-to-label
 * map.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Freelancer extends SourceJSON {


	public Freelancer() {
		urlSearch = "https://www.freelancer.com/api/projects/0.1/projects/active/?full_description=true&job_details=true&user_details=true&user_country_details=true&user_location_details=true&compact=true";
		// The III placeholder is replaced by the project id in addDataToJob to form each job's
		// detail_url.
		urlDetails = "https://www.freelancer.com/api/projects/0.1/projects/III?full_description=true&user_details=true&user_country_details=true&user_location_details=true&compact=true"; 
		logoid = R.drawable.logo_freelancer;
		flagid = R.drawable.empty;
		name = "Freelancer";	
		zoom = 7;
		priority = 1;
		origPageResults = 30;
		host = "https://www.freelancer.com/affiliates/sampleaffiliate";

		// keyInner names the wrapper object and keyItems the project array, and readResponse reads
		// both of them.
		keyInner = "result";
		keyTotal = "total_count";
		keyItems = "projects";
		searchFragmentLayouts = searchFragmentSpinnerLayouts;
	}


	@Override
	protected String buildRequestUrl(Map<String, String> params, String charset) {
		StringBuilder sb = new StringBuilder( super.buildRequestUrl(params, charset) );
		int page = getOrigPage( params.get("position") );
		// getOrigPage gives a page starting at 1, so page 1 asks for offset 0 and page 3 asks for
		// offset (3-1)*30 = 60, each with limit 30.
		int from = (page-1) * origPageResults;
		sb.append("&offset=").append(from);
		sb.append("&limit=").append(origPageResults);

		return sb.toString(); 
	}

	@Override
	public Response readResponse(Map<String, String> c) { 		
		String content = readContent( c );
		if( content == null || content.isEmpty() ){
			return null; 
		}

		Response r = null;
		try { 
			JSONObject result = new JSONObject(content).optJSONObject(keyInner);			
			JSONObject users = result.optJSONObject("users");
			int totalResults = getTotalResults(result);
			// The project array is read only when the reported total is positive, so a total of
			// zero yields an empty Response.
			JSONArray items = (totalResults > 0 && result != null)? result.optJSONArray(keyItems) : null;

			r = new Response(totalResults);

			if(items != null) {
				for (int i = 0; i < items.length(); i++) {
					JSONObject item = items.getJSONObject(i);
					
					String owner_id = item.optString("owner_id");
					// Putting the user record under "owner" lets addDataToJob read it through
					// paths such as owner.username and owner.location.city.
					if(users != null && owner_id != null) // enrich with actual user data 
						item.put("owner", users.optJSONObject(owner_id) );
					Job j = new Job(); 
					j = addDataToJob(j, item);
					r.addItem(j);
				}	
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// r stays null only when parsing fails before the Response is built. A failure inside the
		// loop still returns the jobs added so far.
		if (r == null) return null;

		// showPageResults is the page size shown to the user, independent of origPageResults.
		return r.filter( getStart(c.get("position")), showPageResults);
	}


	@Override
	protected Job addDataToJob(Job job, JSONObject item) throws JSONException {

		String id = item.optString("id");
		// A project without an id comes back as an empty Job, and readResponse still adds it to
		// the list.
		if (id.isEmpty()) return job;
		job.setValue("jobkey", id );
		setAttribute( job, item, "title" );
		
		// The preview fills both overview and html_desc. When a full description is present
		// further down, it overwrites html_desc.
		String o =  item.optString("preview_description" );
		if (!o.isEmpty()) {
			job.setValue("overview", o );
			job.setValue("html_desc",  o.replace("\n", "<br/>") );
		}
		
		o =  item.optString("seo_url" );
		// A relative or empty seo_url gets the mobile site's project path in front of it.
		if (!o.startsWith("http")) {
			o = "https://m.freelancer.com/projects/" + o;
		}
		job.setValue("original_url", o);
		job.setValue("detail_url", urlDetails.replace("III", id)); 

		// The salary text exists only when a currency code is present. For example, currency USD
		// with minimum 250.0 and maximum 750.0 gives "USD 250 - 750", and a maximum equal to the
		// minimum gives "USD 250".
		String str1 = JsonHelp.getAttribute(item, "budget.minimum");
		String str2 = JsonHelp.getAttribute(item, "budget.maximum");
		o = JsonHelp.getAttribute(item, "currency.code");
		if (o != null) {
			StringBuilder sb = new StringBuilder(o);
			if (str1 != null) {
				if (str1.endsWith(".0")) str1 = str1.substring(0, str1.length() - 2); // 1000.0
				sb.append(" ").append(str1);
			}
			if (str2 != null) {
				if (str2.endsWith(".0")) str2 = str2.substring(0, str2.length() - 2); // 1000.0
				if (!str2.equals(str1)) { // skip same value in maximum as well
					sb.append(" - ").append(str2);
				}
			}
			job.setValue("salary", sb.toString());
		}		

		StringBuilder sb;
		long l = item.optLong( "time_submitted" ); 
		if (l > 0) {
			sb = new StringBuilder();
			int bp = item.optInt( "bidperiod" );
			// time_submitted is in seconds, so a bidperiod of 7 adds 7*86400 = 604800 seconds
			// before the result is formatted into age.
			if (bp > 0) l = l + (bp * 86400L); // add 24h 60min 60sec * days
			sb.append( Helps.formatDatetime(l) );
			job.setValue("age", sb.toString());
		}

		// Each named category becomes a bracketed tag, giving text such as "[PHP] [Java] " with a
		// trailing space.
		JSONArray jobs = item.optJSONArray("jobs");
		if (jobs != null) {
			sb = new StringBuilder();
			for (int i = 0; i < jobs.length(); i++) {
				JSONObject j = jobs.getJSONObject(i);
				String v = j.optString("name");
				if (!v.isEmpty()) {
					sb.append("[").append(v).append("] ");
				}
			}
			job.setValue("tags", sb.toString());
		}
		o = item.optString( "description" );
		if (!o.isEmpty()) {
			job.setValue("html_desc",  o.replace("\n", "<br/>") );
		}
		// Ersteller
		o = JsonHelp.getAttribute(item, "owner.username");
		// company is set even when the owner or username is missing, in which case the lookup
		// result is stored as is.
		job.setValue("company", o );
		sb = new StringBuilder();
		// The location text joins the city (or the vicinity when there is no city), the
		// administrative area and the country name with ", ", and it skips empty parts.
		o = JsonHelp.getAttribute(item, "owner.location.city" );
		if (o == null || o.isEmpty()) o = JsonHelp.getAttribute(item, "owner.location.vicinity" );
		if (o != null && !o.isEmpty()) {
			sb.append(o);
		}		
		o = JsonHelp.getAttribute(item, "owner.location.administrative_area" );
		if (o != null && !o.isEmpty()) {
			if (sb.length() > 0) sb.append(", ");
			sb.append(o);
		}
		o = JsonHelp.getAttribute(item, "owner.location.country.name" );
		if (o != null && !o.isEmpty()) {
			if (sb.length() > 0) sb.append(", ");
			sb.append(o);
		}
		// Coordinates are copied only when some location text was found. loadAdditive geocodes any
		// job left without lat1 or lng1.
		if (sb.length() > 0) {
			job.setValue("location", sb.toString());
			job.setValue("loc1", sb.toString());
			job.setValue("lat1", JsonHelp.getAttribute(item, "owner.location.latitude" ));
			job.setValue("lng1", JsonHelp.getAttribute(item, "owner.location.longitude" ));
		}
		o = JsonHelp.getAttribute(item, "owner.location.country.highres_flag_url_cdn");
		if (o != null) {
			if (!o.startsWith("http"))
				o = "https:" + o;
			job.setValue("image",  o );
		}

		str1 = JsonHelp.getAttribute(item, "bid_stats.bid_count" );
		str2 = JsonHelp.getAttribute(item, "bid_stats.bid_avg" );
		if (str1 != null && !str1.isEmpty() && str2 != null && !str2.isEmpty() ) {
			// The average bid is truncated at its decimal point, so 123.45 becomes 123; a value
			// without a dot is kept as it is.
			int dot = str2.indexOf(".");
			if (dot >= 0) str2 = str2.substring(0, dot);
			// For a bid count of 12 and an average of 123.45, this stores "bids 12 / 123".
			job.setValue("bids", "bids " + str1 + " / " + str2);
		}
		job.setValue("apply", "https://www.freelancer.com/sellers/placebid.php?id=" + id );

		return job;
	}
	
	@Override
	public Job loadAdditive(Job job) {
		// Map data is looked up only when either coordinate is missing, so jobs that got lat1 and
		// lng1 from the owner's location cost no extra request.
		if (job.getValue("lat1") == null || job.getValue("lng1") == null ) {
			Maps.getInstance().enrichMapDataWithOneLoc(job);			
		}
		return job;
	}

	/**
	 * The keys are search-form fields and the values are API parameter names. The entries for
	 * date, relevance and age hold the values used with sort and from_time.
	 */
	private static final Map<String, String> mapKeys;
	static {
		mapKeys = new HashMap<String, String>();
		mapKeys.put("query", "query");
		mapKeys.put("location_id", "categories[]");
		mapKeys.put("salary", "min_avg_price");
		mapKeys.put("salaryMax", "max_avg_price");
		mapKeys.put("orderby", "sort");
		mapKeys.put("date", "quickest");

		mapKeys.put("relevance", "recommended");
		mapKeys.put("age", "from_time");

	}

	public Map<String, String> getKeysMap() {
		return mapKeys;
	}

	@Override
	protected void buildLocationMapAndList() {
		// build drop down list for search form 
		List<String> arr = new ArrayList<String>();
		// "/  " splits into an empty id and a blank label, which gives the drop-down a no-category
		// choice.
		arr.add("/  ");
		arr.add("1/Websites, IT, Software");
		arr.add("2/Writing, Content");
		arr.add("3/Design, Media, Architecture");
		arr.add("4/Data Entry, Admin");
		arr.add("5/Engineering, Science");
		arr.add("6/Sales, Marketing");
		arr.add("7/Business, Accounting, HR, Legal");
		arr.add("8/Product Sourcing, Manufacturing");
		arr.add("9/Mobile Phones, Computing");
		arr.add("10/Translation, Languages");
		arr.add("12/Local Jobs, Services");
		arr.add("99/Other");
		sortedLocationsList = arr.toArray(new String[arr.size()]);

		// map origin entities for readResponse 
		mapLocation.clear();
		for (String location : arr) {
			// Only the first two parts are kept, so a label must not contain "/" or its text after
			// the slash is lost.
			String[] loc = location.split("/");
			mapLocation.put(loc[0], loc[1]);		
		}
	}

}
