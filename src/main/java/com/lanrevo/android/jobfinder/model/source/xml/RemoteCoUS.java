/*
 * Reads an RSS job feed and builds each Job mostly from namespaced job_listing elements inside
 * each "item". readResponse then slices one display page out of the parsed list. A second step,
 * loadAdditive, fetches each job's own page and scrapes it. That step adds JSON-LD posting data
 * and an image, and replaces the location the feed gave.
 */
package com.lanrevo.android.jobfinder.model.source.xml;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.JsonHelp;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Remote.Co US
 */
@SuppressWarnings({"unused"})
public class RemoteCoUS extends SourceXML {
    // Uses a single "d" for the day, so a day written without a leading zero still parses.
    private final static SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.ENGLISH);
    private final static Map<String, String> mapKeys = new HashMap<>();

    static {
        // Only the search text is translated, so location or other filters have no site key here.
        mapKeys.put("query", "search_keywords");
    }


    public RemoteCoUS() {
        urlSearch = "https://remote.co/?feed=job_feed"; // &search_keywords=java
        logoid = R.drawable.logo_remoteco;
        flagid = R.drawable.flag_us;
        name = "Remote.co US";
        homeCountry = "us";
        zoom = 3;
        priority = 4;
        origPageResults = 10;

        host = "https://remote.co/";

        keyTotal = null;
        keyItems = "item";

        testQuery = "Java";
    }


    @Override
    public Response readResponse(Map<String, String> paramsMap) {
        Response res = super.readResponse(paramsMap);
        if (res == null) {
            return null;
        }
        // getStart turns "position" into an offset, and filter keeps showPageResults jobs from
        // there.
        int start = getStart(paramsMap.get("position"));
        int count = showPageResults;
        return res.filter(start, count);
    }

    @Override
    protected Job addDataToJob(Job j, Element element) {
        String el = Helps.getNodeValue(element, "title");
        // An item without a title is returned with no fields set.
        if (el != null && !el.isEmpty()) {
            String title = el;
            j.setValue("title", title);

            setAttributeFromNodeValue(j, element, "original_url", "link");
            setAttributeFromNodeValue(j, element, "overview", "description");
            setAttributeFromNodeValue(j, element, "html_desc", "description");
            // Job type, company and location come from job_listing-prefixed child elements, not
            // from plain RSS fields.
            setAttributeFromNodeValue(j, element, "employment", "job_listing:job_type");
            setAttributeFromNodeValue(j, element, "company", "job_listing:company");
            setAttributeFromNodeValue(j, element, "location", "job_listing:location");


            String pubDate = Helps.getNodeValue(element, "pubDate");
            // age is left unset when the item has no pubDate.
            if (pubDate != null) {
                j.setValue("age", Helps.formatDatetime(pubDate, sdf));

            }
        }
        return j;
    }

    @Override
    /*override this method if adding something with another http request */
    public Job loadAdditive(Job j) {
        // original_url was filled from the feed's link in addDataToJob, so this step depends on
        // that mapping having run first.
        String url = j.getValue("original_url");
        if (url != null) {
            String content = UrlContent.getInstance().readContent(url);
            if (content != null) {
                String json = Helps.getSubstring(content, "<script type=\"application/ld+json\">", "</script>");
                if (json != null) {
                    // The removed attribute contains bare double quotes, which would end a JSON
                    // string early if they stayed in the text.
                    json = json.replace(" style=\"list-style-type: none\"", "");
                    JsonHelp.addFromJobPosting(j, json);
                }
                String img = Helps.getSubstring(content, "\"og:image\" content=\"", "\"");
                j.setValue("image", img);
                // The location scraped from the page's "Location:" block replaces the value taken
                // from job_listing:location.
                String location = Helps.getSubstring(content, ">Location:", "</div>");
                location = Helps.stripAllHtml(location);
                j.setValue("location", location);
            }
        }
        return j;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }
}
