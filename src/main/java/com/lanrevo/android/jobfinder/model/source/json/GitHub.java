/*
 * Reads jobs from the jobs.github.com JSON API. The parent's readResponse does the fetching and
 * item parsing and calls addDataToJob for each item. This class adds the page parameter and trims
 * the large API page (origPageResults 1000) down to the display page. addDataToJob copies fields
 * directly and formats created_at with SDF_IN.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GitHub extends SourceJSON {

	/**
	 * Parses created_at text that has English day and month names and a literal "UTC" before the
	 * year.
	 */
	private static final SimpleDateFormat SDF_IN = new SimpleDateFormat("EEE MMM dd HH:mm:ss 'UTC' yyyy", Locale.ENGLISH);

	public GitHub() {
		urlSearch = "https://jobs.github.com/positions.json";
		logoid = R.drawable.logo_github;
		flagid = R.drawable.empty;
		name = "GitHub";		
		origPageResults = 1000;
		zoom = 8;
		priority = 1;
		
		host = "https://jobs.github.com/";			
		testQuery = "Java";
		testLocation = "Boston";
		hasSalary = false;
	}

	@Override
	protected String buildRequestUrl(Map<String, String> params, String charset) {
		StringBuilder sb =  new StringBuilder(super.buildRequestUrl( params, charset));
		int origpage = getOrigPage( params.get("position") );
		// The API counts pages from 0, so original page 1 is sent as page=0.
		sb.append( "&page=" ).append(origpage-1);
		return sb.toString(); 
	}
	
	@Override
	public Response readResponse(Map<String, String> c) { 
		// A null from the parent, meaning nothing could be read, is passed on unchanged.
		Response r =  super.readResponse(c);
		if (r == null) {
			return null;
		}
		return r.filter( getStart(c.get("position")), showPageResults);
	}

	@Override
	protected Job addDataToJob(Job job, JSONObject item) throws JSONException {

		setAttribute( job, item, "jobkey" , "id");
		setAttribute( job, item, "title");
		setAttribute( job, item, "location");
		setAttribute( job, item, "company");
		
		setAttribute( job, item, "employment", "type");
		String age = item.optString("created_at");
		if (!age.isEmpty()) {
			job.setValue( "age", Helps.formatDatetime(age, SDF_IN) );
		}

		setAttribute( job, item, "original_url", "url");
		String c = item.optString( "description" );
		// html_desc is always set, even to an empty string. overview is filled only when a
		// description exists.
		job.setValue( "html_desc", c );
		if (!c.isEmpty()) {
			job.setValue( "overview", Helps.stripAllHtml( c ) );
		}
		setAttribute( job, item, "thumbnail", "company_logo");

		
		return job;
	}

	@Override
	public Job loadAdditive(Job job) {
		Maps.getInstance().enrichMapDataWithOneLoc(job);
		return job;
	}
	
	private static final Map<String, String> mapKeys;
	static {		
		mapKeys = new HashMap<String, String>();
		mapKeys.put("query", "description");
		mapKeys.put("location", "location");
		// The employment field maps to full_time, and choosing fulltime sends the value "true".
		mapKeys.put("employment", "full_time");
		mapKeys.put("fulltime" , "true" );	
	}

	public Map<String, String> getKeysMap() {
		return mapKeys;
	}
}
