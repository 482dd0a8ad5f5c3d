/*
 * Reads one category RSS feed of a remote-job board and turns each item into a Job. The location
 * choice is a category slug, which buildRequestUrl substitutes into the feed URL. readResponse
 * lets the superclass fetch and parse the feed, then returns only the requested page slice.
 * addDataToJob pulls company, title, image, headquarters, apply link, date and tags out of each
 * item's fields and description HTML.
 */
package com.lanrevo.android.jobfinder.model.source.xml;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;

public class WeWorkRemotely extends SourceXML {

	/**
	 * English locale so that day and month names in pubDate parse whatever the device language is.
	 */
	private final static SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
	private final static Map<String,String> mapKeys = new HashMap<>();

	static {
		mapKeys.put("location_id", "catid");
	}

	public WeWorkRemotely() {
		super();
		urlSearch	= "https://weworkremotely.com/categories/[cat].rss";
		logoid 		= R.drawable.logo_weworkremotely;
		flagid 		= R.drawable.empty;
		name 		= "We Work Remotely";
		zoom		= 9;
		priority 	= 3;
		origPageResults 	= 1000;
		host 		= "https://weworkremotely.com";
		testQuery	= "Java";
		testLocation= "remote-programming-jobs";
		searchFragmentLayouts = new int[] { 2 };
		keyTotal	= null;
		keyItems	= "item";

		hasSalary	= false;
	}
	
	@Override
	protected String buildRequestUrl(Map<String, String> params, String charSetName) {
		String url = params.get("location_id");
		// Without a category the placeholder is replaced by nothing, giving a path ending in
		// "/categories/.rss".
		if( url == null )
			url = "";
		return urlSearch.replace("[cat]", url );
	}

	
	@Override
	public Response readResponse(Map<String, String> params) {
		Response res = super.readResponse(params);
		// A null result is passed through, since filtering it would throw.
		if ( res == null )
			return null;
		return res.filter( getStart(params.get("position")), showPageResults);
	}
	
	@Override
	protected Job addDataToJob(Job job, Element el) {
		String str = Helps.getNodeValue(el, "title");
		if( str == null || str.isEmpty() )
			return job;
		
		job.setValue("title", 		str.trim());
		
		// title has the form "company: title"
		int pos = str.indexOf(":");
		// Splits at the first colon, so "Acme: Java Developer" gives company "Acme" and title
		// "Java Developer". With a colon at index 0 or no colon, the trimmed full title stays.
		if( pos > 0 ) {
			job.setValue("company", str.substring(0, pos));
			job.setValue("title",  	str.substring(pos+1).trim());
		}

		setAttributeFromNodeValue(job, el, "original_url", "link");
		str = Helps.getNodeValue(el, "description");
		if ( str != null ) {
			// The image URL is read before image tags are stripped from the description on the
			// next line.
			job.setValue("image", 		Helps.stripAllHtml( Helps.getSubstring(str, "img src=\"", "\"") ));
			
			str = str.replaceAll("\\<img.*?>","").replaceAll("\\<IMG.*?>","");  // remove image tag
			job.setValue("location", 	Helps.stripAllHtml( Helps.getSubstring(str, "Headquarters:</strong>", "<") ));
			pos = str.indexOf("To apply:");
			// Only the first href after "To apply:" is taken, so links earlier in the text are
			// ignored.
			if( pos > 0 )
				job.setValue("apply", Helps.stripAllHtml( Helps.getSubstring( str.substring(pos), "a href=\"", "\"") ));
			
			job.setValue("html_desc", str);
			// The overview starts at the first closing paragraph tag; without one, the whole text
			// is used.
			pos = str.indexOf("</p>");
			job.setValue("overview", Helps.stripAllHtml( pos > 0 ? str.substring(pos) : str ));
		}		
		
		str = Helps.getNodeValue(el, "pubDate");
		if( str != null )
			job.setValue("age", Helps.formatDatetime(str, sdf));
		
		str = Helps.getNodeValue(el, "tags");
		// A list like "java, remote" becomes "[java] [remote]".
		if( str != null )
			job.setValue("tags", "["+ str.replace(", ", "] [") +"]");
		
		return job;
	}
	
	@Override
	public Job loadAdditive(Job job) {
		Maps.getInstance().enrichMapDataWithOneLoc(job);
        return job;
	}
	
	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}

	@Override
	protected void buildLocationMapAndList() {
		List<String> locations = new ArrayList<>();
		// Slugs are the category part of the feed URL; labels are what the user sees.
		locations.add("remote-design-jobs/Design");
		locations.add("remote-full-stack-programming-jobs/Full-Stack Programming");
		locations.add("remote-front-end-programming-jobs/Front-End Programming");
		locations.add("remote-back-end-programming-jobs/Back-End Programming");
		locations.add("remote-customer-support-jobs/Customer Support");
		locations.add("remote-devops-sysadmin-jobs/DevOps and Sysadmin");
		locations.add("remote-sales-and-marketing-jobs/Sales and Marketing");
		locations.add("remote-management-and-finance-jobs/Management and Finance");
		locations.add("remote-product-jobs/Product");
		locations.add("all-other-remote-jobs/All Other Remote");
		sortedLocationsList = locations.toArray(new String[locations.size()]);
		mapLocation.clear();
		for( String loc: locations ) {
			String[] parts = loc.split("/");
			mapLocation.put(parts[0], parts[1]);
		}
	}

}
