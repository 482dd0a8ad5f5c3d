/*
 * Scrapes project listings from the freelancermap sites. Three country instances (de, at, ch) are
 * built once in the static block and exposed through getSourceList. readResponse fetches the HTML
 * result page and cuts out the projectsObject JSON array embedded in it. It parses each entry into
 * a Job and counts the total from the items on that page only. loadAdditive later fetches a
 * project's page to replace the description and adds map data.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Freelancermap extends SourceJSON {


	
	protected Freelancermap(int flagid,String homeCountry,int countryId,String testLocation) {
		// this() sets the defaults shared by all countries, and the fields that follow override
		// them per country.
		this();
		urlSearch = "https://www.freelancermap."+ homeCountry+  "/projektboerse.html?projectContractTypes[0]=contracting&countries[]="+ countryId + "&sort=1";
		this.flagid = flagid;
		this.homeCountry = homeCountry;
		name =  "Freelancermap " + homeCountry;
		this.testLocation = testLocation;
		host = "https://www.freelancermap."+ homeCountry;
	}

	public Freelancermap() {
		logoid = R.drawable.logo_freelancermap;
		group = "Freelancermap";
		priority = 3;
		zoom = 8;
		origPageResults = 22;
	}

	@Override
	protected String buildRequestUrl(Map<String, String> params, String charset) {
		StringBuilder sb = new StringBuilder(super.buildRequestUrl(params, charset));
		
		int page = getOrigPage( params.get("position") );
		// The page number starting at 1 is passed as pagenr without conversion.
		sb.append( "&pagenr=" ).append(page);

		return sb.toString(); 
	}
	
	@Override
	public Response readResponse(Map<String, String> c) { 

		// The URL is built and fetched here directly instead of through the parent's readContent,
		// because the body is HTML and not a JSON document.
		String readUrl = buildRequestUrl(c, "UTF-8");
		String body = UrlContent.getInstance().readContent( readUrl );
		if( body == null ){
			return null; 
		}

		Response r = new Response( 0 );
		// Build normal Content
		String projects = Helps.getSubstring(body,  "projectsObject = " , "}}}];");
		if (projects == null) {
			return null; 
		}
		try {
			JSONArray jobs = new JSONArray(projects + "}}}]");
			for (int i = 0; i < jobs.length(); i++) {
				JSONObject project = jobs.optJSONObject(i);
				Job j = new Job();
				j = addDataToJob(j, project);
				if (j != null) {
					r.addItem( j );
				}
			}
			
		} catch (JSONException e) {
			// Any parse error discards the whole page and returns null, not a partial result.
			return null;
		}
		// The page carries no overall count, so the total is the number of projects parsed from
		// this page.
		r.setTotalItems( r.getItemlist().size() );
		return r.filter( getStart(c.get("position")), showPageResults );
	}

	@Override
	protected Job addDataToJob(Job job, JSONObject item) throws JSONException {
		setAttribute( job, item, "id" );
		setAttribute( job, item, "title" );
		setAttribute( job, item, "company" );
		job.setValue("original_url", "https://www.freelancermap.de/projekt/" + item.optString("slug") );		
		// loadAdditive reads details_url to fetch the full description.
		job.setValue("details_url", "https://www.freelancermap.de/projekt/" + item.optString("slug") );		

		setAttribute( job, item, "html_desc", "description" );
		// overview is the plain-text form of the description just stored in html_desc.
		job.setValue("overview",  Helps.stripAllHtml( job.getValue("html_desc") ));
		
		setAttribute( job, item, "location", "city" );
		setAttribute( job, item, "employment", "projectContractType.type" );

		JSONArray skills = item.optJSONArray("skills");
		if (skills != null ) {
			// Skill names use the German label when the app language is "de" and the English label
			// otherwise.
			String lang = "de";
			if (!"de".equals(Helps.language) ) {
				lang = "en";
			}
			StringBuilder tags = new StringBuilder();
			for (int i = 0; i < skills.length(); i++) {
				JSONObject skill = skills.optJSONObject(i);
				tags.append("[").append(  skill.optString(lang) ).append( "] ");
			}
			job.setValue("tags",  tags.toString() );
		}// end tags		
		
		return job;
	}

	@Override
	public Job loadAdditive(Job job) {
		// enrich html_desc with the details page content
		String durl = job.getValue("details_url");
		// addDataToJob stores the details page URL under details_url.
		if (durl == null) return job;
		
		String body = UrlContent.getInstance().readContent(durl);
		// <div class="project-body-description">
		// <div class="hide-on-print">
		if (body != null) {
			// html_desc is replaced by the markup between the description block and the
			// print-hidden block of the project page.
			String d = Helps.getSubstring(body,"<div class=\"project-body-description\">", "<div class=\"hide-on-print\">");
			job.setValue("html_desc", d );
		}
		
		// The job's "country" value is passed to the map lookup along with the job.
		Maps.getInstance().enrichMapDataWithOneLoc(job, job.getValue("country"));
		return job;
	}
	
	
	private static final List<Source> listSources = new ArrayList<Source>();
	private static final Map<String, String> mapKeys;

	static {
		listSources.add( new Freelancermap(R.drawable.flag_de,"de",1, "Berlin") );
		listSources.add( new Freelancermap(R.drawable.flag_at,"at",2, "Wien") );
		listSources.add( new Freelancermap(R.drawable.flag_ch,"ch",3, "Z\u00fcrich") );

		mapKeys = new HashMap<String, String>();
		mapKeys.put("query", "query");
		mapKeys.put("location", "pqort");
		mapKeys.put("orderby", "sort");
		// Sort value "1" selects date order and "2" selects relevance. The search URL already
		// fixes sort=1.
		mapKeys.put("date", "1");
		mapKeys.put("relevance", "2");
		
	}
	
	public static List<Source> getSourceList() {
		return listSources;
	}
	
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}
}
