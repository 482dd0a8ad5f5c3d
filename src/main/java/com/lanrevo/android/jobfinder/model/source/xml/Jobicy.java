/*
 * Reads the Jobicy RSS job feed as a search source. The constructor points it at the feed,
 * getKeysMap supplies the feed's query parameter names, and the base class fetches and parses the
 * items, handing each one to addDataToJob. readResponse trims the parsed items to one shown page.
 * buildLocationMapAndList fills the region list, which shrinks to the USA alone when the app is
 * limited to it, and loadAdditive adds nothing because every job field comes from the feed.
 */
package com.lanrevo.android.jobfinder.model.source.xml;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class Jobicy extends SourceXML {	
	
	/**
	 * Maps the app's search keys and employment values to the feed's parameter names and values.
	 * Only query, location, employment and three job types are mapped.
	 */
	private static final Map<String, String> mapKeys = new HashMap<>();
		
	static {
			mapKeys.put("query", "search_keywords");
			mapKeys.put("location_id", "search_region");


		mapKeys.put("employment", "job_types");
		mapKeys.put("fulltime", "full-time");
		mapKeys.put("parttime", "part-time");
		mapKeys.put("contract", "contract");
	}
	
	public Jobicy() {
		// The feed returns 50 items per request; showPageResults is not set here, so the inherited
		// value decides how many are shown.
		origPageResults = 50;
		urlSearch = "https://jobicy.com/?feed=job_feed";
		logoid = R.drawable.logo_jobicy;
		flagid = R.drawable.empty;
		name = "Jobicy";
		zoom = 10;
		priority = 1;
		host = "https://jobicy.com";
		keyItems = "item";
		testQuery = "Java";
		testLocation = "usa";
		searchFragmentLayouts = searchFragmentSpinnerLayouts;
	}
	
	@Override	
	public Response readResponse(Map<String,String> requestProperties) {
		// A null from the base parse passes through; otherwise only the slice starting at
		// getStart(position) and sized by showPageResults is kept.
		Response response = super.readResponse(requestProperties);
		if (response == null)
			return null;
		return response.filter(getStart(requestProperties.get("position")), showPageResults);
	}	
	
	@Override	
	protected Job addDataToJob(Job job, Element itemElement) {
				
		// Names with a colon are namespaced RSS elements, and thumbnail and image both take the
		// url attribute of the same media:content element. Unlike JobStreetXml, no item is
		// rejected here, so a job is returned even without a title or link.
		setAttributeFromNodeValue(job, itemElement, "jobkey", "id");
		setAttributeFromNodeValue(job, itemElement, "title");
		setAttributeFromNodeValue(job, itemElement, "original_url", "link");
		setAttributeFromNodeValue(job, itemElement, "age", "pubDate");
		
		setAttributeFromNodeValue(job, itemElement, "location", "job_listing:location");
		setAttributeFromNodeValue(job, itemElement, "employment", "job_listing:job_type");
		setAttributeFromNodeValue(job, itemElement, "company", "job_listing:company");
		
		setAttributeFromNodeValue(job, itemElement, "overview", "description");
		setAttributeFromNodeValue(job, itemElement, "html_desc", "content:encoded");
		
		setAttributeFromAttributeValue(job, itemElement, "thumbnail", "media:content", "url");
		setAttributeFromAttributeValue(job, itemElement, "image", "media:content", "url");	
				
		return job;
	}

	@Override	
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}


	@Override	
	protected void buildLocationMapAndList() {

		List<String> locsList = new ArrayList<>();
		
		// When Source.isONLY_USA() is true, the list holds only the USA entry. Otherwise the blank
		// "/ " entry (empty id, no location) comes first, followed by regions and countries, with
		// USA always last.
		if (!(Source.isONLY_USA())) {
			locsList.add("/ ");		
			locsList.add("apac/APAC");
			locsList.add("emea/EMEA");
			locsList.add("latam/LATAM");
			locsList.add("argentina/Argentina");
			locsList.add("australia/Australia");
			locsList.add("austria/Austria");		
			locsList.add("belgium/Belgium");		
			locsList.add("brazil/Brazil");
			locsList.add("bulgaria/Bulgaria");
			locsList.add("canada/Canada");
			locsList.add("china/China");
			locsList.add("costa-rica/Costa Rica");
			locsList.add("croatia/Croatia");
			locsList.add("cyprus/Cyprus");
			locsList.add("czechia/Czechia");
			locsList.add("denmark/Denmark");
			locsList.add("estonia/Estonia");
			locsList.add("europe/Europe");
			locsList.add("finland/Finland");
			locsList.add("france/France");
			locsList.add("germany/Germany");	
			locsList.add("greece/Greece");
			locsList.add("hungary/Hungary");
			locsList.add("ireland/Ireland");
			locsList.add("israel/Israel");		
			locsList.add("italy/Italy");
			locsList.add("japan/Japan");				
			locsList.add("latvia/Latvia");
			locsList.add("lithuania/Lithuania");
			locsList.add("mexico/Mexico");
			locsList.add("netherlands/Netherlands");
			locsList.add("new-zealand/New Zealand");	
			locsList.add("norway/Norway");		
			locsList.add("philippines/Philippines");
			locsList.add("poland/Poland");
			locsList.add("portugal/Portugal");
			locsList.add("romania/Romania");
			locsList.add("singapore/Singapore");
			locsList.add("slovakia/Slovakia");
			locsList.add("slovenia/Slovenia");
			locsList.add("south-korea/South Korea");
			locsList.add("spain/Spain");
			locsList.add("sweden/Sweden");		
			locsList.add("switzerland/Switzerland");
			locsList.add("thailand/Thailand");
			locsList.add("turkiye/Türkiye");
			locsList.add("uk/UK");
			locsList.add("united-arab-emirates/United Arab Emirates");							
			locsList.add("vietnam/Vietnam");
		}	
		locsList.add("usa/USA");

		sortedLocationsList = locsList.toArray(new String[locsList.size()]);
		
		// The ids are the slugs mapped to search_region. The map is rebuilt from scratch on each
		// call, and a label containing "/" would be cut at that point.
		mapLocation.clear();
		for (String locValue : locsList) {
			String[] s = locValue.split("/");
			mapLocation.put(s[0], s[1]);
		}	
	}

	/**
	 * Returns the job unchanged, since feed items already carry overview and html_desc.
	 */
	@Override
	public Job loadAdditive(Job job) {
		return job;
	}	

}
