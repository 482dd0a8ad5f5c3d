/*
 * Reads job listings from a site's jobs page through SourceJSON's readResponse pipeline,
 * overriding URL building, content reading and total scaling. buildRequestUrl normalises the query
 * and age in the caller's parameter map, lets the superclass build the query string, then appends
 * the page number. readContent sends that URL with the headers in mapHeader. addDataToJob pulls
 * links, titles, logos and countries out of HTML fragments stored in JSON fields.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Source Workana
 * <br>
 *
 * HOST URL: https://www.workana.com<br>
 * SEARCH URL: https://www.workana.com/jobs<br>
 * SAMPLE REQUEST: <br>
 *  https://www.workana.com/jobs?skills=java&country=BR<br>
 */
public class Workana extends SourceJSON {

    /**
     * Headers sent with each request through readAuthContent.
     */
    final private static Map<String, String> mapHeader = new HashMap<String, String>();
	/**
	 * Maps the app's parameter names to the site's query keys: skills, country and publication.
	 */
	final private static Map<String, String> mapKeys = new HashMap<String, String>();

    static{
    	mapHeader.put("Content-Type", "application/json");
    	mapHeader.put("X-Requested-With", "XMLHttpRequest");
        mapKeys.put("query", "skills");
        mapKeys.put("location_id", "country");
        mapKeys.put("age", "publication");
	}

    public Workana() {
        super();
        urlSearch = "https://www.workana.com/jobs";
        logoid = R.drawable.logo_workana;
        homeCountry =  "ar;br;cl;co;ec;mx;pe;ve;us;hn";
        name = "Workana";
        priority = 3;
        zoom = 3;
        origPageResults = 8;
        showPageResults = 8; // for WorkAna it's the same as origPageResults
        host = "https://www.workana.com";
        testLocation = "BR";
        testQuery = "Java";

        keyInner = "results";
        keyTotal = "resultDescription.count";
        keyItems = "results";

        searchFragmentLayouts = searchFragmentSpinnerLayouts;
    }

	/**
	 * Rewrites query and age in the caller's map before building the URL. A second call on the
	 * same map sees the already-mapped age label, and "1d" has length 2, so it becomes gt1w.
	 */
	@Override
	protected String buildRequestUrl(final Map<String, String> params, final String enc){
		final String query = params.get("query");
		if(query != null){
			params.put("query", query.toLowerCase().trim());
		}
		final String age = params.get("age");
		if(age != null){
			// Maps an age in days to the site's buckets: "1" gives 1d, below "4" gives 3d, below
			// "8" gives 1w, and anything else gives gt1w. The comparison is on strings, so ages of
			// two or more digits give gt1w.
			params.put("age", (age.equals("1"))? "1d" : (age.length() < 2 && age.compareTo("4") < 0)? "3d" : (age.length() < 2 && age.compareTo("8") < 0)? "1w":"gt1w");
		}
		// The page parameter is added only beyond page 1, with an "&" separator when one is
		// missing, for example "…&page=3".
		final StringBuilder sb = new StringBuilder(super.buildRequestUrl(params, enc));
		final int opage = getOrigPage(params.get("position"));
		if(opage > 1){
			if(!sb.toString().endsWith("&")){
				sb.append("&");
			}
			sb.append("page=").append(opage);
		}
		return sb.toString();
	}

	/**
	 * Builds the URL and reads it with the request headers, instead of the superclass's plain
	 * read.
	 */
	@Override
	protected String readContent(Map<String, String> params){
		final String url = buildRequestUrl(params, "UTF-8");
		return UrlContent.getInstance().readAuthContent(url, mapHeader);
	}

	/**
	 * Scales the superclass count by 8/20 with integer division. A reported 100 gives 40, and a
	 * reported 3 gives 24/20 = 1.
	 */
	@Override
	protected int getTotalResults(JSONObject json){
		final int totalResults = super.getTotalResults(json);
		if(totalResults == 0){
			return 0;
		}
	    return totalResults * origPageResults / 20; // the reported count is scaled from 20 to 8 results per page
	}

	/**
	 * A null from the superclass passes through; otherwise the list is cut to showPageResults
	 * items from the offset getStart derives from position.
	 */
	@Override
	public Response readResponse(Map<String, String> params) {
		final Response response = super.readResponse(params);
		if(response == null){
			return null;
		}
		final int start = getStart(params.get("position"));
		return response.filter(start, showPageResults);
	}

    @Override
    protected Job addDataToJob(Job job, JSONObject jitem) throws JSONException {
    	// The title field holds an HTML anchor, whose href and title attributes give the link and
    	// the title. Items missing either return null.
    	final String furl = jitem.optString("title");
    	final String urlref = Helps.getSubstring(furl, " href=\"", "\"");
    	final String title = Helps.getSubstring(furl, " title=\"", "\"");
    	if(urlref == null || urlref.isEmpty() || title == null || title.isEmpty()){
    		return null;
    	}
        // A relative href such as "/job/abc" is prefixed with host.
        job.setValue("original_url", ! urlref.startsWith("http") ? host + urlref : urlref);
    	job.setValue("title", title);
        setAttribute(job, jitem, "jobkey", "slug");
        setAttribute(job, jitem, "company", "authorName");
        final String desc = jitem.optString("description");
        job.setValue("overview", Helps.stripAllHtml(desc));
        job.setValue("html_desc", desc);
        setAttribute(job, jitem, "age", "publishedDate");
        // age is read from publishedDate and then postedDate, in that order.
        setAttribute(job, jitem, "age", "postedDate");
        setAttribute(job, jitem, "age_max", "deadlineValue");
        setAttribute(job, jitem, "salary", "budget");
        setAttribute(job, jitem, "bids", "totalBids");     
        // The logo comes from the src attribute of the profileLogo HTML; relative paths are
        // prefixed with host.
        final String logo = Helps.getSubstring(jitem.optString("profileLogo"), " src=\"", "\"");
        if(logo != null){
            job.setValue("thumbnail", !logo.startsWith("http") ? host + logo : logo);
            job.setValue("image", !logo.startsWith("http") ? host + logo : logo);
        }
        // The country HTML gives the location from the link text and a code from the country=
        // parameter. The code replaces the logo with a flag name, for example BR gives "flag_br".
        final String country = Helps.getSubstring(jitem.optString("country"), "><a href", "/span>");
        if(country != null){
        	job.setValue("location", Helps.getSubstring(country, ">", "<"));
        	final String ccode = Helps.getSubstring(country, "country=", "\"");
        	if(ccode != null && ! ccode.isEmpty()){
                job.setValue("thumbnail", "flag_" + ccode.toLowerCase());
                job.setValue("image", "flag_" + ccode.toLowerCase());
        	}
        }
        // Skill anchor texts are joined as "[Java] [SQL]".
        final JSONArray jskills = jitem.optJSONArray("skills");
        if(jskills != null){
        	final StringBuilder sb = new StringBuilder();
        	for(int i = 0; i < jskills.length(); i++){
        		final JSONObject jo = jskills.optJSONObject(i);
        		if(sb.length() > 0){
        			sb.append("] [");
        		}
        		sb.append( jo.optString("anchorText"));
        	}
            job.setValue("tags", "["+sb+"]" );
        }
        return job;
    }

    /**
     * No detail page is fetched; only map locations are added from the loc list.
     */
    @Override
    public Job loadAdditive(Job job) {
    	Maps.getInstance().enrichMapDataWithLocList( job );
        return job;
    }

    /****************** HELPS *********************/

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

    /**
     * Entries use the form "code/name", and the code is the value sent as the country parameter.
     * The leading "/ " entry maps the empty code to a blank name.
     */
    @Override
    protected void buildLocationMapAndList(){
        final List<String> sloc = new ArrayList<>();
        sloc.add("/ ");
        sloc.add("AR/Argentina");
        sloc.add("BR/Brasil");
        sloc.add("CL/Chile");
        sloc.add("CO/Colombia");
        sloc.add("CR/Costa Rica");
        sloc.add("CU/Cuba");
        sloc.add("EC/Ecuador");
        sloc.add("SV/El Salvador");
        sloc.add("ES/España");
        sloc.add("GT/Guatemala");
        sloc.add("HN/Honduras");
        sloc.add("MX/Mexico");
        sloc.add("NI/Nicaragua");
        sloc.add("PE/Peru");
        sloc.add("PT/Portugal");
        sloc.add("PA/Panama");
        sloc.add("PY/Paraguay");
        sloc.add("US/United States");
        sloc.add("UY/Uruguay");
        sloc.add("VE/Venezuela");
        
        sortedLocationsList = sloc.toArray(new String[sloc.size()]);
        
        mapLocation.clear();
        for(String item : sloc){
            String[] items = item.split("/");
            mapLocation.put(items[0], items[1]);
        }
    }
}
