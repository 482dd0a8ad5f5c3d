/*
 * Upwork RSS source that, unlike the other XML sources here, does its own loading. readResponse
 * requests the feed page by page, builds each item into a Job, and keeps the complete list in a
 * static cache keyed by the request URL. Later calls with the same URL skip the network and only
 * cut out a page of showPageResults items. loadAdditive adds nothing.
 */
package com.lanrevo.android.jobfinder.model.source.xml;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Upwork extends SourceXML {

	private static final Map<String, String> mapKeys = new HashMap<String, String>();
	/**
	 * Shared by all instances and filled only by readResponse, so a cached list outlives the
	 * object that loaded it.
	 */
	private static final Map<String, Response> mapResponse = new HashMap<String, Response>();
    static {
    	mapKeys.put("query", "q");
    	mapKeys.put("orderby", "sort");
    	mapKeys.put("date", "recency");
    	mapKeys.put("relevance", "relevance");
    }

	public Upwork() {
		urlSearch = "https://www.upwork.com/ab/feed/jobs/rss?api_params=1&securityToken=YOUR_SECURITY_TOKEN&userUid=YOUR_USER_UID&orgUid=YOUR_ORG_UID";
		logoid = R.drawable.logo_upwork;
		name = "Upwork";
		homeCountry = null;
		zoom = 9;
		priority = 4;
		origPageResults = 100;
		showPageResults = 6;
    	host = "https://www.upwork.com/";
		keyItems = "item";
		testQuery = "Java";
		testLocation = "New York";
	}

    @SuppressWarnings("boxing")
	@Override
	public Response readResponse(Map<String, String> params) {
        String encoding = "UTF-8";
		String url = buildRequestUrl(params, encoding);

		// maybe the whole result list is already loaded
		Response resp = mapResponse.get(url);
		if (resp != null) {
			// a response for the given query already exists
			// and only needs to be filtered
		} else {
			resp = new Response(0);
			// At most 10 requests of origPageResults items each; for example, i = 2 asks for
			// "&paging=200;300", so up to 1000 items are collected.
			for (int i = 0; i < 10; ++i) {
				int from = i * origPageResults;
				int to = from + origPageResults;
				
				String newUrl = url + "&paging=" + from + ";" + to;
				Element root = UrlContent.getInstance().getRootElementFromUrl(newUrl);
				// A failed fetch or an empty page ends the loop early and keeps whatever the
				// earlier pages produced.
				if (root == null) {
					break;
				}
		        NodeList itemList = root.getElementsByTagName(keyItems);
		        if (itemList.getLength() < 1) {
		        	break;
		        }
		        for (int j = 0; j < itemList.getLength(); j++) {
		            Node node = itemList.item(j);
		            if (node.getNodeType() == Node.ELEMENT_NODE) {
		                Element ele = (Element) node;
		                Job job = addDataToJob(new Job(), ele);
		                if (job != null) {
		                    resp.addItem(job);
		                }
		            }
		        }
	        }
			// No total element is read; the total is the number of Jobs collected across all
			// pages.
			resp.setTotalItems(resp.getItemlist().size()); // total number of results
			// cache only a filled result for further requests
			if (resp.getItemlist().size() > 0) {
				// Empty results are not cached, so a query that found nothing is requested again
				// on the next call.
				mapResponse.put(url, resp);
			}
		}
        int start = getStart(params.get("position"));
		return resp.filter(start, showPageResults);
	}

    /**
     * The Job is created here but not fully equipped with data.
     * It still needs to run the method {@link Source#loadAdditive(Job)} separately.
     * */
    @Override
    protected Job addDataToJob(Job job, Element ele) {
    	String link = Helps.getNodeValue(ele, "link");
    	if (link != null) {
        	job.setValue("original_url", link);
        	job.setValue("details_url", link);
        	// title
    		String title = Helps.getNodeValue(ele, "title");
    		job.setValue("title", title);
    		job.setValue("overview", title);
    		// The title first fills overview and html_desc, but the next lines overwrite both with
    		// the description values even when the description is null.
    		job.setValue("html_desc", title); // maybe overwritten by description
    		
    		// description
    		String description = Helps.getNodeValue(ele, "description");
    		job.setValue("overview", Helps.stripAllHtml(description));
    		job.setValue("html_desc", description);
    		
    		//age
    		String age = Helps.getNodeValue(ele, "pubDate");
            // keep only the day, month and year part of the date
            if (age != null && age.length() > 20) { 
            	// The age is set only for pubDates longer than 20 characters; positions 5 to 15
            	// keep the "dd MMM yyyy" part after the weekday prefix.
            	age = age.substring(5, 16);
            	job.setValue("age", age);
            }
    	}
        return job;
    }

	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}

	@Override
	public Job loadAdditive(Job job) {
		// Returns the Job unchanged; no map or detail data is added for this source.
		return job;
	}

}
