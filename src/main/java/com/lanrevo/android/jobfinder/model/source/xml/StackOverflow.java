/*
 * Stack Overflow job feed source. The constructor points the XML base class at the feed URL and
 * its tag names. readResponse lets the base class load and parse the feed, then cuts out one page
 * locally. addDataToJob maps each item's child elements onto Job fields, and loadAdditive adds map
 * data to a Job as a separate later step.
 */
package com.lanrevo.android.jobfinder.model.source.xml;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StackOverflow extends SourceXML {
    
    /**
     * Translates the app's search keys and option values into the feed's parameter names and
     * values; fulltime and permanent both send the same value.
     */
    private static final Map<String, String> mapKeys = new HashMap<String, String>();
    static {
    	mapKeys.put("query", "q");
    	mapKeys.put("location", "l");
    	mapKeys.put("radius", "d");
    	mapKeys.put("salary", "s");
    	mapKeys.put("employment", "j");
    	mapKeys.put("fulltime", "Permanent");
    	mapKeys.put("permanent", "Permanent");
    	mapKeys.put("contract", "Contract");
    	mapKeys.put("internship", "Internship");
    	mapKeys.put("orderby", "sort");
    	mapKeys.put("relevance", "i");
    	mapKeys.put("date", "p");
    	mapKeys.put("orderby_salary", "y");
    }

    public StackOverflow() {
    	urlSearch = "https://stackoverflow.com/jobs/feed";
        logoid = R.drawable.logo_stackoverflow;
        flagid = R.drawable.empty;
    	name = "Stack Overflow";
        zoom = 8;
        priority = 4;
    	origPageResults = 1000;
    	host = "https://stackoverflow.com/";
    	// getTotalItems reads this element from the feed root; keyItems names the repeated element
    	// that each Job is built from.
    	keyTotal = "os:totalResults";
        keyItems = "item";
        testQuery = "Java";
        testLocation = "Koblenz";
    }

    /** This is only doing the remote request and extracting results and setting the total items count
     * Afterwards the construction of the Job is done by addDataToJob(...) and loadAdditive(...) seperately */
    public Response readResponse(Map<String, String> params) {
    	Response r = super.readResponse(params);
    	if (r == null) {
    		return null;
    	}
    	int start = getStart(params.get("position"));
    	// The base class fetches a single feed document, so paging happens here on the parsed
    	// list, taking showPageResults items from the start index derived from position.
    	return r.filter(start, showPageResults);
    }
    
	protected Job addDataToJob(Job job, Element ele) {
    	setAttributeFromNodeValue(job, ele, "jobkey", "guid");
    	setAttributeFromNodeValue(job, ele, "original_url", "link");
    	setAttributeFromNodeValue(job, ele, "company", "a10:author.a10:name");
    	setAttributeFromNodeValue(job, ele, "title");
		String nodevalue = Helps.getNodeValue(ele, "description");
		if (nodevalue != null) {
			job.setValue("html_desc", nodevalue);
			job.setValue("overview", Helps.stripAllHtml(nodevalue));
		}
        String age = Helps.getNodeValue(ele, "pubDate");
        // For an RFC 822 pubDate, positions 5 to 15 drop the "EEE, " weekday prefix and keep "dd
        // MMM yyyy"; a string of 16 characters or fewer is stored unchanged.
        if (age != null && age.length() > 16) {
            // keep only the day, month and year part of the date
        	age = age.substring(5, 16);
        }
        job.setValue("age", age);
    	setAttributeFromNodeValue(job, ele, "location", "location");
    	// Depends on jobkey having been set from guid above, so this line must stay after that
    	// call.
    	String apply = host + "jobs/apply/" + job.getValue("jobkey") + "?reset=False";
    	job.setValue("apply", apply);
    	StringBuilder sb = new StringBuilder();
        NodeList nl1 = ele.getElementsByTagName("category");
        for(int i = 0; i < nl1.getLength(); i++) {
            Node n = nl1.item(i);
            if (n.getNodeType() != Node.ELEMENT_NODE) {
            	continue;
            }
            Element cat = (Element)n;
            // Each category becomes a bracketed tag, so java and spring give "[java] [spring]"
            // after the final trim; with no categories the tags value is an empty string.
            sb.append("[").append(cat.getTextContent()).append("] ");
        }
        job.setValue("tags", sb.toString().trim());
        return job;
	}

    @Override
    public Job loadAdditive(Job job) {
        final Maps maps = Maps.getInstance();
        maps.enrichMapDataWithOneLoc(job);
        return job;
    }
    
    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

}
