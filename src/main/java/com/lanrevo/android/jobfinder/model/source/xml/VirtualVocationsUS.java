/*
 * Searches a remote-job site through its paged RSS feeds and turns each feed item into a Job.
 * buildRequestParams rewrites the search parameters into dash-joined path segments, and
 * buildRequestUrl wraps them with the search URL and a "/p-[start]/rss" tail. readResponse fetches
 * up to fifteen pages for that URL and parses each item with addDataToJob. It keeps the whole
 * result in a static cache keyed by URL, so each call only cuts a page out of it.
 */
package com.lanrevo.android.jobfinder.model.source.xml;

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

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VirtualVocationsUS extends SourceXML {
	/**
	 * App parameter names and app option values both map to site path values in this one map, so
	 * buildRequestParams looks up keys and values in it alike.
	 */
	private static final Map<String,String> mapKeys = new HashMap<>();
	/**
	 * Full result sets by request URL, shared by all instances; within this class only empty
	 * results are ever removed.
	 */
	private static final Map<String, Response> mapResponse = new HashMap<>();

    static {
		mapKeys.put("query", "q");
		mapKeys.put("location_id", "l");
		mapKeys.put("age", "d");
		mapKeys.put("employment", "c");
		mapKeys.put("fulltime", "full+time");
		mapKeys.put("parttime", "part+time");
		mapKeys.put("permanent", "permanent");
		mapKeys.put("temporary", "temporary");
		mapKeys.put("contract", "independent+contractor");
		mapKeys.put("internship", "paid+internship");
		mapKeys.put("telecommute", "live+anywhere+in+u.s.");
		mapKeys.put("seasonal", "seasonal");
		mapKeys.put("orderby", "s");
		mapKeys.put("date", "date");
    }

	public VirtualVocationsUS() {
		super();
		urlSearch 	= "https://www.virtualvocations.com/jobs";
		logoid 		= R.drawable.logo_virtualvocations_us;
		flagid 		= R.drawable.flag_us;
		name 		= "VirtualVocations US";
		homeCountry = "us";
		zoom		= 8;
		priority 	= 4;
		origPageResults 	= 200;
		// Number of items readResponse hands out per call through Response.filter.
		showPageResults 	= 5;
		host 		= "https://www.virtualvocations.com/";
		searchFragmentLayouts = searchFragmentSpinnerLayouts;
		keyTotal	= null;
		keyItems	= "item";
	}
	
	@Override
	protected String buildRequestParams(Map<String, String> params) {
		// age is given in days, the site expects hours
		String age = params.get("age");
		// A value of "3" becomes "72". The caller's map is changed in place, and a non-numeric
		// value throws NumberFormatException.
		if ( age != null && !age.isEmpty() )
			params.put("age", "" + Integer.parseInt(age)*24);
		
		StringBuilder sb = new StringBuilder();
		
		Map<String, String> map = getKeysMap();
		// Each mapped parameter with a non-empty value adds "/key-value". For example, query=java
		// and employment=fulltime give "/q-java/c-full+time", in the map's iteration order.
		// Unknown parameter names are skipped.
		for( String key: params.keySet() ) {
			String keyNew   = map.get(key);
			String value = params.get(key);
			if ( keyNew != null && value != null && !value.isEmpty() ) {
				String valueNew = map.get(value);
				if ( valueNew != null || "employment".equals(key) || "orderby".equals(key) ) // for these keys only mapped values are used
					value = valueNew;
				if ( value != null )
			    	sb.append("/").append(keyNew).append("-").append(value); 
			}
		}
		// Drops the leading slash, because buildRequestUrl already puts a "/" before the
		// parameters.
		if ( sb.length() > 1 )
			sb =  new StringBuilder( sb.substring(1) );
	    return sb.toString();
	}
	
	@Override
	protected String buildRequestUrl(Map<String, String> params, String charSetName) {
		return urlSearch +"/"+ buildRequestParams(params, charSetName) +"/p-[start]/rss";
	}
	
	@Override
	public Response readResponse(Map<String, String> params) {
		String url = buildRequestUrl(params, "UTF-8");
		Response res = mapResponse.get(url);
		if(  res == null ) {
			// The response is cached before it is filled, so a repeated call with the same URL
			// finds this entry and does not fetch again. A load that yields no jobs is dropped again.
			res = new Response(0);
	        mapResponse.put(url, res);

			// Page offsets run 0, 10, ... 140. The loop stops at the first empty download or
			// unparsable XML and keeps the items already read.
			for( int i=0; i<15; i++ ) {
				String u = url.replace("[start]", ""+ i*10);
				String str = UrlContent.getInstance().readContent(u);
		        if ( str == null || str.isEmpty() )
		        	break;
		        Element root = UrlContent.getInstance().getRootElementFromXml( str.trim() );
		        if ( root == null )
		        	break;
		        
				NodeList items = root.getElementsByTagName("item");
				int length = items.getLength();
				for( int j=0; j<length; j++ ) {
					Element el = (Element)items.item(j);
					res.addItem( addDataToJob(new Job(), el) );
				}
			}
			// The total is the count of collected items, not a value read from the feed.
			res.setTotalItems( res.getItemlist().size() );
			if ( res.getItemlist().size() == 0 )
				mapResponse.remove(url);
		}
		// Cached or not, each call returns only the slice starting at the requested position,
		// showPageResults items long.
		return res.filter( getStart(params.get("position")), showPageResults);
	}

	@Override
	protected Job addDataToJob(Job job, Element el) {
		setAttributeFromNodeValue(job, el, "jobkey",		"guid");
		setAttributeFromNodeValue(job, el, "title");
		setAttributeFromNodeValue(job, el, "original_url", 	"link");
		setAttributeFromNodeValue(job, el, "age", 			"date");
		
		String str = Helps.getNodeValue(el, "description");
		if ( str != null ) {
			job.setValue("html_desc", str);
			job.setValue("overview", Helps.stripAllHtml( str ));
		}
		job.setValue("apply", "https://www.virtualvocations.com/apply/job/"+ job.getValue("jobkey"));
		
		String[] parts = job.getTitle().split(" ");		//e.g. "Mission Statement Writer in Canyon Country, CA"
		int len = parts.length;
		// This needs at least four words with "in" second to last. "Remote Writer in Texas" yields
		// location "Texas", and only the last word is taken.
		if ( len > 3 && "in".equals(parts[len-2]) )
			job.setValue("location", parts[--len]);
		return job;
	}

	@Override
	public Job loadAdditive(Job job) {
		Maps.getInstance().enrichMapDataWithOneLoc(job, "US");
        return job;
	}
	
	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}

	@Override 
	protected void buildLocationMapAndList() {
		List<String> locs = new ArrayList<>();
		// Each entry is "slug/label": the slug is the value sent as location and the label is what
		// is shown.
		locs.add("/ ");
		locs.add("nationwide/Nationwide");
		locs.add("alabama/Alabama");
		locs.add("alaska/Alaska");
		locs.add("arizona/Arizona");
		locs.add("arkansas/Arkansas");
		locs.add("california/California");
		locs.add("colorado/Colorado");
		locs.add("connecticut/Connecticut");
		locs.add("delaware/Delaware");
		locs.add("district+of+columbia/District of Columbia");
		locs.add("florida/Florida");
		locs.add("georgia/Georgia");
		locs.add("hawaii/Hawaii");
		locs.add("idaho/Idaho");
		locs.add("illinois/Illinois");
		locs.add("indiana/Indiana");
		locs.add("iowa/Iowa");
		locs.add("kansas/Kansas");
		locs.add("kentucky/Kentucky");
		locs.add("louisiana/Louisiana");
		locs.add("maine/Maine");
		locs.add("maryland/Maryland");
		locs.add("massachusetts/Massachusetts");
		locs.add("michigan/Michigan");
		locs.add("minnesota/Minnesota");
		locs.add("mississippi/Mississippi");
		locs.add("missouri/Missouri");
		locs.add("montana/Montana");
		locs.add("nebraska/Nebraska");
		locs.add("nevada/Nevada");
		locs.add("new+hampshire/New Hampshire");
		locs.add("new+jersey/New Jersey");
		locs.add("new+mexico/New Mexico");
		locs.add("new+york/New York");
		locs.add("north+carolina/North Carolina");
		locs.add("north+dakota/North Dakota");
		locs.add("ohio/Ohio");
		locs.add("oklahoma/Oklahoma");
		locs.add("oregon/Oregon");
		locs.add("pennsylvania/Pennsylvania");
		locs.add("puerto+rico/Puerto Rico");
		locs.add("rhode+island/Rhode Island");
		locs.add("south+carolina/South Carolina");
		locs.add("south+dakota/South Dakota");
		locs.add("tennessee/Tennessee");
		locs.add("texas/Texas");
		locs.add("utah/Utah");
		locs.add("u.s.+virgin+islands/U.S. Virgin Islands");
		locs.add("vermont/Vermont");
		locs.add("virginia/Virginia");
		locs.add("washington/Washington");
		locs.add("west+virginia/West Virginia");
		locs.add("wisconsin/Wisconsin");
		locs.add("wyoming/Wyoming");
		// sortedLocationsList keeps insertion order, and mapLocation goes from slug to label. A
		// label must not contain a slash, since only parts[1] is kept.
		sortedLocationsList = locs.toArray(new String[locs.size()]);
		mapLocation.clear();
		for( String loc: locs ) {
			String[] parts = loc.split("/");
			mapLocation.put(parts[0], parts[1]);
		}
	}

}
